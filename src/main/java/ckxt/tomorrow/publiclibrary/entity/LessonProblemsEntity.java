/*
 * Parses one page of lesson questions: three paging values kept as strings, plus questionsList
 * built from the "question" array. Each element's publishtime is unwrapped from "/Date(ms)/" text
 * into a Date, and every other field is copied as a string.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonProblemsEntity extends EntityBase {
	
	/**
	 * Paging values are stored as received and are never converted to numbers, so callers must
	 * parse them before doing any arithmetic.
	 */
	public String pageindex;
	public String pagesize;
	public String total;
	public ArrayList<Question> questionsList;
	public class Question{
		public String id;//'问题ID
		public String content;//'问题内容
		public String status;//'问题状态 (“有回复”“没回复”）
		public Date publishtime;//'问题发布时间
		public String userid;//'发表人ID
		public String username;//'发表人姓名
	}
	

	public LessonProblemsEntity(JSONObject obj) throws Exception {
		super(obj);
		pageindex = obj.getString("pageindex");
		pagesize = obj.getString("pagesize");
		total = obj.getString("total");
		questionsList = new ArrayList<Question>();
		
		JSONArray jsonArray = obj.getJSONArray("question");
		for(int i = 0;i < jsonArray.length();i++){
			Question question = new Question();
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			question.id = jsonObject.getString("id");
			question.content = jsonObject.getString("content");
			question.status = jsonObject.getString("status");
			
			// publishtime stays null when it reads "null"; otherwise the digits between "/Date("
			// and ")/" are taken as epoch milliseconds.
			String publish = jsonObject.getString("publishtime");
	        if(publish != null && !publish.equals("null")){
	        	question.publishtime = new Date(Long.parseLong(publish.substring(6, publish.length()-2)));
	        }
			question.userid = jsonObject.getString("userid");
			question.username = jsonObject.getString("username");
			
			questionsList.add(question);			
		}

	}

}
