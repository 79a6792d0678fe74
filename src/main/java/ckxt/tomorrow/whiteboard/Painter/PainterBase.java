/*
 * Serializable base for everything drawn on the slate. The canvas is transient, so it must be set
 * again after deserialization. The two hooks let subclasses save and restore non-serializable
 * state.
 */
package ckxt.tomorrow.whiteboard.Painter;

import android.graphics.Canvas;

import ckxt.tomorrow.whiteboard.Spot;

import java.io.Serializable;

abstract public class PainterBase implements Serializable {
	protected transient Canvas mCanvas;

	public void setCanvas(Canvas c) {
		mCanvas = c;
	}

	public void beforeSerialize() {
	}

	/**
	 * Restores transient state after deserialization.
	 */
	public void afterDeserialize() {
	}

	public abstract void drawToCanvas(Canvas c);

	public abstract void update(Spot[] s);

	public abstract void finish(int id);
}
