/*
 * Turns a Chronometer into a countdown of whole seconds. On each tick the listener lowers the
 * remaining count by one and writes it as text through FormatMiss, replacing the elapsed time the
 * base class shows. When a tick finds the count already at zero, it stops the chronometer and
 * reports completion. initTime only sets and shows the time, reStart sets it and starts, and
 * onResume and onPause start or stop without changing the count.
 */
package ckxt.tomorrow.teacherapp.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * 倒计时控件
 */
@SuppressLint({ "ViewConstructor", "SimpleDateFormat" })
public class Anticlockwise extends Chronometer {
	private OnTimeCompleteListener mListener;
	// Last starting value in seconds, kept so reStart(-1) can count down from it again.
	private long mTime;
	// Seconds still to count down, which is the value shown on screen.
	private long mNextTime;
	
	OnChronometerTickListener listener = new OnChronometerTickListener() {
		public void onChronometerTick(Chronometer chronometer) {
			// Completion fires one tick after the display reaches zero: with 1 second left, one
			// tick lowers the count to 0 and shows "00:00", and the next tick stops the
			// chronometer and calls onTimeComplete.
			if (mNextTime <= 0) {
				if (mNextTime == 0) {
					stop();
					if (mListener != null)
						mListener.onTimeComplete();
				}
				// A negative count is clamped to 0 and shown, without calling the completion
				// listener.
				mNextTime = 0;
				updateTimeText();
			} else {
				mNextTime--;
				updateTimeText();
				if (mListener != null)
					mListener.onShowTime(chronometer);
			}
		}
	};
	
	public Anticlockwise(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnChronometerTickListener(listener);
	}
	public Anticlockwise(Context context) {
		super(context);
		setOnChronometerTickListener(listener);
	}
	/**
	 * 重开倒计时
	 * 
	 * @param _time_s
	 *            倒计时时间，-1表示沿用上次的时间
	 */
	public void reStart(long _time_s) {
		// Passing -1 reuses mTime. Any other value replaces both the current and the remembered
		// starting time.
		if (_time_s == -1) {
			mNextTime = mTime;
		} else {
			mNextTime = _time_s;
			mTime = _time_s;
		}
		start();
	}
	/**
	 * 重开倒计时
	 */
	public void reStart() {
		reStart(-1);
	}
	/**
	 * 恢复倒计时
	 */
	public void onResume() {
		start();
	}
	/**
	 * 停止倒计时
	 */
	public void onPause() {
		stop();
	}
	/**
	 * 设置计时结束监听器
	 * 
	 * @param l
	 */
	public void setOnTimeCompleteListener(OnTimeCompleteListener l) {
		mListener = l;
	}
	/**
	 * 初始化倒计时间
	 * 
	 * @param _time_s
	 */
	public void initTime(long _time_s) {
		mNextTime = _time_s;
		mTime = _time_s;
		updateTimeText();
	}
	/**
	 * 不加时间单位的更新时间TextView
	 */
	private void updateTimeText() {
		setText(FormatMiss(mNextTime));
	}
	/**
	 * 把秒转为时分秒格式
	 * 
	 * @param miss
	 * @return
	 */
	public static String FormatMiss(long miss) {
		String hh;
		if (miss / 3600 > 9) {
			hh = miss / 3600 + "";
		} else {
			hh = "0" + miss / 3600;
		}
		String mm;
		if (miss % 3600 / 60 > 9) {
			mm = miss % 3600 / 60 + "";
		} else {
			mm = "0" + miss % 3600 / 60;
		}
		String ss;
		if (miss % 3600 % 60 > 9) {
			ss = miss % 3600 % 60 + "";
		} else {
			ss = "0" + miss % 3600 % 60;
		}
		return hh.equals("00") ? mm + ":" + ss : hh + ":" + mm + ":" + ss;
	}
	public interface OnTimeCompleteListener {
		/**
		 * 时间终了触发方法
		 */
		void onTimeComplete();
		/**
		 * 显示时间
		 */
		void onShowTime(Chronometer chronometer);
	}
	
}
