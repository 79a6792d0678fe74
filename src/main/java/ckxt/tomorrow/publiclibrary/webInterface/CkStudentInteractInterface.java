/*
 * Builds and sends the requests for the student side of the learning service: lesson lists and
 * details, study tasks, lesson questions and replies, in-class practice, evaluations and
 * questionnaires, tests, the 尖子班 resource list and lesson notes. Each static method creates a
 * fresh RequestParams, adds its string arguments as query-string parameters under fixed keys, and
 * passes an entity class (or null), the endpoint URL, the parameters and the caller's
 * WebInterfaceGetResult to the inherited core object. No method returns a value or keeps state
 * between calls, so any outcome reaches the caller only through that callback. Every method uses
 * core.postObject except playVK, which uses core.postList.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import ckxt.tomorrow.publiclibrary.entity.ClassroomQuestionEntity;
import ckxt.tomorrow.publiclibrary.entity.CompleteSelfStudyEntity;
import ckxt.tomorrow.publiclibrary.entity.DiscussStatusEntity;
import ckxt.tomorrow.publiclibrary.entity.FirstAnswerEntity;
import ckxt.tomorrow.publiclibrary.entity.GetLessonScoreEntity;
import ckxt.tomorrow.publiclibrary.entity.GetMyTestPaperEntity;
import ckxt.tomorrow.publiclibrary.entity.HistoryQuestionEntity;
import ckxt.tomorrow.publiclibrary.entity.KnowledgePointResourceEntity;
import ckxt.tomorrow.publiclibrary.entity.LessonDetailFreeEntity;
import ckxt.tomorrow.publiclibrary.entity.LessonDetailProcessEntity;
import ckxt.tomorrow.publiclibrary.entity.LessonGetProblemEntity;
import ckxt.tomorrow.publiclibrary.entity.LessonNotesEntity;
import ckxt.tomorrow.publiclibrary.entity.LessonProblemsEntity;
import ckxt.tomorrow.publiclibrary.entity.MyIntrospectionEntity;
import ckxt.tomorrow.publiclibrary.entity.MyLessonProblemsEntity;
import ckxt.tomorrow.publiclibrary.entity.MyLessonsEntity;
import ckxt.tomorrow.publiclibrary.entity.MyStudyTasksEntity;
import ckxt.tomorrow.publiclibrary.entity.QuestionDatailsEntity;
import ckxt.tomorrow.publiclibrary.entity.QuestionnaireResultEntity;
import ckxt.tomorrow.publiclibrary.entity.SearchLessonsEntity;
import ckxt.tomorrow.publiclibrary.entity.SelfStudyResultEntity;
import ckxt.tomorrow.publiclibrary.entity.TestPaperDetailEntity;
import ckxt.tomorrow.publiclibrary.entity.TestPaperResultEntity;
import ckxt.tomorrow.publiclibrary.entity.UploadVoiceEntity;
import ckxt.tomorrow.publiclibrary.entity.VKEntity;
import ckxt.tomorrow.publiclibrary.entity.VideoPointsEntity;
import ckxt.tomorrow.publiclibrary.entity.VipResourcesEntity;

import com.lidroid.xutils.http.RequestParams;

/**
 * Declares no fields of its own, and every method is static. Each method reaches the network only
 * through the core member inherited from WebInterfaceBase, so callers never need an instance of
 * this class.
 */
public class CkStudentInteractInterface extends WebInterfaceBase {

	/**
	 * 获取我的学管事务消息列表
	 * 
	 * @param starttime
	 *            开始时间
	 * @param endtime
	 *            结束时间
	 * @param result
	 */
	public static void getMyStudyTasks(String starttime, String endtime,
			WebInterfaceGetResult result) {

		// Both time bounds are forwarded as the strings given, with no parsing and no check that
		// starttime comes before endtime.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("starttime", starttime);
		params.addQueryStringParameter("endtime", endtime);

		core.postObject(MyStudyTasksEntity.class,
				"http://www.learning-portal.example/CKSAPP/PersonCourse/GetMyStudyTasks",
				params, result);

	}

