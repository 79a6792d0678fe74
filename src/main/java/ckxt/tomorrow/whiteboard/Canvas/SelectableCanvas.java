/*
 * Keeps an ordered stack of painters and lets the user pick, raise and delete them by touch. The
 * topmost painter is drawn alone on the edit layer and the others are flattened onto the main
 * layer, so drawToCanvas stacks main under edit. On ACTION_DOWN, select hit-tests from the top
 * down, moves the hit to the end of the stack and makes it the slate's current painter. Later
 * pointer events reach the slate only while a painter is selected. A still press held past the
 * long-press timeout opens a delete dialog.
 */
package ckxt.tomorrow.whiteboard.Canvas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import ckxt.tomorrow.whiteboard.ISlate;
import ckxt.tomorrow.whiteboard.Painter.MatrixPainter;
import ckxt.tomorrow.whiteboard.Painter.PainterBase;

import java.util.Date;
import java.util.LinkedList;

/**
 * 可选择的画布
 */
public class SelectableCanvas extends CanvasBase {
    /**
     * Draw order, with the first entry at the bottom; the last entry is the one redrawMainLayer
     * puts on the edit layer. This field is not transient, so it is the state that serialization
     * keeps.
     */
    private LinkedList<PainterBase> mStack = new LinkedList<>();

    private int mWidth;
    private int mHeight;

    /**
     * Transient, so both layers are null after deserialization until resetLayer runs.
     */
    private transient CanvasLayer mMainLayer;
    private transient CanvasLayer mEditLayer;

    public SelectableCanvas(int w, int h) {
        mWidth = w;
        mHeight = h;

        resetLayer();
    }

    public LinkedList<PainterBase> getStack() {
        return mStack;
    }

