package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

/** Replacement for xUtils 2's BitmapDisplayConfig: the settings one display call was made with. */
public class BitmapDisplayConfig {
	/** 0 means no bound on that side. */
	public int maxWidth;
	public int maxHeight;
	public boolean showOriginal;
	public Drawable loadingDrawable;
	public Drawable loadFailedDrawable;
}
