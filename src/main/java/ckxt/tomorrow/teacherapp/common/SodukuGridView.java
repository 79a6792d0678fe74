/*
 * A GridView that measures its height around all its cells, so it can sit inside a list row with
 * every cell showing.
 */
package ckxt.tomorrow.teacherapp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView：按全部内容测量高度，用于 ListView 的条目中。
 */
public class SodukuGridView extends GridView {

	public SodukuGridView(Context context) {
		super(context);
	}

	public SodukuGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，使所有条目都显示出来，不再需要滚动
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Width keeps the parent's spec; the height bound is far beyond any screen, so all rows
		// are measured and shown.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
