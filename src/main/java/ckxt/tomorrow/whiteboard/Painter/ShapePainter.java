/*
 * Records the spots of a drag and turns them into a geometric shape that subclasses draw in
 * redraw. update appends a copy of pointer 0's spot and, at most every 40 ms, wipes mCanvas and
 * redraws the whole shape from the kept spots. finish wipes and redraws once more, so the last
 * position is shown even if the throttle skipped it. drawToCanvas replays the same shape onto
 * another canvas. The paint uses SRC mode and outline style.
 */
package ckxt.tomorrow.whiteboard.Painter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import ckxt.tomorrow.whiteboard.PaintConfig;
import ckxt.tomorrow.whiteboard.Spot;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Shape is drew with several points calculated to restore an actual geometry.
 * EX: Rect, triangle
 */
public abstract class ShapePainter extends ConfigPainter {

    protected abstract void redraw(Canvas canvas);

    public void setPaintConfig(PaintConfig paintConfig) {
        super.setPaintConfig(paintConfig);
        mPaintConfig.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mPaintConfig.getPaint().setStyle(Paint.Style.STROKE);
    }

    @Override
    public final void drawToCanvas(Canvas canvas) {
        if (canvas == null || mStroke == null)
            return;
        redraw(canvas);
    }

    protected ArrayList<Spot> mStroke;

    private long mLastDraw = 0;

    @Override
	public final void update(Spot[] spots) {
		// Only the first pointer is used; any other entries in spots are ignored.
		if (spots[0] == null)
			return;

		if (mStroke == null) {
			mStroke = new ArrayList<Spot>();
		}

		mStroke.add(new Spot(spots[0]));

		// clear and redraw the shape at most every 40 ms
		if (TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mLastDraw) > 40) {
			Paint mPaint = new Paint();
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			// CLEAR mode erases every pixel, so the earlier outline does not stay behind when the
			// shape moves.
			mCanvas.drawPaint(mPaint);

			redraw(mCanvas);
			mLastDraw = System.nanoTime();
		}
	}

	@Override
    public final void finish(int index) {
        Paint mPaint = new Paint();
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCanvas.drawPaint(mPaint);

        redraw(mCanvas);
    }
}
