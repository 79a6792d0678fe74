/*
 * Draws a right triangle from the first and latest spots. Its right angle sits at the first spot's
 * x and the latest spot's y, so both legs run along the axes.
 */
package ckxt.tomorrow.whiteboard.Painter;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Draw a right triangle with two points
 */
public class TrianglePainter extends ShapePainter {

    @Override
    protected void redraw(Canvas canvas) {
        if (mPaintConfig == null || mStroke == null || mStroke.size() < 2)
            return;

        // Keeps only the anchor and the newest spot, in the same way as the rectangle.
        while (mStroke.size() > 2)
            mStroke.remove(1);

        Path trianglePath = new Path();

        trianglePath.reset();
        trianglePath.moveTo(mStroke.get(0).getX(), mStroke.get(0).getY());
        trianglePath.lineTo(mStroke.get(0).getX(), mStroke.get(1).getY());
        trianglePath.lineTo(mStroke.get(1).getX(), mStroke.get(1).getY());
        trianglePath.close();

        canvas.drawPath(trianglePath, mPaintConfig.getPaint());
    }

}
