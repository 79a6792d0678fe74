/*
 * A hand-drawing pad that paints pressure-sensitive pen and eraser strokes into an offscreen ARGB
 * bitmap, which onDraw copies to the screen. Touch samples become ActionData records. draw feeds
 * them to a PressureStrokePainter, and updateSpot sets an SRC or DST_OUT transfer mode to paint or
 * erase. setArea must run before anything else works, because it creates the bitmap and canvas and
 * hands the canvas to the painter. Until then, touches fall through to super and draw ignores
 * actions. saveToFile flattens the drawing onto white before writing it out.
 */
package ckxt.tomorrow.teacherapp.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ckxt.tomorrow.publiclibrary.common.ImageOutputHelper;
import ckxt.tomorrow.publiclibrary.interaction.ActionData;
import ckxt.tomorrow.whiteboard.PaintConfig;
import ckxt.tomorrow.whiteboard.Painter.PressureStrokePainter;
import ckxt.tomorrow.whiteboard.Spot;

public class TipPlateView extends View {
    /**
     * Created only by setArea. While it is null, touches are not handled and saveToFile cannot
     * run.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private PressureStrokePainter mPainter;
    private Paint mPaint = new Paint();
    /**
     * true makes touches draw with the pen width. false makes them erase with mEraseWidth.
     */
    private boolean mIsDrawing = true;
    private int mPenWidth = 5;
    private int mPenColor = Color.BLACK;
    private int mEraseWidth = 30;

    public TipPlateView(Context context) {
        super(context);
        resetPaint();
    }

    public TipPlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetPaint();
    }

    public TipPlateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetPaint();
    }
    public void setPenWidth(int width) { mPenWidth = width; }
    public void setEraseWidth(int width) { mEraseWidth = width; }
    public void setPenColor(int color) { mPenColor = color; }
    /**
     * The new painter is not given mCanvas here. Only setArea hands the painter a canvas.
     */
    public void resetPaint() {
        mPainter = new PressureStrokePainter();
        mPainter.setPaintConfig(new PaintConfig());
    }

    /**
     * Each sample sets the transfer mode on the painter's shared Paint before the point is added.
     * SRC writes the stroke colour over the pixels, and DST_OUT clears them to transparent where
     * the stroke passes.
     */
    private void updateSpot(ActionData action, boolean draw) {
        PaintConfig paintConfig = mPainter.getPaintConfig();
        paintConfig.getPaint().setXfermode(draw? new PorterDuffXfermode(PorterDuff.Mode.SRC) : new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        Spot[] spots = new Spot[1];
        spots[0] = new Spot(action.mX, action.mY, 0, action.mPressure, 0);
        mPainter.update(spots);
    }

    // Action types: 1 pen down, 2 pen move, 3 erase down, 4 erase move, 5 clear
    private void draw(ActionData action) {
        // Before setArea there is no canvas, so the action is dropped and no redraw is requested.
        if (mCanvas != null) {
            switch (action.mType) {
                case ActionData.Type_DrawStart:
                case ActionData.Type_EraseStart:
                    // A start action first ends the previous stroke. With no break, it then falls
                    // into the move branch so the start point is drawn too.
                    mPainter.finish(0);
                case ActionData.Type_DrawMove:
                case ActionData.Type_EraseMove: {
                    PaintConfig paintConfig = mPainter.getPaintConfig();
                    paintConfig.setColor(action.mColor);
                    paintConfig.setWidth(action.mWidth);
                    // DrawStart and DrawMove paint. EraseStart and EraseMove erase.
                    updateSpot(action, action.mType == ActionData.Type_DrawStart
                            || action.mType == ActionData.Type_DrawMove);
                    break;
                }
                case ActionData.Type_Clear:
                    // Uses the separate mPaint with CLEAR, which wipes the whole bitmap to
                    // transparent without touching the painter's stroke state.
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    mCanvas.drawPaint(mPaint);
                    break;
            }
            postInvalidate();
        }
    }

    public void setState(boolean draw) {
        mIsDrawing = draw;
    }

    public void clear() {
        ActionData data = new ActionData();
        data.mType = ActionData.Type_Clear;
        draw(data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = true;
        // Only DOWN and MOVE are handled here. UP, CANCEL and all touches before setArea go to the
        // default handling.
        if(mBitmap != null && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
            ActionData data = new ActionData();
            if (mIsDrawing) {
                data.mType = event.getAction() == MotionEvent.ACTION_DOWN ? ActionData.Type_DrawStart : ActionData.Type_DrawMove;
                data.mWidth = (short)mPenWidth;
            } else {
                data.mType = event.getAction() == MotionEvent.ACTION_DOWN ? ActionData.Type_EraseStart : ActionData.Type_EraseMove;
                data.mWidth = (short)mEraseWidth;
            }
            data.mColor = mPenColor;
            // MOVE events batch earlier samples. Replaying them oldest first before the current
            // point keeps fast strokes from skipping. The same ActionData is reused because draw
            // reads it right away.
            int count = event.getHistorySize();
            for(int i=0; i<count; i++) {
                // The cast to short drops the fraction, so x = 120.7 is drawn at 120.
                data.mX = (short)event.getHistoricalX(0, i);
                data.mY = (short)event.getHistoricalY(0, i);
                data.mPressure = event.getHistoricalPressure(0, i);
                draw(data);
            }
            data.mX = (short)event.getX();
            data.mY = (short)event.getY();
            data.mPressure = event.getPressure();
            draw(data);
        } else {
            handle = super.onTouchEvent(event);
        }
        return handle;
    }

    /**
     * Any earlier drawing is discarded. The new bitmap starts fully transparent at the given size,
     * and both sizes must be positive for createBitmap.
     */
    public void setArea(int width, int height) {
        if(mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mPainter.setCanvas(mCanvas);
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mBitmap != null) {
            // The bitmap is drawn unscaled at the top-left, so it should match the view's size.
            canvas.drawBitmap(mBitmap, 0.0f, 0.0f, null);
        }
        super.onDraw(canvas);
    }

    /**
     * Needs setArea to have run first, since mBitmap is read. White is drawn underneath, so erased
     * and unpainted areas come out white in the file.
     */
    public boolean saveToFile(String filePath) {
        Bitmap tmpBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(tmpBitmap);
        tmpCanvas.drawColor(0xffffffff);
        tmpCanvas.drawBitmap(mBitmap, 0, 0, null);
        Boolean ret = ImageOutputHelper.saveBitmap(tmpBitmap, filePath);
        tmpBitmap.recycle();
        return ret;
    }
}
