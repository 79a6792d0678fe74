/*
 * Reads one page of lesson search results: four paging values kept as text, then a lesson array
 * mapped element by element into Lesson objects. Each key is read with getString, so an absent key
 * throws JSONException and no entity is built.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchLessonsEntity extends EntityBase {
	public String pageindex;
	public String pagesize;
	public String total;
	public String maxid;
	public ArrayList<Lesson> lessonsList;

	/**
	 * Inner, non-static class, so each Lesson is tied to the enclosing entity and is created only
	 * inside its constructor.
	 */
	public class Lesson {
		public String id;
		public String name;
		public String pic;
		public String subject;
		public String grade;
		public String times;
		public String score;
		public String publisher;
		public String course_type;
	}

	public SearchLessonsEntity(JSONObject obj) throws Exception {
		super(obj);
		pageindex = obj.getString("pageindex");
		pagesize = obj.getString("pagesize");
		total = obj.getString("total");
		maxid = obj.getString("maxid");
		// Created before the array is read, so an empty lesson array yields an empty list, never
		// null.
		lessonsList = new ArrayList<>();
		JSONArray jsonArray = obj.getJSONArray("lesson");
		for (int i = 0; i < jsonArray.length(); i++) {
			Lesson lesson = new Lesson();
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			lesson.id = jsonObject.getString("id");
			lesson.name = jsonObject.getString("name");
			lesson.pic = jsonObject.getString("pic");
			lesson.subject = jsonObject.getString("subject");
			lesson.grade = jsonObject.getString("grade");
			lesson.times = jsonObject.getString("times");
			lesson.score = jsonObject.getString("score");
			lesson.publisher = jsonObject.getString("publisher");
			lesson.course_type = jsonObject.getString("course_type");
			lessonsList.add(lesson);
		}
	}
}
