/*
 * Builds every web service URL used by the interface classes as a string constant, joining a
 * server root, an app base chosen by the test flag, a role or module folder, and an action name.
 * There are two bases: Service for the HD app with its Student, Teacher and Public folders, and
 * CkService for the course modules such as PV_StudyMisson and GroupTeam. Nothing here changes at
 * run time. The interface classes read a constant and hand it to the shared core together with
 * their request parameters.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

public class InterfaceDictionary {
    public final static boolean isLan = false;
    /**
     * Picks the app base. With false, as now, Service ends in /HDAPP/ and CkService ends in
     * /CKSAPP/. With true, both become /TestAPP/, so the two bases would share one path.
     */
    public final static boolean test = false;
    public final static boolean isAndroid7 = true;
    /**
     * The root has no trailing slash, because each base adds its own leading slash. Every field in
     * this class is a static final String built only from literals and other such constants, so
     * each is a compile-time constant that the compiler copies into the classes that use it.
     * Changing a value therefore means rebuilding those classes too.
     */
    public final static String CkxtServer = "http://www.school-platform.example";
    public final static String Service = CkxtServer + (test ? "/Test" : "/HD") + "APP/";
    public final static String CkService = CkxtServer + (test ? "/Test" : "/CKS") + "APP/";
    //学生端
    public final static String StudentService = Service + "Student/";
    public final static String InteractServices = StudentService + "ServiceSearch";
    //老师端
    public final static String TeacherService = Service + "Teacher/";
    /**
     * Teacher routes hang off .../HDAPP/Teacher/, and TeacherGroupInterface.getMyGroups posts to
     * this one.
     */
    public final static String MyGroups = TeacherService + "getMyGroup";
    public final static String StartInteraction = TeacherService + "ServiceBegin";
    public final static String EndInteraction = TeacherService + "ServiceEnd";
    /**
     * This is the same URL as LeaveInteraction. StudentInteractInterface sends state 1 for joining
     * and 0 for leaving, and that value is what separates the two.
     */
    public final static String JoinInteraction = TeacherService + "InteractOper";
    public final static String GetMyResourceInteraction = TeacherService + "GetMyResources";
    public final static String DeleteResourceInteraction = TeacherService + "DeleteResource";
    public final static String UploadResourceInteraction = TeacherService + "UploadResource";
    public final static String InsertCourseOperLog = TeacherService + "InsertCourseOperLog";
    public final static String GroupDetail = TeacherService + "GetGroupTeamMember";
    public final static String LeaveInteraction = TeacherService + "InteractOper";
    //公共端
    public final static String PublicService = Service + "Public/";
    public final static String GetVersion = PublicService + "GetVersion";
    public final static String TeacherGuide = PublicService + "TeacherGuide";
    public final static String CompleteStudentInfo = PublicService + "StudyGuide";
    public final static String ChangePassword = PublicService + "ChangePassword";
    public final static String Login = PublicService + "login";
    public final static String GetBaseInfo = PublicService + "GetBaseInfo";
    /**
     * Resolves to .../HDAPP/Public/SaveImage; compare it with the relative
     * SchoolServiceUploadImage at the end.
     */
    public final static String UploadImage = PublicService + "SaveImage";
    //微课程
    public final static String SelfStudyResult = CkService + "PV_StudyMisson/SelfStudyResult";
    public final static String ReplyQuestion = CkService + "PV_TeamStudy/ProblemAnswer";
    public final static String CompleteSelfStudy = CkService + "PV_StudyMisson/CompleteSelfStudy";
    public final static String SetProblemStatus = CkService + "PV_TeamStudy/SetProblemStatus";
    /**
     * Resolves to the same URL as LessonProblems below.
     */
    public final static String HistoryQuestion = CkService + "PV_StudyMisson/LessonProblems";
    public final static String MyLessonProblems = CkService + "PV_StudyMisson/MyLessonProblems";
    public final static String QuestionDetail = CkService + "PV_TeamStudy/ProblemDetail";
    public final static String LessonProblems = CkService + "PV_StudyMisson/LessonProblems";
    public final static String FirstAnswer = CkService + "PV_TestCenter/LessonTestResult";
    public final static String KnowledgePointResource = CkService + "PV_StudyMisson/KnowledgePointResource";
    public final static String LessonProblem = CkService + "PV_StudyMisson/LessonProblem";
    public final static String AddLessonProblem = CkService + "PV_StudyMisson/AddLessonProblem";
    public final static String UpdateLessonProblem = CkService + "PV_StudyMisson/UpdateLessonProblem";
    public final static String DeleteLessonProblem = CkService + "PV_StudyMisson/DeleteLessonProblem";
    //课堂测评
    public final static String ClassroomQuestion = CkService + "PV_TestCenter/LessonTest";//获取课堂测评题目
    public final static String SubmitResult = CkService + "PV_TestCenter/CompleteLessonTest";//提交课堂测评
    /**
     * Same URL as GetVideoPoints, which is built from the CkPV_Vk prefix instead.
     */
    public final static String PlayVK = CkService + "PV_Vk/GetVideoPoints";
    public final static String LessonNotes = CkService + "PV_StudyMisson/LessonNotes";
    public final static String AddLessonNote = CkService + "PV_StudyMisson/AddLessonNote";
    public final static String DeleteLessonNote = CkService + "PV_StudyMisson/DeleteLessonNote";
    public final static String UpdateLessonNote = CkService + "PV_StudyMisson/UpdateLessonNote";
    //课程自评
    public final static String MyIntrospection = CkService + "PV_Comment/MyIntrospections";
    public final static String GetLessonScore = CkService + "PV_Comment/GetLessonScore";
    public final static String SetLessonScore = CkService + "PV_Comment/SetLessonScore";
    public final static String AddIntrospection = CkService + "PV_Comment/AddIntrospection";
    public final static String QuestionnaireResult = CkService + "PV_Comment/QuestionnaireResult";
    public final static String CompleteQuestionnaire = CkService + "PV_Comment/CompleteQuestionnaire";
    //学习任务
    public final static String LessonDetail = CkService + "PV_BaseInfo/LessonDetail";
    public final static String GetMyLessons = CkService + "PersonCourse/GetMyLessons";
    public final static String SearchLessons = CkService + "PersonCourse/SearchLessons";
    public final static String GetMyStudyTasks = CkService + "PersonCourse/GetMyStudyTasks";
    //集体备课
    public final static String ApplyJoinGroupInteraction = CkService + "GroupTeam/ApplyJoinGroup";
    public final static String CancelGroupApplyInteraction = CkService + "GroupTeam/CancelGroupApply";
    public final static String GroupDetailInteraction = CkService + "GroupTeam/GroupDetail";
    public final static String LeaveGroupInteraction = CkService + "GroupTeam/LeaveGroup";
    public final static String MyGroupsInteraction = CkService + "GroupTeam/MyGroups";
    public final static String SearchGroupInteraction = CkService + "GroupTeam/SearchGroup";
    //公共
    public final static String Lessonheartbeat = CkService + "Public/Lessonheartbeat";
    public final static String OnlineHeartbeatInteraction = CkService + "Public/OnlineHeartbeat";
    public final static String LessonHeartbeatInteraction = CkService + "Public/LessonHeartbeat";
    public final static String StudyHeartbeatInteraction = CkService + "Public/StudyHeartbeat";
    public final static String VKHeartbeatInteraction = CkService + "Public/VKHeartbeat";
    public final static String UploadVoiceInteraction = CkService + "Public/UploadVoice";
    /**
     * Same URL as UploadVoiceInteraction; PublicUploadVoiceInterface posts to this one.
     */
    public final static String UploadVoice = CkService + "Public/UploadVoice";
    public final static String GetNewStatusInteraction = CkService + "Public/GetNewStatus";
    public final static String ResetNewStatusInteraction = CkService + "Public/ResetNewStatus";
    public final static String NewReadedInteraction = CkService + "Public/NewReaded";
    public final static String GetMessagesInteraction = CkService + "Public/GetMessages";
    public final static String GetNewMessagesNumInteraction = CkService + "Public/GetNewMessagesNum";
    public final static String GetWebViewVideoPoints = CkService + "PV_Vk/GetWebViewVideoPoints";
    //随堂测
    public final static String CkPV_StudyMisson = CkService + "PV_StudyMisson/";
    /**
     * Folder prefixes such as CkPV_StudyMisson must be declared above any field that uses them,
     * since Java rejects a static initializer that reads a later static field by its simple name.
     */
    public final static String DiscussStatus = CkPV_StudyMisson + "DiscussStatus";
    //课程自评
    public final static String CkPV_Comment = CkService + "PV_Comment/";
    //学习任务
    public final static String CkPersonCourse = CkService + "PersonCourse/";
    //公共
    public final static String PublicCkService = CkService + "Public/";
    //视频测评
    public final static String CkPV_Vk = CkService + "PV_Vk/";
    public final static String GetVideoPoints = CkPV_Vk + "GetVideoPoints";
    //课堂测评
    public final static String CkPV_TestCenter = CkService + "PV_TestCenter/";
    //活动讨论
    public final static String CkPV_TeamStudy = CkService + "PV_TeamStudy/";
    public final static String CkPV_BaseInfo = CkService + "PV_BaseInfo/";
    //集体备课
    public final static String CkGroupTeam = CkService + "GroupTeam/";
    //考试中心
    public final static String CkExamCenter = CkService + "ExamCenter/";
    /**
     * Exam center URLs add the action to CkExamCenter, giving for example
     * .../CKSAPP/ExamCenter/GetMyTestPapers.
     */
    public final static String GetMyTestPapers = CkExamCenter + "GetMyTestPapers";
    public final static String TestPaperDetail = CkExamCenter + "TestPaperDetail";
    public final static String CompleteTestPaper = CkExamCenter + "CompleteTestPaper";
    public final static String TestPaperResult = CkExamCenter + "TestPaperResult";
    //在线选课
    public final static String CkVipCourse = CkService + "VipCourse/";
    public final static String VipResources = CkVipCourse + "VipResources";
    /**
     * Unlike the other constants, this is only a path with the query action=saveimage and no
     * scheme or host, so it must be joined to a server address before use.
     */
    public final static String SchoolServiceUploadImage = "/SchoolService.ashx?action=saveimage";
}
