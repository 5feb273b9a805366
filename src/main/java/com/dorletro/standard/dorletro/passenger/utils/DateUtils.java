/*
 * Converts numeric timestamps into Date values and formatted text, and compares dates with the
 * current day on the default calendar. The formatting helpers return an empty string instead of
 * throwing.
 */
package com.dorletro.standard.dorletro.passenger.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static final String DD_MM = "dd/MM";
    public static final String HH_MM_DD_MM = "HH:mm dd/MM";
    public static final String HH_MM_DD_MM_YYYY = "HH:mm dd/MM/yyyy";
    /**
     * getDateFromTick subtracts this offset and then divides by 10000, so one millisecond equals
     * 10000 ticks.
     */
    public static final long baseTicks = 621355968000000000L;

    public static Date getDateFromInt2010(int seconds) {
        long base2010Millis = 1262278800000L;

        Date base2010 = new Date(base2010Millis);
        // The base's seconds field is zero and Date rolls overflow into larger fields, so this
        // adds the given seconds. For example, 90 gives the base plus one minute thirty seconds.
        base2010.setSeconds(seconds);
        return base2010;
    }

    public static Date getDateFromTick(long ticks) {
        long millisecond = (ticks - baseTicks) / 10000L;
        return new Date(millisecond);
    }

    public static boolean isToday(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date);

        return (isSameDay(now, c2));
    }

    public static boolean isYesterday(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date);
        // Moves the given date forward one day and then compares it with today; Calendar carries
        // the change across month and year ends.
        c2.add(Calendar.DATE, 1);

        return isSameDay(now, c2);
    }

    public static boolean isTomorrow(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date);
        // Here today is moved forward instead, so the date matches only if it falls on the next
        // calendar day.
        now.add(Calendar.DATE, 1);

        return isSameDay(now, c2);
    }

    /**
     * Compares only day, month and year, so any two times on the same local day match.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    public static String getDateByFormat(int seconds, String format) {
        try {
            Date date = getDateFromInt2010(seconds);

            SimpleDateFormat sdf = new SimpleDateFormat(format);

            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getDateString(long timeInMillis, String format) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timeInMillis);
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
