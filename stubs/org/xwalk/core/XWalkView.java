package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Crosswalk's XWalkView (a web renderer, not rebuilt here). It runs no page and no
 * script: it shows the loaded URL as text on white, keeps the JavaScript interfaces added to it,
 * tells the resource client each load finished, and captures itself by drawing into a Bitmap.
 */
public class XWalkView extends FrameLayout {
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final TextView mLabel;
	private final Map<String, Object> mJsInterfaces = new HashMap<String, Object>();
	private XWalkResourceClient mResourceClient;
	private String mUrl;

	public XWalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.WHITE);
		mLabel = new TextView(context);
		addView(mLabel);
	}

	public void setResourceClient(XWalkResourceClient client) {
		mResourceClient = client;
	}

	/**
	 * A "javascript:" URL runs nothing and changes no page. Any other URL becomes the page, and
	 * onLoadFinished follows on the main thread.
	 */
	public void load(final String url, String content) {
		if (url == null || url.startsWith("javascript:")) {
			return;
		}
		mUrl = url;
		mLabel.setText(url);
		mMain.post(() -> {
			if (mResourceClient != null) {
				mResourceClient.onLoadFinished(this, url);
			}
		});
	}

	public void reload(int mode) {
		if (mUrl != null) {
			load(mUrl, null);
		}
	}

	/** The page loaded last, or null. */
	public String getUrl() {
		return mUrl;
	}

	public void addJavascriptInterface(Object object, String name) {
		mJsInterfaces.put(name, object);
	}

	/** The object added under name, which a page would call. */
	public Object getJavascriptInterface(String name) {
		return mJsInterfaces.get(name);
	}

	/** Draws the view into a new Bitmap on the main thread; a view not laid out gives null. */
	public void captureBitmapAsync(final XWalkGetBitmapCallback callback) {
		mMain.post(() -> {
			Bitmap bitmap = null;
			if (getWidth() > 0 && getHeight() > 0) {
				bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				draw(new Canvas(bitmap));
			}
			callback.onFinishGetBitmap(bitmap, bitmap == null ? -1 : 0);
		});
	}

	public void pauseTimers() {
	}

	public void resumeTimers() {
	}

	public void onHide() {
	}

	public void onShow() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
