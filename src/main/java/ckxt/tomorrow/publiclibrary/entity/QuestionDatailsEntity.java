/*
 * Parses one question with a page of its answers. total, pageindex and pagesize are read as ints
 * and maxid as a string. The single "question" object fills question, and the "answer" array fills
 * answerList in order. Both publish times are unwrapped from "/Date(ms)/" text, but the question's
 * time goes through the inherited optString helper, while each answer's time uses getString and is
 * checked against "null".
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionDatailsEntity extends EntityBase{
	public String maxid ;//'最大id
	/**
	 * Read with getInt, so a value that cannot be read as an int makes the constructor throw.
	 */
	public int total;//'问题对应答案总数
	public int pageindex;//'当前页数
	public int pagesize ;//'每页大小
	public Question question;
	public class Question{
		public String id;//'问题ID
		public String content;//'问题内容
		public String teacherflag;//'老师标志 0表示否 1表示是
		public Date publishtime;//'问题发布时间
		public String status;//'问题状态 (“有回复”“没回复”）
		public String userid;// '问题发表人id
		public String username; //'问题发表人
	}
	public ArrayList<Answer>  answerList;
	public class Answer{
		public String content;//'回答内容
		public String id;//'回答id
		public Date publishtime;//'回答时间
		public String status;//'是否可用（0:否，1:是，2表示审核中）
		public String teacherflag;//'老师标志 0表示否 1表示是
		public String userid;//'回答人id
		public String username;//'回答人
	}
	

	public QuestionDatailsEntity(JSONObject obj) throws Exception {
		super(obj);
		
		maxid = obj.getString("maxid");
		total = obj.getInt("total");
		pageindex = obj.getInt("pageindex");
		pagesize = obj.getInt("pagesize");
        // The "question" member must be present and must be an object; getJSONObject throws
        // otherwise.
        JSONObject jsonObject = obj.getJSONObject("question");
		question = new Question();
        question.id = jsonObject.getString("id");
        question.content = jsonObject.getString("content");

        // Read through the inherited optString helper rather than JSONObject's own method, and it
        // is parsed only after the other question fields have been copied.
        String strTime = optString(jsonObject, "publishtime");
        
        question.status = jsonObject.getString("status");
        question.userid = jsonObject.getString("userid");
        question.username = jsonObject.getString("username");
        question.teacherflag = jsonObject.getString("teacherflag");
        
        // A null result from the helper leaves publishtime unset; any other value has its
        // six-character prefix and two-character suffix removed, for example
        // "/Date(1400000000000)/" becomes 1400000000000 ms.
        if(strTime != null){
        	question.publishtime = new Date(Long.parseLong(strTime.substring(6, strTime.length()-2)));
        }
        
        answerList=new ArrayList<Answer>();
        
        // Built fresh on every construction; an empty array gives an empty answerList.
        JSONArray answerJSArray = obj.getJSONArray("answer");
        for(int i = 0;i<answerJSArray.length();i++){
        	Answer answers = new Answer();
        	JSONObject answerJSObject = answerJSArray.getJSONObject(i);
        	answers.content = answerJSObject.getString("content");
        	answers.id = answerJSObject.getString("id");
        	// Unlike the question's time, this one uses getString, so the key is required, and the
        	// text "null" is what leaves the date unset.
        	String mTime = answerJSObject.getString("publishtime");
            if(mTime != null && !mTime.equals("null")){
            	answers.publishtime = new Date(Long.parseLong(mTime.substring(6, mTime.length()-2)));
            }
        	answers.status = answerJSObject.getString("status");
        	answers.userid = answerJSObject.getString("userid");
        	answers.username = answerJSObject.getString("username");
        	answers.teacherflag = answerJSObject.getString("teacherflag");
        	answerList.add(answers);
        }

	}

}
