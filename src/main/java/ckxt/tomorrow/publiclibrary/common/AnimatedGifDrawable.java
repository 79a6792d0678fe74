/*
 * Builds an AnimationDrawable from a GIF stream. GifDecoder reads the whole stream first, then
 * each decoded frame becomes a BitmapDrawable added with that frame's own delay, starting at
 * startFrame and wrapping around.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

public class AnimatedGifDrawable extends AnimationDrawable {
	public AnimatedGifDrawable(Resources res, InputStream is) {
		this(res, is, 0);
	}

	public AnimatedGifDrawable(Resources res, InputStream is, int startFrame) {
		GifDecoder decoder = new GifDecoder();
		decoder.read(is);

		int n = decoder.getFrameCount();
		for (int i = 0; i < n; i++) {
			// With 5 frames and startFrame 2, frames are added in the order 2, 3, 4, 0, 1.
			final int index = (startFrame + i) % n;
			Bitmap bitmap = decoder.getFrame(index);
			BitmapDrawable d = new BitmapDrawable(res, bitmap);
			// Sizes go through dip2px with CKApplication.singleton, so the application's onCreate
			// must have run before this constructor.
			final int width = DimensionConverter.dip2px(CKApplication.singleton, bitmap.getWidth());
			final int height = DimensionConverter.dip2px(CKApplication.singleton, bitmap.getHeight());
			d.setBounds(0, 0, width, height);
			this.addFrame(d, decoder.getDelay(index));
			// The first added frame's size becomes the bounds of the whole animation.
			if (i == 0) {
				setBounds(0, 0, width, height);
			}
		}
	}
}
