/*
 * Builds a paged list of test papers from one JSON response. The base class gets the object first,
 * then the paging fields and each element of the testpaper array are copied into Testpaper records
 * in array order. Every key is read with getString or getJSONArray, so one absent key makes the
 * whole constructor throw. The nested enum converts between a completion label and its constant.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

//试卷库我的试卷
public class GetMyTestPaperEntity extends EntityBase {

	/**
	 * Paging values stay as the raw text from the response; nothing here turns them into numbers.
	 */
	public String maxid;
	public String pageindex;
	public String pagesize;
	public String total;

	public ArrayList<Testpaper> testpaperList;

	public GetMyTestPaperEntity(JSONObject obj) throws Exception {
		super(obj);

		maxid = obj.getString("maxid");
		pageindex = obj.getString("pageindex");
		pagesize = obj.getString("pagesize");
		total = obj.getString("total");

		// A new list is made per instance, so an empty testpaper array gives an empty list rather
		// than null.
		testpaperList = new ArrayList<>();
		JSONArray testpaperJSArray = obj.getJSONArray("testpaper");
		for (int i = 0; i < testpaperJSArray.length(); i++) {
			Testpaper testpaper = new Testpaper();

			JSONObject testpaperJSObject = testpaperJSArray.getJSONObject(i);

			testpaper.complete = testpaperJSObject.getString("complete");
			String mTime = testpaperJSObject.getString("endtime");
			// Dates come wrapped in text; the slice drops the first six and last two characters,
			// so "/Date(1500000000000)/" gives 1500000000000 milliseconds. Text reading "null" is
			// skipped and the Date stays null; text shorter than eight characters or with a
			// non-numeric middle makes substring or parseLong throw.
			if (mTime != null && !mTime.equals("null"))
				testpaper.endtime = new Date(Long.parseLong(mTime.substring(6,
						mTime.length() - 2)));
			testpaper.grade = testpaperJSObject.getString("grade");
			testpaper.id = testpaperJSObject.getString("id");
			String mLastTime = testpaperJSObject.getString("lasttime");
			if (mLastTime != null && !mLastTime.equals("null"))
				testpaper.lasttime = new Date(Long.parseLong(mLastTime
						.substring(6, mLastTime.length() - 2)));
			testpaper.name = testpaperJSObject.getString("name");
			testpaper.publisher = testpaperJSObject.getString("publisher");
			String mStudyTime = testpaperJSObject.getString("studytime");
			if (mStudyTime != null && !mStudyTime.equals("null"))
				testpaper.studytime = new Date(Long.parseLong(mStudyTime
						.substring(6, mStudyTime.length() - 2)));
			testpaper.subject = testpaperJSObject.getString("subject");
			testpaper.time = testpaperJSObject.getString("time");
			testpaper.total = testpaperJSObject.getString("total");

			testpaperList.add(testpaper);
		}
	}

	/**
	 * Inner (non-static) class, so each instance is bound to an enclosing entity and outside code
	 * must create one through an entity instance.
	 */
	public class Testpaper {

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

	}

	public enum GetMyTestPaperType {
		Unknown, Complete, Rugh;
		/**
		 * Reads the key with optString, so an absent key gives an empty string and therefore
		 * Unknown.
		 */
		public static GetMyTestPaperType optQuestionType(JSONObject obj, String name) {
			return fromString(obj.optString(name));
		}

		/**
		 * Exact, case-sensitive match on the two labels; null or any other text falls back to
		 * Unknown.
		 */
		static private GetMyTestPaperType fromString(String type) {
			GetMyTestPaperType ret = Unknown;
			if (type != null) {
				if (type.equals("完成")) {
					ret = Complete;
				} else if (type.equals("未完成")) {
					ret = Rugh;
				}
			}
			return ret;
		}

		@Override
		public String toString() {
			// Inverse of fromString for the two known constants; Unknown returns null instead of a
			// label.
			String ret = null;
			switch (this) {
			case Complete:
				ret = "完成";
				break;

			case Rugh:
				ret = "未完成";
				break;
			case Unknown:
				break;
			}
			return ret;
		}
	};

}
