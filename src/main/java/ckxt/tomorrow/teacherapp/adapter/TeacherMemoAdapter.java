/*
 * Shows memo rows from a list of maps, reading each row's "type", "time" and "name" values into
 * three text views. Row views are inflated once and then reused through a holder stored in the
 * view tag. The row count is the list size.
 */
package ckxt.tomorrow.teacherapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ckxt.tomorrow.teacherapp.R;

import java.util.List;
import java.util.Map;

public class TeacherMemoAdapter  extends BaseAdapter{
	//构造器
	Context mContext;
	public TeacherMemoAdapter(Context context, List<Map<String, Object>> data) {
		mContext = context;
		mData = data;
	}
	/**
	 * Each map must hold String values under "type", "time" and "name"; a non-String value under
	 * one of them makes the cast in getView throw ClassCastException.
	 */
	List<Map<String, Object>> mData;



	/** 
	* 重写BaseAdapter的四个方法：
	* getCount()
	* getItem()
	* getItemId()
	* geiView()
	*
	* 第四个方法中生成一个view并缓存其中的控件，
	* 再通过给布局中的控件赋值来完成制作一个动态的list。
	*/

	// 有多少条记录，返回数据的条数
	public int getCount() {
		return mData.size();
	}
	// 获得某一条数据
	public Object getItem(int position) {
		return null;
	}

	// 获得该view的Id号
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * On the first call for a row slot convertView is null, so the layout is inflated and its
	 * views are cached. Later calls reuse the cached holder and only rewrite the three texts.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterHolder holder ;
		//ListView converView缓存机制
		if(convertView == null ){//第一次初始化用这里
			holder = new AdapterHolder();
			convertView = View.inflate(mContext, R.layout.memo_list_item, null);//初始化view
			holder.redBall = (ImageView) convertView.findViewById(R.id.memo_list_icon);//初始化控件，否则空指针
			holder.edit = (ImageView) convertView.findViewById(R.id.memo_list_edit_icon);//初始化控件，否则空指针
			holder.delete = (ImageView) convertView.findViewById(R.id.memo_list_delete_icon);//初始化控件，否则空指针
			holder.type = (TextView) convertView.findViewById(R.id.memo_list_item_type_text);
			holder.time = (TextView) convertView.findViewById(R.id.memo_list_item_time_text);
			holder.name = (TextView) convertView.findViewById(R.id.addexam_list_item_text);
			convertView.setTag(holder);
		}else{
			holder = (AdapterHolder) convertView.getTag();
		}
		//填入数据
		holder.type.setText((String)mData.get(position).get("type"));
		holder.time.setText((String)mData.get(position).get("time"));
		holder.name.setText((String)mData.get(position).get("name"));
		return convertView;
	}
	/**
	 * Cached child views of one inflated row, so findViewById runs only when that row is first
	 * created.
	 */
	final public  class AdapterHolder{

		public ImageView redBall,delete,edit;
		public TextView type,time,name;
	}

}
