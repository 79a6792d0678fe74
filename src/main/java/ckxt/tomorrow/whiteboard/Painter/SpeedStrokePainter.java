/*
 * Draws freehand strokes that get thinner as the pen moves faster, tracking each pointer index
 * separately. For each spot, drawSpot keeps a rolling list of up to 30 clamped step lengths, takes
 * their mean as the speed and sets the radius to width*6/speed. It then fills the gap from the
 * last plotted spot with circles whose radius ramps from the old value to the new one. drawFinish
 * clears a pointer's last spot and history, so its next stroke starts afresh.
 */
package ckxt.tomorrow.whiteboard.Painter;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import ckxt.tomorrow.whiteboard.PaintConfig;
import ckxt.tomorrow.whiteboard.Spot;

public class SpeedStrokePainter extends StrokePainter {

	/**
	 * Copy of the newest spot per pointer, sized to strokes.length on first use.
	 */
	Spot[] spotList;

	Spot[] mLastSpot = null;

	/**
	 * Step-length history per pointer; the fixed size means index must stay below 10.
	 */
	FloatLinkedList[] mDistList = new FloatLinkedList[10];

	public SpeedStrokePainter() {
		reset();
	}

	public void setPaintConfig(PaintConfig paintConfig) {
		super.setPaintConfig(paintConfig);
		mPaintConfig.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	@Override
	public void afterDeserialize() {
		super.afterDeserialize();
		reset();
	}

	private void reset() {
		mLastSpot = null;
		for (int i = 0; i < mDistList.length; i++) {
			if (mDistList[i] != null) {
				mDistList[i].clear();
				mDistList[i] = null;
			}
		}
	}

	@Override
	protected void drawFinish(int index) {
		mLastSpot[index] = null;
		if (mDistList[index] != null) {
			mDistList[index].clear();
			mDistList[index] = null;
		}
	}

	@Override
	protected void drawSpot(Canvas canvas, int index, Spot spot) {
		if (spotList == null)
			spotList = new Spot[strokes.length];
		spotList[index] = new Spot(spot);

		int r = mPaintConfig.getWidth();

		// create the array of last plotted spots
		if (mLastSpot == null)
			mLastSpot = new Spot[strokes.length];

		/**
		 * if not exist, create a new Spot according to current source spot
		 */
		if (mLastSpot[index] == null) {
			mLastSpot[index] = new Spot(spot);

			mDistList[index] = new FloatLinkedList();
			// Seeding 30 entries of 10 gives a starting speed of 10, so the first radius is
			// width*6/10, for example 6 for width 10.
			for (int i = 0; i < 30; i++)
				mDistList[index].add(10f);
		}

		// Radius at the start of the segment, computed from the history before this step is added.
		float lastR = (averageSpeed(index) == 0) ? 0 : calculationR(r,
				averageSpeed(index));
		float dist = dist(mLastSpot[index].getX(), mLastSpot[index].getY(),
				spotList[index].getX(), spotList[index].getY());

		// Moves under 2 pixels return early and leave mLastSpot unchanged, so small jitter adds up
		// until it passes the threshold.
		if (dist < 2)
			return;

		/**
		 * curSpotDist smooth processing at here
		 */
		float curSpotDist;
		if (averageSpeed(index) > 0) {
			// Keeps each recorded step within a factor of 10 of the average: with an average of
			// 10, a jump of 150 is stored as 100.
			if (dist > averageSpeed(index) * 10)
				curSpotDist = averageSpeed(index) * 10;
			else if (averageSpeed(index) > dist * 10)
				curSpotDist = averageSpeed(index) / 10;
			else
				curSpotDist = dist;
		} else {
			curSpotDist = 10f;
		}
		mDistList[index].add(curSpotDist);
		if (mDistList[index].size() > 30) {
			mDistList[index].removeFirst();
		}

		// Uses the average after the new step is added, so faster moves shrink the radius: for
		// width 10, an average rising from 10 to 12 cuts it from 6 to 5.
		float curR = calculationR(r, averageSpeed(index));

		float inc = 0;
        // k stays within 0 to 1, so the circles cover the gap to the new spot. The step is 1 pixel
        // up to radius 16 and larger beyond it; at radius 26 it is sqrt(11), about 3.3.
        while (!(inc > curSpotDist)) {

            float k = (inc == 0) ? 0 : (inc / curSpotDist);
            float ri = lerp(lastR, curR, k);
            float xi = lerp(mLastSpot[index].getX(), spotList[index].getX(), k);
            float yi = lerp(mLastSpot[index].getY(), spotList[index].getY(), k);

            canvas.drawCircle(xi, yi, ri, mPaintConfig.getPaint());

            // inc intend to be large if the radius is large.
            if (ri <= 16)
                inc += 1;
            else
                inc += Math.sqrt(1 + 0.1f * Math.pow(ri - 16, 2));
        }

		mLastSpot[index] = spotList[index];
	}

	private float averageSpeed(int index) {
		if (mDistList[index].isEmpty()) {
			return 0;
		}
		float dist = 0;
		for (Float curDist : mDistList[index])
			dist += curDist;
		dist /= mDistList[index].size();
		return dist;
	}

	private float dist(float ax, float ay, float bx, float by) {
		return (float) Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));
	}

	private float lerp(float a, float b, float f) {
		return (b - a) * f + a;
	}

	private float calculationR(int r, float avgSpeed) {
		// A larger average step length gives a thinner stroke.
		return r * 6 / avgSpeed;
	}
}
