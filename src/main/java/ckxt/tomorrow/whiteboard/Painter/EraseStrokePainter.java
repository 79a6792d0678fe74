/*
 * Erases by drawing filled circles with a DST_OUT transfer mode, which clears destination pixels
 * wherever the circles land. The radius is half the configured width. Each pointer id keeps its
 * own last spot. Gaps between successive spots are filled with circles along the joining line, so
 * fast moves leave no holes. drawFinish forgets a pointer's last spot, so its next stroke does not
 * connect to the previous one.
 */
package ckxt.tomorrow.whiteboard.Painter;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import ckxt.tomorrow.whiteboard.PaintConfig;
import ckxt.tomorrow.whiteboard.Spot;

public class EraseStrokePainter extends StrokePainter{
	
	Spot[] mLastSpot = null;
	FloatLinkedList[] mDistList = new FloatLinkedList[10];
	Spot[] spotList;
	@Override
	public void setPaintConfig(PaintConfig p) {
		super.setPaintConfig(p);
		// DST_OUT turns every draw with this paint into removal of existing pixels.
		mPaintConfig.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}
	
	public void afterDeserialize() {
		super.afterDeserialize();
		reset();
	}
	
	private void reset()
	{
		mLastSpot = null;
		for(int i=0; i<mDistList.length; i++)
		{
			if(mDistList[i] == null) continue;
			mDistList[i].clear();
			mDistList[i] = null;
		}
	}
	
	public EraseStrokePainter()
	{
		super();
		reset();
	}
	
	@Override
	protected void drawSpot(Canvas canvas, int id, Spot s) {
		// Integer halving, so a width of 25 gives a radius of 12.
		int w = mPaintConfig.getWidth()/2;
		if(spotList == null)spotList=new Spot[strokes.length];
		spotList[id] = new Spot(s);
		// Sized by strokes.length, so every id must be below that length.
		if(mLastSpot == null) mLastSpot = new Spot[strokes.length];
		if(mLastSpot[id] != null)
		{

			//加密画点
			float d = dist(mLastSpot[id].getX(), mLastSpot[id].getY(), s.getX(), s.getY());
			float t = 0;
			// The t==0 case avoids 0/0 when both spots coincide; then exactly one circle is drawn.
			while(t <= d)
			{
				float k;
				if(t==0) k= 0;
				else k = t/d;
				float xi = lerp(mLastSpot[id].getX(), s.getX(), k);
				float yi= lerp(mLastSpot[id].getY(), s.getY(), k);
				canvas.drawCircle(xi, yi, w, mPaintConfig.getPaint());
				// Up to radius 16 circles are placed 1 px apart. Larger radii space them
				// sqrt(1+0.1(w−16)²), so w=26 gives about 3.3 px.
				if(w<=16)t+=1;
				else t+=Math.sqrt(1+1*0.1f*Math.pow(w-16, 2));
			}
			
			mLastSpot[id] = new Spot(s);

		}
		else
		{
			canvas.drawCircle(s.getX(), s.getY(), w, mPaintConfig.getPaint());
			mLastSpot[id] = new Spot(s);
		}
	}

	/**
	 * Clears the last spot so the pointer's next spot starts a fresh stroke.
	 */
	protected void drawFinish(int id) {
		mLastSpot[id] = null;
		if(mDistList[id] == null) return;
		mDistList[id].clear();
		mDistList[id] = null;
	}

    private float dist(float x1, float y1, float x2, float y2)
    {
    	float dx = x2-x1;
    	float dy = y2-y1;
    	return (float)Math.sqrt(dx*dx + dy*dy);
    	
    }
    
    private float lerp(float a, float b, float k)
    {
    	return a + k * (b - a);
    }
    
}
