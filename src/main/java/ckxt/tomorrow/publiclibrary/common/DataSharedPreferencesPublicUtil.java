/*
 * Static helpers that each save or read one string in its own SharedPreferences file, opened in
 * private mode. The file name comes from a constant and the key is a literal inside the method, so
 * a save and its matching get must use the same pair. Saves call commit, which writes
 * synchronously on the calling thread, and its success flag is discarded. Each getter returns a
 * fixed default when nothing has been saved yet.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.content.Context;
import android.content.SharedPreferences;

public class DataSharedPreferencesPublicUtil {
	/**
	 * Each constant is the name of a separate preferences file, not a key.
	 */
	private static final String HD_SYNC = "HD_Sync";
	private static final String HD_COMMENT = "HD_Comment";
	private static final String HD_COURSEID = "Hd_Courseid";
	private static final String HD_NUMB = "Hd_Numb";
	private static final String HD_COURSE_DETAILS = "HD_Course_Details";

	/**
	 * 保存课程ID
	 * 
	 * @param context
	 * @param hdcourseid
	 */
	public static void saveHdcourseid(Context context, String hdcourseid) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(HD_COURSEID,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("hdcourseid", hdcourseid);
		// commit blocks until the value is written and returns false on failure, which is ignored
		// here.
		editor.commit();
	}

	public static String getHdcourseid(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(HD_COURSEID,
				Context.MODE_PRIVATE);
		// A course id that was never saved reads as "0".
		String hdcourseid = sharedPreferences.getString("hdcourseid", "0");
		return hdcourseid;
	}

	/**
	 * 保存课程备注信息
	 * 
	 * @param context
	 * @param hdcomment
	 */
	public static void savaHDComment(Context context, String hdcomment) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(HD_COMMENT,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("hdcomment", hdcomment);
		editor.commit();

	}

	public static String getHdComment(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(HD_COMMENT,
				Context.MODE_PRIVATE);
		// A missing comment reads as the empty string.
		String hdcomment = sharedPreferences.getString("hdcomment", "");
		return hdcomment;
	}

	/**
	 * 保存题目顺序标记
	 * 
	 * @param context
	 * @param numb
	 */
	public static void saveNumb(Context context, String numb) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(HD_NUMB,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("numb", numb);
		editor.commit();
	}

	public static String getNumb(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(HD_NUMB,
				Context.MODE_PRIVATE);
		// When nothing has been saved yet, the value reads as "1" rather than empty.
		String numb = sharedPreferences.getString("numb", "1");
		return numb;
	}

	/**
	 * 保存上传标记
	 * 
	 * @param context
	 * @param sync
	 */
	public static void saveSync(Context context, String sync) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(HD_SYNC,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("sync", sync);
		editor.commit();
	}

	public static String getSync(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(HD_SYNC,
				Context.MODE_PRIVATE);
		// A missing sync flag reads as the empty string, the same as one saved empty.
		String sync = sharedPreferences.getString("sync", "");
		return sync;
	}

}
