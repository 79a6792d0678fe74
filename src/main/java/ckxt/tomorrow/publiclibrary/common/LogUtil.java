/*
 * Forwards debug, info and error messages unchanged to android.util.Log under the given tag.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.util.Log;

/**
 * 日志工具，统一经 android.util.Log 输出
 */
public class LogUtil {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
