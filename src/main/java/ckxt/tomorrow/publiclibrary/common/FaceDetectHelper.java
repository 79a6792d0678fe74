/*
 * Decodes an image file and reports whether android.media.FaceDetector finds at least one face in
 * it.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.FaceDetector;

/**
 * 人脸检测（android.media.FaceDetector）
 */
public class FaceDetectHelper {
	/**
	 * 图片文件里是否至少有一张人脸；文件读不出时为 false
	 */
	public boolean detectFace(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// FaceDetector 只接受 RGB_565
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null)
			return false;
		// 宽度须为偶数，奇数时去掉最右一列
		if (bitmap.getWidth() % 2 != 0)
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight());
		// decodeFile may not honor the preferred config, so the bitmap is copied when it comes
		// back in another format.
		if (bitmap.getConfig() != Bitmap.Config.RGB_565)
			bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
		// A limit of one face is enough because only a yes-or-no answer is needed, so count is 0
		// or 1.
		FaceDetector detector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 1);
		int count = detector.findFaces(bitmap, new FaceDetector.Face[1]);
		bitmap.recycle();
		return count > 0;
	}
}
