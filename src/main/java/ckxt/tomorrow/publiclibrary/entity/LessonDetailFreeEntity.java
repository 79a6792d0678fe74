/*
 * Parses a lesson's detail response. Plain string fields come first, then three timestamps turned
 * into Dates, then the homework fields, then five arrays made into lists of nested records in
 * array order. Every key is read with getString or getJSONArray, so any absent key makes the
 * constructor throw partway and no instance is produced. Nested records keep all values as text;
 * only studytime, endtime and modifytime become Dates.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonDetailFreeEntity extends EntityBase {

	public String id;
	public String name;
	public String pic;
	public String bookId;
	public String bookName;
	public String type;
	public String subjectid;
	public String subjectname;
	public String gradeid;
	public String gradename;
	public String publisher;
	public String version;
	/**
	 * Kept as the raw string, unlike the three Date fields below, so it is never unwrapped or
	 * parsed.
	 */
	public String lasttime;
	public String courseNo;
	public String summary;
	public String headPic;
	public String teacherSubjectName;
	public String teacherGradeName;
	public Date studytime;
	public Date endtime;
	public Date modifytime;
	public String lectureinfo;
	public ArrayList<Knowledgepoint> knowledgepointList;
	public ArrayList<Bookchapter> bookchapterList;
	public ArrayList<Lecturefile> lecturefileList;
	public ArrayList<VK> vkList;
	public ArrayList<Questionnaire> questionnaireList;

	//作业信息
	public String studytestflag;
	/**
	 * These homework values are stored exactly as the text from the response, with no parsing.
	 */
	public String studytesttime;
	public String coursestudytesttime;
	public String studyteststatus;
	
	public LessonDetailFreeEntity(JSONObject obj) throws Exception {
		super(obj);

		id = obj.getString("id");
		name = obj.getString("name");
		pic = obj.getString("pic");
		bookId = obj.getString("bookId");
		bookName = obj.getString("bookName");
		type = obj.getString("type");
		subjectid = obj.getString("subjectid");
		subjectname = obj.getString("subjectname");
		gradeid = obj.getString("gradeid");
		gradename = obj.getString("gradename");
		publisher = obj.getString("publisher");
		version = obj.getString("version");
		lasttime = obj.getString("lasttime");
		courseNo = obj.getString("courseNo");
		summary = obj.getString("summary");
		headPic = obj.getString("headPic");
		teacherSubjectName = obj.getString("teacherSubjectName");
		teacherGradeName = obj.getString("teacherGradeName");
		String study = obj.getString("studytime");
		// Only the exact text "null" counts as absent and leaves the Date null. Otherwise the
		// first six and last two characters are cut, so "/Date(1500000000000)/" gives
		// 1500000000000 ms. Text shorter than eight characters, or with a non-numeric middle,
		// throws and stops the constructor.
		if (!study.equals("null")) {
			studytime = new Date(Long.parseLong(study.substring(6, study.length() - 2)));
		}
		
		String end = obj.getString("endtime");
		// Same rule as studytime. A bad value here throws after the earlier fields are already
		// set, but the caller still gets no instance.
		if (!end.equals("null")) {
			endtime = new Date(Long.parseLong(end.substring(6, end.length() - 2)));
		}
		
		String modify = obj.getString("modifytime");
		if (!modify.equals("null")) {
			// Same unwrapping as the two timestamps above.
			modifytime = new Date(Long.parseLong(modify.substring(6, modify.length() - 2)));
		}
		
		
		lectureinfo = obj.getString("lectureinfo");
		
		
		studytestflag = obj.getString("studytestflag");
		studytesttime = obj.getString("studytesttime");
		coursestudytesttime = obj.getString("coursestudytesttime");
		studyteststatus = obj.getString("studyteststatus");

		// Each list is created before its array is read, so an empty array yields an empty,
		// non-null list.
		knowledgepointList = new ArrayList<Knowledgepoint>();
		JSONArray knowledgepointJsonArray = obj.getJSONArray("knowledgepoint");
		for (int i = 0; i < knowledgepointJsonArray.length(); i++) {
			Knowledgepoint knowledgepoint = new Knowledgepoint();
			JSONObject knowledgepointJsonObject = knowledgepointJsonArray.getJSONObject(i);

			knowledgepoint.id = knowledgepointJsonObject.getString("id");
			knowledgepoint.name = knowledgepointJsonObject.getString("name");

			knowledgepointList.add(knowledgepoint);
		}

		bookchapterList = new ArrayList<Bookchapter>();
		JSONArray bookchapterJsonArray = obj.getJSONArray("bookchapter");
		for (int i = 0; i < bookchapterJsonArray.length(); i++) {
			Bookchapter bookchapter = new Bookchapter();
			JSONObject bookchapterJsonObject = bookchapterJsonArray.getJSONObject(i);

			bookchapter.id = bookchapterJsonObject.getString("id");
			bookchapter.name = bookchapterJsonObject.getString("name");

			bookchapterList.add(bookchapter);
		}

		lecturefileList = new ArrayList<Lecturefile>();
		JSONArray lecturefileJsonArray = obj.getJSONArray("lecturefile");
		for (int i = 0; i < lecturefileJsonArray.length(); i++) {
			Lecturefile lecturefile = new Lecturefile();
			JSONObject lecturefileJsonObject = lecturefileJsonArray.getJSONObject(i);

			lecturefile.title = lecturefileJsonObject.getString("title");
			lecturefile.path = lecturefileJsonObject.getString("path");

			lecturefileList.add(lecturefile);
		}

		vkList = new ArrayList<VK>();
		JSONArray vkJsonArray = obj.getJSONArray("vk");
		for (int i = 0; i < vkJsonArray.length(); i++) {
			VK vk = new VK();
			JSONObject vkJsonObject = vkJsonArray.getJSONObject(i);

			vk.id = vkJsonObject.getString("id");
			vk.name = vkJsonObject.getString("name");
			vk.type = vkJsonObject.getString("type");
			// knowledgepoint is kept as one string per item and is not linked here to the entries
			// in knowledgepointList.
			vk.knowledgepoint = vkJsonObject.getString("knowledgepoint");
			vk.length = vkJsonObject.getString("length");
			vk.status = vkJsonObject.getString("status");

			vkList.add(vk);
		}

		questionnaireList = new ArrayList<Questionnaire>();
		JSONArray questionnaireJsonArray = obj.getJSONArray("questionnaire");
		for (int i = 0; i < questionnaireJsonArray.length(); i++) {
			Questionnaire questionnaire = new Questionnaire();
			JSONObject questionnaireJsonObject = questionnaireJsonArray.getJSONObject(i);

			// type, qInfo and qOption are stored as given; any structure inside them is not
			// parsed.
			questionnaire.type = questionnaireJsonObject.getString("type");
			questionnaire.qInfo = questionnaireJsonObject.getString("qInfo");
			questionnaire.qOption = questionnaireJsonObject.getString("qOption");

			questionnaireList.add(questionnaire);
		}
	}

	/**
	 * The five nested types are inner classes, so each instance needs an enclosing entity.
	 */
	public class Knowledgepoint {
		public String id;
		public String name;
	}

	public class Bookchapter {
		public String id;
		public String name;
	}

	public class Lecturefile {
		public String title;
		public String path;
	}

	/**
	 * This VK has a knowledgepoint string and no url, unlike the VK in the resource entity.
	 */
	public class VK {
		public String id;
		public String name;
		public String type;
		public String knowledgepoint;
		public String length;
		public String status;
	}

	public class Questionnaire {
		public String type;
		public String qInfo;
		public String qOption;
	}
}
