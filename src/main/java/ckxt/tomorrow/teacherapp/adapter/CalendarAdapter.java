/*
 * Backs a list view with caller-owned map rows and reuses the row views the list hands back.
 */
package ckxt.tomorrow.teacherapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ckxt.tomorrow.teacherapp.R;

import java.util.List;
import java.util.Map;

/**
 * 日历页课程列表的适配器，每行显示map中键"info"的字符串
 */
public class CalendarAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Held by reference, so changes the caller makes appear after notifyDataSetChanged.
	 */
	List<Map<String, Object>> mData;

	public CalendarAdapter(Context context, List<Map<String, Object>> data) {
		mContext = context;
		mData = data;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the data changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is supplied; a reused row just gets new
			// text.
			convertView = View.inflate(mContext, R.layout.calendar_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.calendar_list_item_text))
				.setText((String) mData.get(position).get("info"));
		return convertView;
	}
}
