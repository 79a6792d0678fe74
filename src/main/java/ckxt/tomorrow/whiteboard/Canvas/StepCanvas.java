/*
 * Records finished strokes as steps that can be shown or hidden one at a time, including eraser
 * strokes. A live stroke is drawn on the edit layer; completeStep drops any hidden steps, appends
 * the painter and merges the edit layer onto the main layer. Only the newest MAX_STEP painters
 * stay replayable: older ones are baked into a history bitmap, which redrawMainLayer uses as the
 * base before it replays the first mShowedPainters steps. Touch events go to the slate as they
 * arrive, after ACTION_DOWN picks a pressure-based or speed-based stroke class.
 */
package ckxt.tomorrow.whiteboard.Canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

import ckxt.tomorrow.whiteboard.ISlate;
import ckxt.tomorrow.whiteboard.Painter.EraseStrokePainter;
import ckxt.tomorrow.whiteboard.Painter.PainterBase;
import ckxt.tomorrow.whiteboard.Painter.PressureStrokePainter;
import ckxt.tomorrow.whiteboard.Painter.SpeedStrokePainter;

import java.util.LinkedList;

/**
 * 既能擦橡皮，又能分步显示的画布
 */
public class StepCanvas extends CanvasBase {
    /**
     * When an add pushes the step count past this cap, the oldest painter is baked into the
     * history layer.
     */
    private static final int MAX_STEP = 10;

    private LinkedList<PainterBase> mStepStack = new LinkedList<>();
    private boolean mIsStepping;

    // 指针：指向已显示的painter
    // 用于“前进、后退”，最终显示在 mainCanvas
    private int mShowedPainters = 0;

    private transient CanvasLayer mEditLayer;
    private transient CanvasLayer mMainLayer;

    private int mWidth;
    private int mHeight;

    public StepCanvas(int w, int h) {
        mWidth = w;
        mHeight = h;

        resetLayer();
    }

