package ckxt.tomorrow.whiteboard.Painter;

import android.graphics.Canvas;

import ckxt.tomorrow.whiteboard.Spot;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Stroke painter hold the stroke lines, which is a list of spots, and paint it
 * on canvas.
 * 
 */
public abstract class StrokePainter extends ConfigPainter {

    /**
     * One spot list per pointer index. The array length is fixed by the first update call.
     */
    protected ArrayList<Spot>[] strokes; // strokes for all pointers

    @Override
    public void drawToCanvas(Canvas canvas) {

        if (canvas == null || strokes == null)
            return;

        for (int i = 0; i < strokes.length; i++) {
            if (strokes[i] != null) {

                // draw every spot on the stroke
                for (Spot spot : strokes[i]) {
                    // Any spot at (-1, -1) is treated as the end-of-stroke marker that finish
                    // appends.
                    if (spot.getX() == -1 && spot.getY() == -1) {
                        // draw a finish with the pager
                        drawFinish(i);
                    } else {
                        drawSpot(canvas, i, spot);
                    }
                }
                // call finish anyway
                drawFinish(i);
            }
        }
    }

    @Override
    public void update(Spot[] cs) {

        // init
        if (strokes == null)
            strokes = new ArrayList[cs.length];

        // add or extend the stroke
        for (int i = 0; i < cs.length; i++) {

            // ignore null input
            if (cs[i] == null)
                continue;

            // empty input
            if (strokes[i] == null)
                strokes[i] = new ArrayList<Spot>();
            else {                  // ignore same spot, however, it's could
                                    // be a single tap
                final Spot lastSpot = strokes[i].get(strokes[i].size() - 1);

                // This is an exact coordinate match against the last stored spot. The first spot
                // is always kept, so a tap without movement still records one spot.
                if (lastSpot.getX() == cs[i].getX() && lastSpot.getY() == cs[i].getY()) {
                    continue;
                }
            }

            // save spot, 
            strokes[i].add(new Spot(cs[i]));

            // draw spot
            if (mCanvas != null) {
                // Without mCanvas, spots are only recorded and are drawn later by drawToCanvas.
                drawSpot(mCanvas, i, cs[i]);
            }
        }
    }

    @Override
    public void finish(int index) {

        // end of stroke, draw a special spot
        if (strokes == null || strokes[index] == null)
            return;

        // draw a finish with this pager
        Spot finish = new Spot(-1, -1, -1, -1, -1); // with some invalid value

        // save this pager
        strokes[index].add(finish);

        // finish
        drawFinish(index);
    }

    // abstract method used for subclass to draw every single spot, use to draw
    // a line, a pic, a dash or as you like.
    // canvas : draw spot on this canvas
    // index : for multi pagers, you could find which pagers is currently
    // operating.
    // spot : spot to draw
    protected abstract void drawSpot(Canvas canvas, int index, Spot spot);

    // abstract method used for subclass to after draw every spot.
    // index : for multi pagers, you could find which pagers is currently
    // operating.
    protected abstract void drawFinish(int index);

    @SuppressWarnings("serial")
    public class FloatLinkedList extends LinkedList<Float> {
    };
}
