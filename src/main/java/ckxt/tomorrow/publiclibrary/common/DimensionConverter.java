/*
 * Converts between density-independent pixels and screen pixels using the display density.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DimensionConverter {
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 11dp at density 1.5 is 16.5,
		// which becomes 17.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float px2dip(Context context, float pxValue) {
		return pxValue / context.getResources().getDisplayMetrics().density;
	}
}
