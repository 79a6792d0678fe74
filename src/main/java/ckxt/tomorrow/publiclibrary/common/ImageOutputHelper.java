/*
 * Compresses a bitmap into a file, choosing JPEG or PNG from the file's extension.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片输出：把 Bitmap 存成文件
 */
public class ImageOutputHelper {
	/**
	 * 保存到 filePath（缺的目录会建好），扩展名 .jpg/.jpeg 存 JPEG，其余存 PNG
	 *
	 * @return 是否保存成功
	 */
	public static boolean saveBitmap(Bitmap bitmap, String filePath) {
		if (bitmap == null)
			return false;
		// Lowercased so that .JPG and .Jpeg also select JPEG.
		String lower = filePath.toLowerCase();
		Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		try {
			File file = new File(filePath);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				// Quality 90 applies only to JPEG; PNG is lossless and ignores it. The return
				// value is compress's own success flag.
				return bitmap.compress(format, 90, out);
			}
		} catch (Exception e) {
			LogUtil.e("ImageOutputHelper", e.toString());
			return false;
		}
	}
}
