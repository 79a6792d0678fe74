/*
 * Maps the timepoint array of a JSON reply into Timepoint objects, copying eight string fields
 * from each element in array order. The list is created first, so an empty array gives an empty
 * list, and any missing key throws and stops construction.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VKEntity extends EntityBase {

	public VKEntity(JSONObject obj) throws Exception {
		super(obj);
		this.timepointList = new ArrayList<Timepoint>();
		JSONArray timepointJSArray = obj.getJSONArray("timepoint");
		for (int i = 0; i < timepointJSArray.length(); i++) {
			Timepoint timepoint = new Timepoint();
			JSONObject timepointJSObject = timepointJSArray.getJSONObject(i);
			timepoint.ans = timepointJSObject.getString("ans");
			timepoint.id = timepointJSObject.getString("id");
			timepoint.info = timepointJSObject.getString("info");
			timepoint.option = timepointJSObject.getString("option");
			timepoint.remark = timepointJSObject.getString("remark");
			timepoint.tag = timepointJSObject.getString("tag");
			timepoint.time = timepointJSObject.getString("time");
			timepoint.type = timepointJSObject.getString("type");
			this.timepointList.add(timepoint);
		}
	}

	/**
	 * Non-static inner class, so each Timepoint is bound to the VKEntity that built it.
	 */
	public class Timepoint {

		/* string类型的 题目答案 **/
		public String ans;

		/* ID唯一标识 **/
		public String id;
		/* 题目的内容 **/
		public String info;
		/** 题目选项 **/
		public String option;

		/**
		 * Copied from the remark key; nothing in this class reads or interprets it.
		 */
		public String remark;

		/* 知识点名称 **/
		public String tag;
		/* 显示时间的秒数 **/
		public String time;
		/* 填空题0，选择题1 **/
		public String type;
	}

	public ArrayList<Timepoint> timepointList;
}