    /**
     * Releases the old bitmaps before it allocates two blank full-size ARGB_8888 layers; on first
     * construction the fields are null and nothing is released. Call redrawMainLayer afterwards to
     * repaint the stack.
     */
    public void resetLayer() {
        onDestroy();

        mMainLayer = new CanvasLayer(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mEditLayer = new CanvasLayer(mWidth, mHeight, Bitmap.Config.ARGB_8888);
    }

    private float startX, startY;
    private Long mPressedTime;
    private boolean mEnableLongClick;
    private int mConfigSlop;

    /**
     * Returns true at most once per gesture: a second pointer, movement beyond the slop or a
     * detection each clear mEnableLongClick until the next ACTION_DOWN. Example: a press at
     * (100,100) that is now at (103,104) has moved a distance of 5, which still counts as held if
     * the slop is 8, and it fires once the elapsed time reaches getLongPressTimeout().
     */
    private boolean isLongClick(MotionEvent event) {
        boolean isLongClick = false;
        // 判断长按
        if (mEnableLongClick) {
            if (event.getPointerCount() >= 2) {
                // 多点触摸
                mEnableLongClick = false;
            } else {
                // 是否移动
                double delta = Math.sqrt((event.getX() - startX) * (event.getX() - startX) + (event.getY() - startY) * (event.getY() - startY));
                if (delta > mConfigSlop) {
                    mEnableLongClick = false;
                } else {
                    // 是否长按
                    Long tmSpan = (new Date()).getTime() - mPressedTime;
                    if (tmSpan >= ViewConfiguration.getLongPressTimeout()) {
                        mEnableLongClick = false;
                        isLongClick = true;
                    }
                }
            }
        }
        return isLongClick;
    }

    /**
     * @param event event Event
     * @param slate slate
     * @return 是否已由 canvas 处理；没有选中的 painter 时返回 false
     */
    public boolean onTouchEvent(final MotionEvent event, final ISlate slate) {
        boolean handled;
        int action = event.getActionMasked();
        int pointerCount = event.getPointerCount();
        int historySize = event.getHistorySize();

        if (action == MotionEvent.ACTION_DOWN) {
            // Hit-tests at the first pointer; a miss sets the current painter to null, so the rest
            // of this gesture returns false.
            slate.setCurrentPainter(select(event.getX(0), event.getY(0)));

            startX = event.getX();
            startY = event.getY();
            mEnableLongClick = true;
            mPressedTime = (new Date()).getTime();
            mConfigSlop = ViewConfiguration.get(slate.getContext()).getScaledTouchSlop();
        }

        if (slate.getCurrentPainter() == null) {
            handled = false;
        } else {
            if (action == MotionEvent.ACTION_DOWN ||
                    action == MotionEvent.ACTION_POINTER_DOWN ||
                    action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_POINTER_UP) {

                // For down and up actions, only the pointer that changed is sent to the slate; a
                // lifted secondary pointer has its stroke finished at once.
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
                // Long press is only evaluated when a move event arrives.
                if (isLongClick(event)) {
                    new AlertDialog.Builder(slate.getContext())
                            .setNegativeButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs later, when the button is tapped, so it acts on
                                    // whichever painter is current at that moment.
                                    delete(slate.getCurrentPainter());
                                    slate.setCurrentPainter(null);
                                    slate.postInvalidate();
                                }
                            })
                            .setPositiveButton("取消", null)
                            .show();
                }

                // Batched historical samples are replayed oldest first for each pointer, ahead of
                // the current positions, so intermediate points are kept.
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

            // Ends the gesture: each remaining pointer's stroke is finished, then the slate's
            // whole draw.
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                for (int p = 0; p < pointerCount; p++) {
                    slate.finishPaintDraw(event.getPointerId(p));
                }
                slate.finishDraw();
            }
            handled = true;
        }
        return handled;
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
     * Any exception, such as from layers that onDestroy has nulled, is printed rather than thrown.
     */
    public void drawToCanvas(Canvas canvas) {
        try {
            canvas.drawBitmap(mMainLayer.getBitmap(), 0, 0, null);
            canvas.drawBitmap(mEditLayer.getBitmap(), 0, 0, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clear() {
        clearLayer(mEditLayer);
        clearLayer(mMainLayer);
    }

    /**
     * The CLEAR transfer mode sets every pixel of the layer to fully transparent.
     */
    private void clearLayer(CanvasLayer layer) {
        Paint mPaint = new Paint();
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        layer.getCanvas().drawPaint(mPaint);
    }

    /**
     * Recycles and nulls both layers; resetLayer must run before they are drawn again.
     */
    public void onDestroy() {
        if (mEditLayer != null) {
            mEditLayer.getBitmap().recycle();
            mEditLayer = null;
        }

        if (mMainLayer != null) {
            mMainLayer.getBitmap().recycle();
            mMainLayer = null;
        }
    }

    /**
     * Entries 0 to size-2 go onto the main layer and the last one alone goes onto the edit layer.
     * Example: [A, B, C] puts A and B on main and C on edit; an empty stack leaves both layers
     * blank.
     */
    public void redrawMainLayer() {
        clear();  // 这里能不能清除擦出处的痕迹

        if (!mStack.isEmpty()) {
            for (int i = 0; i < mStack.size() - 1; i++) {
                mStack.get(i).drawToCanvas(mMainLayer.getCanvas());
            }
            mStack.getLast().drawToCanvas(mEditLayer.getCanvas());
        }
    }

    /**
     * Pushes the centered painter on top, so after the redraw it is the one on the edit layer.
     */
    public void addPainter(MatrixPainter painter) {
        painter.centerInCanvas();
        mStack.add(painter);
        redrawMainLayer();
    }

    /**
     * Scans from the top down and takes the first MatrixPainter whose matrix contains the point,
     * so where painters overlap, the one drawn last wins; other painter types are never hit.
     * Returns null, with nothing changed, when no painter is hit.
     */
    public PainterBase select(float x, float y) {
        PainterBase selectedPainter = null;
        if (!mStack.isEmpty()) {
            for (int i = mStack.size() - 1; i >= 0; i--) {
                if (mStack.get(i) instanceof MatrixPainter) {
                    MatrixPainter p = (MatrixPainter) mStack.get(i);
                    if (p.isInMatrix(x, y)) {
                        mStack.remove(i);
                        mStack.add(p);
                        mStack.getLast().setCanvas(mMainLayer.getCanvas());
                        // This binding sticks, because p is now the stack's last entry, which
                        // redrawMainLayer draws on the edit layer.
                        p.setCanvas(mEditLayer.getCanvas());

                        selectedPainter = p;
                        redrawMainLayer();
                        break;
                    }
                }
            }
        }
        return selectedPainter;
    }

    /**
     * Removes the first equal entry and redraws; an absent painter only triggers a redraw.
     */
    public void delete(PainterBase painter) {
        if (mStack != null) {
            mStack.remove(painter);
            redrawMainLayer();
        }
    }
}
