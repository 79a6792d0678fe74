/*
 * Shows a flat list of strings as one text row each. Any row whose text also appears in the
 * group-key list gets a light grey background; the rest get a transparent one.
 */
package ckxt.tomorrow.teacherapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ckxt.tomorrow.teacherapp.R;

import java.util.List;

/**
 * 资源列表的适配器：list 中同时有分组标题和条目，出现在 groupkey 里的是分组标题，
 * 标题行用灰色背景显示
 */
public class TeacherResAdapter extends BaseAdapter {
	Context mContext;
	List<String> mData;
	List<String> mGroupKey;

	public TeacherResAdapter(Context context, List<String> data, List<String> groupKey) {
		mContext = context;
		mData = data;
		mGroupKey = groupKey;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.res_list_item, null);
		}
		String text = mData.get(position);
		TextView tv = (TextView) convertView.findViewById(R.id.res_list_item_text);
		tv.setText(text);
		// Both colours are set on every call because convertView may be a recycled row that still
		// carries the other background. Matching is by text, so an item spelled the same as a
		// group key is also greyed.
		tv.setBackgroundColor(mGroupKey.contains(text) ? Color.LTGRAY : Color.TRANSPARENT);
		return convertView;
	}
}