	/**
	 * 获取我的课程列表
	 * 
	 * @param status
	 *            状态
	 * @param grade
	 *            年级
	 * @param subject
	 *            学科
	 * @param CourseNo
	 *            课程代码
	 * @param orderby
	 *            排序方式
	 * @param studytime
	 *            学习状态
	 * @param keyword
	 *            查询关键字
	 * @param pageindex
	 *            页码
	 * @param pagesize
	 *            页展示数据行数
	 * @param maxid
	 *            数据ID最大值
	 * @param coursetype
	 *            课程性质
	 * @param result
	 */
	public static void getMyLessons(String status, String grade,
			String subject, String CourseNo, String orderby, String studytime,
			String keyword, String pageindex, String pagesize, String maxid,String coursetype,
			WebInterfaceGetResult result) {

		// All eleven filter and paging values are strings, so the caller formats numbers itself,
		// for example pageindex "1" and pagesize "20". No defaults are filled in here.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("status", status);
		params.addQueryStringParameter("grade", grade);
		params.addQueryStringParameter("subject", subject);
		// This key is spelled CourseNo with capitals, unlike the lower-case keys around it. The
		// string is passed to addQueryStringParameter exactly as written, so keep that spelling.
		params.addQueryStringParameter("CourseNo", CourseNo);
		params.addQueryStringParameter("orderby", orderby);
		params.addQueryStringParameter("studytime", studytime);
		params.addQueryStringParameter("keyword", keyword);
		// pageindex, pagesize and maxid are all added on every call. maxid does not replace the
		// page number, so callers supply all three.
		params.addQueryStringParameter("pageindex", pageindex);
		params.addQueryStringParameter("pagesize", pagesize);
		params.addQueryStringParameter("maxid", maxid);
		// addQueryStringParameter is called for every key whatever its value, so this method never
		// leaves out a filter the caller did not set.
		params.addQueryStringParameter("coursetype", coursetype);
		core.postObject(MyLessonsEntity.class,
				"http://www.learning-portal.example/CKSAPP/PersonCourse/GetMyLessons",
				params, result);

	}

	/**
	 * @param textbookid
	 *            教材版本
	 * @param catalogid
	 *            章节目录
	 * @param knowledge
	 *            知识点
	 * @param keyword
	 *            关键字
	 * @param pageindex
	 *            页码
	 * @param pagesize
	 *            页展示数据最大值
	 * @param maxid
	 *            数据ID最大值
	 * @param result
	 */
	public static void searchLessons(String textbookid, String catalogid,
			String knowledge, String keyword, String pageindex,
			String pagesize, String maxid, WebInterfaceGetResult result) {

		// Filters by textbook version, catalogue chapter, knowledge point and keyword, with the
		// same pageindex/pagesize/maxid paging as getMyLessons. Unlike getMyLessons, it sends no
		// status, grade or subject keys.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("textbookid", textbookid);
		params.addQueryStringParameter("catalogid", catalogid);
		params.addQueryStringParameter("knowledge", knowledge);
		params.addQueryStringParameter("keyword", keyword);
		params.addQueryStringParameter("pageindex", pageindex);
		params.addQueryStringParameter("pagesize", pagesize);
		params.addQueryStringParameter("maxid", maxid);

		core.postObject(SearchLessonsEntity.class,
				"http://www.learning-portal.example/CKSAPP/PersonCourse/SearchLessons",
				params, result);
	}

