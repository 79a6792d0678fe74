/*
 * Presents group entities as grid cells, each with a colored type badge, the group's name and a
 * head count. The green badge shows only when the type string is exactly "班级群", and the red one
 * shows for any other value. The count is the member total minus the teacher count, both parsed
 * from strings on each bind.
 */
package ckxt.tomorrow.teacherapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.entity.GroupEntity;
import ckxt.tomorrow.teacherapp.R;

import java.util.List;

public class GroupGridViewAdapter extends BaseAdapter {
	private List<GroupEntity> mGroup;
	private Context mContext;

	public GroupGridViewAdapter(Context context, List<GroupEntity> group) {
		mContext = context;
		mGroup = group;
	}

	@Override
	public int getCount() {
		return mGroup.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
        AdapterHolder holder;

        if (convertView == null){
            //初始化
            holder = new AdapterHolder();

            //转化
            convertView = View.inflate(mContext, R.layout.dialog_grideview_item, null);
            
            holder.type_green = (TextView) convertView.findViewById(R.id.itemtype_green);
            holder.type_red = (TextView) convertView.findViewById(R.id.itemtype_red);
            holder.name = (TextView) convertView.findViewById(R.id.itemname);
            holder.member = (TextView) convertView.findViewById(R.id.itemmember);
            convertView.setTag(holder);
        }
        else
            holder = (AdapterHolder) convertView.getTag();


        // equals is called on type, so a null type throws, and any value that differs in the
        // slightest goes to the red badge. Both badges get their visibility set, so a recycled
        // cell never keeps both or neither.
        if(mGroup.get(position).type.equals("班级群")){
        	holder.type_green.setVisibility(View.VISIBLE);
        	holder.type_red.setVisibility(View.GONE);
        }else{
        	holder.type_red.setVisibility(View.VISIBLE);
        	holder.type_green.setVisibility(View.GONE);
        }
        
        holder.name.setText(mGroup.get(position).name);
        // The count excludes teachers; for example, member "45" and teachernumb "2" give 43.
        // Integer.parseInt throws NumberFormatException on null, empty or non-numeric text.
        int studentnumb = Integer.parseInt(mGroup.get(position).member)-Integer.parseInt(mGroup.get(position).teachernumb);
        // With 43, the text reads "共43人".
        holder.member.setText("共"+ studentnumb +"人");
        
		return convertView;
	}
	/**
	 * Holds one cell's views in its tag so that recycled cells skip findViewById.
	 */
	public final class AdapterHolder { 
	  public TextView type_green;
	  public TextView type_red;
	  public TextView  name;
	  public TextView member;
	}
}
