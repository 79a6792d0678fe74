/*
 * Mutable, serializable record of one pointer sample: x, y, size, pressure and tool type. The copy
 * constructor and update share the same assignment, and SlateView reuses one instance per pointer
 * by calling update.
 */
package ckxt.tomorrow.whiteboard;

import java.io.Serializable;

public class Spot implements Serializable {
    private float mX, mY, mSize, mPressure;
    private int mTool;

    public Spot() {
    }

    public Spot(Spot _src) {
        this(_src.mX, _src.mY, _src.mSize, _src.mPressure, _src.mTool);
    }

    public Spot(float _x, float _y, float _s, float _p, int _tt) {
        this.update(_x, _y, _s, _p, _tt);
    }

    public void update(float _x, float _y, float _s, float _p, int _tt)
    {
        this.mX = _x;
        this.mY = _y;
        this.mSize = _s;
        this.mPressure = _p;
        this.mTool = _tt;
    }

    public float getX()
    {
        return this.mX;
    }

    public float getY()
    {
        return this.mY;
    }

    public float getSize()
    {
        return this.mSize;
    }

    public float getPressure()
    {
        return this.mPressure;
    }

    public int getTool()
    {
        return this.mTool;
    }
}
