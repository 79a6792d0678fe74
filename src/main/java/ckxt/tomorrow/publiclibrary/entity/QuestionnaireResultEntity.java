/*
 * Turns a JSON reply into a two-level tree: each element of the question array becomes a Question,
 * and each element of that question's detail array becomes a Detail in its detailList. Every value
 * is read with getString, so a missing key throws and stops construction, while the order of both
 * arrays is kept.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionnaireResultEntity extends EntityBase {

	/**
	 * Starts empty and is filled only by the constructor, in the same order as the question array.
	 */
	public List<Question> questionList = new ArrayList<Question>();

	public QuestionnaireResultEntity(JSONObject obj) throws Exception {
		super(obj);
		JSONArray questionJSArray = obj.getJSONArray("question");
		for (int i = 0; i < questionJSArray.length(); i++) {
			Question question = new Question();
			JSONObject questionJSObject = questionJSArray.getJSONObject(i);
			question.content = questionJSObject.getString("content");
			question.id = questionJSObject.getString("id");
			question.type = questionJSObject.getString("type");
			question.answernum = questionJSObject.getString("answernum");
			// A fresh list is made for each question, so an empty detail array leaves an empty
			// list rather than null.
			question.detailList = new ArrayList<Detail>();
			JSONArray detailJSArray = questionJSObject.getJSONArray("detail");
			for (int j = 0; j < detailJSArray.length(); j++) {
				Detail detail = new Detail();
				JSONObject detailJSObject = detailJSArray.getJSONObject(j);
				detail.content = detailJSObject.getString("content");
				detail.id = detailJSObject.getString("id");
				detail.optcount = detailJSObject.getString("optcount");
				question.detailList.add(detail);
			}
			this.questionList.add(question);
		}

	}

	public class Question {

		public String content;
		public String id;
		public String type;
		public String answernum;
		public List<Detail> detailList;
	}

	public class Detail {
		public String content;
		public String id;
		public String optcount;
	}
}
