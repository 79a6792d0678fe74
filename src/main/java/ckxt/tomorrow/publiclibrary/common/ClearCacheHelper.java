/*
 * Deletes the app's storage and cache directories, then recreates the storage path, and formats a
 * directory's total size as a short MB or GB label.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 缓存清理：清空本地存储目录（CKApplication.StoragePath）和应用缓存目录
 */
public class ClearCacheHelper {
	public static void clearCache(Context context) {
		FileUtil.deleteFile(CKApplication.StoragePath);
		FileUtil.deleteFile(context.getCacheDir());
		// 清空后重建应用要用的目录
		CKApplication.makeSureStoragePathExist();
	}

	/**
	 * 目录大小文本，小于 1G 以 MB 计，否则以 GB 计；格式 "#.00"，所以空目录为 ".00MB"
	 */
	public static String getAutoFileOrFilesSize(String path) {
		// Converts bytes to megabytes. For 3221225472 bytes, size is 3072, which is not below
		// 1024, so the label is "3.00GB".
		double size = FileUtil.getSize(new File(path)) / 1048576.0;
		// Locale.US keeps the decimal separator a dot whatever the device locale is.
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		if (size < 1024)
			return df.format(size) + "MB";
		return df.format(size / 1024) + "GB";
	}
}
