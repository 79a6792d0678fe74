/*
 * Sends four heartbeat posts (lesson, online, study and video), each to its own endpoint through
 * the shared core with null as the entity class. Only the lesson heartbeat carries parameters; the
 * other three send null params.
 */
package ckxt.tomorrow.publiclibrary.webInterface;

import com.lidroid.xutils.http.RequestParams;

public class PublicHeartbeatInterface extends WebInterfaceBase {
	/**
	 * 老师上课的心跳
	 * 
	 * @param lessonid
	 *            课程ID
	 * @param step
	 *            动作标识
	 * @param result
	 */
	public static void lessonHeartbeat(String lessonid, String step, WebInterfaceGetResult result) {
		RequestParams params = new RequestParams();
		// lessonid and step are forwarded unchanged as query values under those lowercase keys.
		params.addQueryStringParameter("lessonid", lessonid);
		params.addQueryStringParameter("step", step);
		// Targets LessonHeartbeatInteraction with a capital H, not the Lessonheartbeat constant.
		core.postObject(null, InterfaceDictionary.LessonHeartbeatInteraction, params, result);
	}

	/**
	 * 上下线的心跳
	 * 
	 * @param result
	 */
	public static void onlineHeartbeat(WebInterfaceGetResult result) {
		core.postObject(null, InterfaceDictionary.OnlineHeartbeatInteraction, null, result);
	}

	/**
	 * 学习的心跳
	 * 
	 * @param result
	 */
	public static void studyHeartbeat(WebInterfaceGetResult result) {
		core.postObject(null, InterfaceDictionary.StudyHeartbeatInteraction, null, result);
	}

	/**
	 * 视频播放的心跳
	 * 
	 * @param result
	 */
	public static void vKHeartbeat(WebInterfaceGetResult result) {
		core.postObject(null, InterfaceDictionary.VKHeartbeatInteraction, null, result);
	}
}
