/*
 * Draws one month as a 7x7 grid: row 0 holds Sunday-first weekday names, and rows 1 to 6 hold the
 * days, starting in the column of the 1st. On finger-up, a tap is mapped to a day, the selected
 * start and end dates are updated, and the listener is told; onDraw shades every day from start to
 * end. Drawing and hit-testing share one Calendar. firstDayOffset resets it to midnight of the
 * 1st, so each caller must read it straight after that call.
 */
package ckxt.tomorrow.teacherapp.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历控件：第一行是星期，下面六行是当月的日期。
 * 点击日期回调 OnItemClickListener；多选模式下第一次点击定起点，第二次点击定终点，
 * 起止日期之间的日子高亮显示。
 */
public class CalendarView extends View {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Scratch calendar shared by all methods; each one sets it from curDate before reading, so
     * state left by an earlier call never leaks into a result.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Date curDate = new Date();          // 当前显示的月份
    private Date selectedStartDate, selectedEndDate, downDate;
    private boolean selectMore;
    private boolean rangeDone = true;           // 多选时上一段范围是否已选完
    private OnItemClickListener onItemClickListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** 日期点击回调：起始日期、结束日期、本次点击的日期 */
    public interface OnItemClickListener {
        void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setSelectMore(boolean selectMore) {
        this.selectMore = selectMore;
    }

    public boolean isSelectMore() {
        return selectMore;
    }

    /** 显示date所在的月份 */
    public void setCalendarData(Date date) {
        curDate = date;
        invalidate();
    }

    /** 当前月份，格式"年-月"，如"2015-1" */
    public String getYearAndmonth() {
        mCalendar.setTime(curDate);
        return mCalendar.get(Calendar.YEAR) + "-" + (mCalendar.get(Calendar.MONTH) + 1);
    }

    /** 上一月，返回新的"年-月" */
    public String clickLeftMonth() {
        return moveMonth(-1);
    }

    /** 下一月，返回新的"年-月" */
    public String clickRightMonth() {
        return moveMonth(1);
    }

    private String moveMonth(int step) {
        mCalendar.setTime(curDate);
        // Calendar.add carries into the year and clamps the day, e.g. going back one month from 15
        // January gives 15 December of the year before, and 31 March minus one month gives the
        // last day of February.
        mCalendar.add(Calendar.MONTH, step);
        curDate = mCalendar.getTime();
        invalidate();
        return getYearAndmonth();
    }

    /** 把日历设到当月1日零点，返回1日是星期几（0为周日） */
    private int firstDayOffset() {
        mCalendar.setTime(curDate);
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        // Besides the weekday, this leaves mCalendar at midnight of the 1st; onDraw and
        // onTouchEvent both count days forward from there.
        return mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Seven equal rows: one for weekday names and six for days. That is enough for a 31-day
        // month starting on Saturday: cell 6 + 30 = 36 falls in row 36 / 7 + 1 = 6.
        float cellW = getWidth() / 7f, cellH = getHeight() / 7f;
        mPaint.setTextSize(cellH / 3);
        mPaint.setColor(Color.DKGRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellW * (i + 0.5f), cellH * 0.6f, mPaint);
        }
        int offset = firstDayOffset();
        // Read right after firstDayOffset, so it is the length of the shown month; the loop then
        // moves the calendar one day per cell.
        int days = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 0; d < days; d++) {
            long t = mCalendar.getTimeInMillis();
            // Cells fill rows left to right from index offset + d, e.g. with offset 3 (the 1st on
            // a Wednesday), day 5 (d = 4) lands at column 7 % 7 = 0, row 7 / 7 + 1 = 2.
            float x = cellW * ((offset + d) % 7), y = cellH * ((offset + d) / 7 + 1);
            // Each cell's time and every selected date are midnights, so the comparison shades
            // whole days from start to end inclusive. selectedEndDate is always set together with
            // the start, so it is not null here.
            if (selectedStartDate != null && t >= selectedStartDate.getTime()
                    && t <= selectedEndDate.getTime()) {
                mPaint.setColor(Color.rgb(0x99, 0xcc, 0xff));
                canvas.drawRect(x, y, x + cellW, y + cellH, mPaint);
            }
            mPaint.setColor(Color.BLACK);
            canvas.drawText(String.valueOf(d + 1), x + cellW / 2, y + cellH * 0.6f, mPaint);
            mCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP selects a day; returning true for the down and move events keeps the rest
        // of the gesture coming to this view.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // Maps the touch to a cell, e.g. on a 700x700 view, x = 250 and y = 330 give column 2 and
        // row 3.
        int col = (int) (event.getX() * 7 / getWidth());
        int row = (int) (event.getY() * 7 / getHeight());
        int offset = firstDayOffset();
        // Zero-based day index; with offset 3, row 3 and column 2 give (3 - 1) * 7 + 2 - 3 = 13,
        // the 14th.
        int day = (row - 1) * 7 + col - offset;
        // Ignores the weekday row, blank cells before the 1st or after the last day, and x at the
        // right edge, which gives column 7.
        if (row < 1 || col > 6 || day < 0 || day >= mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        // The calendar sits at midnight of the 1st, so adding the index gives midnight of the
        // tapped day, matching the times onDraw compares.
        mCalendar.add(Calendar.DAY_OF_MONTH, day);
        downDate = mCalendar.getTime();
        if (!selectMore || rangeDone) {
            // 单选，或多选的第一次点击：起止都是这一天
            selectedStartDate = selectedEndDate = downDate;
            // In multi-select mode the first tap leaves rangeDone false so the next tap closes the
            // range; in single mode it stays true and every tap starts over.
            rangeDone = !selectMore;
        } else {
            // 多选的第二次点击：定终点，早于起点则交换
            if (downDate.before(selectedStartDate)) {
                selectedEndDate = selectedStartDate;
                selectedStartDate = downDate;
            } else {
                selectedEndDate = downDate;
            }
            rangeDone = true;
        }
        invalidate();
        // The listener is optional; the selection and redraw happen even without one.
        if (onItemClickListener != null) {
            onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
        }
        return true;
    }
}
