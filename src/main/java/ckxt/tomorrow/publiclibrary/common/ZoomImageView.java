/*
 * Displays a bitmap that can be panned with one finger and pinch-zoomed with two, and draws it
 * itself through a matrix instead of using the ImageView's own rendering. setImageDrawable
 * captures the bitmap and marks the view for re-initialisation, and the next onDraw computes a
 * fit-to-view ratio, clamps the center point and draws. onTouchEvent updates the zoom ratio and
 * center point that onDraw reads. It also detects taps and long presses itself, because the
 * superclass never receives ACTION_UP. While the image is zoomed, the parent is told not to
 * intercept touches.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import java.util.Date;

public class ZoomImageView extends ImageView {

    private Bitmap mBmp;
    private Matrix mMatrix;
    private float mInitRatio;
    private float mCurrentRatio;
    /**
     * Point of the bitmap, in bitmap pixels, that is shown at the view's center; onDraw clamps it
     * before each draw.
     */
    private float mCurrentCenterX;
    private float mCurrentCenterY;
    /**
     * -1 means there is no one-finger baseline yet, so the next single-pointer event only records
     * its position.
     */
    private float mLastMoveX;
    private float mLastMoveY;
    /**
     * View size is captured in onLayout; initBitmap runs from onDraw, after layout, so the fit
     * ratio can use it.
     */
    private int mWidth;
    private int mHeight;
    private int mConfigSlop;
    /**
     * -1 means there is no pinch baseline yet, so the next two-pointer event records the distance
     * without zooming.
     */
    private double mLastFingerDis;
    private float mPressedX;
    private float mPressedY;
    private Long mPressedTime;
    private ViewStatus mCurrentStatus;
    /**
     * Set on ACTION_DOWN and cleared once isLongClick rules the gesture in or out.
     */
    private boolean mEnableLongClick;

    private enum ViewStatus {
        Default,
        Init,
        ZoomOut,
        ZoomIn,
        Move
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrix = new Matrix();
        mLastMoveX = -1;
        mLastMoveY = -1;
        mCurrentStatus = ViewStatus.Init;
        mConfigSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            mWidth = getWidth();
            mHeight = getHeight();
        }
    }

    /**
     * Only bitmap-backed drawables are kept. For a TransitionDrawable the top layer is cast to
     * BitmapDrawable. Any other type leaves mBmp null, so onDraw draws nothing.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        Bitmap ret = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            ret = bd.getBitmap();
        } else if (drawable instanceof TransitionDrawable) {
            TransitionDrawable td = (TransitionDrawable)drawable;
            BitmapDrawable bd = (BitmapDrawable)td.getDrawable(td.getNumberOfLayers() - 1);
            ret = bd.getBitmap();
        }
        mBmp = ret;
        // Forces the next onDraw to recompute the fit ratio and recenter the new image.
        mCurrentStatus = ViewStatus.Init;
        super.setImageDrawable(drawable);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            super.onTouchEvent(event);
        }

        // At the fitted ratio the parent may intercept the gesture; once the image is zoomed,
        // drags stay with this view.
        getParent().requestDisallowInterceptTouchEvent(mInitRatio != mCurrentRatio);

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                mEnableLongClick = true;
                mPressedTime = (new Date()).getTime();
                mPressedX = event.getX();
                mPressedY = event.getY();

            // ACTION_DOWN falls through to here, where the -1 sentinel makes it only record the
            // baseline.
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {// one finger
                    float moveX = event.getX();
                    float moveY = event.getY();

                    if (mLastMoveX == -1) {
                        // Resetting the pinch baseline makes a later second finger re-measure
                        // instead of comparing against a stale distance.
                        mLastFingerDis = -1;
                        mLastMoveX = moveX;
                        mLastMoveY = moveY;
                        return true;
                    }

                    mCurrentStatus = ViewStatus.Move;

                    // Screen deltas are divided by the ratio to get bitmap pixels, and subtracted
                    // because dragging right reveals content to the left. At ratio 2, a 10 px drag
                    // to the right moves the center 5 bitmap pixels left.
                    mCurrentCenterX -= (moveX - mLastMoveX) / mCurrentRatio;
                    mCurrentCenterY -= (moveY - mLastMoveY) / mCurrentRatio;

                    invalidate();

                    mLastMoveX = moveX;
                    mLastMoveY = moveY;
                }

                else if (event.getPointerCount() == 2) { // two fingers
                    if (mLastFingerDis == -1) {
                        // Clearing the pan baseline stops the image from jumping when one finger
                        // lifts and panning resumes.
                        mLastMoveX = -1;
                        mLastFingerDis = distanceBetweenFingers(event);
                        return true;
                    }

                    double fingerDis = distanceBetweenFingers(event);
                    if (fingerDis > mLastFingerDis)
                        mCurrentStatus = ViewStatus.ZoomOut;
                    else
                        mCurrentStatus = ViewStatus.ZoomIn;

                    // zoom ratio is kept between 1x and 4x the initial ratio
                    if ((mCurrentStatus == ViewStatus.ZoomOut && mCurrentRatio < 4.0f * mInitRatio) ||
                            (mCurrentStatus == ViewStatus.ZoomIn && mCurrentRatio > mInitRatio)) {
                        // Example: init 0.5, current 1.8, finger distance going from 100 to 150
                        // gives 1.5, so 2.7, which is clamped to 2.0. The baseline is updated only
                        // when a zoom is applied.
                        float scaledRatio = 1;
                        if (mLastFingerDis > 0) {
                            scaledRatio = (float) (fingerDis / mLastFingerDis);
                        }
                        mCurrentRatio *= scaledRatio;

                        if (mCurrentRatio > 4.0f * mInitRatio) {
                            mCurrentRatio = 4.0f * mInitRatio;
                        } else if (mCurrentRatio < mInitRatio) {
                            mCurrentRatio = mInitRatio;
                        }

                        invalidate();

                        mLastFingerDis = fingerDis;
                    }
                }

                // isLongClick clears mEnableLongClick once it sees a second finger, movement past
                // the touch slop, or the long-press timeout. After that, each event reaching here
                // cancels the superclass's pending long press, except the event on which the
                // timeout is first detected.
                if (!isLongClick(event) && !mEnableLongClick) {
                    cancelLongPress();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCurrentStatus = ViewStatus.Default;
                mLastMoveX = -1;
                mLastFingerDis = -1;
                // Super never sees ACTION_UP, so its pending long press and pressed state end here.
                cancelLongPress();
                setPressed(false);

                if (isClick(event))
                    performClick();

                break;
        }

        return true;
    }

    /**
     * A click needs the release to fall within the touch slop of the press point on both axes and
     * within the tap timeout of ACTION_DOWN.
     */
    private boolean isClick(MotionEvent event) {
        Long tmSpan = (new Date()).getTime() - mPressedTime;
        float slopX = Math.abs(event.getX() - mPressedX);
        float slopY = Math.abs(event.getY() - mPressedY);

        return slopX <= mConfigSlop && slopY <= mConfigSlop && tmSpan <= ViewConfiguration.getTapTimeout();
    }

    private boolean isLongClick(MotionEvent event) {
        if (!mEnableLongClick)
            return false;

        if (event.getPointerCount() >= 2) {
            mEnableLongClick = false;
            return false;
        }

        float slopX = Math.abs(event.getX() - mPressedX);
        float slopY = Math.abs(event.getY() - mPressedY);

        if (slopX > mConfigSlop || slopY > mConfigSlop) {
            mEnableLongClick = false;
            return false;
        }

        Long tmSpan = (new Date()).getTime() - mPressedTime;
        if (tmSpan >= ViewConfiguration.getLongPressTimeout()) {
            mEnableLongClick = false;
            return true;
        }

        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasBitmap())
            return;

        if (mCurrentStatus == ViewStatus.Init) {
            initBitmap();
        }

        Bitmap sourceBitmap = getBitmap();

        float leftX;
        float rightX;
        // When the scaled image is wider than the view, the center may range only so far that
        // neither edge comes inside the view: a 1000 px bitmap at ratio 2 in an 800 px view gives
        // 200 to 800. Otherwise both limits are the bitmap's middle, which pins it centered.
        float spaceBitmap = sourceBitmap.getWidth() * mCurrentRatio;
        if (spaceBitmap > mWidth) {
            leftX = (mWidth / 2.0f) / mCurrentRatio;
            rightX = (spaceBitmap - mWidth / 2.0f) / mCurrentRatio;
        }
        else {
            rightX = (spaceBitmap / 2) / mCurrentRatio;
            leftX = rightX;
        }

        if (mCurrentCenterX > rightX) {
            mCurrentCenterX = rightX;
        }
        else if (mCurrentCenterX < leftX) {
            mCurrentCenterX = leftX;
        }

        float topY;
        float bottomY;
        spaceBitmap = sourceBitmap.getHeight() * mCurrentRatio;
        if (spaceBitmap > mHeight) {
            topY = (mHeight / 2.0f) / mCurrentRatio;
            bottomY = (spaceBitmap - mHeight / 2.0f) / mCurrentRatio;
        }
        else {
            bottomY = (spaceBitmap / 2) / mCurrentRatio;
            topY = bottomY;
        }

        if (mCurrentCenterY > bottomY) {
            mCurrentCenterY = bottomY;
        }
        else if (mCurrentCenterY < topY) {
            mCurrentCenterY = topY;
        }

        // Moves the center point to the origin, scales, then shifts it to the view's middle, so
        // bitmap point mCurrentCenter lands at the view center.
        mMatrix.reset();
        mMatrix.postTranslate(-mCurrentCenterX, -mCurrentCenterY);
        mMatrix.postScale(mCurrentRatio, mCurrentRatio);
        mMatrix.postTranslate(mWidth / 2, mHeight / 2);

        canvas.drawBitmap(sourceBitmap, mMatrix, null);
    }

    private void initBitmap() {
        if (!hasBitmap())
            return;

        Bitmap sourceBitmap = getBitmap();
        int bmpWidth = sourceBitmap.getWidth();
        int bmpHeight = sourceBitmap.getHeight();

        // Compares aspect ratios by cross-multiplying; if the view is relatively taller, width
        // limits the fit. A view of 800x1200 with a bitmap of 400x300 gives 480000 > 240000, so
        // the ratio is 2 and the image is drawn at 800x600.
        if (mHeight * bmpWidth > mWidth * bmpHeight) {
            mInitRatio = mWidth / (bmpWidth * 1.0f);
        }
        else {
            mInitRatio = mHeight / (bmpHeight * 1.0f);
        }

        mCurrentRatio = mInitRatio;
        mCurrentCenterX = bmpWidth / 2.0f;
        mCurrentCenterY = bmpHeight / 2.0f;

        mCurrentStatus = ViewStatus.Default;
    }

    /**
     * Euclidean distance between pointers 0 and 1; callers use it only while two pointers are
     * down.
     */
    private double distanceBetweenFingers(MotionEvent event) {
        float disX = Math.abs(event.getX(0) - event.getX(1));
        float disY = Math.abs(event.getY(0) - event.getY(1));

        return Math.sqrt(disX * disX + disY * disY);
    }

    private Bitmap getBitmap() {
        return mBmp;
    }

    private boolean hasBitmap() {
        return getBitmap() != null;
    }
}