	/**
	 * 获取课程详情
	 * @param lessonid 课程ID
	 * @param lessontype 课程类型
	 * @param result
	 */
	public static void lessonDetail(String lessonid, String lessontype,
			WebInterfaceGetResult result) {

		// Only lessonid goes into the request, while lessontype is used locally to pick the
		// response class. lessontype must be non-null: contains runs after params is built and
		// would throw NullPointerException before any request is made.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		// 自由课程与其他课程使用不同的详情实体
		if (lessontype.contains("自由")) {

			// For example, lessontype "自由课程" contains 自由, so it takes this branch and
			// LessonDetailFreeEntity is passed.
			core.postObject(LessonDetailFreeEntity.class,
					"http://www.learning-portal.example/CKSAPP/PV_BaseInfo/LessonDetail",
					params, result);
		} else {
			// Every other value falls here, including an empty string, since "".contains("自由") is
			// false. Both branches post the same params to the same LessonDetail URL; only the
			// entity class differs.
			core.postObject(LessonDetailProcessEntity.class,
					"http://www.learning-portal.example/CKSAPP/PV_BaseInfo/LessonDetail",
					params, result);
		}

	}

	/**** 学习任务 ****/

	/**
	 * 获取指定知识点相关资源
	 * @param knowledgepointid 知识点ID
	 * @param pageindex 页码
	 * @param pagesize 页行数
	 */
	public static void knowledgePointResource(String knowledgepointid, String pageindex, 
			String pagesize, WebInterfaceGetResult result)
	{
		// Pages by pageindex and pagesize only; unlike the lesson-list calls, no maxid key is
		// sent.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("knowledgepointid", knowledgepointid);
		params.addQueryStringParameter("pageindex", pageindex);
		params.addQueryStringParameter("pagesize", pagesize);
		
		core.postObject(KnowledgePointResourceEntity.class,
				"http://www.learning-portal.example/CKSAPP/PV_StudyMisson/KnowledgePointResource",
				params, result);
	}
	
	/**
	 * 课程心跳
	 * @param lessonid 课程ID
	 * @param step 进度
	 */
	public static void lessonheartbeat(String lessonid, String step, WebInterfaceGetResult result)
	{
		// Sends the lesson id and the current step to the Public heartbeat endpoint, and step is
		// forwarded unchanged.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		params.addQueryStringParameter("step", step);
		
		// No entity class is given here, so, unlike the query methods, no response type is tied to
		// this call.
		core.postObject(null,
				"http://www.learning-portal.example/CKSAPP/Public/Lessonheartbeat",
				params, result);
		
	}
	
	/**
	 * 我的问题
	 * @param lessonid
	 */
	public static void myLessonProblems(String lessonid, WebInterfaceGetResult result)
	{
		// Sends lessonid alone with no paging keys, in contrast to lessonProblems, which adds
		// type, range, pageindex and pagesize.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		
		core.postObject(MyLessonProblemsEntity.class,
				"http://www.learning-portal.example/CKSAPP/PV_StudyMisson/MyLessonProblems",
				params, result);
	}
	
	/**
	 * 上传语音文件
	 * @param stream 语音文件流
	 */
	public static void uploadVoice(String stream, WebInterfaceGetResult result)
	{
		// The voice data arrives already as a String and is added like every other value, as a
		// query-string parameter named stream. No file part or multipart body is built here.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("stream", stream);
		core.postObject(UploadVoiceEntity.class, "http://www.learning-portal.example/CKSAPP/Public/UploadVoice", params, result);
	}
	/**
	 * 课程问题
	 * @param lessonid
	 */
	public static void LessonProblem(String lessonid, WebInterfaceGetResult result)
	{
		// Posts to the singular LessonProblem path with LessonGetProblemEntity. This is a
		// different URL from the plural LessonProblems used by lessonProblems and historyQuestion.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		
		core.postObject(LessonGetProblemEntity.class,
				"http://www.learning-portal.example/CKSAPP/PV_StudyMisson/LessonProblem",
				params, result);
	}
	/**
	 * 添加问题
	 * @param lessonid 课程ID
	 * @param content 问题内容
	 */
	public static void addLessonProblem(String lessonid, String content, WebInterfaceGetResult result)
	{
		// content is sent as given, with no trimming or length check, and no entity class is
		// supplied for the reply.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		params.addQueryStringParameter("content", content);
		
		core.postObject(null,
				"http://www.learning-portal.example/CKSAPP/PV_StudyMisson/AddLessonProblem",
				params, result);
	}
	/**
	 * 修改问题内容
	 * @param problemid 问题ID
	 * @param content 内容
	 * @param result
	 */
	public static void updateLessonProblem(String problemid, String content, WebInterfaceGetResult result)
	{
		// The question to edit is identified by problemid alone. Unlike UpdateLessonNote further
		// down, no lessonid is sent.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("problemid", problemid);
		params.addQueryStringParameter("content", content);
		core.postObject(null, "http://www.learning-portal.example/CKSAPP/PV_StudyMisson/UpdateLessonProblem", params, result);
	}
	
