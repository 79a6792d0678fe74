/*
 * Parses a test paper reply: plain text fields, three time fields turned into Date, an isusetime
 * flag, and a question array where each Question carries its own knowledgepoint list. All keys go
 * through getString or getJSONArray, so any missing one throws and no entity is made. Each of the
 * three Date fields stays null when the reply carries the text null.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestPaperDetailEntity extends EntityBase {

	public class Knowledgepoint{
		
		public String id;
		public String name;
	}
	
	public class Question{
		
		public String analysis;
		public String ans;
		public String content;
		public String id;
		public ArrayList<Knowledgepoint> knowledgepoints;
		public String option;
		public String score;
		public String type;
		public String vkid;
		
	}
	
	public String complete;
	public Date endtime;
	public String grade;
	public String id;
	public Date lasttime;
	public String name;
	public String publisher;
	public Date studytime;
	public String subject;
	public String time;
	public String total;
	public String isusetime;
	
	
	public ArrayList<Question> questionsList;
	
	public TestPaperDetailEntity(JSONObject obj) throws Exception {
		super(obj);
		complete= obj.getString("complete");
		// The substring drops the first six and last two characters and reads the rest as epoch
		// milliseconds: a value such as /Date(1500)/ becomes "1500" and then a Date 1.5 seconds
		// after the epoch. If that slice is not a whole number, parseLong throws
		// NumberFormatException.
		String mEndTime= obj.getString("endtime");
		if(!mEndTime.equals("null"))
			endtime= new Date(Long.parseLong(mEndTime.substring(6, mEndTime.length()-2)));
		grade= obj.getString("grade");
		id= obj.getString("id");
		String mLastTime= obj.getString("lasttime");
		// Same decoding as endtime; the literal text null keeps lasttime null.
		if(!mLastTime.equals("null"))
			lasttime= new Date(Long.parseLong(mLastTime.substring(6, mLastTime.length()-2)));
		name= obj.getString("name");
		publisher= obj.getString("publisher");
		String mStudyTime= obj.getString("studytime");
		if(!mStudyTime.equals("null"))
			studytime= new Date(Long.parseLong(mStudyTime.substring(6, mStudyTime.length()-2)));
		subject= obj.getString("subject");
		time= obj.getString("time");
		total= obj.getString("total");
		
		isusetime = obj.getString("isusetime");
		
		questionsList= new ArrayList<>();
		JSONArray questionArray= obj.getJSONArray("question");
		for (int i = 0; i < questionArray.length(); i++) {
			Question question= new Question();
			JSONObject questionJSObject= questionArray.getJSONObject(i);
			question.analysis= questionJSObject.getString("analysis");
			question.ans= questionJSObject.getString("ans");
			question.content= questionJSObject.getString("content");
			question.id= questionJSObject.getString("id");
			question.option= questionJSObject.getString("option");
			question.score= questionJSObject.getString("score");
			question.type= questionJSObject.getString("type");
			question.vkid= questionJSObject.getString("vkid");
			// Each question gets its own list before the inner loop, so an empty knowledgepoint
			// array leaves it empty, not null.
			question.knowledgepoints= new ArrayList<>();
			JSONArray knowledgeJSArray= questionJSObject.getJSONArray("knowledgepoint");
			for (int j = 0; j < knowledgeJSArray.length(); j++) {
				Knowledgepoint knowledgepoint= new Knowledgepoint();
				JSONObject knowJSObject= knowledgeJSArray.getJSONObject(j);
				knowledgepoint.id= knowJSObject.getString("id");
				knowledgepoint.name= knowJSObject.getString("name");
				question.knowledgepoints.add(knowledgepoint);
			}
			this.questionsList.add(question);
		}
	}
}
