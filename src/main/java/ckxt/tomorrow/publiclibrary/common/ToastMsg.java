/*
 * Shows centred toast messages from any thread. One Toast is reused, so a new message replaces the
 * current one rather than queueing behind it.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastMsg {
	private static Context context;
	private static Toast toast;

	/**
	 * Dropping the toast makes the next message build a new Toast against this context.
	 */
	public static void setContext(Context context) {
		ToastMsg.context = context;
		toast=null;
	}

	public static void show(String msg) {
		showText(msg, Toast.LENGTH_SHORT);
	}

	public static void showLong(String msg) {
		showText(msg, Toast.LENGTH_LONG);
	}

	private static void setToast(final CharSequence text, final int duration) {
		if (context == null) {
			// Falls back to the application singleton when no context was set.
			context = CKApplication.singleton;
		}
		if (toast == null) {
			toast = Toast.makeText(context, text, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setDuration(duration);
			toast.setText(text);
		}

		toast.show();
	}

	private static void showText(final CharSequence text, final int duration) {
		// Toasts are created and shown on the main thread; other threads post the work to the main
		// looper.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			setToast(text, duration);
		} else {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					ToastMsg.setToast(text, duration);
				}
			});

		}
	}
}
