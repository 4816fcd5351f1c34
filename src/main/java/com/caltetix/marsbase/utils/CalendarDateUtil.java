/*
 * Static helpers over java.util.Calendar: the current moment, today at midnight, a date built from
 * parts, formatting and parsing with fixed patterns, shifting by one unit, and counting month
 * differences. The add helpers clone their input, so the caller's Calendar is left unchanged.
 */
package com.caltetix.marsbase.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarDateUtil {

    public static Calendar getNow()
    {
        return Calendar.getInstance();
    }

    public static Calendar getToday()
    {
        Calendar cal = Calendar.getInstance();
        // Cleared fields count as unset and resolve to zero; HOUR, HOUR_OF_DAY and AM_PM are all
        // cleared because Calendar takes the hour from whichever of them was set last.
        cal.clear(Calendar.MILLISECOND);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.HOUR);
        cal.clear(Calendar.HOUR_OF_DAY);
        cal.clear(Calendar.AM_PM);
        return cal;
    }

    public static Calendar from(int year, int month, int day)
    {
        Calendar cal = getToday();
        cal.set(Calendar.YEAR, year);
        // Month is zero-based as in Calendar.MONTH, 0 being January and 11 December; under the
        // default lenient Calendar a day of 32 rolls into the next month.
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, day);
        return cal;
    }

    public static String format(Calendar date, String pattern)
    {
        return format(date.getTime(), pattern);
    }

    public static String format(Date date, String pattern)
    {
        // Locale.CHINA fixes localized text such as month and weekday names in patterns that print
        // them.
        DateFormat df = new SimpleDateFormat(pattern, Locale.CHINA);
        return df.format(date);
    }

    public static String formatDateTime(Calendar date)
    {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDateTime(Date date)
    {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDate(Calendar date)
    {
        return format(date, "yyyy-MM-dd");
    }

    public static String formatDate(Date date)
    {
        return format(date, "yyyy-MM-dd");
    }

    public static Calendar fromString(String str)
    {
        Calendar instance;
        // Parsing reads from the start of the string and ignores trailing text, so a time after
        // the date is dropped; any failure, including a null string, yields null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(str);
            instance = Calendar.getInstance();
            instance.setTime(date);
        } catch (Exception e) {
            instance = null;
        }
        return instance;
    }

    public static Date addSeconds(Calendar date, int seconds) {
        // Unlike the other add helpers this one returns a Date.
        Calendar calendar = (Calendar) date.clone(); // 获得一个日历的实例
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTime();
    }

    public static Calendar addMinutes(Calendar date, int minutes)
    {
        Calendar calendar = (Calendar)date.clone(); // 获得一个日历的实例
        calendar.add(Calendar.MINUTE, minutes);
        return calendar;
    }

    public static Calendar addHours(Calendar date, int hours)
    {
        Calendar calendar = (Calendar)date.clone(); // 获得一个日历的实例
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar;
    }

    public static Calendar addDays(Calendar date, int days)
    {
        Calendar calendar = (Calendar)date.clone(); // 获得一个日历的实例
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    public static Calendar addMonths(Calendar date, int months)
    {
        Calendar calendar = (Calendar)date.clone(); // 获得一个日历的实例
        // The day is clamped when the target month is shorter: day 31 plus one month ends on the
        // last day of a 30-day month.
        calendar.add(Calendar.MONTH, months);
        return calendar;
    }

    public static Calendar addYears(Calendar date, int years)
    {
        Calendar calendar = (Calendar)date.clone(); // 获得一个日历的实例
        calendar.add(Calendar.YEAR, years);
        return calendar;
    }
    
    public static int getMonthOffset(Calendar dt1, Calendar dt2) {
    	// Counts month boundaries only, ignoring days: November of one year to February of the
    	// next gives 12 + 1 - 10 = 3.
    	return (dt2.get(Calendar.YEAR) - dt1.get(Calendar.YEAR)) * 12 + dt2.get(Calendar.MONTH) - dt1.get(Calendar.MONTH);
	}
}
