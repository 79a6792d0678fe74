/*
 * Shows a list of interaction members as one non-interactive button per row, and highlights the
 * member whose id matches the id given at construction. getView inflates a row once, then caches
 * its button and original background in a ViewHolder stored as the view tag. On each reuse it sets
 * the name and picks either the highlight drawable or the cached background.
 */
package ckxt.tomorrow.publiclibrary.interaction.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import ckxt.tomorrow.publiclibrary.R;
import ckxt.tomorrow.publiclibrary.interaction.InteractionMember;

import java.util.List;

public class InteractionSyncAdapter extends BaseAdapter {
	private List<InteractionMember> mMembers;
	private LayoutInflater mInflater;
	/**
	 * Member id to highlight; each member's mId is compared with it by equals.
	 */
	private String mId;

	public InteractionSyncAdapter(Context context, List<InteractionMember> users, String id){
		this.mMembers = users;
		mInflater = LayoutInflater.from(context);
		mId = id;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		return mMembers == null? 0 : mMembers.size();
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
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.dialog_sync_item, null);
			holder = new ViewHolder();
			holder.btnName = (Button)convertView.findViewById(R.id.syncName); 
			// Saved before any change, so a recycled row that was highlighted can be restored when
			// it is reused for a different member.
			holder.defaultBackground = holder.btnName.getBackground();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.btnName.setText(mMembers.get(position).mName);
		// Calls equals on the member's id, so that id must be non-null.
		if(mMembers.get(position).mId.equals(mId))
			holder.btnName.setBackgroundResource(R.drawable.interaction_sync_dialog_self);
		else
			holder.btnName.setBackgroundDrawable(holder.defaultBackground);
		// With focus and clicks taken off the button, touches fall through to the row, so the
		// list's item click handling receives them.
		holder.btnName.setFocusable(false);
		holder.btnName.setClickable(false);
		return convertView;
	}

	/**
	 * Per-row cache kept in the view tag, so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
		public Button btnName;
		public Drawable defaultBackground;
	}
}
