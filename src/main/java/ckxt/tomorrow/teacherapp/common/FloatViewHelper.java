/*
 * Drives a floating menu drawn over other apps for an InteractionMainActivity. bindActivity must
 * come first: it inflates the menu and wires its five buttons. show and hide add or remove the
 * menu through the WindowManager as a system-alert window. Each button hides the menu and takes a
 * root screenshot with screencap. The result is then used to send a choice, multi-choice or
 * short-answer question, to push the screen, or only to add the image to the whiteboard. After
 * that the menu is shown again and the app's task is brought to the front. unbindActivity hides
 * the menu and drops both references.
 */
package ckxt.tomorrow.teacherapp.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.common.ImageOutputHelper;
import ckxt.tomorrow.publiclibrary.common.ToastMsg;
import ckxt.tomorrow.publiclibrary.interaction.iapackage.QuestionMsg.QuestionType;
import ckxt.tomorrow.teacherapp.InteractionMainActivity;
import ckxt.tomorrow.teacherapp.R;
import ckxt.tomorrow.whiteboard.Painter.PicturePainter;

import java.util.Date;
import java.util.List;

public class FloatViewHelper {
	/**
	 * A single shared instance, so one activity is bound at a time and binding another one
	 * replaces the menu.
	 */
	public static FloatViewHelper singleton = new FloatViewHelper();
	
	private InteractionMainActivity mActivity;
	
	private View mFloatView;
	
	private FloatViewHelper(){
	}
	
