package ckxt.tomorrow.whiteboard.Painter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import ckxt.tomorrow.whiteboard.Spot;

import java.util.concurrent.TimeUnit;

/**
 * Base for content placed on the canvas by a Matrix, which the user moves with one finger and
 * scales with two. Each gesture first snapshots mMatrix into mCurrentMatrix and records where it
 * started. Later events rebuild mMatrix from that snapshot plus the total offset or scale, so
 * rounding does not build up across events. During a gesture mCanvas is cleared and redrawn at
 * most every 40 ms. finish always clears, redraws and calls finishDraw. Matrix is not serialized,
 * so its nine values are carried in mFloats. setCanvas must be called before update or finish.
 */
abstract public class MatrixPainter extends PainterBase {
	protected float mWidth;
	protected float mHeight;
	protected static final int NONE = 0;
	protected static final int DRAG = 1;
	protected static final int ZOOM = 2;
	/**
	 * NONE, DRAG or ZOOM. A change of mode triggers a new snapshot.
	 */
	protected int mCurrentMode = NONE;
	protected transient Bitmap mBitmap;
	protected transient Matrix mMatrix;
	protected transient Matrix mCurrentMatrix;
	protected Spot startSpot = new Spot();
	protected float startDis;
	protected Spot midSpot;
	protected transient Paint mPaint;
	/**
	 * System.nanoTime() of the last throttled redraw.
	 */
	private long mLastDraw;
	protected float lastDegree;

	public MatrixPainter() {
		super();
		reset();
	}

	private void reset() {
		mMatrix = new Matrix();
		mCurrentMatrix = new Matrix();
		mPaint = new Paint();
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mLastDraw = 0;
	}

	/**
	 * Not transient, so the matrix values survive serialization even though the Matrix objects do
	 * not.
	 */
	private float[] mFloats = new float[9];

	@Override
	public void beforeSerialize() {
		mMatrix.getValues(mFloats);
	}

	@Override
	public void afterDeserialize() {
		reset();
		mMatrix.setValues(mFloats);
	}

	@Override
	public final void drawToCanvas(Canvas canvas) {
		if (canvas != null) {
			redraw(canvas);
			finishDraw();
		}
	}

