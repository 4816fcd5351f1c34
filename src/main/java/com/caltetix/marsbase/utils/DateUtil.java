package com.caltetix.marsbase.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing for the new screens; dates travel as text such as
 * "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Parses with the given pattern, "yyyy-MM-dd'T'HH:mm:ss" when it is null; null when the text
     * does not fit.
     */
    public static Date fromString(String dateStr, String pattern) {
        try {
            return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd'T'HH:mm:ss" : pattern, Locale.CHINA).parse(dateStr);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null for null or other text.
     */
    public static Date getDateFrom(String dateStr) {
        Date date = fromString(dateStr, DATE_TIME);
        return date != null ? date : fromString(dateStr, "yyyy-MM-dd");
    }

    public static String getDetailTime(Date date) {
        return date == null ? "" : format(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * Whole minutes from begin to end, negative when end is before begin.
     */
    public static long distanceMin(Date begin, Date end) {
        return (end.getTime() - begin.getTime()) / (60 * 1000);
    }

    /**
     * True when now falls on a later day than last, or when there is no last date.
     */
    public static boolean isNextDay(Date last, Date now) {
        if (last == null) {
            return true;
        }
        return dayOf(now) > dayOf(last);
    }

    private static int dayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