    public void resetLayer() {
        onDestroy();

        mMainLayer = new CanvasLayer(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mEditLayer = new CanvasLayer(mWidth, mHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * @param event event Event
     * @param slate slate
     * @return 总是 true，事件由 canvas 处理
     */
    public boolean onTouchEvent(final MotionEvent event, final ISlate slate) {
        int action = event.getActionMasked();
        int pointerCount = event.getPointerCount();
        int historySize = event.getHistorySize();

        if (action == MotionEvent.ACTION_DOWN) {
            // A pressure of exactly 1 switches a pressure-stroke selection to the speed-based
            // class, and any other value switches it back; other painter classes are left
            // unchanged.
            if (event.getPressure() == 1 && slate.getCurrentPainterClass() == PressureStrokePainter.class) {
                slate.setCurrentPainterClass(SpeedStrokePainter.class);
            } else if (event.getPressure() != 1 && slate.getCurrentPainterClass() == SpeedStrokePainter.class) {
                slate.setCurrentPainterClass(PressureStrokePainter.class);
            }
        }

        if (action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_POINTER_DOWN ||
                action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_POINTER_UP) {

            // Only the pointer that changed is forwarded; a lifted secondary pointer has its
            // stroke finished at once.
            int index = event.getActionIndex();
            slate.drawSpot(event.getPointerId(index),
                    event.getX(index),
                    event.getY(index),
                    event.getSize(index),
                    event.getPressure(index),
                    event.getToolType(index));

            if (action == MotionEvent.ACTION_POINTER_UP) {
                slate.finishPaintDraw(event.getPointerId(index));
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            for (int h = 0; h < historySize; h++) {
                for (int p = 0; p < pointerCount; p++) {
                    slate.drawSpot(event.getPointerId(p),
                            event.getHistoricalX(p, h),
                            event.getHistoricalY(p, h),
                            event.getHistoricalSize(p, h),
                            event.getHistoricalPressure(p, h),
                            event.getToolType(p));
                    // 不智能呀，应该把定时器，与事件合二为一
                }
            }

            for (int p = 0; p < pointerCount; p++) {
                slate.drawSpot(event.getPointerId(p),
                        event.getX(p),
                        event.getY(p),
                        event.getSize(p),
                        event.getPressure(p),
                        event.getToolType(p));
            }
        }

        // Finishes each pointer's stroke, then the slate's draw.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            for (int p = 0; p < pointerCount; p++) {
                slate.finishPaintDraw(event.getPointerId(p));
            }
            slate.finishDraw();
        }
        return true;
    }

    @Override
    public CanvasLayer getEditLayer() {
        return mEditLayer;
    }

    @Override
    public CanvasLayer getMainLayer() {
        return mMainLayer;
    }

    /**
     * Base image for painters pushed out of the step stack; it stays null until the first
     * overflow, and clear, onDestroy and resetLayer discard it.
     */
    private transient CanvasLayer mHistoryLayer;

    public CanvasLayer getHistoryLayer() {
        return mHistoryLayer;
    }

    /**
     * Only replaces the reference; the previous bitmap is not recycled here.
     */
    public void setHistoryLayer(CanvasLayer layer) {
        mHistoryLayer = layer;
    }

    public LinkedList<PainterBase> getStepStack() {
        return mStepStack;
    }

    @Override
    public void drawToCanvas(Canvas canvas) {
        canvas.drawBitmap(mMainLayer.getBitmap(), 0, 0, null);
        canvas.drawBitmap(mEditLayer.getBitmap(), 0, 0, null);
    }

    @Override
    public void onDestroy() {
        if (mHistoryLayer != null) {
            mHistoryLayer.getBitmap().recycle();
            mHistoryLayer = null;
        }

        if (mEditLayer != null) {
            mEditLayer.getBitmap().recycle();
            mEditLayer = null;
        }

        if (mMainLayer != null) {
            mMainLayer.getBitmap().recycle();
            mMainLayer = null;
        }
    }

    @Override
    public void clear() {
        // Wipes every step and the history, which leaves nothing to step back to.
        mStepStack.clear();
        mShowedPainters = 0;

        if (mHistoryLayer != null) {
            mHistoryLayer.getBitmap().recycle();
            mHistoryLayer = null;
        }

        clearLayer(mEditLayer);
        clearLayer(mMainLayer);
    }

    private void clearLayer(CanvasLayer layer) {
        Paint mPaint = new Paint();
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        layer.getCanvas().drawPaint(mPaint);
    }

    @Override
    public void redrawMainLayer() {
        // Only the main layer is cleared here: it is rebuilt from the history bitmap plus the
        // visible steps, and the edit layer serves as scratch space.
        clearLayer(mMainLayer);

        if (null != mHistoryLayer) {
            mMainLayer.getCanvas().drawBitmap(mHistoryLayer.getBitmap(), 0, 0, null);
        }

        if (!mStepStack.isEmpty()) {
            for (int i = 0; i < mShowedPainters; i++) {
                PainterBase painter = mStepStack.get(i);
                // Eraser painters act directly on what has been composited onto main so far; other
                // painters are rendered on the edit layer, copied onto main and then cleared,
                // which keeps the stack order.
                if (painter instanceof EraseStrokePainter) {
                    painter.drawToCanvas(mMainLayer.getCanvas());
                } else {
                    painter.drawToCanvas(mEditLayer.getCanvas());
                    mMainLayer.getCanvas().drawBitmap(mEditLayer.getBitmap(), 0, 0, null);
                    clearLayer(mEditLayer);
                }
            }
        }
    }

    /**
     * Returns false without a redraw when every step is already shown. Example: 3 steps with 2
     * shown become 3 shown.
     */
    public boolean nextStep() {
        boolean r;
        if (mShowedPainters >= mStepStack.size()) {
            r = false;
        } else {
            mShowedPainters++;

            redrawMainLayer();

            r = true;
        }
        return r;
    }

    /**
     * Returns false at zero; stepping back cannot reach painters that are already baked into the
     * history layer.
     */
    public boolean prevStep() {
        boolean r;

        if (mShowedPainters <= 0) {
            r = false;
        } else {
            mShowedPainters--;

            redrawMainLayer();

            r = true;
        }
        return r;
    }

    public void startStep() {
        if (!mIsStepping) {
            mIsStepping = true;
        }
    }

    public void completeStep(PainterBase painterBase) {
        // Adding after stepping back discards the hidden tail: with 5 steps and 3 shown, the last
        // 2 are removed before the new painter is appended.
        while (mShowedPainters < mStepStack.size()) {
            mStepStack.removeLast();
        }
        mStepStack.add(painterBase);
        // 非擦除笔画：把编辑层合并到主层
        if (!(painterBase instanceof EraseStrokePainter)) {
            // If the merge throws, the method returns with the painter appended, mShowedPainters
            // not advanced and mIsStepping still set.
            try {
                mMainLayer.getCanvas().drawBitmap(mEditLayer.getBitmap(), 0, 0, null);
                clearLayer(mEditLayer);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }

        // Overflow happens only when all 10 steps were shown: the count of 11 drops back to 10, so
        // mShowedPainters stays at 10 and still covers every step. Otherwise the pointer advances
        // to include the new painter.
        if (mStepStack.size() > MAX_STEP) {
            PainterBase popPainter = mStepStack.remove(0);
            if (null == mHistoryLayer) {
                mHistoryLayer = new CanvasLayer(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            }

            // Bakes the painter the same way redrawMainLayer composites it, so a replay over the
            // history base matches what was shown.
            if (popPainter instanceof EraseStrokePainter) {
                popPainter.drawToCanvas(mHistoryLayer.getCanvas());
            } else {
                popPainter.drawToCanvas(mEditLayer.getCanvas());
                mHistoryLayer.getCanvas().drawBitmap(mEditLayer.getBitmap(), 0, 0, null);
                clearLayer(mEditLayer);
            }
        } else {
            mShowedPainters++;
        }

        mIsStepping = false;
    }
}
