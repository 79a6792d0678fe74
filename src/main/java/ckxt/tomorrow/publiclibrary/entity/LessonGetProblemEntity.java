/*
 * Turns a JSON object holding a "question" array into questionList, one Question per element in
 * array order. Each element must provide id, content, questionState and createtime; createtime is
 * unwrapped from "/Date(ms)/" text into a Date unless it reads "null".
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonGetProblemEntity extends EntityBase{
	/**
	 * Initialised at declaration, so it is an empty list, not null, when the array is empty.
	 */
	public ArrayList<Question> questionList = new ArrayList<Question>();
	public class Question {
		public String id;//'问题(提问）ID
		public String content;//'提问的内容
		public Date createtime;//'提问发布的时间
		public String questionState ; //'老师是否回复标志 
	}

	public LessonGetProblemEntity(JSONObject obj) throws Exception {
		super(obj);
		
		JSONArray questionJSArray = obj.getJSONArray("question");
		for(int i = 0;i<questionJSArray.length();i++){
			Question question = new Question();
			JSONObject questionJSObject = questionJSArray.getJSONObject(i);
			question.id = questionJSObject.getString("id");
			question.content = questionJSObject.getString("content");
			question.questionState = questionJSObject.getString("questionState");
			 String strTime = questionJSObject.getString("createtime");
	            // The text "null" leaves createtime null; otherwise the six-character prefix and
	            // two-character suffix are dropped and the remaining digits are read as epoch
	            // milliseconds.
	            if(strTime != null && !strTime.equals("null")){
	            	question.createtime = new Date(Long.parseLong(strTime.substring(6, strTime.length()-2)));
	            }
	        questionList.add(question);
		}

	}

}
