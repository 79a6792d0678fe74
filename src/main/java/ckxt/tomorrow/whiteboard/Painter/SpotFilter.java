package ckxt.tomorrow.whiteboard.Painter;

import android.view.MotionEvent;

import ckxt.tomorrow.whiteboard.Spot;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 
 * Smooth a sequence of spots roughly. By processing, most of the burrs could be
 * sheared off. Remember: the filter has some delays because of the visualize
 * action is delayed by filter.
 * 
 */
public class SpotFilter implements Serializable {

    // reuse a spot instead of renew one, so turn down the gc
    Spot tmpSpot = new Spot();

    // history spots
    LinkedList<Spot> mSpots = new LinkedList<Spot>();

    // window and decay

    int mBufSize;

    // decay
    private float mPosDecay;
    private float mPressureDecay;

    /**
     * Not serialized with the filter.
     */
    transient Plotter mPlotter;

    public interface Plotter {
        // plot spot
        void plot(Spot spot);
    }

    public SpotFilter(int size, float posDecay, float pressureDecay, Plotter plotter) {
        mBufSize = size;
        mPlotter = plotter;
        // Decays outside [0, 1] fall back to 1, which gives every stored spot equal weight.
        mPosDecay = posDecay >= 0 && posDecay <= 1 ? posDecay : 1;
        mPressureDecay = pressureDecay >= 0 && pressureDecay <= 1 ? pressureDecay : 1;
    }

    public Spot filteredOutput(Spot out) {

        if (out == null) {
            out = new Spot();
        }

        // Weights start at 1 for the newest spot and shrink by the decay per older spot, e.g. 1,
        // 0.65, 0.4225 for a decay of 0.65.
        float wi = 1, w = 0;
        float wi_press = 1, w_press = 0;
        float x = 0, y = 0, pressure = 0, size = 0;

        for (Spot pi : mSpots) {
            x += pi.getX() * wi;
            y += pi.getY() * wi;
            pressure += pi.getPressure() * wi_press;
            size += pi.getSize() * wi_press;
            
            w += wi;
            wi *= mPosDecay;
            
            w_press += wi_press;
            wi_press *= mPressureDecay;

            // A stylus spot is included, but older spots behind it are not.
            if (pi.getTool() == MotionEvent.TOOL_TYPE_STYLUS)
                break;
        }

        // The tool comes from the newest spot. add always stores a spot first, so get(0) has an
        // entry.
        out.update(x / w, y / w, size / w_press, pressure / w_press, mSpots.get(0).getTool());

        return out;
    }

    public void add(Spot c) {

        // shift out the data from old to new linear, replace the oldest data
        // with newest
        if (mSpots.size() == mBufSize)
            mSpots.removeLast();
        // The newest spot is at index 0; when the buffer is full the oldest one at the end is
        // dropped.
        mSpots.add(0, new Spot(c));

        // calculate output
        tmpSpot = filteredOutput(tmpSpot);

        // plot
        mPlotter.plot(tmpSpot);
    }

    public void finish() {
        mSpots.clear();
    }

    public Plotter getPlotter() {
        return mPlotter;
    }
}
