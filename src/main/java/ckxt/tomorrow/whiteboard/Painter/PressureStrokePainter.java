package ckxt.tomorrow.whiteboard.Painter;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import ckxt.tomorrow.whiteboard.PaintConfig;
import ckxt.tomorrow.whiteboard.Spot;

/**
 * This painter takes spots as input and employed a filter to stroke it with
 * probably has different radius based on its pressure field. It tries to
 * interpolate the input spot, even though the draw speed fast, the stroke won't
 * easily get spotty.
 * 
 * @see SpotFilter
 * 
 */
public class PressureStrokePainter extends StrokePainter {

    // smooth filter length
    private final static int SMOOTHING_FILTER_LEN = 6;

    // default smooth filter decay, position decay and pressure decay
    private final static float SMOOTHING_FILTER_POS_DECAY = 0.65f;
    private final static float SMOOTHING_FILTER_PRESSURE_DECAY = 0.9f;

    /**
     * SRC replaces the destination pixels with the paint instead of blending, so circles that
     * overlap along one stroke do not build up alpha.
     */
    public void setPaintConfig(PaintConfig paintConfig) {
        super.setPaintConfig(paintConfig);
        mPaintConfig.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    private SpotFilter[] mSpotFilter; // a filter to smooth stroke

    // the plotter implementation of a spot.
    private class SpotPlotter implements SpotFilter.Plotter {
        private float mLastX = 0, mLastY = 0;
        private float mLastLen = 0;
        /**
         * A negative radius means there is no previous spot, so the next strokeTo draws a single
         * circle instead of interpolating from (0, 0).
         */
        private float mLastR = -1;
        private Canvas mPlotterCanvas;

        public SpotPlotter(Canvas canvas) {
            mPlotterCanvas = canvas;
        }

        @Override
        public void plot(Spot spot) {

            int strokeWidth = mPaintConfig.getWidth();

            // circle radius
            float minRadius = 0.1f * strokeWidth;
            // Pressure is squared, so light touches stay thin. Example: width 10 and pressure 0.5
            // give lerp(1, 10, 0.25) = 3.25. Pressure 0 gives 0.1 × width and pressure 1 gives the
            // full width.
            float r = lerp(minRadius, strokeWidth, (float) Math.pow(spot.getPressure(), 2));

            strokeTo(spot.getX(), spot.getY(), r);

        }

        // stroke to new spot, and assign the radius of the circle
        public void strokeTo(float x, float y, float r) {

            if (mLastR < 0) {
                mPlotterCanvas.drawCircle(x, y, r, mPaintConfig.getPaint());
            } else {
                mLastLen = dist(mLastX, mLastY, x, y);
                // segment the line to small pieces
                float inc = 0;
                // The loop runs while inc <= length, so at least one circle is drawn even when the
                // two spots coincide. Radii up to 16 step 1 px; a radius of 26 steps sqrt(1 + 0.1
                // × 100) ≈ 3.3 px.
                while (inc > mLastLen == false) {
                    // for every segment, interpolate radius, draw the circle on
                    // the canvas
                    float k = (inc == 0) ? 0 : (inc / mLastLen);
                    float ri = lerp(mLastR, r, k);
                    float xi = lerp(mLastX, x, k);
                    float yi = lerp(mLastY, y, k);

                    mPlotterCanvas.drawCircle(xi, yi, ri, mPaintConfig.getPaint());

                    // inc intend to be large if the radius is large.
                    if (ri <= 16)
                        inc += 1;
                    else
                        inc += Math.sqrt(1 + 0.1f * Math.pow(ri - 16, 2));
                }
            }

            mLastX = x;
            mLastY = y;
            mLastR = r;
        }

        // reset filter Memory
        public void reset() {
            mLastR = -1;
            mLastX = mLastY = 0;
        }

        private float dist(float ax, float ay, float bx, float by) {
            return (float) Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));
        }

        private float lerp(float a, float b, float f) {
            return (b - a) * f + a;
        }
    }

    @Override
    protected void drawFinish(int index) {
        // drawFinish can run twice for one stroke (on the end marker and again after the loop).
        // The null check makes the second call do nothing.
        if (mSpotFilter == null || mSpotFilter[index] == null)
            return;

        ((SpotPlotter) mSpotFilter[index].getPlotter()).reset();
        mSpotFilter[index].finish();
        mSpotFilter[index] = null;
    }

    @Override
    protected void drawSpot(Canvas canvas, int index, Spot spot) {

        if (mPaintConfig == null)
            return;

        if (mSpotFilter == null) {
            // Sized from strokes, so update must have run before the first drawSpot.
            mSpotFilter = new SpotFilter[strokes.length];
        }

        if (mSpotFilter[index] == null) {
            // The plotter keeps the canvas given when the filter is created. Later calls with
            // another canvas still draw here until drawFinish drops the filter.
            final SpotPlotter plotter = new SpotPlotter(canvas);
            mSpotFilter[index] = new SpotFilter(SMOOTHING_FILTER_LEN, SMOOTHING_FILTER_POS_DECAY,
                    SMOOTHING_FILTER_PRESSURE_DECAY, plotter);
        }

        mSpotFilter[index].add(spot);
    }
}
