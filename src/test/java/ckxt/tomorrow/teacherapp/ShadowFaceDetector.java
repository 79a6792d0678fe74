package ckxt.tomorrow.teacherapp;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the device's native face detection library behind android.media.FaceDetector
 * (Robolectric has none, so every picture would have no face). Only the native detection step is
 * replaced; FaceDetector's own checks still run. It sees one face when skin-coloured pixels cover at
 * least a fifth of the picture, as in a cropped head photo.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {
	@Implementation
	protected int fft_detect(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight(), skin = 0;
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		for (int c : px) {
			int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
			if (r > 95 && g > 40 && b > 20 && r - g > 15 && r > b) skin++;
		}
		return skin * 5 >= px.length ? 1 : 0;
	}
}
