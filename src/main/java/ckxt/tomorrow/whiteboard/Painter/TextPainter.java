/*
 * Renders the string of a DrawText into a bitmap once, then paints that bitmap through the
 * inherited matrix. createTextBitmap lays the text out in opaque black with StaticLayout at twice
 * the stored size. It writes the layout width back into the DrawText and builds the bitmap from
 * that width and the DrawText's height, then takes mWidth and mHeight from the bitmap. redraw
 * builds the bitmap only when it is null.
 */
package ckxt.tomorrow.whiteboard.Painter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextPainter extends MatrixPainter {

    private DrawText mDrawText;

    public TextPainter(DrawText drawText) {
        super();
        mDrawText = drawText;
        createTextBitmap();
    }

    private void createTextBitmap() {
        TextPaint textPaint = new TextPaint();
        textPaint.setARGB(255, 0, 0, 0);
        textPaint.setTextSize(mDrawText.textSize * 2);
        // For example, textLength 5 at size 40 gives 400, while textLength 20 gives 1600, which is
        // cut to 1096.
        mDrawText.width = mDrawText.textLength * mDrawText.textSize * 2;
        if (mDrawText.width > 1096)
            mDrawText.width = 1096;
        textPaint.setAntiAlias(true);
        StaticLayout mLayout = new StaticLayout(mDrawText.mString, textPaint,
                mDrawText.width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(mDrawText.width, mDrawText.height,
                    Bitmap.Config.ARGB_8888);
            mWidth = mBitmap.getWidth();
            mHeight = mBitmap.getHeight();
        }
        Canvas mCanvas = new Canvas(mBitmap);
        mCanvas.translate(0.0F, 0.0F);
        mLayout.draw(mCanvas);
    }

    @Override
    public void redraw(Canvas canvas) {
        if( mBitmap == null )
            createTextBitmap();
        canvas.drawBitmap(mBitmap, mMatrix, null);
    }
    
    @Override
    public void finishDraw() {

    }

}
