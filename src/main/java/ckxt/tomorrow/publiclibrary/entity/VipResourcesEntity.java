/*
 * Parses a paged list of lessons: four paging fields as text, then a lesson array where each
 * Lesson gets text fields plus three Dates decoded from /Date(n)/ style strings. It also defines
 * VipResourceStatus, which maps two fixed status labels to Complete and Rugh and back. Every
 * lesson key is required through getString.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipResourcesEntity extends EntityBase {

	public class Lesson {
		public String bookmenunames;
		public String bookmenunids;
		public Date endtime;
		public String grade;
		public String id;
		public String knowledgeids;
		public String knowledgenames;
		public Date lasttime;
		public String type;
		public String name;
		public String pic;
		public String progress;
		public String publisher;
		public Date studytime;
		public String subject;
	}

	public String total;
	public String pagesize;
	public String pageindex;
	public String maxid;
	public ArrayList<Lesson> lessonList;

	public VipResourcesEntity(JSONObject obj) throws Exception {
		super(obj);
		this.total = obj.getString("total");
		this.pagesize = obj.getString("pagesize");
		this.pageindex = obj.getString("pageindex");
		this.maxid = obj.getString("maxid");
		// Created before the loop, so an empty lesson array leaves an empty list.
		this.lessonList = new ArrayList<VipResourcesEntity.Lesson>();
		JSONArray lessonArray = obj.getJSONArray("lesson");
		for (int i = 0; i < lessonArray.length(); i++) {
			Lesson lesson = new Lesson();
			JSONObject lessonObject = lessonArray.getJSONObject(i);
			lesson.bookmenunames = lessonObject.getString("bookmenunames");
			lesson.bookmenunids = lessonObject.getString("bookmenunids");
			// The text null leaves the Date null; otherwise six leading and two trailing
			// characters are cut, so /Date(86400000)/ turns into one day after the epoch.
			String mEndTime = lessonObject.getString("endtime");
			if (!mEndTime.equals("null"))
				lesson.endtime = new Date(Long.parseLong(mEndTime.substring(6,
						mEndTime.length() - 2)));
			lesson.grade = lessonObject.getString("grade");
			lesson.id = lessonObject.getString("id");
			lesson.knowledgeids = lessonObject.getString("knowledgeids");
			lesson.knowledgenames = lessonObject.getString("knowledgenames");
			String mLastTime = lessonObject.getString("lasttime");
			if (!mLastTime.equals("null"))
				lesson.lasttime = new Date(Long.parseLong(mLastTime.substring(6,
						mLastTime.length() - 2)));
			lesson.type = lessonObject.getString("type");
			lesson.name = lessonObject.getString("name");
			lesson.pic = lessonObject.getString("pic");
			lesson.progress = lessonObject.getString("progress");
			lesson.publisher = lessonObject.getString("publisher");
			String mStudyTime = lessonObject.getString("studytime");
			if (!mStudyTime.equals("null"))
				lesson.studytime = new Date(Long.parseLong(mStudyTime.substring(6,
						mStudyTime.length() - 2)));
			lesson.subject = lessonObject.getString("subject");

			this.lessonList.add(lesson);
		}
	}

	public static enum VipResourceStatus {
		Unknown, Complete, Rugh;

		/**
		 * optString gives an empty string for a missing key, which matches neither label, so the
		 * result is Unknown rather than an exception.
		 */
		public static VipResourceStatus optQuestionType(JSONObject obj,
				String name) {
			return fromString(obj.optString(name));
		}

		/**
		 * Exact, case-sensitive match: "未完成" gives Rugh, "已完成" gives Complete, and anything else,
		 * including null, gives Unknown.
		 */
		private static VipResourceStatus fromString(String type) {
			VipResourceStatus ret = Unknown;
			if (type != null) {
				if (type.equals("未完成")) {
					ret = Rugh;
				} else if (type.equals("已完成")) {
					ret = Complete;
				}
			}
			return ret;
		}

		/**
		 * Inverse of fromString for Complete and Rugh; Unknown falls through the switch and yields
		 * null.
		 */
		@Override
		public String toString() {
			String ret = null;
			switch (this) {
			case Complete:
				ret = "已完成";
				break;
			case Rugh:
				ret = "未完成";
				break;

			}
			return ret;
		}
	}
}