	/**
	 * Returns null for a null or empty path, without root (after a toast), below API 14, or when
	 * the captured file cannot be decoded. Otherwise it returns the cropped bitmap and overwrites
	 * the file with it.
	 */
	public Bitmap takeScreenshot(String fileFullPath){
		Bitmap newBmp = null;
		if(fileFullPath == null || fileFullPath.isEmpty()){
			return null;
		}
		if(!ShellUtils.checkRootPermission()){
			ToastMsg.show("截屏需要root权限");
		}else{
			if(android.os.Build.VERSION.SDK_INT >= 14){
				// 路径用单引号包起来，避免被shell拆分或解释
				String quotedPath = "'" + fileFullPath.replace("'", "'\\''") + "'";
				ShellUtils.execCommand("/system/bin/screencap -p " + quotedPath, true);
				Bitmap bmp = BitmapFactory.decodeFile(fileFullPath);
				if(bmp != null){
					// If the capture's width matches the window, only the top window-height rows
					// are kept. Otherwise a window-height-wide strip is taken from the right edge
					// and rotated 270 degrees to match the window.
					if(mActivity.getWindowWidth() == bmp.getWidth()){
						newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), mActivity.getWindowHeight());
					}else{
						// 截图方向与窗口不一致时旋转裁剪
						Matrix matrix = new Matrix();
						matrix.reset();
						matrix.setRotate(270);
						 newBmp = Bitmap.createBitmap(bmp, bmp.getWidth() - mActivity.getWindowHeight(), 0, mActivity.getWindowHeight(), bmp.getHeight(), matrix, true);
					}
					ImageOutputHelper.saveBitmap(newBmp, fileFullPath);
					// The full capture is freed once the cropped copy has been saved; the caller
					// owns and must recycle the returned bitmap.
					bmp.recycle();
				}
			}
		}
		return newBmp;
	}
	
	/**
	 * 发题
	 */
	private void sendQuestion(final QuestionType type) {
		// The menu is hidden first so it is not captured, and it is shown again after the
		// screenshot whether or not that succeeded.
		mFloatView.setVisibility(View.GONE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The new thread only posts the work back to the UI thread, so the screenshot runs
				// after the current click handling returns rather than inside it.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String path = CKApplication.ImagePath + new Date().getTime() + ".png";
						Bitmap bitmap = takeScreenshot(path);
						if(bitmap != null){
							mActivity.sendQuestion(type, path);
							bitmap.recycle();
						}
						mFloatView.setVisibility(View.VISIBLE);
						bringAppToTop();
					}
				});
			}
		}).start();
	}
	
	private OnClickListener mOnPPTShortAnswerClick = new OnClickListener() {
		public void onClick(View v) {
			sendQuestion(QuestionType.shortAns);
		}
	};
	private OnClickListener mOnPPTMultiChoiceClick = new OnClickListener() {
		public void onClick(View v) {
			sendQuestion(QuestionType.multiChoice);
		}
	};
	private OnClickListener mOnPPTChoiceClick = new OnClickListener() {
		public void onClick(View v) {
			sendQuestion(QuestionType.choice);
		}
	};
	private OnClickListener mOnPPTPushScreenClick = new OnClickListener() {
		public void onClick(View v) {
			mFloatView.setVisibility(View.GONE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String path = CKApplication.ImagePath + new Date().getTime() + ".png";
							Bitmap bitmap = takeScreenshot(path);
							if(bitmap != null){
								// The bitmap can be freed at once, because the whiteboard picture
								// is loaded from the saved file path.
								bitmap.recycle();
								mActivity.getWhiteboard().addSelectablePainter(new PicturePainter(path));
								mActivity.pushScreen();
							}
							mFloatView.setVisibility(View.VISIBLE);
							bringAppToTop();
						}
					});
				}
			}).start();
		}
	};
	private OnClickListener mOnPPTCaptureClick = new OnClickListener() {
		public void onClick(View v) {
			mFloatView.setVisibility(View.GONE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String path = CKApplication.ImagePath + new Date().getTime() + ".png";
							Bitmap bitmap = takeScreenshot(path);
							if(bitmap != null){
								bitmap.recycle();
								mActivity.getWhiteboard().addSelectablePainter(new PicturePainter(path));
							}
							mFloatView.setVisibility(View.VISIBLE);
							bringAppToTop();
						}
					});
				}
			}).start();
		}
	};
	
	/**
	 * 把app提到最前
	 */
	private void bringAppToTop(){
		// 将自己应用提到最前面
		ActivityManager manager = (ActivityManager) CKApplication.singleton.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 20 running tasks are checked.
		List<RunningTaskInfo> task_info = manager.getRunningTasks(20);

		String className = "";
		// Keeps the top activity of the last listed task that belongs to this app's package.
		for (int i = 0; i < task_info.size(); i++) {
			if (CKApplication.singleton.getPackageName().equals(
					task_info.get(i).topActivity.getPackageName())) {
				className = task_info.get(i).topActivity.getClassName();
			}
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		// If no task matched, className stays empty, the class lookup fails and nothing is
		// started.
		try {
			intent.setComponent(new ComponentName(CKApplication.singleton, Class
					.forName(className)));
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		// 把已有的Activity移到前台
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		CKApplication.singleton.startActivity(intent);
	}
	
	public void bindActivity(InteractionMainActivity activity){
		// A null activity is ignored and leaves any earlier binding in place.
		if(activity != null){
			mActivity = activity;
			mFloatView = View.inflate(mActivity, R.layout.interaction_office_menu, null);
			mFloatView.findViewById(R.id.btnCapture).setOnClickListener(mOnPPTCaptureClick);
			mFloatView.findViewById(R.id.btnPushScreen).setOnClickListener(mOnPPTPushScreenClick);
			mFloatView.findViewById(R.id.btnChoice).setOnClickListener(mOnPPTChoiceClick);
			mFloatView.findViewById(R.id.btnMultiChoice).setOnClickListener(mOnPPTMultiChoiceClick);
			mFloatView.findViewById(R.id.btnShortAnswer).setOnClickListener(mOnPPTShortAnswerClick);
		}
	}
	
	public void unbindActivity(){
		hide();
		mFloatView = null;
		mActivity = null;
	}
	
	/**
	 * 显示
	 */
	public void show(){
		// isShown stops the same view from being added twice; the menu is placed at the top-left
		// edge, 200 pixels down.
		if(mActivity != null && mFloatView != null && !mFloatView.isShown()){
			Rect frame = new Rect();
			mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			WindowManager wm = (WindowManager)CKApplication.singleton.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.START | Gravity.TOP;
			params.x = 0;
			params.y = 200;
			wm.addView(mFloatView, params);
		}
	}
	
	public void hide(){
		// Removes the view only while it is shown, so calling this twice or before show does
		// nothing.
		if(mActivity != null && mFloatView != null && mFloatView.isShown()){
			WindowManager wm = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(mFloatView);
		}
	}
}
