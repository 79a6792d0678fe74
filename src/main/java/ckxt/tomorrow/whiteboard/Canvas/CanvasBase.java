/*
 * Declares what every whiteboard canvas provides: a main and an edit CanvasLayer, touch handling
 * against an ISlate, compositing onto a view Canvas, redraw, clearing, and recreating or releasing
 * its layers.
 */
package ckxt.tomorrow.whiteboard.Canvas;

import android.graphics.Canvas;
import android.view.MotionEvent;

import ckxt.tomorrow.whiteboard.ISlate;

import java.io.Serializable;

/**
 * 画布接口
 */
abstract public class CanvasBase implements Serializable {
    abstract public CanvasLayer getMainLayer();

    abstract public CanvasLayer getEditLayer();

    abstract public void redrawMainLayer();

    abstract public boolean onTouchEvent(MotionEvent event, ISlate slate);

    abstract public void drawToCanvas(Canvas canvas);

    abstract public void onDestroy();

    abstract public void clear();

    abstract public void resetLayer();
}