	/**
	 * 删除问题
	 * @param problemid 问题ID
	 * @param result
	 */
	public static void deleteLessonProblem(String problemid, WebInterfaceGetResult result)
	{
		// Deletion is keyed by problemid only, the same single key that updateLessonProblem uses
		// to find the question.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("problemid", problemid);
		core.postObject(null, "http://www.learning-portal.example/CKSAPP/PV_StudyMisson/DeleteLessonProblem", params, result);
	}
	/**
	 * 获取视频点
	 * @param resourceid 资源ID
	 */
	public static void getVideoPoints(String resourceid, WebInterfaceGetResult result)
	{
		// Shares the GetVideoPoints URL and the resourceid key with playVK. This method calls
		// postObject with VideoPointsEntity, while playVK calls postList with VKEntity, so choose
		// by the entity the caller works with.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("resourceid", resourceid);
		core.postObject(VideoPointsEntity.class, "http://www.learning-portal.example/CKSAPP/PV_Vk/GetVideoPoints", params, result);
	}
	
	
	/**** 课程答疑 ****/

	/**
	 * 获取课程问题
	 * @param lessonid 课程ID
	 * @param type 问答区状态
	 * @param range 查看范围
	 * @param pageindex 页码
	 * @param pagesize 页行数
	 */
	public static void lessonProblems(String lessonid, String type,	String range, String pageindex, String pagesize, WebInterfaceGetResult result)
	{
		// type and range choose which questions are listed, and paging uses pageindex and pagesize
		// without maxid. historyQuestion posts to this same LessonProblems URL with one extra key,
		// datasize.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("range", range);
		params.addQueryStringParameter("pageindex", pageindex);
		params.addQueryStringParameter("pagesize", pagesize);
		
		core.postObject(LessonProblemsEntity.class,
				"http://www.learning-portal.example/CKSAPP/PV_StudyMisson/LessonProblems",
				params, result);
	}

	/**
	 * 完成自学课
	 * @param lessonid 课程ID
	 * @param times
	 * @param tclass
	 * @param questionid 问题ID
	 * @param answer 答案
	 */
	public static void completeSelfStudy(String lessonid, String times, String tclass, String questionid, String answer, WebInterfaceGetResult result)
	{
		// questionid and answer are each a single string. Any combining of several answers into
		// them happens in the caller; this method forwards both untouched.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		// times and tclass are forwarded verbatim. The same pair of keys appears in SubmitResults
		// and CompleteTestPaper.
		params.addQueryStringParameter("times", times);
		params.addQueryStringParameter("tclass", tclass);
		params.addQueryStringParameter("questionid", questionid);
		params.addQueryStringParameter("answer", answer);
		
		// Names CompleteSelfStudyEntity here, whereas SubmitResults and CompleteTestPaper pass
		// null.
		core.postObject(CompleteSelfStudyEntity.class,
				"http://www.learning-portal.example/CKSAPP/PV_StudyMisson/CompleteSelfStudy",
				params, result);
		
	}
	
	/**
	 * 自学课成绩
	 * @param lessonid 课程ID
	 */
	public static void selfStudyResult(String lessonid, WebInterfaceGetResult result)
	{
		// Takes only lessonid. Nothing in this class links it to an earlier completeSelfStudy
		// call, so any ordering between the two is up to the caller.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		
		core.postObject(SelfStudyResultEntity.class,
				"http://www.learning-portal.example/CKSAPP/PV_StudyMisson/SelfStudyResult",
				params, result);
	}
	
