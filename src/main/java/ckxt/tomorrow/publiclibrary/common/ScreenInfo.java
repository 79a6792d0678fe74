/*
 * Reads the default display's metrics once, at construction, and reports the width in pixels.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenInfo {
	private final DisplayMetrics mMetrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		// Read only here, so the width does not change if the screen rotates later.
		activity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
	}

	public int getWidth() {
		return mMetrics.widthPixels;
	}
}
