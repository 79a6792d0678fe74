/*
 * Detects repeated taps using one shared timestamp.
 */
package ckxt.tomorrow.publiclibrary.common;

/**
 * 公共小工具
 */
public class PublicUtils {
	private static long lastClickTime;

	/**
	 * 防连点：距上次调用不到 800 毫秒时返回 true
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// The time is updated on every call, so taps at 0, 500 and 1000 ms each return true after
		// the first.
		boolean fast = time - lastClickTime < 800;
		lastClickTime = time;
		return fast;
	}
}