	/**
	 * 判断是否可以显示答疑
	 * @param lessonid 课程ID
	 */
	public static void discussStatus(String lessonid, WebInterfaceGetResult result)
	{
		// Sends lessonid alone and returns nothing; the status is available only through result.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		
		core.postObject(DiscussStatusEntity.class,
				"http://www.learning-portal.example/CKSAPP/PV_StudyMisson/DiscussStatus",
				params, result);
	}
	
	/**
	 * 改变问答状态
	 * @param problemid 问题ID
	 * @param status 问答状态
	 */
	public static void setProblemStatus(String problemid, String status, WebInterfaceGetResult result)
	{
		// Posts to the PV_TeamStudy controller rather than PV_StudyMisson, where questions are
		// added. status is forwarded with no check against allowed values.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("problemid", problemid);
		params.addQueryStringParameter("status", status);
		
		core.postObject(null,
				"http://www.learning-portal.example/CKSAPP/PV_TeamStudy/SetProblemStatus",
				params, result);
	}
	
	/**
	 * 获取当前问题的所有回复
	 * @param problemid 问题ID
	 * @param pageindex 页码
	 * @param pagesize 页行数
	 * @param maxid 最大id
	 */
	public static void questionDetails(String problemid, String pageindex, String pagesize, String maxid, WebInterfaceGetResult result)
	{
		// Targets ProblemDetail under PV_TeamStudy and pages the replies with pageindex, pagesize
		// and maxid, the same trio the lesson lists use.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("problemid", problemid);
		params.addQueryStringParameter("pageindex", pageindex);
		params.addQueryStringParameter("pagesize", pagesize);
		params.addQueryStringParameter("maxid", maxid);
		
		core.postObject(QuestionDatailsEntity.class,
				"http://www.learning-portal.example/CKSAPP/PV_TeamStudy/ProblemDetail",
				params, result);
	}
	
	/**
	 * 回复问题
	 * @param problemid 问题ID
	 * @param content 回复内容
	 */
	public static void replyQuestion(String problemid, String content, WebInterfaceGetResult result)
	{
		// Writes a reply to ProblemAnswer, keyed by the same problemid that questionDetails reads,
		// and supplies no entity class.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("problemid", problemid);
		params.addQueryStringParameter("content", content);
		
		core.postObject(null,
				"http://www.learning-portal.example/CKSAPP/PV_TeamStudy/ProblemAnswer",
				params, result);
		
	}
	
	/**
	 * 历史问题
	 * @param lessonid 课程ID
	 * @param type 问答区状态
	 * @param range 查看范围
	 * @param datasize 查询最大数量
	 * @param pageindex 页码
	 * @param pagesize 页行数
	 * @param result
	 */
	public static void historyQuestion(String lessonid, String type, String range, String datasize, String pageindex, String pagesize, WebInterfaceGetResult result)
	{
		// datasize is the only key that sets this request apart from lessonProblems, which posts
		// to the same LessonProblems URL. HistoryQuestionEntity is given here instead of
		// LessonProblemsEntity.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("range", range);
		params.addQueryStringParameter("datasize", datasize);
		params.addQueryStringParameter("pageindex", pageindex);
		params.addQueryStringParameter("pagesize", pagesize);
		
		core.postObject(HistoryQuestionEntity.class,
				"http://www.learning-portal.example/CKSAPP/PV_StudyMisson/LessonProblems",
				params, result);
	}

