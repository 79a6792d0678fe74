/*
 * Draws a rectangle between the first and latest recorded spots of the shape stroke, as the redraw
 * step ShapePainter calls.
 */
package ckxt.tomorrow.whiteboard.Painter;

import android.graphics.Canvas;

/**
 * Draw Rect with two points
 */
public class RectPainter extends ShapePainter {

    @Override
    protected void redraw(Canvas canvas) {
        if (mPaintConfig == null || mStroke == null || mStroke.size() < 2)
            return;

        // Drops the middle spots so only the anchor and the newest spot remain; for example [A, B,
        // C, D] becomes [A, D].
        while (mStroke.size() > 2)
            mStroke.remove(1);

        canvas.drawRect(mStroke.get(0).getX(), mStroke.get(0).getY(), mStroke.get(1).getX(), mStroke
                .get(1).getY(), mPaintConfig.getPaint());
    }
}
