/*
 * Parses one lesson's detail JSON object into public fields in a single constructor pass after
 * super(obj). Scalar values are copied as strings, the three timestamps are converted from
 * "/Date(ms)/" text into Date, and five arrays become lists of inner-class records. Every key is
 * read with getString or getJSONArray, so a missing key throws and no entity is built. The inner
 * record classes are non-static, so they can only be created through an enclosing instance, which
 * the constructor supplies implicitly.
 */
package ckxt.tomorrow.publiclibrary.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonDetailProcessEntity extends EntityBase{
	
	public String id ; //'课程ID
	public String name ; //'课程名称
	public String pic ; //'配图
	public String bookId ;
	public String type ; //'课程类型
	public String subjectid;
	public String subjectname ;
	public String gradeid ;
	public String gradename ;
	public String publisher ;
	public String version ;
	public String lasttime ; //'学习时长
	public String courseNo ; //'课程编号
	
	/**
	 * These three dates stay null when the JSON value reads as the text "null"; otherwise they
	 * hold the milliseconds parsed out of the /Date(...)/ wrapper.
	 */
	public Date studytime;
	public Date endtime;
	public Date modifytime;

	public String progress ; //'学习进度
	public String step ; //'学习步骤
	public String standard ; //'课程标准
	public String learningtarget ; //'学习目标
	public String focalpoint ; //'重点
	public String difficultpoint ; //'难点
	public String studysuggest ; //'学习建议
	public String studytestflag ; //'是否有自测练习 “是”“否”

	public String studytesttime ; //'课前自测时间
	public String studyteststatus ; //'学前自测完成情况 “未开始”“进行中”“已完成”
	/**
	 * Kept as the raw string, with no date parsing, unlike studytime, endtime and modifytime.
	 */
	public String coursestudytesttime ;
	public String classtestflag ; //'是否有课后测试
	public String classtesttime ; //'课后测试时间
	public String classteststatus ; //'课后测试完成情况 “未开始”“进行中”“已完成”
	public String classtesttimes ; //'课后测试次数
	
	/**
	 * Built in array order from the "knowledgepoint" array; an empty array gives an empty list,
	 * and the list is never null once the constructor returns.
	 */
	public List<Knowledgepoint> knowledgepointList;
	public class Knowledgepoint{
		public String id;
		public String name;
	}
	public List<Bookchapter> bookchapterList;
	public class Bookchapter{
		public String id;
		public String name;
	}
	/**
	 * Filled from the "mission" array; each record carries its own question text, options, answer
	 * and analysis strings exactly as received.
	 */
	public List<Mission> missionList;
	public class Mission{
		public String Id; 
		public String content; 
		/**
		 * Held as text only; nothing here matches it against the ids in vkList.
		 */
		public String vkid; 
		public String testtype; 
		public String qInfo; 
		public String qOption; 
		public String qAns; 
		public String qAnalysis; 
	}
	/**
	 * Filled from the "vk" array in order.
	 */
	public List<VK> vkList;
	public class VK{
		public String id ; 
		public String url ; 
		public String name ; 
		public String type ; 
		/**
		 * A single string per item, not linked to the entries of knowledgepointList.
		 */
		public String knowledgepoint ; 
		public String length ; 
		public String status ; 
	}
	/**
	 * Filled from the "questionnaire" array in order.
	 */
	public List<Questionnaire> questionnaireList;
	public class Questionnaire{
		public String type ; //  '问卷调查类型 “A类问卷”  “B类问卷” “C类问卷”
		public String qInfo ; // 问卷调查问题
		public String qOption ; // 问卷调查选项
	}


	/**
	 * Throws if any required key or array is missing or has the wrong type, so a partially filled
	 * entity is never returned.
	 */
	public LessonDetailProcessEntity(JSONObject obj) throws Exception {
		super(obj);
		
		this.id = obj.getString("id");
		this.name = obj.getString("name");
		this.pic = obj.getString("pic");
		this.bookId = obj.getString("bookId");
		this.type = obj.getString("type");
		this.subjectid = obj.getString("subjectid");
		this.subjectname = obj.getString("subjectname");
		this.gradeid = obj.getString("gradeid");
		this.gradename = obj.getString("gradename");
		this.publisher = obj.getString("publisher");
		this.version = obj.getString("version");
		this.lasttime = obj.getString("lasttime");
		this.courseNo = obj.getString("courseNo");
		
		// Example: "/Date(1400000000000)/" passed to substring(6, length-2) drops the
		// six-character "/Date(" and the two-character ")/", leaving "1400000000000", which
		// becomes a Date that many milliseconds after the epoch.
		String mStudyTime = obj.getString("studytime");
		if(!mStudyTime.equals("null")){
        	this.studytime = new Date(Long.parseLong(mStudyTime.substring(6, mStudyTime.length() - 2)));
        }
		// Same unwrapping as studytime; the text "null" leaves endtime unset.
		String mEndTime = obj.getString("endtime");
		if(!mEndTime.equals("null")){
        	this.endtime = new Date(Long.parseLong(mEndTime.substring(6, mEndTime.length() - 2)));
        }
		// Same unwrapping again, for modifytime.
		String mModifyTime = obj.getString("modifytime");
		if(!mModifyTime.equals("null")){
        	this.modifytime = new Date(Long.parseLong(mModifyTime.substring(6, mModifyTime.length() - 2)));
        }

		this.progress = obj.getString("progress");
		this.step = obj.getString("step");
		this.standard = obj.getString("standard");
		this.learningtarget = obj.getString("learningtarget");
		this.focalpoint = obj.getString("focalpoint");
		this.difficultpoint = obj.getString("difficultpoint");
		this.studysuggest = obj.getString("studysuggest");
		this.studytestflag = obj.getString("studytestflag");
		this.studytesttime = obj.getString("studytesttime");
		this.studyteststatus = obj.getString("studyteststatus");
		this.coursestudytesttime = obj.getString("coursestudytesttime");
		this.classtestflag = obj.getString("classtestflag");
		this.classtesttime = obj.getString("classtesttime");
		this.classteststatus = obj.getString("classteststatus");
		this.classtesttimes = obj.getString("classtesttimes");

		// Each list is allocated before its loop, so a caller sees an empty list rather than null
		// when the array has no items.
		knowledgepointList=new ArrayList<Knowledgepoint>();
		JSONArray knowledgepointJsonArray = obj.getJSONArray("knowledgepoint");
        for(int i = 0;i<knowledgepointJsonArray.length();i++){
        	Knowledgepoint knowledgepoint = new Knowledgepoint();
            JSONObject knowledgepointJsonObject = knowledgepointJsonArray.getJSONObject(i);
            knowledgepoint.id = knowledgepointJsonObject.getString("id");
            knowledgepoint.name = knowledgepointJsonObject.getString("name");
            knowledgepointList.add(knowledgepoint);
        }
        
        bookchapterList=new ArrayList<Bookchapter>();
        JSONArray bookchapterJsonArray = obj.getJSONArray("bookchapter");
        for(int i = 0;i<bookchapterJsonArray.length();i++){
        	Bookchapter bookchapter = new Bookchapter();
            JSONObject bookchapterJsonObject = bookchapterJsonArray.getJSONObject(i);
            bookchapter.id = bookchapterJsonObject.getString("id");
            bookchapter.name = bookchapterJsonObject.getString("name");
            bookchapterList.add(bookchapter);
        }
        
        missionList=new ArrayList<Mission>();
        JSONArray missionJsonArray = obj.getJSONArray("mission");
        for(int i = 0;i<missionJsonArray.length();i++){
        	Mission mission = new Mission();
            JSONObject missionJsonObject = missionJsonArray.getJSONObject(i);
            // The key here is "Id" with a capital I, unlike the lowercase "id" used by the other
            // record types, and the field name matches it.
            mission.Id = missionJsonObject.getString("Id");
            mission.content = missionJsonObject.getString("content");
            mission.vkid = missionJsonObject.getString("vkid");
            mission.testtype = missionJsonObject.getString("testtype");
            mission.qInfo = missionJsonObject.getString("qInfo");
            mission.qOption = missionJsonObject.getString("qOption");
            mission.qAns = missionJsonObject.getString("qAns");
            mission.qAnalysis = missionJsonObject.getString("qAnalysis");
            missionList.add(mission);
        }
        
        vkList=new ArrayList<VK>();
        JSONArray vkJsonArray = obj.getJSONArray("vk");
        for(int i = 0;i<vkJsonArray.length();i++){
        	VK vk = new VK();
            JSONObject vkJsonObject = vkJsonArray.getJSONObject(i);
            vk.id = vkJsonObject.getString("id");
            vk.url = vkJsonObject.getString("url");
            vk.name = vkJsonObject.getString("name");
            vk.type = vkJsonObject.getString("type");
            vk.knowledgepoint = vkJsonObject.getString("knowledgepoint");
            vk.length = vkJsonObject.getString("length");
            vk.status = vkJsonObject.getString("status");
            vkList.add(vk);
        }
        
        questionnaireList=new ArrayList<Questionnaire>();
        JSONArray questionnaireJsonArray = obj.getJSONArray("questionnaire");
        for(int i = 0;i<questionnaireJsonArray.length();i++){
        	Questionnaire questionnaire = new Questionnaire();
            JSONObject questionnaireJsonObject = questionnaireJsonArray.getJSONObject(i);
            questionnaire.type = questionnaireJsonObject.getString("type");
            questionnaire.qInfo = questionnaireJsonObject.getString("qInfo");
            questionnaire.qOption = questionnaireJsonObject.getString("qOption");
            questionnaireList.add(questionnaire);
        }

	}
	

}
