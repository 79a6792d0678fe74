/*
 * Draws a straight line between the first and last spots of the stroke, discarding any spots
 * between them.
 */
package ckxt.tomorrow.whiteboard.Painter;

import android.graphics.Canvas;

public class LinePainter extends ShapePainter {


	@Override
	protected void redraw(Canvas canvas) {
		
		if(mPaintConfig == null || mStroke == null || mStroke.size() < 2) return;
		
		while(mStroke.size() > 2) mStroke.remove(1);

		canvas.drawLine(mStroke.get(0).getX(), mStroke.get(0).getY(), mStroke.get(1).getX(), mStroke.get(1).getY(), mPaintConfig.getPaint());

	}

}
