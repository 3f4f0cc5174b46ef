/*
 * Wraps a millisecond instant on the device clock and turns it into countdown text, local date and
 * time strings and a day or night icon. Server times come in through fromServerTime, which
 * subtracts the board's offset, and toServerTime adds the same offset back, so for one board the
 * two undo each other. Most of the remaining getters are aliases of formatRemaining, format or
 * formatDate, so a change to those three changes every caller.
 */
package com.dorrefen.bk.model;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.TimeUtils;

/**
 * A point in time on the device clock. Server times are moved onto the device clock with the
 * session's offset between server and device time, so countdowns use the device's own clock.
 */
public class BkDeviceDate extends Date {

    public BkDeviceDate(long deviceTime) {
        super(deviceTime);
    }

    public static BkDeviceDate now() {
        return new BkDeviceDate(TimeUtils.currentTime());
    }

    public static BkDeviceDate create() {
        return now();
    }

    /** Server time in milliseconds, moved onto the device clock. */
    public static BkDeviceDate create(long serverTime, ModelContext board) {
        return fromServerTime(serverTime, board);
    }

    public static BkDeviceDate fromServerTime(long serverTime, ModelContext board) {
        // Only a Board carries an offset; any other ModelContext, or null, uses 0, so the server
        // time is taken as device time. Example: offset 5000 and server time 100000 give device
        // time 95000.
        long offset = board instanceof Board ? ((Board) board).getServerTimeOffset() : 0L;
        return new BkDeviceDate(serverTime - offset);
    }

    public static BkDeviceDate fromTime(long serverTime, ModelContext board) {
        return fromServerTime(serverTime, board);
    }

    /** Device time in milliseconds. */
    public static BkDeviceDate fromMillis(long deviceTime) {
        return new BkDeviceDate(deviceTime);
    }

    public static BkDeviceDate fromTimestamp(long deviceTime) {
        return new BkDeviceDate(deviceTime);
    }

    /** Server time in milliseconds, or null for a null date. */
    public static BkDeviceDate fromServerDate(Date serverDate, ModelContext board) {
        // A null date passes through as null, so callers can copy optional server dates without
        // checking them.
        return serverDate == null ? null : fromServerTime(serverDate.getTime(), board);
    }

    public static long toServerTime(Date date, ModelContext board) {
        long offset = board instanceof Board ? ((Board) board).getServerTimeOffset() : 0L;
        // Undoes fromServerTime: with offset 5000, device time 95000 becomes server time 100000
        // again.
        return date.getTime() + offset;
    }

    /** The time left until this date, as a countdown text. */
    public String getDeviceTime() {
        return formatRemaining();
    }

    /** Milliseconds left until this date, never negative. */
    public long getRemaining() {
        return TimeUtils.timeUntil(this);
    }

    public boolean isPast() {
        // Counts the exact moment as past, because zero remaining also meets the check.
        return getRemaining() <= 0;
    }

    /** Remaining time as hh:mm:ss. */
    public String formatRemaining() {
        return TimeUtils.formatDuration(getRemaining());
    }

    public String formatRemaining(BkContext context) {
        return formatRemaining();
    }

    public String formatRemainingTime(BkContext context) {
        return formatRemaining();
    }

    public String toRemainingTimeString() {
        return formatRemaining();
    }

    public String getRemainingTimeString() {
        return formatRemaining();
    }

    public String getRemainingTimeText() {
        return formatRemaining();
    }

    public String getTimeLeftText() {
        return formatRemaining();
    }

    public String getFormattedDuration() {
        return formatRemaining();
    }

    public String formatCooldown(BkContext context) {
        return formatRemaining();
    }

    /** Time of day, or date and time when the date is not today. */
    public String format(Context context) {
        // DateUtils.isToday compares against the device's current day, so a time from yesterday is
        // shown with its date.
        if (DateUtils.isToday(getTime())) {
            return formatTime(context);
        }
        return formatDateTime(context);
    }

    public String format() {
        // The 1$ index reuses the single argument for both the date part (tF) and the time part
        // (tT); the US locale keeps the digits from following the user's locale.
        return String.format(Locale.US, "%1$tF %1$tT", this);
    }

    public String formatTime(Context context) {
        return DateFormat.getTimeFormat(context).format(this);
    }

    public String formatDate(Context context) {
        return DateFormat.getDateFormat(context).format(this);
    }

    public String formatDateTime(Context context) {
        return formatDate(context) + " " + formatTime(context);
    }

    public String getFormattedTime(BkContext context) {
        return format(context);
    }

    public String getDisplayString(BkContext context) {
        return format(context);
    }

    public String toDisplayString(BkContext context) {
        return format(context);
    }

    public String toDisplayString() {
        return format();
    }

    public String toText(BkContext context) {
        return formatTime(context);
    }

    public String toShortString() {
        return String.format(Locale.US, "%1$tH:%1$tM", this);
    }

    public String toDebugString() {
        return format() + " (" + formatRemaining() + ")";
    }

    /**
     * Day or night icon, after whether the time of day falls between the world's dawn and dusk.
     */
    public int getIconId(BkContext context) {
        BkSession session = context != null ? context.session : null;
        // Without a session, or without both world times, there is no dawn or dusk to compare
        // against, so day is assumed.
        if (session == null || session.startDate == null || session.endDate == null) {
            return R.drawable.day_icon;
        }
        int minute = minuteOfDay(this);
        int dawn = minuteOfDay(session.startDate);
        int dusk = minuteOfDay(session.endDate);
        // Compares minutes of the day only. If dawn comes before dusk, day is the range between
        // them; otherwise the window wraps past midnight, so dawn 1200 and dusk 360 make minute
        // 1380 day and minute 600 night. If dawn equals dusk, the range is empty and every minute
        // is night.
        boolean day = dawn <= dusk ? (minute >= dawn && minute < dusk) : (minute >= dawn || minute < dusk);
        return day ? R.drawable.day_icon : R.drawable.night_icon;
    }

    public int getIcon(BkContext context) {
        return getIconId(context);
    }

    private static int minuteOfDay(Date date) {
        // Uses the device's default time zone, so this date, dawn and dusk are all read in local
        // hours.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /** The day, e.g. for headers of lists by day. */
    public String formatDay(Context context) {
        return formatDate(context);
    }

    public String toDayString(Context context) {
        return formatDate(context);
    }

    public String getDisplayText(Context context) {
        return format(context);
    }

    public String getDescription(Context context) {
        return format(context);
    }
}
