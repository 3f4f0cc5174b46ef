package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Utility methods regarding time.
 */
public abstract class TimeUtils {

    /**
     * Overrides the current time. If it's null, the regular system time is used.
     */
    private static Long serverTimeOverride;

    /**
     * Expects the same pattern formatDate writes, so the two round-trip; returns null after
     * logging when parsing fails.
     */
    public static Date parseDate(String date)
    {
        Date result = null;
        try {
            // A new formatter per call because SimpleDateFormat is not thread-safe; Locale.US
            // keeps the day and month names in English.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
            result = dateFormat.parse(date);
        } catch (ParseException e) {
            AppLogger.logWarning(TimeUtils.class.getName(), e.getMessage(), e);
        }
        return result;

    }

    /**
     * Subtracts {@code subtrahend} from {@code minuend}, but sets all negative values to 0, so the result is never below 0.
     * 
     * @param minuend Number from which {@code subtrahend} gets subtracted.
     * @param subtrahend Number which gets subtracted from {@code minuend}.
     * @return the remaining time or 0 if the result is negative.
     */
    public static long clampedDifference(long minuend, long subtrahend) {
        // Can overflow for extreme inputs, and the clamp then hides the wrapped value.
        final long result = minuend - subtrahend;
        return Math.max(result, 0);
    }

    /**
     * Calculates the difference between the passed Date and the current time.
     * 
     * @param date A date that contains the 'future time'
     * @return the remaining time or 0 if the result is negative.
     */
    public static long timeUntil(Date date) {
        // A null date counts as no time left.
        long remainingMillis = 0;
        if (date != null) {
            final long convertedDate = date.getTime();
            // Goes through currentTime so the override also applies here.
            final long now = TimeUtils.currentTime();
            remainingMillis = clampedDifference(convertedDate, now);
        }
        return remainingMillis;
    }

    /**
     * Formats the duration.
     *
     * @param duration The duration in miliseconds.
     * @return string representation of the duration
     */
    public static String formatDuration(long duration) {
        // Gives hours, minutes and seconds; for example 3,723,000 ms gives "01:02:03". Hours are
        // not wrapped, so 100 hours prints 100.
        return String.format(
            Locale.US,
            "%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toSeconds(duration / (60 * 60)),
            TimeUnit.MILLISECONDS.toSeconds(duration / 60) % 60,
            TimeUnit.MILLISECONDS.toSeconds(duration) % 60
        );
    }

    /**
     * Formats the passed date.
     *
     * @param date The date to format.
     * @return String representation of the passed date.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        return dateFormat.format(date);
    }

    /**
     * Returns the override while it is set, otherwise the system clock, in milliseconds since the
     * epoch.
     */
    public static long currentTime() {
        if (serverTimeOverride == null) {
            return System.currentTimeMillis();
        }
        else {
            return serverTimeOverride;
        }
    }
}
