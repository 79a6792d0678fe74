package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.download.DefaultDownloader;
import com.lidroid.xutils.bitmap.download.Downloader;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Replacement for xUtils 2's BitmapUtils: loads an image into a view on a pool thread through the
 * configured Downloader, decodes it with BitmapFactory (sampled down to the max size) and keeps
 * it in a memory cache (32 MB). There is no disk cache: the disk cache path, size and flag are accepted
 * and not used.
 */
public class BitmapUtils {
	private static final ExecutorService POOL = HttpUtils.newPool(3);
	/** The task each view is currently loading; a newer display on the view cancels the older. */
	private static final Map<View, BitmapLoadTask<?>> TASKS = new WeakHashMap<View, BitmapLoadTask<?>>();

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> mMemory = new LruCache<String, Bitmap>(32 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private boolean mMemoryCacheEnabled = true;
	private boolean mShowOriginal;
	private int mMaxWidth;
	private int mMaxHeight;
	private Drawable mLoadingDrawable;
	private Drawable mLoadFailedDrawable;
	private Downloader mDownloader = new DefaultDownloader();

	public BitmapUtils(Context context, String diskCachePath, int diskCacheSize) {
	}

	public void configDiskCacheEnabled(boolean enabled) {
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		mMemoryCacheEnabled = enabled;
	}

	public void configDefaultShowOriginal(boolean showOriginal) {
		mShowOriginal = showOriginal;
	}

	/** A bound of 0 or less means no bound on that side. */
	public void configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
	}

	public void configDownloader(Downloader downloader) {
		mDownloader = downloader;
	}

	public void configDefaultLoadingImage(Drawable drawable) {
		mLoadingDrawable = drawable;
	}

	public void configDefaultLoadFailedImage(Drawable drawable) {
		mLoadFailedDrawable = drawable;
	}

	public void clearCache() {
		mMemory.evictAll();
	}

	/** Shows the loading image, then the loaded bitmap or the load-failed image. */
	public void display(View container, String uri) {
		display(container, uri, null);
	}

	/** With a callback, the callback gets the result instead of the view. */
	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.maxWidth = mMaxWidth;
		config.maxHeight = mMaxHeight;
		config.showOriginal = mShowOriginal;
		config.loadingDrawable = mLoadingDrawable;
		config.loadFailedDrawable = mLoadFailedDrawable;
		BitmapLoadTask<T> task = new BitmapLoadTask<T>(container, uri, config, callBack);
		synchronized (TASKS) {
			BitmapLoadTask<?> old = TASKS.put(container, task);
			if (old != null) {
				old.mCancelled = true;
			}
		}
		Bitmap cached = mMemoryCacheEnabled ? mMemory.get(task.mKey) : null;
		if (cached != null) {
			task.finish(cached, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		setDrawable(container, config.loadingDrawable);
		POOL.execute(task);
	}

	private static void setDrawable(View view, Drawable drawable) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}

	/** inSampleSize is the smallest power of 2 that brings the image within the max size. */
	private static Bitmap decode(byte[] data, BitmapDisplayConfig config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (!config.showOriginal) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while ((config.maxWidth > 0 && options.outWidth / sample > config.maxWidth)
					|| (config.maxHeight > 0 && options.outHeight / sample > config.maxHeight)) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** One image load; the Downloader sees it while it runs. */
	public class BitmapLoadTask<T extends View> implements Runnable {
		private final T mContainer;
		private final String mUri;
		private final String mKey;
		private final BitmapDisplayConfig mConfig;
		private final BitmapLoadCallBack<T> mCallBack;
		private volatile boolean mCancelled;

		BitmapLoadTask(T container, String uri, BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
			mContainer = container;
			mUri = uri;
			mKey = uri + "#" + config.maxWidth + "x" + config.maxHeight + (config.showOriginal ? "o" : "");
			mConfig = config;
			mCallBack = callBack;
		}

		/** True once another display call took over the view. */
		public boolean isCancelled() {
			return mCancelled;
		}

		/** The view, or null when this load no longer belongs to it. */
		public T getTargetContainer() {
			synchronized (TASKS) {
				return !mCancelled && TASKS.get(mContainer) == this ? mContainer : null;
			}
		}

		/** No caller follows image progress, so it is not reported. */
		public void updateProgress(long total, long current) {
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (!mCancelled && mDownloader.downloadToStream(mUri, out, this) >= 0) {
					byte[] data = out.toByteArray();
					bitmap = decode(data, mConfig);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			final Bitmap result = bitmap;
			mMain.post(() -> {
				if (getTargetContainer() != null) {
					finish(result, BitmapLoadFrom.URI);
				}
			});
		}

		/** On the main thread: a null bitmap means the load failed. */
		void finish(Bitmap bitmap, BitmapLoadFrom from) {
			synchronized (TASKS) {
				TASKS.remove(mContainer);
			}
			if (bitmap == null) {
				if (mCallBack != null) {
					mCallBack.onLoadFailed(mContainer, mUri, mConfig.loadFailedDrawable);
				} else {
					setDrawable(mContainer, mConfig.loadFailedDrawable);
				}
				return;
			}
			if (mMemoryCacheEnabled) {
				mMemory.put(mKey, bitmap);
			}
			if (mCallBack != null) {
				mCallBack.onLoadCompleted(mContainer, mUri, bitmap, mConfig, from);
			} else if (mContainer instanceof ImageView) {
				((ImageView) mContainer).setImageBitmap(bitmap);
			} else {
				setDrawable(mContainer, new BitmapDrawable(mContainer.getResources(), bitmap));
			}
		}
	}
}
