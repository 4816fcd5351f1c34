package com.caltetix.core.util;

import com.caltetix.marsbase.utils.CalendarDateUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the old screens and services. The server sends them as "yyyy-MM-dd HH:mm:ss" (or
 * "yyyy-MM-dd"); parsed values are Timestamps, which the entities take as Dates.
 */
public class DateUtil {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	public static Date getNow() {
		return new Date();
	}

	/**
	 * Today at 00:00:00.
	 */
	public static Date getToday() {
		return CalendarDateUtil.getToday().getTime();
	}

	public static Date addDays(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	/**
	 * Calendar months: 2015-01-31 plus 1 gives 2015-02-28.
	 */
	public static Timestamp addMonths(Timestamp date, int months) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, months);
		return new Timestamp(calendar.getTimeInMillis());
	}

	/**
	 * Whole days from the day of begin to the day of end, times of day left out; negative when
	 * end is the earlier day.
	 */
	public static int distanceDay(Date begin, Date end) {
		long from = dayOf(begin).getTimeInMillis();
		long to = dayOf(end).getTimeInMillis();
		// Rounded, so a day of a daylight saving change still counts as one.
		return (int) Math.round((double) (to - from) / DAY_MILLIS);
	}

	private static Calendar dayOf(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * Months from the month of begin to the month of end, days left out, so that
	 * distanceMonth(d, addMonths(d, n)) is n.
	 */
	public static int distanceMonth(Date begin, Date end) {
		Calendar from = Calendar.getInstance();
		from.setTime(begin);
		Calendar to = Calendar.getInstance();
		to.setTime(end);
		return CalendarDateUtil.getMonthOffset(from, to);
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * "yyyy-MM-dd"; "" for no date.
	 */
	public static String formatDate(Date date) {
		return formatDate(date, "yyyy-MM-dd");
	}

	/**
	 * "" for no date.
	 */
	public static String formatDate(Date date, String pattern) {
		return date == null ? "" : format(date, pattern);
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null for null, "" or other text.
	 */
	public static Timestamp fromString(String str) {
		Timestamp result = fromString(str, "yyyy-MM-dd HH:mm:ss");
		return result != null ? result : fromString(str, "yyyy-MM-dd");
	}

	/**
	 * Null when the text does not fit the pattern.
	 */
	public static Timestamp fromString(String str, String pattern) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
			format.setLenient(false);
			return new Timestamp(format.parse(str).getTime());
		} catch (Exception e) {
			return null;
		}
	}
}
