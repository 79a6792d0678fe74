/*
 * Application subclass that exposes itself through a static singleton and holds the app's fixed
 * local storage paths and shared broadcast action strings. The paths are built once in a static
 * initializer from the external storage root, so they are readable before any instance exists.
 * onCreate sets the singleton and then creates the core directories.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.app.Application;
import android.os.Environment;

import java.io.File;

public class CKApplication extends Application {
	public static CKApplication singleton;

	public static final boolean sFtpServer = true;
	
	// 本地文件存储路径
	public final static String StoragePath;
	public final static String ImagePath;
	public final static String AudioPath;
	public final static String FilePath;
	public final static String ImageDetailsPath;
	public final static String FileCkxtStudentPath;
	public final static String TopPlateImgPath;
	public final static String SaveImgPath;
	public final static String HdktFilePath;
	public final static String HdktTimeFilePath;

	// 静态的初始化本地缓存目录路径
	static {
	
		// Every other directory path is built by appending to this one, so each path keeps a
		// trailing slash.
		StoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CKXT/";
		ImagePath = StoragePath + "img/";
		AudioPath = StoragePath + "radio/";
		FilePath = StoragePath + "files/";
		ImageDetailsPath = ImagePath + "img_details/";
		FileCkxtStudentPath = StoragePath + "ckxt_student/files/";
		SaveImgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CKXT_saveImg/";
		TopPlateImgPath= SaveImgPath+"topPlateImg/";
		// These two entries name plain text files that sit directly in the external storage root,
		// not directories.
		HdktFilePath =Environment.getExternalStorageDirectory().toString() +
                File.separator + "hdkt.txt";
		HdktTimeFilePath =Environment.getExternalStorageDirectory().toString() +
                File.separator + "hdktTime.txt";
	}

	// 广播Action（可以被多个地方用到）
	public static final String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";
	public static String BROADCAST_LOGIN = "ckxt.tomorrow.publiclibrary.LOGIN";
	//推送广播Action和跳转页面字段
	public static String BROWSE_MODE = "ckxt.tomorrow.publiclibrary.BROWSE_MODE";
	public static String AUTO_PUSH_SCREEN = "ckxt.tomorrow.publiclibrary.AUTO_PUSH_SCREEN";
	public static String AUTO_PUSH_SCREEN_ACTIVITY = "ckxt.tomorrow.publiclibrary.AUTO_PUSH_SCREEN_ACTIVITY";
	
	// 初始化函数
	@Override
	public void onCreate() {
		super.onCreate();

		// Other classes read singleton, so it stays null until this line has run.
		singleton = this;
		makeSureStoragePathExist();
	}

	// 判断是否有sd卡
	public static boolean hasSdcard() {
		String status = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		else {
			return false;
		}
	}

	// 确保目录存在
	public static void makeSureStoragePathExist() {
		// ImageDetailsPath, SaveImgPath and TopPlateImgPath are not created here; the boolean
		// results are ignored.
		makeSureDirExist(StoragePath);
		makeSureDirExist(ImagePath);
		makeSureDirExist(AudioPath);
		makeSureDirExist(FilePath);
		makeSureDirExist(FileCkxtStudentPath);
	}

	// 确保目录存在
	private static boolean makeSureDirExist(String path) {
		File dir = new File(path);
		// A plain file already at the path is deleted so that a directory can take its place; if
		// the delete fails, false is returned and mkdirs is not tried.
		if (dir.exists()) {
			if (dir.isDirectory())
				return true;

			if (!dir.delete())
				return false;
		}
		return dir.mkdirs();
	}

}
