/*
 * Parses a page of question history and turns each item's publishtime into a Date. It also defines
 * two enums that map filter labels to constants. Paging and item fields use getString, so any
 * missing key stops construction. Each enum's static opt method reads a key with optString and
 * passes the text to a private fromString, which falls back to Unknown; toString converts back to
 * the label.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryQuestionEntity extends EntityBase {

	public String pageindex;
	public String pagesize;
	public String total;
	public ArrayList<Question> questionList;

	public HistoryQuestionEntity(JSONObject obj) throws Exception {
		super(obj);

		pageindex = obj.getString("pageindex");
		pagesize = obj.getString("pagesize");
		total = obj.getString("total");

		// Each question is added in array order; an empty question array gives an empty list.
		questionList = new ArrayList<>();
		JSONArray questionJSArray = obj.getJSONArray("question");
		for (int i = 0; i < questionJSArray.length(); i++) {
			Question question = new Question();

			JSONObject questionJSObject = questionJSArray.getJSONObject(i);
			question.content = questionJSObject.getString("content");
			question.id = questionJSObject.getString("id");
			String mTime = questionJSObject.getString("publishtime");
			// Six leading and two trailing characters are dropped, so "/Date(1400000000000)/"
			// becomes 1400000000000 ms. The text "null" leaves publishtime null, and malformed
			// text throws.
			if (mTime != null && !mTime.equals("null"))
				question.publishtime = new Date(Long.parseLong(mTime.substring(
						6, mTime.length() - 2)));
			question.status = questionJSObject.getString("status");
			question.userid = questionJSObject.getString("userid");
			question.username = questionJSObject.getString("username");
			questionList.add(question);
		}
	}

	public class Question {

		public String content;
		public String id;
		public Date publishtime;
		public String status;
		public String userid;
		public String username;

	}

	public enum HistoryQuestionRange {
		Unknown, Group, Total;
		public static HistoryQuestionRange optQuestionRange(JSONObject obj, String name) {
			return fromString(obj.optString(name));
		}

		/**
		 * Group and Total match two exact labels; an empty string from a missing key, or any other
		 * text, gives Unknown.
		 */
		static private HistoryQuestionRange fromString(String range) {
			HistoryQuestionRange rang = Unknown;
			if (range != null) {
				if (range.equals("组内")) {
					rang = Group;
				} else if (range.equals("全部")) {
					rang = Total;
				}
			}
			return rang;
		}

		@Override
		public String toString() {
			// Unknown has no case here, so it returns null.
			String rang = null;
			switch (this) {
			case Group:
				rang = "组内";
				break;

			case Total:
				rang = "全部";
				break;
			}
			return rang;
		}
	};

	public enum HistoryQuestionType {
		/**
		 * This Total and HistoryQuestionRange.Total use the same label text, so the label alone
		 * does not show which filter it came from.
		 */
		Unknown, Resolved, Ignore, Total;
		public static HistoryQuestionType optQuestionType(JSONObject obj, String name) {
			return fromString(obj.optString(name));
		}

		/**
		 * Three exact labels are recognised; anything else, including null, stays Unknown.
		 */
		static private HistoryQuestionType fromString(String type) {
			HistoryQuestionType ret = Unknown;
			if (type != null) {
				if (type.equals("已解决")) {
					ret = Resolved;
				} else if (type.equals("忽略")) {
					ret = Ignore;
				} else if (type.equals("全部")) {
					ret = Total;
				}
			}
			return ret;
		}

		@Override
		public String toString() {
			// Returns the label fromString accepts for each known constant; Unknown returns null.
			String ret = null;
			switch (this) {
			case Resolved:
				ret = "已解决";
				break;
			case Ignore:
				ret = "忽略";
				break;
			case Total:
				ret = "全部";
				break;
			}
			return ret;
		}
	};

}
