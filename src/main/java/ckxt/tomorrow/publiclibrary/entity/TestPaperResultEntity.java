/*
 * Parses a graded paper reply: a creation time decoded to a Date, score and count fields kept as
 * text, and a question array mapped to Question objects with their rightflag and score. Missing
 * keys throw from getString.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestPaperResultEntity extends EntityBase {
	
	public class Question{
		
		public String content;
		public String id;
		public String rightflag;
		public String score;
	}

	public Date createtime;
	public String handleflag;
	public String righttotal;
	public String score;
	public String total;
	public String usetime;
	public ArrayList<Question> questionsList;
	
	public TestPaperResultEntity(JSONObject obj) throws Exception {
		super(obj);
		String mTime= obj.getString("createtime");
		// The text null leaves createtime null; otherwise the six-character prefix and
		// two-character suffix are cut away, so /Date(2000)/ gives a Date 2000 ms after the epoch.
		if(!mTime.equals("null"))
			this.createtime= new Date(Long.parseLong(mTime.substring(6, mTime.length()-2)));
		this.handleflag= obj.getString("handleflag");
		this.righttotal= obj.getString("righttotal");
		this.score= obj.getString("score");
		this.total= obj.getString("total");
		this.usetime= obj.getString("usetime");
		this.questionsList= new ArrayList<>();
		JSONArray questionJSArray= obj.getJSONArray("question");
		for (int i = 0; i < questionJSArray.length(); i++) {
			Question question= new Question();
			JSONObject questionJSObject= questionJSArray.getJSONObject(i);
			question.content= questionJSObject.getString("content");
			question.id= questionJSObject.getString("id");
			question.rightflag= questionJSObject.getString("rightflag");
			question.score= questionJSObject.getString("score");
			this.questionsList.add(question);
		}
	}
}
