/*
 * Loads images into views through an xUtils BitmapUtils with a 30 MB disk cache in
 * CKApplication.ImagePath, a memory cache and a custom Downloader. The downloader sends URIs
 * without "http" through FtpTransferUtils into a local file and copies it into the cache stream;
 * other URIs go to DefaultDownloader, buffered in memory and retried once. Each display call
 * resets the shared max size and placeholder images before loading, and getBitmap loads into a
 * hidden View and hands the result to a listener.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import ckxt.tomorrow.publiclibrary.R;
import ckxt.tomorrow.publiclibrary.ftp.FtpTransferUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.download.DefaultDownloader;
import com.lidroid.xutils.bitmap.download.Downloader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageAsyncHelper {
	public interface OnResultListener {
		void onResult(Bitmap bitmap);
	}

	/**
	 * These 10000-pixel limits are the fallback when a caller gives no positive size.
	 */
	final static int MaxWidth = 10000;
	final static int MaxHeight = 10000;
	private BitmapUtils mBitmapUtils;
	private ScreenInfo mScreenInfo;

	private BitmapDrawable mLoadingRes;
	private BitmapDrawable mFailRes;
	private Context mContext;

	Downloader mDownloader = new Downloader() {
		DefaultDownloader mDefault;

		@Override
		public long downloadToStream(String uri, OutputStream stream, BitmapUtils.BitmapLoadTask<?> task) {
			// A cancelled task or one whose target view is gone returns -1 before any network
			// work.
			if (task == null || task.isCancelled() || task.getTargetContainer() == null) {
				return -1;
			}
			// Any URI that does not contain "http" takes the FTP branch; "https" URIs also contain
			// it and take the HTTP branch.
			if(!uri.contains("http")){//ftp协议
				FtpTransferUtils mFtpTransferUtils = new FtpTransferUtils();
				mFtpTransferUtils.openConnect();
				// The local name is the text after the last backslash, e.g. "dir\\sub\\a.png"
				// gives "a.png"; with no backslash the whole URI is used.
				String fileName = uri.substring(uri.lastIndexOf('\\')+1, uri.length());
				// The callbacks do nothing; only the returned boolean decides success.
				boolean dRet=mFtpTransferUtils.downloadFile(uri, CKApplication.ImagePath, fileName, new FtpTransferUtils.OnResultListener(){
					@Override
					public void onProgress(long precent) {
					}

					@Override
					public void onSuccess(String remotePath) {
					}

					@Override
					public void onFailed(String error) {
					}
				});
				// The FTP connection is closed before the local copy is read, whether or not the
				// download succeeded.
				mFtpTransferUtils.closeConnect();
				if(!dRet){
					return -1;
				}
				else{
					FileInputStream fs=null;
		            BufferedOutputStream bs=null;
					try {
						fs = new FileInputStream(CKApplication.ImagePath+fileName);
						bs = new BufferedOutputStream(stream);
						// The local file is copied into the cache stream in 4000-byte chunks.
						byte[] buffer = new byte[4000];
			            int len = 0;
			            int index=0;
			            while ((len=fs.read(buffer))>0){
			                    //write to out
			                    bs.write(buffer, 0, len);
			                    index+=len;
			                    // Reports the file length (bytes copied plus bytes still
			                    // available) and the bytes copied so far.
			                    task.updateProgress(index + fs.available(), index);
			            }			            
						// The return value is the expiry time; the finally block still runs after
						// it is computed, flushing the buffered bytes into the cache stream.
						return System.currentTimeMillis() + getDefaultExpiry();
					} catch (Exception e) {
						e.printStackTrace();
					}finally {
			            // Closing bs also closes the stream that BitmapUtils passed in.
			            try {
			                if(bs!=null){
			                    bs.flush();
			                    bs.close();
			                }
			            } catch (IOException e) {
			                e.printStackTrace();
			            }
			            try {
			                if(fs!=null){
			                    fs.close();
			                }
			            } catch (IOException e) {
			                e.printStackTrace();
			            }
			        }
					// Reached only when opening or copying the local file threw.
					return -1;
				}
			}
			else{//http协议
				// Created on first HTTP load and reused for later loads through this helper.
				if (mDefault == null) {
					mDefault = new DefaultDownloader();
				}
				// Buffering in memory keeps a failed first attempt from leaving partial bytes in
				// the cache stream; reset clears them before the retry.
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				long result = mDefault.downloadToStream(uri, buffer, task);
				if (result < 0) {
					Log.e("downloadToStream","下载图片失败,尝试重新下载...");
					try {
						// Blocks the loading thread for 2 seconds; there is only one retry.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					buffer.reset();
					result = mDefault.downloadToStream(uri, buffer, task);
				}
				// Only a non-negative result is copied out; an IOException while copying turns the
				// result into -1.
				if (result >= 0) {
					try {
						buffer.writeTo(stream);
						stream.flush();
					} catch (IOException e) {
						e.printStackTrace();
						result = -1;
					}
				}
				return result;	
			}
				
		}
	};

	public ImageAsyncHelper(Context context) {
		this(context, R.drawable.ic_img_loading, R.drawable.ic_img_fail);
	}

	public ImageAsyncHelper(Context context, int loadingRes, int failRes) {
		mContext = context;
		setDefaultImage(loadingRes, failRes);
	}

	void setDefaultImage(int loadingResId, int failResId) {
		// Each call builds a new BitmapUtils with a 30 MB disk cache in ImagePath and attaches the
		// custom downloader.
		mBitmapUtils = new BitmapUtils(mContext, CKApplication.ImagePath, 1024 * 1024 * 30);

		mBitmapUtils.configDiskCacheEnabled(true);
		mBitmapUtils.configMemoryCacheEnabled(true);
		mBitmapUtils.configDefaultShowOriginal(false);
		mBitmapUtils.configDefaultBitmapMaxSize(MaxWidth, MaxHeight);

		mBitmapUtils.configDownloader(mDownloader);

		// The context must be an Activity, and both resources must be bitmap drawables, or these
		// casts throw.
		mScreenInfo = new ScreenInfo((Activity) mContext);

		mLoadingRes = (BitmapDrawable) mContext.getResources().getDrawable(loadingResId);
		mFailRes = (BitmapDrawable) mContext.getResources().getDrawable(failResId);

	}

	public void clearCache() {
		mBitmapUtils.clearCache();
	}

	public void display(View imageView, String uri, int maxWidth, int maxHeight) {
		// A null or empty URI does nothing, not even the loading placeholder.
		if (uri != null && uri.length() > 0) {
			// Only when both limits are non-positive do the 10000 defaults apply; otherwise a
			// negative one is clamped, e.g. (800, -1) becomes (800, 0).
			if (maxWidth <= 0 && maxHeight <= 0)
				mBitmapUtils.configDefaultBitmapMaxSize(MaxWidth, MaxHeight);
			else {
				// 防止宽度或高度为负数时程序发生异常
				if (maxWidth < 0)
					maxWidth = 0;

				if (maxHeight < 0)
					maxHeight = 0;

				// This changes the shared default config, so each display call sets it again
				// before loading.
				mBitmapUtils.configDefaultBitmapMaxSize(maxWidth, maxHeight);
			}

			// The placeholders are set on every call because they are part of the same shared
			// defaults.
			mBitmapUtils.configDefaultLoadingImage(mLoadingRes);
			mBitmapUtils.configDefaultLoadFailedImage(mFailRes);

			mBitmapUtils.display(imageView, uri);
		}
	}

	public void display(View imageView, String uri) {
		if (uri != null && uri.length() > 0) {
			display(imageView, uri, 0, 0);
		}
	}

	public void displayByScreen(View imageView, String uri) {
		// On a screen 1080 pixels wide this caps width at 1080; displayByHalfScreen uses 540.
		int maxWidth = mScreenInfo.getWidth();
		display(imageView, uri, maxWidth, 0);
	}

	public void displayByHalfScreen(View imageView, String uri) {
		int maxWidth = mScreenInfo.getWidth() / 2;
		display(imageView, uri, maxWidth, 0);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void saveBitmap(String uri) {
		// The name is the text after the last '/', with ".png" added when it has no dot, e.g.
		// ".../a/pic" saves as ImageDetailsPath + "pic.png".
		String name = uri.substring(uri.lastIndexOf('/') + 1);
		if (!name.contains("."))
			name = name + ".png";

		final String path = CKApplication.ImageDetailsPath + name;
		getBitmap(uri, new OnResultListener() {
			@Override
			public void onResult(Bitmap bmp) {
				// When the load failed, bmp is null and is passed to saveBitmap as is.
				if (ImageOutputHelper.saveBitmap(bmp, path))
					ToastMsg.show("图片已保存到路径" + path);
				else
					ToastMsg.show("图片保存失败");
			}
		});
	}

	public void getBitmap(String uri, final OnResultListener listener) {
		// A null listener throws at once, before any load starts.
		if (listener == null)
			throw new NullPointerException();

		// A new hidden view is created for each call as the load target, so a later call does
		// not take over an earlier load. The downloader refuses a load whose target container
		// is null.
		final View view = new View(mContext);
		
		mBitmapUtils.display(view, uri, new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				// On success the listener gets the loaded bitmap; on failure it gets null.
				listener.onResult(bitmap);
			}

			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
				listener.onResult(null);
			}
		});
	}
}
