/*
 * Draws an oval inscribed in the rectangle whose opposite corners are the first and last spots of
 * the stroke.
 */
package ckxt.tomorrow.whiteboard.Painter;

import android.graphics.Canvas;
import android.graphics.RectF;

public class CirclePainter extends ShapePainter {


	@Override
	protected void redraw(Canvas canvas) {
		
		// Nothing is drawn until a second spot gives the opposite corner.
		if(mPaintConfig == null || mStroke == null || mStroke.size() < 2) return;
		
		while(mStroke.size() > 2) mStroke.remove(1);
		
		RectF rectf = new RectF(mStroke.get(0).getX(), mStroke.get(0).getY(), mStroke.get(1).getX(), mStroke.get(1).getY());
			
		canvas.drawOval(rectf,  mPaintConfig.getPaint());

	}

}
