package ckxt.tomorrow.teacherapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ckxt.tomorrow.teacherapp.common.CalendarView;

/** The lesson-prep screen, its month calendar with range selection and its lists, both ways. */
@RunWith(RobolectricTestRunner.class)
public class LessonPrepTest {
	@Test
	public void calendarSelectsRangeAndSwitchesToListsAndBack() {
		AppHost host = new AppHost();
		Activity main = host.launch("备课");
		assertEquals("2015年1月", text(main, R.id.calendarCenter));
		main.findViewById(R.id.calendarRight).performClick();
		assertEquals("2015年2月", text(main, R.id.calendarCenter));
		// February 2015 begins on a Sunday: the 10th and then the 3rd (Tuesdays, rows 2 and 1) make the range.
		CalendarView calendar = main.findViewById(R.id.calendar);
		tap(calendar, 2, 2);
		tap(calendar, 1, 2);
		assertEquals("2015-02-03到2015-02-10", ShadowToast.getTextOfLatestToast());
		assertEquals(12, ((ListView) main.findViewById(R.id.act_solution_1_lv)).getCount());

		main.findViewById(R.id.calendar_list_btn).performClick();
		host.settle();
		ListView res = ((PullToRefreshListView) main.findViewById(R.id.listView_list)).getRefreshableView();
		assertEquals("15.9.22 周四", res.getItemAtPosition(1));
		PullToRefreshListView memo = main.findViewById(R.id.memo_listView_list);
		int memos = memo.getRefreshableView().getCount();
		drag(memo, -400); // pulled up from the end: two more notes
		assertEquals(memos + 2, memo.getRefreshableView().getCount());

		main.findViewById(R.id.calendar_list_btn).performClick();
		host.settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.act_solution_1_lv).getVisibility());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Drags a finger from the middle of the view by dy pixels and lifts it. */
	private static void drag(View v, float dy) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Touches the calendar cell in the given row (0 = week days) and column. */
	private static void tap(View calendar, int row, int col) {
		float x = (col + 0.5f) * calendar.getWidth() / 7, y = (row + 0.5f) * calendar.getHeight() / 7;
		long t = SystemClock.uptimeMillis();
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}
}
