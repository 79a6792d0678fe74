/*
 * Pairs a Bitmap with a Canvas that draws into it, so callers render through getCanvas and blit
 * getBitmap. setBitmap rebuilds the Canvas each time, which keeps the two bound to the same
 * bitmap.
 */
package ckxt.tomorrow.whiteboard.Canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class CanvasLayer {
    private Bitmap mBitmap;
    private Canvas mCanvas;

    public CanvasLayer(int width, int height, Bitmap.Config config) {
        setBitmap(Bitmap.createBitmap(width, height, config));
    }

    public CanvasLayer(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mCanvas = new Canvas(mBitmap);
    }

    public Canvas getCanvas() {
        return mCanvas;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
