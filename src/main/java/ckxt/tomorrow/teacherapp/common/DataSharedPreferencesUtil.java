/*
 * Stores and reads small app settings in SharedPreferences. Each save/get pair uses its own
 * preferences file and key: latest data id, login id, homepage background id, push-screen state,
 * prompt-sound state, and the hdcourseid and numb values. Writes use commit, so each save finishes
 * its disk write before returning. Reads fall back to "0" for strings and true for booleans when
 * nothing has been saved.
 */
package ckxt.tomorrow.teacherapp.common;

import android.content.Context;
import android.content.SharedPreferences;

public class DataSharedPreferencesUtil {
	
	// 外部调用SharedPreferences的节点名称
	private static final String LOGIN_ROOT_NODE_NAME = "LoginIdData";
	private static final String MICROSITE_HOMEPAGE_BACKGROUND_ID = "BackgroundId";
	private static final String PUSH_SCREEN_STATE = "Push_Screen_State";
	private static final String PROMPT_WARNING_STATE = "Prompt_Warning_State";
	private static final String HD_COURSEID = "Hd_Courseid";
	private static final String HD_NUMB = "Hd_Numb";

	// 保存最新数据ID
	public static void saveTheLatestData(Context context, String userId, String latestDataId)
	{
		// The file name is the userId itself, so each user keeps a separate latest-data id; an
		// unknown user reads back "0".
		SharedPreferences sharedPreferences = context.getSharedPreferences(userId,
				context.MODE_PRIVATE);
		// 实例化SharedPreferences.Editor对象
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// 用putString的方法保存数据
		editor.putString("latestDataId", latestDataId);
		// 提交当前数据
		editor.commit();
	}
	// 获取最新数据ID
	public static String getTheLatestData(Context context, String userId)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(userId,
				context.MODE_PRIVATE);
		// 使用getString方法获得value，注意第2个参数是value的默认值

		String latestDataId = sharedPreferences.getString("latestDataId", "0");
		return latestDataId;
	}
	/************************************************************************
	 * 
	 * 描述：登录id
	 *
	 ************************************************************************/
	public static void saveLoginIdData(Context context, String loginDataId)
	{
		// A single fixed file holds one login id, and each save replaces the previous one.
		SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN_ROOT_NODE_NAME,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("loginDataId", loginDataId);
		editor.commit();
	}
	// 获取最新登录id
	public static String getLoginIdData(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(LOGIN_ROOT_NODE_NAME,
				context.MODE_PRIVATE);
		// 使用getString方法获得value，注意第2个参数是value的默认值
		String loginDataId = sharedPreferences.getString("loginDataId", "0");
		return loginDataId;
	}
	/************************************************************************
	 * 
	 * 描述：微站首页背景图ID
	 *
	 ************************************************************************/
	// 保存首页背景图
	public static void saveMicroSiteHomePageBackgroundIdData(Context context, String backgroundId)
	{
		// The background id goes into a file of its own under the key "backgroundId".
		SharedPreferences sharedPreferences = context.getSharedPreferences(MICROSITE_HOMEPAGE_BACKGROUND_ID,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("backgroundId", backgroundId);
		editor.commit();
	}
	// 获取首页背景图
	public static String getMicroSiteHomePageBackgroundIdData(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(MICROSITE_HOMEPAGE_BACKGROUND_ID,
				context.MODE_PRIVATE);
		// 使用getString方法获得value，注意第2个参数是value的默认值
		String backgroundId = sharedPreferences.getString("backgroundId", "0");
		return backgroundId;
	}
	/************************************************************************
	 * 
	 * 描述：推送通知
	 *
	 ************************************************************************/
	// 保存推送通知状态
	public static void savePushScreenState(Context context, boolean state)
	{
		// Uses the key "state", the same key as the prompt-sound setting; only the separate file
		// name keeps the two apart.
		SharedPreferences sharedPreferences = context.getSharedPreferences(PUSH_SCREEN_STATE,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("state", state);
		editor.commit();
	}
	// 获取推送通知状态
	public static boolean getPushScreenState(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(PUSH_SCREEN_STATE,
				context.MODE_PRIVATE);
		// 使用getBoolean方法获得value，注意第2个参数是value的默认值
		boolean state = sharedPreferences.getBoolean("state", true);
		return state;
	}
	/************************************************************************
	 * 
	 * 描述：提示音
	 *
	 ************************************************************************/
	// 保存提示音
	public static void savePromptWarningState(Context context, boolean state)
	{
		// Saved under "state" in the prompt-warning file, separate from the push-screen file.
		SharedPreferences sharedPreferences = context.getSharedPreferences(PROMPT_WARNING_STATE,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("state", state);
		editor.commit();
	}
	// 获取提示音
	public static boolean getPromptWarningState(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(PROMPT_WARNING_STATE,
				context.MODE_PRIVATE);
		// 使用getBoolean方法获得value，注意第2个参数是value的默认值
		boolean state = sharedPreferences.getBoolean("state", true);
		return state;
	}
	// 导学课程hdCourseid
	// 保存导学课程hdCourseid
	public static void saveHdcourseid(Context context, String hdcourseid)
	{
		// Only one hdcourseid is kept app-wide, and each save overwrites the last one.
		SharedPreferences sharedPreferences = context.getSharedPreferences(HD_COURSEID,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("hdcourseid", hdcourseid);
		editor.commit();
	}
	// 获取导学课程hdCourseid
	public static String getHdcourseid(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(HD_COURSEID,
				context.MODE_PRIVATE);
		// 使用getString方法获得value，注意第2个参数是value的默认值
		String hdcourseid = sharedPreferences.getString("hdcourseid", "0");
		return hdcourseid; 
	}
	
	// 导学课程numb
	// 保存导学课程numb
		public static void saveNumb(Context context, String numb)
		{
			// Only one numb value is kept app-wide, and each save overwrites it.
			SharedPreferences sharedPreferences = context.getSharedPreferences(HD_NUMB,
					context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("numb", numb);
			editor.commit();
		}
		// 获取导学课程numb
		public static String getNumb(Context context)
		{
			SharedPreferences sharedPreferences = context.getSharedPreferences(HD_NUMB,
					context.MODE_PRIVATE);
			// 使用getString方法获得value，注意第2个参数是value的默认值
			String numb = sharedPreferences.getString("numb", "0");
			return numb; 
		}
	
	
}