	@Override
	public final void update(Spot[] mSpots) {
		int pointerCount = 0;

		Spot[] mSpotFinger = new Spot[2];
		// Takes the first two non-null spots in array order and ignores any others.
		for (Spot s : mSpots) {
			if (s != null) {
				mSpotFinger[pointerCount++] = s;
				if (pointerCount >= 2)
					break;
			}
		}
		if (pointerCount == 0)
			mCurrentMode = NONE;
		else if (pointerCount == 1) {
			// Entering DRAG, including from ZOOM when a finger lifts, re-snapshots so the new drag
			// starts from the current position.
			if (mCurrentMode != DRAG) {
				mCurrentMode = DRAG;
				mCurrentMatrix.set(mMatrix);
				startSpot = new Spot(mSpotFinger[0].getX(), mSpotFinger[0].getY(), 0f, 0f, 0);
			} else {
				// Offset from the drag start. From (100,100) to (130,90) it applies (30,−10) to
				// the snapshot.
				float tx = mSpotFinger[0].getX() - startSpot.getX();
				float ty = mSpotFinger[0].getY() - startSpot.getY();
				mMatrix.set(mCurrentMatrix);
				mMatrix.postTranslate(tx, ty);
			}
		} else {
			if (mCurrentMode != ZOOM) {
				startDis = distance(mSpotFinger[0].getX(), mSpotFinger[0].getY(), mSpotFinger[1].getX(),
						mSpotFinger[1].getY());
				// The zoom starts only once the fingers are more than 10 px apart, so it always has
				// its own midpoint, snapshot and a starting spread to scale by.
				if (startDis > 10f) {
					mCurrentMode = ZOOM;
					midSpot = mid(mSpotFinger[0].getX(), mSpotFinger[0].getY(), mSpotFinger[1].getX(),
							mSpotFinger[1].getY());
					mCurrentMatrix.set(mMatrix);
				}
				// Recorded on every two-finger event made before ZOOM begins.
				lastDegree = computeDegree(mSpotFinger[0].getX(), mSpotFinger[0].getY(), mSpotFinger[1].getX(),
						mSpotFinger[1].getY());
			} else {
				float endDis = distance(mSpotFinger[0].getX(), mSpotFinger[0].getY(), mSpotFinger[1].getX(),
						mSpotFinger[1].getY());
				// Very close fingers are ignored, so the scale stays within a sensible range.
				if (endDis > 10f) {
					// A start spread of 100 px and a current spread of 150 px give a scale of 1.5,
					// pivoting on the midpoint fixed when the zoom began.
					float scale = endDis / startDis;
					mMatrix.set(mCurrentMatrix);
					mMatrix.postScale(scale, scale, midSpot.getX(), midSpot.getY());

				}

			}
		}
		// Throttled to roughly 25 redraws per second. finishDraw is not called here, so
		// per-gesture resources stay alive.
		if (TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mLastDraw) > 40) {
			// The CLEAR-mode paint wipes the whole canvas before the redraw.
			mCanvas.drawPaint(mPaint);
			redraw(mCanvas);
			mLastDraw = System.nanoTime();
		}
	}

	@Override
	public final void finish(int iid) {
		// Runs without the throttle, so the final position is always drawn.
		mCanvas.drawPaint(mPaint);
		redraw(mCanvas);
		finishDraw();
		mCurrentMode = NONE;
	}

	/**
	 * Maps a screen point back into content coordinates through the inverse matrix. With a 0.5
	 * scale, screen x=90 maps to 180, which lies inside content 200 wide.
	 */
	public boolean isInMatrix(float x, float y) {
		Matrix reverseMatrix = new Matrix();
		mMatrix.invert(reverseMatrix);
		float[] pts = { x, y };
		reverseMatrix.mapPoints(pts, pts);
		return (pts[0] >= 0f && pts[0] < getWidth() && pts[1] >= 0f && pts[1] < getHeight());
	}

	/**
	 * Resets the matrix, then only shrinks the bitmap to fit and never enlarges it. A 2000×1000
	 * bitmap on a 1000×1000 canvas scales by 0.5 to 1000×500 and is shifted down (1000−500)/2 =
	 * 250. A bitmap that already fits is only centred.
	 */
	public void centerInCanvas() {
		mMatrix.reset();
		float s_width = mBitmap.getWidth() * 1f / mCanvas.getWidth();
		float s_height = mBitmap.getHeight() * 1f / mCanvas.getHeight();
		if (s_width < 1f) s_width = 1f;
		if (s_height < 1f) s_height = 1f;
		if (s_width == 1 && s_height == 1) mMatrix.setTranslate(
				(mCanvas.getWidth() - mBitmap.getWidth()) / 2,
				(mCanvas.getHeight() - mBitmap.getHeight()) / 2);
		else if (s_width > s_height) {
			// 横向铺满
			float t = (mCanvas.getHeight() - (mBitmap.getHeight() / s_width)) / 2f;
			mMatrix.postScale(1f / s_width, 1f / s_width);
			mMatrix.postTranslate(0f, t);
		} else {
			// 纵向铺满
			float t = (mCanvas.getWidth() - (mBitmap.getWidth() / s_height)) / 2f;
			mMatrix.postScale(1f / s_height, 1f / s_height);
			mMatrix.postTranslate(t, 0f);
		}
	}

	abstract protected void redraw(Canvas canvas);

	abstract protected void finishDraw();

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	private float distance(float x0, float y0, float x1, float y1) {
		float dx = x1 - x0;
		float dy = y1 - y0;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private Spot mid(float x0, float y0, float x1, float y1) {
		float x = (x1 + x0) / 2;
		float y = (y1 + y0) / 2;
		return new Spot(x, y, 0, 0, 0);
	}

	/**
	 * Returns the direction from the first point to the second in degrees, clockwise from
	 * screen-up, in the range −180 to 180. (10,−10) gives 45 and (10,10) gives 135. Coincident
	 * points make asin NaN, and 0 is returned.
	 */
	public float computeDegree(float x0, float y0, float x1, float y1) {
		float tran_x = x1 - x0;
		float tran_y = y1 - y0;
		float degree = 0f;

		float angle = (float) (Math.asin(tran_x / Math.sqrt(tran_x * tran_x + tran_y * tran_y)) * 180 / Math.PI);

		if (Float.isNaN(angle)) {
			return degree;
		}

		if (tran_x >= 0 && tran_y <= 0) {
			// 第一象限
			degree = angle;
		} else if (tran_x <= 0 && tran_y <= 0) {
			// 第二象限
			degree = angle;
		} else if (tran_x <= 0 && tran_y >= 0) {
			// 第三象限
			degree = -180 - angle;
		} else if (tran_x >= 0 && tran_y >= 0) {
			// 第四象限
			degree = 180 - angle;
		}

		return degree;
	}

}
