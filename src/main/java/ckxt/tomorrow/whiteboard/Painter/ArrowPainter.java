/*
 * Draws an arrow between the two spots of the current stroke. Any spots between the first and the
 * last are dropped first. A seven-point outline is then built and closed. Its shaft half-width is
 * 1/30 of the stroke length and its head half-width is 1/15, so the arrow scales with its length.
 * The shaft runs to the midpoint, where the head widens and then narrows to the end spot.
 */
package ckxt.tomorrow.whiteboard.Painter;

import android.graphics.Canvas;
import android.graphics.Path;

public class ArrowPainter extends ShapePainter {


    @Override
    protected void redraw(Canvas canvas) {

        // Fewer than two spots cannot define an arrow, so nothing is drawn until the second spot
        // arrives.
        if (mPaintConfig == null || mStroke == null || mStroke.size() < 2) return;

        while (mStroke.size() > 2) mStroke.remove(1);

        Path mPath = new Path();

        float xs = mStroke.get(0).getX();
        float ys = mStroke.get(0).getY();
        float xe = mStroke.get(1).getX();
        float ye = mStroke.get(1).getY();

        // A 300 px stroke gives a 10 px shaft half-width and a 20 px head half-width.
        float shaftHalfWidth = (float) Math.sqrt(Math.pow(xe - xs, 2) + Math.pow(ye - ys, 2)) / 30f;
        float headHalfWidth = (float) Math.sqrt(Math.pow(xe - xs, 2) + Math.pow(ye - ys, 2)) / 15f;

        // The offset (w·cosθ, −w·sinθ), w a half-width, is perpendicular to the stroke. From (0,0)
        // to (0,300) the outline is (10,0), (10,150), (20,150), (0,300), (−20,150), (−10,150), (−10,0).
        mPath.moveTo(xs + shaftHalfWidth * (float) (Math.cos(strokeAngle(xs, ys, xe, ye))), ys - shaftHalfWidth * (float) Math.sin(strokeAngle(xs, ys, xe, ye)));
        // The shaft edge stops at the midpoint of the stroke, which is where the head begins.
        mPath.lineTo(xs + shaftHalfWidth * (float) (Math.cos(strokeAngle(xs, ys, xe, ye))) + (xe - xs) / 2, ys - shaftHalfWidth * (float) (Math.sin(strokeAngle(xs, ys, xe, ye))) + (ye - ys) / 2);
        mPath.lineTo(xs + headHalfWidth * (float) (Math.cos(strokeAngle(xs, ys, xe, ye))) + (xe - xs) / 2, ys - headHalfWidth * (float) (Math.sin(strokeAngle(xs, ys, xe, ye))) + (ye - ys) / 2);
        // The tip is the end spot itself.
        mPath.lineTo(xe, ye);
        mPath.lineTo(xs + (xe - xs) / 2 - headHalfWidth * (float) (Math.cos(strokeAngle(xs, ys, xe, ye))), ys + (ye - ys) / 2 + headHalfWidth * (float) (Math.sin(strokeAngle(xs, ys, xe, ye))));
        mPath.lineTo(xs - shaftHalfWidth * (float) (Math.cos(strokeAngle(xs, ys, xe, ye))) + (xe - xs) / 2, ys + shaftHalfWidth * (float) (Math.sin(strokeAngle(xs, ys, xe, ye))) + (ye - ys) / 2);
        mPath.lineTo(xs - shaftHalfWidth * (float) (Math.cos(strokeAngle(xs, ys, xe, ye))), ys + shaftHalfWidth * (float) (Math.sin(strokeAngle(xs, ys, xe, ye))));
        mPath.close();
        canvas.drawPath(mPath, mPaintConfig.getPaint());

    }


    /**
     * Returns atan(dx/dy), an angle from the y axis in ±π/2. Reversing the stroke gives the same
     * angle, which is harmless because the outline is symmetric about the stroke.
     */
    private float strokeAngle(float xs, float ys, float xe, float ye)//求方向，以上为y轴正方向
    {
        float tran_x = xe - xs;
        float tran_y = ye - ys;
        return (float) Math.atan(tran_x / tran_y);//±π/2
    }

}
