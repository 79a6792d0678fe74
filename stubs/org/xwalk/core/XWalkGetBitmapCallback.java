package org.xwalk.core;

import android.graphics.Bitmap;

/** Stand-in for Crosswalk's XWalkGetBitmapCallback: gets the view's capture (null and -1 on failure). */
public abstract class XWalkGetBitmapCallback {
	public abstract void onFinishGetBitmap(Bitmap bitmap, int response);
}
