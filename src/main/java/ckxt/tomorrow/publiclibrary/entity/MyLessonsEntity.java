/*
 * Parses one page of the user's lessons: five page-level values kept as strings, plus lessonList
 * built from the "lesson" array. Every lesson key except lasttime is required, and all values,
 * including the time-like ones, stay strings with no date parsing.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLessonsEntity extends EntityBase {
	
	/**
	 * Paging values, maxid and count are stored as received and are not converted to numbers.
	 */
	public String pageindex;
	public String pagesize;
	public String total;
	public String maxid;
	public String count;//'我的课程数量
	public List<Lesson> lessonList;
	public class Lesson {
		public String id;  //'课程ID
		public String type;  //'课程类型字符串
		public String name;  //'课程名称
		/**
		 * The comma-separated id and name fields are stored unsplit; any pairing of names with ids
		 * is left to the caller.
		 */
		public String knowledgenames;  //'知识点名称，用“，”区分
		public String knowledgeids; //'知识点ID，用“，”区分
		public String bookmenunames; //'课程章节名称，用“，”区分
		public String bookmenunids; //'课程章节ID，用“，”区分
		public String pic; //'配图ID
		public String subject; // '课程分类
		public String grade; // '课程适用年级字符串
		public String publisher; // '课程版本
		public String progress; // '学习进度
		public String lasttime; // '课程最近学习时间
		public String studytime; // '课程需要学习的总时间
		public String endtime; // '课程的最晚学习时间
		public String bookId; // '课程书Id
	}

	public MyLessonsEntity(JSONObject obj) throws Exception {
		super(obj);
		pageindex = obj.getString("pageindex");
		pagesize = obj.getString("pagesize");
		total = obj.getString("total");
		maxid = obj.getString("maxid");
		count = obj.getString("count");
		
		lessonList = new ArrayList<Lesson>();
		
		JSONArray lessonArray = obj.getJSONArray("lesson");
		for(int i = 0;i< lessonArray.length();i++){
			Lesson lesson = new Lesson();
			JSONObject jsonObject = lessonArray.getJSONObject(i);
			lesson.id = jsonObject.getString("id");
			lesson.type = jsonObject.getString("type");
			lesson.name= jsonObject.getString("name");
			lesson.knowledgenames= jsonObject.getString("knowledgenames");
			lesson.knowledgeids= jsonObject.getString("knowledgeids");
			lesson.bookmenunames= jsonObject.getString("bookmenunames");
			lesson.bookmenunids= jsonObject.getString("bookmenunids");
			lesson.pic= jsonObject.getString("pic");
			lesson.subject= jsonObject.getString("subject");
			lesson.grade= jsonObject.getString("grade");
			lesson.publisher= jsonObject.getString("publisher");
			lesson.progress= jsonObject.getString("progress");
			// optString yields "" when lasttime is absent, whereas every other key here uses
			// getString and throws when it is missing.
			lesson.lasttime= jsonObject.optString("lasttime");
			lesson.studytime= jsonObject.getString("studytime");
			lesson.endtime= jsonObject.getString("endtime");
			lesson.bookId= jsonObject.getString("bookId");
			
			lessonList.add(lesson);
		}
	}

}
