/*
 * Custom view that draws a filled circle in a settable color with a white cross over it, sized to
 * the view's shorter side.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形关闭按钮：以背景色画实心圆，中间一个白色“×”
 */
public class CircleView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Circle color. It stays gray until setBackgroundColor is called.
	 */
	private int mColor = Color.GRAY;

	public CircleView(Context context) {
		super(context);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 背景色用作圆的颜色，圆外保持透明
	 */
	@Override
	public void setBackgroundColor(int color) {
		mColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius comes from the shorter side, so in a 100×60 view r is 30 and the circle
		// touches the top and bottom edges.
		float r = Math.min(getWidth(), getHeight()) / 2f;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mColor);
		canvas.drawCircle(cx, cy, r, mPaint);
		// Each arm of the cross reaches r/2.5 from the center. With r=30, d is 12 and the stroke
		// is 5px wide, so the cross sits well inside the circle.
		float d = r / 2.5f;
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(r / 6);
		canvas.drawLine(cx - d, cy - d, cx + d, cy + d, mPaint);
		canvas.drawLine(cx - d, cy + d, cx + d, cy - d, mPaint);
	}
}
