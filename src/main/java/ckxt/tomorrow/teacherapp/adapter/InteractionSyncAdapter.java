/*
 * Feeds a list of interaction members to an AdapterView, one row per member with the member's name
 * on a button. The row whose member id equals the id passed at construction gets its own
 * background, and every other row gets back the button's original background. A null list yields
 * zero rows.
 */
package ckxt.tomorrow.teacherapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import ckxt.tomorrow.publiclibrary.interaction.InteractionMember;
import ckxt.tomorrow.teacherapp.R;

import java.util.List;

public class InteractionSyncAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<InteractionMember> mMembers;
	private String mId;

	public InteractionSyncAdapter(Context context, List<InteractionMember> members, String stuId) {
		mMembers = members;
		mInflater = LayoutInflater.from(context);
		mId = stuId;
	}

	@Override
	public int getCount() {
		return mMembers == null ? 0 : mMembers.size();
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
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.dialog_sync_item, null);
			holder = new ViewHolder();
			holder.btnName = (Button)convertView.findViewById(R.id.syncName);
			// The button's layout background is saved once per inflated view, so a recycled row
			// that last showed the self background can be reset.
			holder.defaultBg = holder.btnName.getBackground();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.btnName.setText(mMembers.get(position).mName);
		
		//显示自己信息
		if (mMembers.get(position).mId.equals(mId)) {
			holder.btnName.setBackgroundResource(R.drawable.interaction_sync_dialog_self);
		} else {
			holder.btnName.setBackgroundDrawable(holder.defaultBg);
		}
		// With the button neither focusable nor clickable, touches reach the list row instead of
		// being consumed by the button.
		holder.btnName.setFocusable(false);
		holder.btnName.setClickable(false);
		return convertView;
	}
	
	class ViewHolder {
		public Button btnName;
		public Drawable defaultBg;
	}
}
