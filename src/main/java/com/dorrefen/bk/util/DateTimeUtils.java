package com.dorrefen.bk.util;

import android.content.Context;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.Session;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This helper util is for an easier handling with date and time
 */
public class DateTimeUtils {


    /**
     * Milliseconds left until the given date, measured against the session time.
     *
     * @param completeDate     the complete date
     * @param session          the session providing the current time
     * @return milliseconds left, never negative
     */
    public static synchronized long getDeltaTimeMillisLeft(Date completeDate, final Session session) {
        long calculatedComplete = 0;
        // Clamped at 0, so a date already in the past reports no time left.
        if (completeDate.getTime() - session.getTime() >= 0) {
            calculatedComplete = completeDate.getTime() - session.getTime();
        }
        return calculatedComplete;
    }

    /**
     * Get Date And Time string from date.
     *
     * @param context the context
     * @param date    the date
     * @return the date and the time in the device's formats, separated by a space
     */
    public static String getDateCompleteString(Context context, Date date) {
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        // Uses the device locale's date and time formats.
        String datetext = dateFormat.format(date) + " " + timeFormat.format(date);

        return datetext;
    }

    /**
     * Get Date And Time string from date with time difference.
     *
     * @param context the context
     * @param date    the date
     * @return time difference - Date And Time string from date
     */
    public static String getDateCompleteStringWithTime(BkContext context, Date date) {
        // The remaining time is measured against the session clock, while the date part is shown
        // as absolute.
        long timeInMillis = getDeltaTimeMillisLeft(date, Session.current);
        String timeTxt = StringUtils.formatMillis(timeInMillis);
        String datetext = timeTxt + " - " + getDateCompleteString(context, date);
        return datetext;
    }

    /**
     * Get Date And Time string from a time duration.
     *
     * @param context  the context
     * @param duration time duration in milliseconds
     * @return Formated Date And Time string
     */
    public static String getArrivalTimeToString(Context context, long duration) {
        Calendar calendar = Calendar.getInstance();
        // The cast to int wraps for durations over about 24.8 days, Integer.MAX_VALUE
        // milliseconds.
        calendar.add(Calendar.MILLISECOND, (int) duration);
        String arrivalDateAndTimeString = DateTimeUtils.getDateCompleteString(context, calendar.getTime());
        return arrivalDateAndTimeString;
    }

    /**
     * Get the date after a time duration from now.
     *
     * @param duration time duration in milliseconds
     * @return the arrival date
     */
    public static Date getArrivalTime(long duration) {
        // Based on the device clock, not the session time.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MILLISECOND, (int) duration);
        return calendar.getTime();
    }
}
