/*
 * Draws a pentagon fitted into the box spanned by the two stroke spots. The top vertex is the
 * midpoint of the top edge. The side vertices lie on the left and right edges at tan36°≈0.73 of
 * the half-height. The bottom vertices lie on the bottom edge, ±width/tan72°≈0.32·width from
 * centre. A 100×100 box at the origin gives (50,0), (100,36.3), (82.5,100), (17.5,100) and
 * (0,36.3).
 */
package ckxt.tomorrow.whiteboard.Painter;

import android.graphics.Canvas;
import android.graphics.Path;

public class PentagonPainter extends ShapePainter {


    @Override
    protected void redraw(Canvas canvas) {

        if (mPaintConfig == null || mStroke == null || mStroke.size() < 2) return;

        while (mStroke.size() > 2) mStroke.remove(1);

        Path pentagonPath = new Path();
        pentagonPath.reset();

        float x1, y1, x2, y2;
        x1 = mStroke.get(0).getX();
        y1 = mStroke.get(0).getY();
        x2 = mStroke.get(1).getX();
        y2 = mStroke.get(1).getY();

        pentagonPath.moveTo(x1 + (x2 - x1) / 2, y1);
        // The right vertex sits at y1 + (h/2)·tan36°.
        pentagonPath.lineTo(x2, (float) (y1 + ((y2 - y1) / 2) * Math.tan(Math.toRadians(36))));
        // The bottom vertices sit width/tan72° either side of the centre line.
        pentagonPath.lineTo((float) (x1 + (x2 - x1) / 2 + ((x2 - x1) / (Math.tan(Math.toRadians(72))))), y2);
        pentagonPath.lineTo((float) (x1 + (x2 - x1) / 2 - ((x2 - x1) / (Math.tan(Math.toRadians(72))))), y2);
        pentagonPath.lineTo(x1, (float) (y1 + ((y2 - y1) / 2) * Math.tan(Math.toRadians(36))));
        pentagonPath.close();

        canvas.drawPath(pentagonPath, mPaintConfig.getPaint());

    }


}
