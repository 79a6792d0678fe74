/*
 * Reads the "question" array into questionsList, keeping only each element's id and content as
 * strings in array order.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLessonProblemsEntity extends EntityBase{
	/**
	 * Initialised at declaration, so an empty array leaves an empty, non-null list.
	 */
	public ArrayList<Question> questionsList = new ArrayList<Question>();
	public class Question{
		public String id;
		public String content;
	}

	public MyLessonProblemsEntity(JSONObject obj) throws Exception {
		super(obj);
		
		JSONArray questionJSArray = obj.getJSONArray("question");
		for(int i = 0;i<questionJSArray.length();i++){
			Question question = new Question();
			JSONObject questionJSObject = questionJSArray.getJSONObject(i);
			question.id = questionJSObject.getString("id");
			question.content = questionJSObject.getString("content");
			questionsList.add(question);
		}

	}

}