	/**
	 * 播放微课，获取视频点列表
	 * @param resourceid 资源ID
	 */
	public static void playVK(String resourceid, WebInterfaceGetResult result)
	{
		// This is the one method that calls core.postList rather than postObject. It passes
		// VKEntity for the same endpoint and resourceid key that getVideoPoints uses.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("resourceid", resourceid);
		
		core.postList(VKEntity.class,
				"http://www.learning-portal.example/CKSAPP/PV_Vk/GetVideoPoints",
				params, result);
	}

	
	/**** 随堂练习 ****/
	public static void getClassroomQuestions(String lessonid, String type, WebInterfaceGetResult result)
	{
		// Loads practice questions from PV_TestCenter/LessonTest. The lessonid and type keys sent
		// here also appear in SubmitResults and FirstAnswer.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		params.addQueryStringParameter("type", type);
		
		core.postObject(ClassroomQuestionEntity.class,
				"http://www.learning-portal.example/CKSAPP/PV_TestCenter/LessonTest",
				params, result);
	}

	
	/**
	 * 随堂练习提交结果
	 * @param lessonid  课程ID
	 * @param type 课程类型
	 * @param tclass
	 * @param times
	 * @param questionid 提交的问题ID
	 * @param answer 提交的问题答案
	 */
	public static void SubmitResults(String lessonid, String type, String tclass, String times, String questionid, String answer, WebInterfaceGetResult result)
	{	
		 // Sends six keys to CompleteLessonTest: lessonid and type as in getClassroomQuestions,
		 // then tclass, times, questionid and answer as in completeSelfStudy. No entity class is
		 // given.
		 RequestParams params = new RequestParams();
		 params.addQueryStringParameter("lessonid",lessonid);
		 params.addQueryStringParameter("type",type);
		 params.addQueryStringParameter("tclass",tclass);
		 params.addQueryStringParameter("times",times);
		 params.addQueryStringParameter("questionid",questionid);
		 params.addQueryStringParameter("answer",answer);
		 
		 core.postObject(null, "http://www.learning-portal.example/CKSAPP/PV_TestCenter/CompleteLessonTest", params, result);
	}
	

	/**
	 * 随堂答案
	 * @param lessonid 课程ID
	 * @param type 课程类型
	 */
	public static void FirstAnswer(String lessonid, String type, WebInterfaceGetResult result)
	{
		// Reads from LessonTestResult with the same lessonid and type pair used by
		// getClassroomQuestions and SubmitResults.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		params.addQueryStringParameter("type", type);
		
		core.postObject(FirstAnswerEntity.class,
				"http://www.learning-portal.example/CKSAPP/PV_TestCenter/LessonTestResult",
				params, result);
	}
	
	
	/**** 学习评价 ****/
	/**
	 * 获取个人评论列表
	 * @param lessonid 课程ID
	 * @param result
	 */
	public static void MyIntrospections(String lessonid, WebInterfaceGetResult result)
	{
		// Lists entries from PV_Comment/MyIntrospections for one lesson. AddIntrospection writes
		// to the same controller with an added content key.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		
		core.postObject(MyIntrospectionEntity.class,
				"http://www.learning-portal.example/CKSAPP/PV_Comment/MyIntrospections",
				params, result);
	}
	
	/**
	 * 添加个人评论
	 * @param lessonid 课程ID
	 * @param content 评论内容
	 * @param result
	 */
	public static void AddIntrospection(String lessonid, String content, WebInterfaceGetResult result)
	{
		// Nothing here checks content for null or empty before it is added, and no entity class is
		// supplied.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		params.addQueryStringParameter("content", content);
		
		core.postObject(null,
				"http://www.learning-portal.example/CKSAPP/PV_Comment/AddIntrospection",
				params, result);
	}
	
	/**
	 * 学生自评
	 * @param lessonid 课程ID
	 * @param score 评价分数
	 * @param result
	 */
	public static void SetLessonScore(String lessonid, String score, WebInterfaceGetResult result)
	{
		// score is a String with no range check here, so a score of 5 is passed as "5".
		// GetLessonScore queries the same controller with lessonid alone.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		params.addQueryStringParameter("score", score);
		
		core.postObject(null,
				"http://www.learning-portal.example/CKSAPP/PV_Comment/SetLessonScore",
				params, result);
	}
	
