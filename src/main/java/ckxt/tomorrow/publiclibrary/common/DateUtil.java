/*
 * Converts between milliseconds and date text, always in the fixed GMT+8 zone, and formats second
 * counts as clock-style durations.
 */
package ckxt.tomorrow.publiclibrary.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具。日期文本一律按东八区（与服务器一致）读写，所以写出的文本能原样读回。
 */
public class DateUtil {
	private static final TimeZone GMT8 = TimeZone.getTimeZone("GMT+8");

	/**
	 * 本机当前时间（毫秒），timeZone 为所在时区的名字，如 "GMT+8"
	 */
	public static long getLocalTimeMillis(String timeZone) {
		return Calendar.getInstance(TimeZone.getTimeZone(timeZone)).getTimeInMillis();
	}

	/**
	 * 毫秒转 "yyyy-MM-dd HH:mm:ss"（东八区）
	 */
	public static String millisecond2HMS(long millisecond) {
		// A new formatter is built on each call because a shared SimpleDateFormat is not
		// thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		format.setTimeZone(GMT8);
		return format.format(millisecond);
	}

	/**
	 * 按 format 把日期文本（东八区）转成毫秒
	 */
	public static long stringToLong(String time, String format) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		sdf.setTimeZone(GMT8);
		// parse throws ParseException when the text does not match format. Matching text is read
		// as GMT+8, so "1970-01-01 08:00:00" gives 0.
		return sdf.parse(time).getTime();
	}

	/**
	 * 秒数转 "mm:ss"，满一小时为 "HH:mm:ss"；0 及以下为 "00:00"
	 */
	public static String secToTime(int time) {
		if (time <= 0)
			return "00:00";
		// For 3725 seconds, hour is 1, minute 2 and second 5, giving "01:02:05"; for 125 seconds
		// hour is 0, giving "02:05".
		int hour = time / 3600, minute = time % 3600 / 60, second = time % 60;
		if (hour == 0)
			return String.format(Locale.US, "%02d:%02d", minute, second);
		return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
	}
}
