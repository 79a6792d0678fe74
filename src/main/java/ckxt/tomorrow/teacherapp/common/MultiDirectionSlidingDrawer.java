/*
 * Holds a handle and a content view that slide together along one axis. Layout always places both
 * children at their open position, and moveTo shifts them by a translation, so the handle's track
 * value is the only position state. A tap on the handle animates to the other end. A drag that
 * starts on the handle and passes the touch slop is taken over in onInterceptTouchEvent, followed
 * in onTouchEvent, and on release animated to the nearer end. The scroll listener hears the start
 * and end of every movement; the open and close listeners hear only a real change of state.
 */
package ckxt.tomorrow.teacherapp.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import ckxt.tomorrow.teacherapp.R;

/**
 * 可从四个方向拉出的抽屉。两个子视图由 app:drawerHandle、app:drawerContent 指定，方向由
 * app:drawerDirection 指定（默认 bottomToTop）。点击把手打开或关闭，拖动把手跟随手指，松开后
 * 滑到较近的一端。关闭时内容不可见，把手以外的触摸交给下面的视图。
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	public interface OnDrawerScrollListener {
		void onScrollStarted();

		void onScrollEnded();
	}

	/**
	 * Values of the direction attribute. Value 1, the default bottom-to-top, has no constant: it
	 * counts as vertical with the content after the handle.
	 */
	private static final int TOP_TO_BOTTOM = 0;
	private static final int LEFT_TO_RIGHT = 2;
	private static final int RIGHT_TO_LEFT = 3;

	private final int mHandleId;
	private final int mContentId;
	private final boolean mVertical;
	/** 内容在把手之前（从上或从左拉出） */
	private final boolean mFromStart;
	private final int mTouchSlop;

	private View mHandle;
	private View mContent;
	private OnDrawerOpenListener mOpenListener;
	private OnDrawerCloseListener mCloseListener;
	private OnDrawerScrollListener mScrollListener;

	private boolean mExpanded;
	private boolean mMoving;
	/** 把手沿拉动方向的位置（top 或 left） */
	private int mTrack;
	/**
	 * Track values of the two ends, recomputed in each onLayout. Track is the handle's top
	 * (vertical) or left (horizontal) as it appears after translation.
	 */
	private int mOpenTrack;
	private int mClosedTrack;
	/**
	 * Drag state taken at ACTION_DOWN: whether the press hit the handle, the finger's coordinate
	 * on the drag axis, and the track at that moment.
	 */
	private boolean mDownOnHandle;
	private float mDownPos;
	private int mDownTrack;
	/**
	 * Non-null only while a slide animation runs; onTouchEvent ignores input during that time.
	 */
	private ValueAnimator mAnimator;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_drawerHandle, 0);
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_drawerContent, 0);
		int direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_drawerDirection, 1);
		a.recycle();
		// Any value other than 2 or 3 is treated as vertical, so an unknown value behaves like the
		// default direction.
		mVertical = direction != LEFT_TO_RIGHT && direction != RIGHT_TO_LEFT;
		mFromStart = direction == TOP_TO_BOTTOM || direction == LEFT_TO_RIGHT;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		// Content starts hidden. startScroll shows it before each movement, and the end of a close
		// animation hides it again.
		mContent.setVisibility(INVISIBLE);
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps during a drag or slide are ignored, so a second animator is never started
				// over a running one.
				if (!mMoving) {
					startScroll();
					animateTo(!mExpanded);
				}
			}
		});
	}

	public View getContent() {
		return mContent;
	}

	public boolean isOpened() {
		return mExpanded;
	}

	/** 正在拖动或滑动中 */
	public boolean isMoving() {
		return mMoving;
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		mCloseListener = listener;
	}

	public void setOnDrawerScrollListener(OnDrawerScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The handle is measured with the parent's specs; the content gets exactly what is left on
		// the drag axis, e.g. height 800 with a 60 px handle gives 740 px of content.
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		if (mVertical) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height - mHandle.getMeasuredHeight(), MeasureSpec.EXACTLY));
		} else {
			mContent.measure(MeasureSpec.makeMeasureSpec(width - mHandle.getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int hw = mHandle.getMeasuredWidth();
		int hh = mHandle.getMeasuredHeight();
		int cw = mContent.getMeasuredWidth();
		int ch = mContent.getMeasuredHeight();
		// 两个子视图按打开状态摆放，拉动时整体平移
		if (mVertical) {
			int hl = (width - hw) / 2;
			// E.g. top-to-bottom, height 800, handle 60: the open track is 740 (handle at the
			// bottom, content above it) and the closed track is 0.
			mOpenTrack = mFromStart ? height - hh : 0;
			mClosedTrack = mFromStart ? 0 : height - hh;
			mHandle.layout(hl, mOpenTrack, hl + hw, mOpenTrack + hh);
			int ct = mFromStart ? 0 : hh;
			mContent.layout(0, ct, cw, ct + ch);
		} else {
			int ht = (height - hh) / 2;
			mOpenTrack = mFromStart ? width - hw : 0;
			mClosedTrack = mFromStart ? 0 : width - hw;
			mHandle.layout(mOpenTrack, ht, mOpenTrack + hw, ht + hh);
			int cl = mFromStart ? 0 : hw;
			mContent.layout(cl, 0, cl + cw, ch);
		}
		// During a drag or slide the current track is kept, so a relayout does not make the views
		// jump; at rest they settle on the end that matches mExpanded.
		if (!mMoving) {
			mTrack = mExpanded ? mOpenTrack : mClosedTrack;
		}
		moveTo(mTrack);
	}

	private void moveTo(int track) {
		mTrack = track;
		// Offset from the open layout position, e.g. closed top-to-bottom with open 740 and closed
		// 0 gives -740, which moves the content above the top edge and the handle to the top.
		float d = track - mOpenTrack;
		if (mVertical) {
			mHandle.setTranslationY(d);
			mContent.setTranslationY(d);
		} else {
			mHandle.setTranslationX(d);
			mContent.setTranslationX(d);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float pos = mVertical ? ev.getY() : ev.getX();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				Rect rect = new Rect();
				mHandle.getHitRect(rect);
				// A press counts as a drag candidate only if nothing is moving and it lands in the
				// handle's hit rect, which follows the handle's current translation.
				mDownOnHandle = !mMoving && rect.contains((int) ev.getX(), (int) ev.getY());
				mDownPos = pos;
				mDownTrack = mTrack;
				break;
			case MotionEvent.ACTION_MOVE:
				// 在把手上按下并拖过一段距离后由抽屉接管
				if (mDownOnHandle && Math.abs(pos - mDownPos) > mTouchSlop) {
					mDownOnHandle = false;
					mDownPos = pos;
					mMoving = true;
					startScroll();
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Handles only a drag taken over in onInterceptTouchEvent; when idle or while an animation
		// runs, events pass on to the views below.
		if (!mMoving || mAnimator != null) {
			return false;
		}
		float pos = mVertical ? ev.getY() : ev.getX();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// Follows the finger and clamps between the two ends, e.g. down at track 0 and the
				// finger moved +900 with open 740 gives 740.
				int track = mDownTrack + (int) (pos - mDownPos);
				moveTo(Math.max(Math.min(mOpenTrack, mClosedTrack), Math.min(Math.max(mOpenTrack, mClosedTrack), track)));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On release, slides to the nearer end; an exact tie closes, e.g. open 740, closed
				// 0 and track 370 give 370 < 370, which is false, so it closes.
				animateTo(Math.abs(mTrack - mOpenTrack) < Math.abs(mTrack - mClosedTrack));
				break;
		}
		return true;
	}

	/**
	 * Makes the content visible before any movement, so it can be seen while sliding open.
	 */
	private void startScroll() {
		mContent.setVisibility(VISIBLE);
		if (mScrollListener != null) {
			mScrollListener.onScrollStarted();
		}
	}

	/** 从当前位置滑到打开或关闭的一端，结束后通知监听器 */
	private void animateTo(final boolean open) {
		// Blocks taps and new drags, and keeps onLayout from snapping, until the end listener
		// clears it.
		mMoving = true;
		int target = open ? mOpenTrack : mClosedTrack;
		// At least 1, so the duration below never divides by zero when both ends coincide, e.g.
		// before a real layout.
		int span = Math.max(1, Math.abs(mOpenTrack - mClosedTrack));
		mAnimator = ValueAnimator.ofInt(mTrack, target);
		// Duration scales with the distance left, 300 ms for a full run, e.g. 185 of 740 px takes
		// 300 * 185 / 740 = 75 ms; no distance gives 0 ms.
		mAnimator.setDuration(300L * Math.abs(target - mTrack) / span);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveTo((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Cleared before any listener runs, so isMoving already reports false and touches
				// are handled again inside the callbacks.
				mAnimator = null;
				mMoving = false;
				// False when a drag is released back at the end it started from; onScrollEnded
				// still fires, but the open and close listeners do not.
				boolean changed = mExpanded != open;
				mExpanded = open;
				if (!open) {
					mContent.setVisibility(INVISIBLE);
				}
				if (mScrollListener != null) {
					mScrollListener.onScrollEnded();
				}
				if (changed && open && mOpenListener != null) {
					mOpenListener.onDrawerOpened();
				}
				if (changed && !open && mCloseListener != null) {
					mCloseListener.onDrawerClosed();
				}
			}
		});
		mAnimator.start();
	}
}
