/*
 * Vibrates the device for a given time through the system vibrator service.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * 震动提醒
 */
public class VibratorUtil {
	/**
	 * 震动 milliseconds 毫秒
	 */
	public static void Vibrate(Activity activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The app needs the VIBRATE permission for this call to succeed.
		vib.vibrate(milliseconds);
	}
}
