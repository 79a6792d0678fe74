/*
 * Shows interaction members as name buttons in a grid, styled as online or offline. A member
 * counts as online when its mSocket field is non-null, which gives the online background with
 * white text; otherwise the offline background and offline color apply. The adapter reads the
 * passed list directly on every call, so additions or connection changes appear only when cells
 * rebind.
 */
package ckxt.tomorrow.teacherapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import ckxt.tomorrow.publiclibrary.interaction.InteractionMember;
import ckxt.tomorrow.teacherapp.R;

import java.util.List;

public class InteractionMemberAdapter extends BaseAdapter {

    private Context mContext;
    private List<InteractionMember> mMembers;

    public InteractionMemberAdapter(Context context, List<InteractionMember> members){
        mContext = context;
        mMembers = members;
    }

    @Override
    public int getCount() {
        // One cell per member, in list order.
        return mMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return mMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //初始化
        AdapterHolder holder;
        //转化
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.member_grid_item, null);
            //初始化
            holder = new AdapterHolder();
            holder.mButton = (Button) convertView.findViewById(R.id.memberList_name);
            convertView.setTag(holder);
        }else{
            holder = (AdapterHolder)convertView.getTag();
        }
        // The name is read from the live list at bind time, not cached in the holder.
        holder.mButton.setText(mMembers.get(position).mName);

        // Online state is taken at bind time from mSocket alone. Both branches set the background
        // and the text color, so a recycled button never keeps the other state's styling.
        if (mMembers.get(position).mSocket != null){
            holder.mButton.setBackgroundResource(R.drawable.member_background_online);
            int onlineColor = holder.mButton.getResources().getColor(R.color.white);
            holder.mButton.setTextColor(onlineColor);
        }else {
            holder.mButton.setBackgroundResource(R.drawable.member_background);
            int offlineColor = holder.mButton.getResources().getColor(R.color.offline);
            holder.mButton.setTextColor(offlineColor);
        }

        return convertView;
    }

    /**
     * Holds the single button per cell, stored in the view's tag for reuse.
     */
    class AdapterHolder {
        Button mButton;
    }
}