	/**
	 * 获取评分分数
	 * @param lessonid 课程ID
	 * @param result
	 */
	public static void GetLessonScore(String lessonid, WebInterfaceGetResult result)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		
		core.postObject(GetLessonScoreEntity.class,
				"http://www.learning-portal.example/CKSAPP/PV_Comment/GetLessonScore",
				params, result);
	}
	
	/**
	 * 完成调查问卷
	 * @param lessonid 课程ID
	 * @param questionid 问卷ID
	 * @param answer 回答
	 * @param result
	 */
	public static void CompleteQuestionnaire(String lessonid, String questionid, String answer, WebInterfaceGetResult result)
	{
		// questionid identifies the questionnaire, answer carries the reply unchanged, and no
		// entity class is given. QuestionnaireResult queries by the same lessonid.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		params.addQueryStringParameter("questionid", questionid);
		params.addQueryStringParameter("answer", answer);
		
		core.postObject(null,
				"http://www.learning-portal.example/CKSAPP/PV_Comment/CompleteQuestionnaire",
				params, result);
	}
	
	/**
	 * 调查问卷调查结果
	 * @param lessonid 课程ID
	 * @param result
	 */
	public static void QuestionnaireResult(String lessonid, WebInterfaceGetResult result)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		
		core.postObject(QuestionnaireResultEntity.class,
				"http://www.learning-portal.example/CKSAPP/PV_Comment/QuestionnaireResult",
				params, result);
	}

	
	/*****  考试中心  *****/
	/**
	 * 获取我的测试列表
	 * @param grade 年级ID
	 * @param type 课程类型
	 * @param subject 科目
	 * @param orderby 排序
	 * @param keyword 关键字
	 * @param pageindex 页码
	 * @param pagesize 页行数
	 * @param maxid
	 * @param result
	 */
	public static void GetMyTestPapers(String grade, String type, String subject, String orderby,
			String keyword, String pageindex, String pagesize, String maxid, WebInterfaceGetResult result)
	{
		// Pages tests with the same pageindex, pagesize and maxid trio as the lesson lists.
		// Compared with getMyLessons, it adds type and omits status, CourseNo, studytime and
		// coursetype.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("grade", grade);
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("subject", subject);
		params.addQueryStringParameter("orderby", orderby);
		params.addQueryStringParameter("keyword", keyword);
		params.addQueryStringParameter("pageindex", pageindex);
		params.addQueryStringParameter("pagesize", pagesize);
		params.addQueryStringParameter("maxid", maxid);
		
		core.postObject(GetMyTestPaperEntity.class,
				"http://www.learning-portal.example/CKSAPP/ExamCenter/GetMyTestPapers",
				params, result);
	}
	
	/**
	 * 提交测试结果
	 * @param testpaperid 试卷ID
	 * @param times
	 * @param tclass
	 * @param questionid 问题ID
	 * @param answer 答案
	 * @param result
	 */
	public static void CompleteTestPaper(String testpaperid, String times, String tclass, String questionid, String answer, WebInterfaceGetResult result)
	{
		// Keyed by testpaperid in place of lessonid, but otherwise sends the same times, tclass,
		// questionid and answer keys as completeSelfStudy, with null instead of an entity class.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("testpaperid", testpaperid);
		params.addQueryStringParameter("times", times);
		params.addQueryStringParameter("tclass", tclass);
		params.addQueryStringParameter("questionid", questionid);
		params.addQueryStringParameter("answer", answer);
		
		core.postObject(null,
				"http://www.learning-portal.example/CKSAPP/ExamCenter/CompleteTestPaper",
				params, result);
	}
	
	/**
	 * 测试试题
	 * @param testpaperid 试卷ID
	 * @param result
	 */
	public static void TestPaperDetail(String testpaperid, WebInterfaceGetResult result)
	{
		// TestPaperDetail, CompleteTestPaper and TestPaperResult all take testpaperid as their
		// only identifier; this one supplies TestPaperDetailEntity.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("testpaperid", testpaperid);
		
		core.postObject(TestPaperDetailEntity.class,
				"http://www.learning-portal.example/CKSAPP/ExamCenter/TestPaperDetail",
				params, result);
	}
	/**
	 * 测试成绩
	 * @param testpaperid 试卷ID
	 * @param result
	 */
	public static void TestPaperResult(String testpaperid, WebInterfaceGetResult result)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("testpaperid", testpaperid);
		
		core.postObject(TestPaperResultEntity.class,
				"http://www.learning-portal.example/CKSAPP/ExamCenter/TestPaperResult",
				params, result);
	}
	
	
	/*****  尖子班  *****/
	/**
	 * 获取我的尖子班课程列表
	 * @param status 状态
	 * @param grade 年级
	 * @param subject 科目
	 * @param CourseNo 课程编号
	 * @param orderby 排序
	 * @param studytime 学习状态
	 * @param keyword 关键字
	 * @param pageindex 页码
	 * @param pagesize 页行数
	 * @param maxid 最大id
	 * @param result
	 */
	public static void VipResources(String status, String grade, String subject,
			String CourseNo, String orderby, String studytime, String keyword,
			String pageindex, String pagesize, String maxid, WebInterfaceGetResult result)
	{
		// Builds the request exactly as getMyLessons does, with the same ten keys in the same
		// order, except that no coursetype key is added. It then posts to VipCourse/VipResources.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("status", status);
		params.addQueryStringParameter("grade", grade);
		params.addQueryStringParameter("subject", subject);
		params.addQueryStringParameter("CourseNo", CourseNo);
		params.addQueryStringParameter("orderby", orderby);
		params.addQueryStringParameter("studytime", studytime);
		params.addQueryStringParameter("keyword", keyword);
		params.addQueryStringParameter("pageindex", pageindex);
		params.addQueryStringParameter("pagesize", pagesize);
		params.addQueryStringParameter("maxid", maxid);
		
		core.postObject(VipResourcesEntity.class,
				"http://www.learning-portal.example/CKSAPP/VipCourse/VipResources",
				params, result);
		
	}
	
	
	
	
	/**** 笔记 ****/
	
	/**
	 * 添加笔记
	 * @param lessonid 课程ID
	 * @param content 笔记内容
	 */
	public static void AddLessonNote(String lessonid, String content, WebInterfaceGetResult result)
	{
		// Creates a note for lessonid. Of the four note methods, only LessonNotes supplies an
		// entity class.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		params.addQueryStringParameter("content", content);
		
		core.postObject(null, "http://www.learning-portal.example/CKSAPP/PV_StudyMisson/AddLessonNote", params, result);
	}
	
	/**
	 * 修改笔记
	 * @param lessonid 课程ID
	 * @param noteid 笔记ID
	 * @param content 笔记内容
	 */
	public static void UpdateLessonNote(String lessonid, String noteid, String content, WebInterfaceGetResult result)
	{
		// Needs both lessonid and noteid to locate the note, plus the new content, which is
		// forwarded without checks.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		params.addQueryStringParameter("noteid", noteid);
		params.addQueryStringParameter("content", content);
		
		core.postObject(null, "http://www.learning-portal.example/CKSAPP/PV_StudyMisson/UpdateLessonNote", params, result);
	}
	
	/**
	 * 删除笔记
	 * @param lessonid 课程ID
	 * @param noteid 笔记ID
	 * @param result
	 */
	public static void DeleteLessonNote(String lessonid, String noteid, WebInterfaceGetResult result)
	{
		// As with the update, deletion sends lessonid together with noteid rather than noteid
		// alone.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		params.addQueryStringParameter("noteid", noteid);
		
		core.postObject(null, "http://www.learning-portal.example/CKSAPP/PV_StudyMisson/DeleteLessonNote", params, result);
	}
	
	/**
	 * 获取课程笔记列表
	 * @param lessonid 课程ID
	 */
	public static void LessonNotes(String lessonid, WebInterfaceGetResult result)
	{
		// Sends no paging keys, unlike lessonProblems and questionDetails.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lessonid", lessonid);
		
		core.postObject(LessonNotesEntity.class, "http://www.learning-portal.example/CKSAPP/PV_StudyMisson/LessonNotes", params, result);
		
	}
	
}
