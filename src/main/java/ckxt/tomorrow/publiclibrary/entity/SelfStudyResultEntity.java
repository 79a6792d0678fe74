/*
 * Builds a list of id and content pairs from the question array of a JSON reply.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfStudyResultEntity extends EntityBase {
	/**
	 * Leaves questionList null, unlike the JSON constructor, which sets it whenever it completes.
	 */
	public SelfStudyResultEntity() {
		super(true);
	}

	public class Question {
		public String id;
		public String content;
	}

	public List<Question> questionList;

	public SelfStudyResultEntity(JSONObject obj) throws Exception {
		super(obj);
		JSONArray questionJsonArray = obj.getJSONArray("question");
		questionList = new ArrayList<Question>();
		for (int i = 0; i < questionJsonArray.length(); i++) {
			Question question = new Question();
			JSONObject jsonObject = questionJsonArray.getJSONObject(i);
			// getString throws if either key is absent, which aborts the whole constructor.
			question.id = jsonObject.getString("id");
			question.content = jsonObject.getString("content");
			questionList.add(question);
		}
	}
}
