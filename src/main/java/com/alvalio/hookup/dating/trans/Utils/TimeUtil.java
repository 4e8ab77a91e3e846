package com.alvalio.hookup.dating.trans.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current-time helpers. Like DateTimeUtil, formats use Locale.US so digits stay ASCII.
 */
public class TimeUtil {

    /**
     * The shortest gap hasDayPassedSince accepts: one day.
     */
    private static final long INTERVAL_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * A numeric field of the current date, e.g. "yyyy" gives the year, "MM" the month and "dd" the
     * day.
     */
    public static int getTimeInt(String pattern) {
        return Integer.parseInt(new SimpleDateFormat(pattern, Locale.US).format(new Date()));
    }

    /**
     * The current time in epoch seconds, sent as the {time} path segment of block_check and
     * add_friend so the server can tell when the device clock is wrong (error 1097).
     */
    public static String getTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * True when at least a day has passed since the stored System.currentTimeMillis() text, which
     * must be a number.
     */
    public static boolean hasDayPassedSince(String storedMillis) {
        return System.currentTimeMillis() - Long.parseLong(storedMillis) >= INTERVAL_MILLIS;
    }
}
