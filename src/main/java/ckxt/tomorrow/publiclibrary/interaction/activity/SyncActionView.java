/*
 * A drawing surface that turns touches into ActionData records, draws them on an offscreen bitmap,
 * and can stream them out or replay received ones through an InteractionService. Local input goes
 * through createActionData and add, which queue each action for the sender thread and draw it at
 * once. Received actions skip the queue and go straight to draw. setArea must run first, because
 * it creates the bitmap, canvas and source rect that touch handling and drawing depend on. onDraw
 * scales the background and stroke bitmaps from bitmap size to view size.
 */
package ckxt.tomorrow.publiclibrary.interaction.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ckxt.tomorrow.publiclibrary.interaction.ActionData;
import ckxt.tomorrow.publiclibrary.interaction.InteractionService;
import ckxt.tomorrow.whiteboard.PaintConfig;
import ckxt.tomorrow.whiteboard.Painter.PressureStrokePainter;
import ckxt.tomorrow.whiteboard.Spot;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SyncActionView extends View {
    private InteractionService       mService;

    /**
     * Filled on the UI thread by add and drained by the sender thread, so it uses a concurrent
     * queue.
     */
    private ConcurrentLinkedQueue<ActionData> mActions   = new ConcurrentLinkedQueue<ActionData>();
    private int                               MaxSize    = 500;

    /**
     * Gives each local action an increasing id; stopSendAction resets it to 0.
     */
    private int                      mCurrentId = 0;

    private Bitmap                   mBitmap;
    private Bitmap                   mBackground;
    private Canvas                   mCanvas;
    private PressureStrokePainter    mPainter;


    private Paint                    mPaint     = new Paint();


    private ActionMonitor            mMonitor   = new ActionMonitor();
    private boolean                  mIsReceiving = false;
    /**
     * True selects pen actions and pen width; false selects eraser actions and eraser width.
     */
    private boolean                  mIsDrawing = true;
    private int                      mPenWidth  = 5;
    private int                      mPenColor  = Color.RED;
    private int                      mEraseWidth = 30;
    private Rect                     mSrcArea;
    private Rect                     mDestArea;

    public SyncActionView(Context context) {
        super(context);
        resetPaint();
    }

    public SyncActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetPaint();
    }

    public SyncActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetPaint();
    }

    /**
     * Replaces the painter with one using a default PaintConfig. The painter gets a canvas only in
     * setArea, so a reset after setArea leaves it without one until setArea runs again.
     */
    public void resetPaint(){
        mPainter = new PressureStrokePainter();
        PaintConfig config = new PaintConfig();
        mPainter.setPaintConfig(config);
    }

    /**
     * Every 150 ms it drains the queue into sendData and sends it. sendData is kept between
     * rounds, so each send carries all actions since the last clear, capped to the newest MaxSize.
     * A Clear empties the earlier entries because nothing before it matters to the receiver. The
     * thread stops when interrupted during sleep or between rounds.
     */
    private Thread   mSender = new Thread(){
        public void run(){
            if (mService != null){
                ArrayList<ActionData> sendData = new ArrayList<ActionData>();

                while(!Thread.interrupted()){
                    ActionData action= null;

                    while((action = mActions.poll())!= null){
                        // 清屏动作之前的数据无需再发送
                        if (action.mType == ActionData.Type_Clear){
                            sendData.clear();
                        }

                        sendData.add(action);
                    }

                    while(sendData.size() > MaxSize){
                        sendData.remove(0);
                    }

                    if (!sendData.isEmpty()){
                        mService.sendActions(sendData);
                    }

                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };
    };

    /**
     * Thread.start may be called only once, so sending can be started only once per view; a null
     * service is ignored.
     */
    public void startSendAction(InteractionService service){
        if (service != null){
            mService = service;
            mSender.start();
        }
    }

    public void stopSendAction(){
        mSender.interrupt();
        mActions.clear();
        mCurrentId = 0;
    }

    public void startReceiveAction(InteractionService service){
        if (service != null){
            mIsReceiving = true;
            // Incoming actions are drawn directly, and add drops local input while receiving, so
            // the two sources never mix on the bitmap.
            mMonitor.bindService(service, new ActionMonitor.ActionListener(){
                @Override
                public void onAction(ActionData action) {
                    draw(action);
                }
            });
        }
    }

    public void stopReceiveAction(){
        mMonitor.unbindService();
        mIsReceiving = false;
    }

    private void updateSpot(ActionData action, boolean draw){
        PaintConfig c = mPainter.getPaintConfig();
        // SRC paints the stroke color, while DST_OUT removes existing pixels where the stroke
        // passes, which is how erasing works.
        PorterDuffXfermode mode = draw ? new PorterDuffXfermode(PorterDuff.Mode.SRC) :
                                         new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        c.getPaint().setXfermode(mode);
        Spot spot[] = new Spot[]{new Spot(action.mX, action.mY, 0, action.mPressure, 0)};
        mPainter.update(spot);
    }

    /**
     * The color of the most recent draw or erase action, whether it was local or received.
     */
    private int mActionColor = 0;


    public int getActionColor(){
        return  mActionColor;
    }
    private void draw(ActionData action){
        // Actions that arrive before setArea are ignored. postInvalidate is used because onAction
        // may call this from a thread other than the UI thread.
        if (mCanvas != null){
            // 1/2: 画笔按下/移动, 3/4: 橡皮按下/移动, 5: 清屏
            switch(action.mType){
                case ActionData.Type_DrawStart:
                case ActionData.Type_EraseStart:
                    // 按下时先结束上一笔，再继续绘制
                    mPainter.finish(0);
                // Start cases fall through to here after finishing the previous stroke. For
                // example, a DrawStart with color red and width 5 ends the old stroke, sets red
                // and 5, and paints with SRC. Strokes end only at the next start, because
                // ACTION_UP is never recorded.
                case ActionData.Type_DrawMove:
                case ActionData.Type_EraseMove:
                    PaintConfig config = mPainter.getPaintConfig();
                    config.setColor(action.mColor);
                    mActionColor = action.mColor;
                    config.setWidth(action.mWidth);
                    updateSpot(action, (action.mType == ActionData.Type_DrawStart) ||
                                       (action.mType == ActionData.Type_DrawMove));
                    break;
                case ActionData.Type_Clear:
                    // CLEAR wipes the whole stroke bitmap to transparent; the separate background
                    // bitmap stays untouched.
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    mCanvas.drawPaint(mPaint);
                    break;
            }

            postInvalidate();
        }
    }

    public void setState(boolean draw){
        mIsDrawing = draw;
    }

    public void clear(){
        ActionData action = new ActionData();
        action.mId   = mCurrentId ++;
        action.mType = ActionData.Type_Clear;
        add(action);
    }

    private void add(ActionData action){
        // While receiving, local actions, including clear(), are neither queued nor drawn.
        if (!mIsReceiving){
            mActions.add(action);
            draw(action);
        }
    }

    private ActionData createActionData(int event, float x, float y, float pressure){
        ActionData  action = new ActionData();

        action.mId   = mCurrentId ++;
        if (mIsDrawing){
            action.mType = (event == MotionEvent.ACTION_DOWN) ? ActionData.Type_DrawStart : ActionData.Type_DrawMove;
            action.mWidth = (short)mPenWidth;
        }else{
            action.mType = (event == MotionEvent.ACTION_DOWN) ? ActionData.Type_EraseStart : ActionData.Type_EraseMove;
            action.mWidth = (short)mEraseWidth;
        }

        action.mColor = mPenColor;
        // Converts view coordinates to bitmap coordinates. For a 1280-wide bitmap in a 640-wide
        // view, a touch at x=100 becomes 1280*100/640 = 200. The result is cast to short, so it
        // must stay within short range.
        action.mX = (short)(mSrcArea.width() * x / mDestArea.width());
        action.mY = (short)(mSrcArea.height() * y / mDestArea.height());
        action.mPressure = pressure;

        return action;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if ((mBitmap != null) &&
           (event.getAction() == MotionEvent.ACTION_DOWN ||
            event.getAction() == MotionEvent.ACTION_MOVE)){
            // Historical samples come first, oldest to newest, followed by the current point, so
            // every batched move sample is recorded in order. Only pointer index 0 is tracked.
            int size = event.getHistorySize();
            for(int i = 0; i < size; i++){
                add(createActionData(event.getAction(), event.getHistoricalX(0, i),
                      event.getHistoricalY(0, i), event.getHistoricalPressure(0, i)));
            }

            add(createActionData(event.getAction(), event.getX(), event.getY(), event.getPressure()));
            //返回false就会导致接下来的事件监听中无法获取到MOTIONEVENT_ACTION_MOVE事件
            result = true;
        }else{
            result = super.onTouchEvent(event);
        }

        return result;
    }

    //XXX 释放内存！！
    public void onDestroy(){
        if (mBitmap != null){
            mBitmap.recycle();
        }

        if (mBackground != null){
            mBackground.recycle();
        }
    }

    public void setArea(int width, int height, Bitmap background){
        // Recycles the previous bitmaps before creating new ones, so calling it again replaces the
        // surface and clears both strokes and background.
        onDestroy();
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mSrcArea = new Rect(0, 0, width, height);
        mPainter.setCanvas(mCanvas);

        mBackground = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawBackground(new Canvas(mBackground), background);

        postInvalidate();
    }

    private void drawBackground(Canvas bgCanvas, Bitmap bmp){
        if (bmp != null){
            int width  = bgCanvas.getWidth();
            int height = bgCanvas.getHeight();

            int w = bmp.getWidth();
            int h = bmp.getHeight();
            Rect src = new Rect(0, 0, w, h);
            // Shrinks only images larger than the canvas, keeping the aspect ratio; smaller images
            // keep their size. For example, a 2000x500 image on a 1000x500 canvas: 2000*500 >
            // 1000*500, so h = 500*1000/2000 = 250 and w = 1000.
            if ((w > width) || (h > height)){
                if (w * height > width * h){
                    h = h * width / w;
                    w = width;
                }else{
                    w = w * height / h;
                    h = height;
                }
            }

            // Centers the image. In the 1000x500 example the destination becomes
            // (0,125)-(1000,375).
            Rect dest = new Rect((width - w) / 2, (height - h) / 2,
                                 (width + w) / 2, (height + h) / 2);
            bgCanvas.drawBitmap(bmp, src, dest, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view size, used as the target for drawing and as the divisor when touch points are
        // converted to bitmap coordinates.
        mDestArea = new Rect(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBackground != null){
            canvas.drawBitmap(mBackground, mSrcArea, mDestArea, null);
        }

        if (mBitmap != null){
            canvas.drawBitmap(mBitmap, mSrcArea, mDestArea, null);
        }
        super.onDraw(canvas);
    }

    public int getPenWidth() {
        return mPenWidth;
    }

    public void setPenWidth(int penWidth) {
        mPenWidth = penWidth;
    }

    public int getPenColor() {
        return mPenColor;
    }

    public void setPenColor(int penColor) {
        mPenColor = penColor;
    }

    public int getEraseWidth() {
        return mEraseWidth;
    }

    public void setEraseWidth(int eraseWidth) {
        this.mEraseWidth = eraseWidth;
    }

    //获取画板的bitmap
    public Bitmap getBackgroundBitmap(){
        // Returns a new bitmap with the strokes on top of the background, or null if either bitmap
        // is missing or recycled.
        return mergeBitmap(mBackground,mBitmap);
    }

    public static Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap) {
        if (backBitmap == null || backBitmap.isRecycled()
                || frontBitmap == null || frontBitmap.isRecycled()) {
            return null;
        }

        // Works on a mutable copy, so neither input bitmap changes. The front bitmap is scaled to
        // fill the back bitmap's full size.
        Bitmap baseBitmap = backBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(baseBitmap);
        Rect baseRect = new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight());
        Rect frontRect = new Rect(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight());
        canvas.drawBitmap(frontBitmap, frontRect, baseRect, null);
        return baseBitmap;

    }
}
