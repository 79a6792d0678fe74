/*
 * Holds a stroke's width, colour and transparency and keeps a Paint in step with them. Each setter
 * refreshes only the Paint property it affects, while updatePaint resets and rebuilds all of them.
 */
package ckxt.tomorrow.whiteboard;

import android.graphics.Color;
import android.graphics.Paint;

import java.io.Serializable;

/**
 * 画笔配置
 */
public class PaintConfig implements Serializable {
    private int mWidth = 5;//px
    private int mColor = Color.BLACK;
    private int mTransparent = 0;// 0-100
    /**
     * Because the field is transient, deserialization leaves it null; updatePaint recreates it and
     * must run before getPaint is used on a loaded object.
     */
    private transient Paint mPaint = new Paint();

    public PaintConfig() {
        updatePaint();
    }

    public PaintConfig(PaintConfig paintConfig) {
        mTransparent = paintConfig.mTransparent;
        mColor = paintConfig.mColor;
        mWidth = paintConfig.mWidth;
        updatePaint();
    }

    public void setPaintConfig(int width, int color, int transparent) {
        mTransparent = transparent;
        mColor = color;
        mWidth = width;
        updatePaint();
    }

    public Paint getPaint() {
        return mPaint;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
        setPaintStrokeWidth();
    }

    public int getTransparent() {
        return mTransparent;
    }

    public void setTransparent(int transparent) {
        mTransparent = transparent;
        setPaintColor();
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
        setPaintColor();
    }

    public void updatePaint() {
        if (mPaint == null) {
            mPaint = new Paint();
        }
        mPaint.reset();

        setPaintColor();
        setPaintStrokeWidth();

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    private void setPaintColor() {
        // Transparency 0 to 100 maps to alpha 255 to 0 with integer division; 50 gives 255 - 127 =
        // 128. The XOR clears the top byte of an opaque colour, so black 0xFF000000 at
        // transparency 50 becomes 0x80000000.
        int alpha = 255 - (mTransparent * 255) / 100;
        mPaint.setColor((alpha * 0x01000000) + (mColor ^ 0xFF000000));
    }

    private void setPaintStrokeWidth() {
        mPaint.setStrokeWidth(mWidth);
    }

}
