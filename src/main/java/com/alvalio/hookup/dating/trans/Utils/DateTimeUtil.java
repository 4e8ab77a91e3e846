/*
 * Converts between the app's date and time text forms and epoch values. It parses server strings,
 * mostly in yyyy-MM-dd HH:mm:ss form through parseTimeString, turns GMT text into device-local
 * text, and builds short labels such as a clock time, the yesterday resource string or a
 * pluralized count of units ago. The formatters are shared public static objects; this class sets
 * a zone only on sdfGMT, in getGMTTime, and that zone then stays for every later user. Failures
 * are mostly not thrown: depending on the method, the caller gets null, "", the input string or a
 * fallback number.
 */
package com.alvalio.hookup.dating.trans.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.alvalio.hookup.dating.trans.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {
    private static final String TAG = "DateTimeUtil";
    /**
     * Because this is a double, dividing a millisecond count by it keeps the fraction for the ceil
     * and floor calls in getWechatTime.
     */
    public static final double TIME_R = 1000.0;
    public static final long SECONDS_IN_MINUTE = 60;
    public static final long SECONDS_IN_HOUR = SECONDS_IN_MINUTE*60;
    public static final long SECONDS_IN_DAY = SECONDS_IN_HOUR*24;
    /**
     * A month is fixed at 30 days (2,592,000 s) and a year at 365 days, so labels built from them
     * are approximate calendar spans.
     */
    public static final long SECONDS_IN_MONTH = SECONDS_IN_DAY*30;
    public static final long SECONDS_IN_YEAR = SECONDS_IN_DAY*365;

    /**
     * This field is named sdf, and the parameters of utcTimeFormat and TimeFormat use the same
     * name, hiding the field inside those methods.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    public static SimpleDateFormat stdSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static SimpleDateFormat sdfOut = new SimpleDateFormat( "MMM dd, yyyy", Locale.US);
    public static SimpleDateFormat ymOut = new SimpleDateFormat( "MMM dd", Locale.US);

    public static SimpleDateFormat stdUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    /**
     * The main format for server time strings; parseTimeString, formatGMTTime and getNextRoundTime
     * all go through it, in the default zone.
     */
    public static SimpleDateFormat stdFullSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static SimpleDateFormat stdPartSdf = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
    public static SimpleDateFormat mdSdf = new SimpleDateFormat("MM-dd", Locale.US);

    public static SimpleDateFormat msgTimeSdf = new SimpleDateFormat("HH:mm", Locale.US);
    public static SimpleDateFormat msgTimeFullSdf = new SimpleDateFormat("MMM dd, HH:mm", Locale.US);
    /**
     * The quoted 'GMT' is literal text; the zone itself is set only by getGMTTime.
     */
    public static SimpleDateFormat sdfGMT = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    /**
     * Compares year, month and day as seen in the device's default zone, so two instants can match
     * in one zone and differ in another. A null on either side gives false.
     */
    public static boolean isSameDate(Date date1, Date date2) {
        boolean isSame = false;

        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);

            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);

            if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                    && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                    && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)) {
                isSame = true;
            }
        }

        return isSame;
    }

    /**
     * Shifts the date forward by 86,400,000 ms (24 hours) and checks that the result falls on
     * today's date. For example, 23:00 yesterday plus 24 hours is 23:00 today, so the result is
     * true. The date must not be null.
     */
    public static boolean isYesterday(Date date){
        long dateTime = date.getTime();
        Date after24Hours = new Date(dateTime+86400000);
        return isSameDate(after24Hours, new Date());
    }

    /**
     * Both strings are parsed with stdFullSdf, and if either fails the answer is false. interval
     * is in milliseconds and the difference is absolute, so argument order does not matter:
     * 10:00:00 and 10:00:30 on the same day differ by 30,000, which is under an interval of
     * 60,000.
     */
    public static boolean isInTimeInterval(String time1, String time2, int interval) {
        Date date1 = parseTimeString(time1);
        Date date2 = parseTimeString(time2);

        if(Common.empty(date1) || Common.empty(date2)) {
            return false;
        }

        long timediff = Math.abs(date1.getTime() - date2.getTime());

        return (timediff < interval);
    }

    public static String toStandardDateFormat(String time){
        String formatTime = "";
        try {
            Date date;
            // A slash after the first character picks MM/dd/yyyy, and anything else is tried as
            // yyyy-MM-dd. The result is MMM dd, yyyy in US English. Any failure, including a null
            // argument, is swallowed and gives "".
            if(time.indexOf("/") > 0){
                date = sdf.parse(time);
            }else{
                date = stdSdf.parse(time);
            }
            formatTime = sdfOut.format(date);
        }catch (Exception e){}
        return formatTime;
    }

    public static String utcTimeFormat(long utcTime,SimpleDateFormat sdf) {
        // utcTime is in milliseconds. The calendar's UTC zone does not reach the output, because
        // getTime() yields a plain instant that the given formatter renders in its own zone.
        Calendar destTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        destTime.setTimeInMillis(utcTime);
        return sdf.format(destTime.getTime());
    }

    public static String TimeFormat(long utcTime,SimpleDateFormat sdf){
        // Unlike utcTimeFormat, this takes seconds and multiplies by 1000, so 60 becomes 60,000
        // ms, one minute after the epoch.
        Date todate = new Date(utcTime * 1000);
        String ctime = sdf.format(todate);
        return ctime;
    }

    public static String timeFormat(String utcTime,SimpleDateFormat parseSdf,SimpleDateFormat formatSdf){
        // Replaces T and Z first, so ISO-style text can be parsed with a space-separated pattern.
        String timeString = fullTime2Std(utcTime);

        //remove the time zone string if the date string is like 2017-09-27 01:17:53+00:00
        if(timeString.indexOf("+") > 1){
            // Only a '+' offset is cut. A '-' offset stays, because '-' also separates the date
            // fields.
            timeString = timeString.substring(0,timeString.indexOf("+"));
        }

        String formatTime = "";
        try {
            Date date= parseSdf.parse(timeString);
            formatTime = formatSdf.format(date);
        }catch (ParseException e){
            // A parse failure is logged with the original input, and the method returns "".
            Log.d("parse UTC time","failed to parse time string: " + utcTime);
        }
        return formatTime;
    }

    public static String fullTime2Std(String fullTime) {
        // replaceAll treats its first argument as a regular expression, but "T" and "Z" have no
        // special meaning there. As a result, every upper-case T and Z anywhere in the string is
        // replaced, not only the ISO separator and suffix.
        String onlineTime = fullTime.replaceAll("T", " ");
        onlineTime = onlineTime.replaceAll("Z", "");

        return onlineTime;
    }

    public static String getGMTTime(Date date) {
        if (date == null) return "";
        // Sets the zone on the shared formatter on every call, so the change persists for any
        // other code that formats with sdfGMT.
        sdfGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdfGMT.format(date);
    }

    public static String formatGMTTime(String GMTstr) {
        // format the time to std form
        GMTstr = fullTime2Std(GMTstr);

        // return string
        String formattedTime = GMTstr;

        try {
            // A new formatter parses the text as GMT, then stdFullSdf prints it in the default
            // zone, so the result is local time: at UTC+2, 10:00:00 becomes 12:00:00. On failure,
            // the T/Z-replaced text is returned, not the raw input.
            SimpleDateFormat stdSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            stdSDF.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = stdSDF.parse(GMTstr);
            formattedTime = getFormatTime(date, stdFullSdf);
        } catch (Exception e) {

        }

        return formattedTime;
    }

    public static String formatGMTTime(long GMTstr) {
        // Takes epoch milliseconds. As in utcTimeFormat, the GMT calendar does not affect the
        // output, which stdFullSdf prints in the default zone.
        Calendar destTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        destTime.setTimeInMillis(GMTstr);
        return stdFullSdf.format(destTime.getTime());
    }

    public static String getFormatTime(Date date, SimpleDateFormat dateFullSdf) {
        if (date == null) return "";
        return dateFullSdf.format(date);
    }

    /**
     * Converts a GMT time string to a local time string. A string that doesn't parse gives null,
     * as in parseTimeString.
     */
    public static String gmtToLocal(String utcTime) {

        // parse as GMT
        SimpleDateFormat formatLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // One formatter does both jobs, so the order matters: its zone is GMT while parsing and
        // switches to the default zone only after the parse.
        formatLocal.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date localDate = null;
        try {
            localDate = formatLocal.parse(utcTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        // format in the local time zone
        formatLocal.setTimeZone(TimeZone.getDefault());

        long millisecond = localDate.getTime();

        // DateFormat.format(Object) accepts a Number and treats it as epoch milliseconds, so the
        // long is boxed and formatted directly.
        return formatLocal.format(millisecond);
    }

    public static Date parseTimeString(String timeString) {
        Date date = null;

        // Empty input returns null without parsing, and a parse failure is logged and also returns
        // null, so callers test for null rather than catching.
        if (Common.empty(timeString)) {
            return date;
        }

        try {
            date = stdFullSdf.parse(timeString);
        } catch (ParseException e) {
            Log.e("DateUtil", e.getMessage());
            e.printStackTrace();
        }

        return date;
    }

    public static String getWechatTime(Context ctx, String messageTime) {
        String result = messageTime;
        long timestamp = 0;

        // format timestamp
        try {
            // messageTime is tried first as epoch seconds. A non-number leaves timestamp at 0, as
            // does the text "0", and both then go to parseTimeString. If that also fails, the
            // input string is returned unchanged.
            timestamp = Long.valueOf(messageTime) * 1000;

        } catch (NumberFormatException e) {

        }

        // if this is not a number, it should be a datetime string
        if (timestamp == 0) {
            Date dt = parseTimeString(messageTime);
            if (dt != null) {
                timestamp = dt.getTime();
            }
        }

        // analyze the time difference
        if (timestamp > 0) {
            // Each bucket uses the largest unit that fits. For example, 1,500 ms rounds up to 2
            // seconds, 5,400,000 ms (90 minutes) floors to 1 hour, and 45 days floors to 1 month
            // of 30 days.
            long timeDiff = System.currentTimeMillis() - timestamp;

            if (timeDiff < SECONDS_IN_MINUTE*1000) {
                int fmtCount = (int) Math.ceil(timeDiff / TIME_R);
                // The first fmtCount picks the plural form, and the second fills the number into
                // the resource text.
                result = ctx.getResources().getQuantityString(R.plurals.secondsAgo, fmtCount, fmtCount);

            } else if (timeDiff < SECONDS_IN_HOUR*1000) {

                int fmtCount = (int) Math.floor(timeDiff / (TIME_R*SECONDS_IN_MINUTE));
                result = ctx.getResources().getQuantityString(R.plurals.minutesAgo, fmtCount, fmtCount);

            } else if (timeDiff < SECONDS_IN_DAY*1000) {

                int fmtCount = (int) Math.floor(timeDiff / (TIME_R*SECONDS_IN_HOUR));
                result = ctx.getResources().getQuantityString(R.plurals.hoursAgo, fmtCount, fmtCount);

            } else if (timeDiff < SECONDS_IN_MONTH*1000) {

                int fmtCount = (int) Math.floor(timeDiff / (TIME_R*SECONDS_IN_DAY));
                result = ctx.getResources().getQuantityString(R.plurals.daysAgo, fmtCount, fmtCount);

            } else if (timeDiff < SECONDS_IN_YEAR*1000) {

                int fmtCount = (int) Math.floor(timeDiff / (TIME_R*SECONDS_IN_MONTH));
                result = ctx.getResources().getQuantityString(R.plurals.monthsAgo, fmtCount, fmtCount);

            } else {
                int fmtCount = (int) Math.floor(timeDiff / (TIME_R*SECONDS_IN_YEAR));
                result = ctx.getResources().getQuantityString(R.plurals.yearsAgo, fmtCount, fmtCount);
            }
        }

        return result;
    }

    public static String fromTimestamp(long timestamp, SimpleDateFormat formatter) {
        // Renders epoch milliseconds with any formatter. The calendar uses the default zone, but
        // only the formatter's zone affects the text.
        Calendar destTime = Calendar.getInstance();

        destTime.setTimeInMillis(timestamp);

        return formatter.format(destTime.getTime());
    }

    public static long getNextRoundTime(long timestamp,boolean getRound) {
        long nextTime = SECONDS_IN_MINUTE;
        Calendar destTime = Calendar.getInstance();
        // With getRound, timestamp is ignored and the result is the number of seconds from now to
        // 23:59:59 today; at 23:00:00 that is 3,599. If the parse fails, the method falls through
        // and returns 60.
        if(getRound){
            try {
                long timestampF = destTime.getTimeInMillis();
                Date endTime = stdFullSdf
                        .parse(stdSdf.format(destTime.getTime()) + " 23:59:59");
                return (endTime.getTime() - timestampF)/1000;
            }catch (ParseException e){
                Log.e(TAG, "Failed to get next play round time.", e);
            }
        }else {
            if(timestamp > 0) {
                // Otherwise it counts down a 60-second window from timestamp, which is in
                // milliseconds. 20 s after timestamp gives 40, more than 60 s gives a negative
                // number, and a timestamp of 0 or less gives 60.
                nextTime = nextTime - (destTime.getTimeInMillis() - timestamp) / 1000;
            }
        }
        return nextTime;
    }

    public static String getSimpleTime(Context mContext, long messageTime) {
        String result;
        Calendar destTime = Calendar.getInstance();
        destTime.setTimeInMillis(messageTime);

        // Today gives HH:mm, yesterday gives the yesterday resource string, and any other day
        // gives MMM dd without a year, all in the default zone.
        if (!isSameDate(destTime.getTime(), new Date())) {
            if(isYesterday(destTime.getTime())){
                String yesterday = mContext.getResources().getString(R.string.yesterday);
                result = yesterday;
            }else {
                result =  ymOut.format(destTime.getTime());
            }
        } else {
            result = msgTimeSdf.format(destTime.getTime());
        }

        return result;
    }

    public static String getSimpleTime(Context mContext, String messageTime) {
        Date dateTime = parseTimeString(messageTime);

        // Unparseable or empty text is returned as given.
        if (dateTime != null) {
            return getSimpleTime(mContext, dateTime.getTime());
        }

        return messageTime;
    }

    /**
     * Reads only the minute and second parts of the elapsed time, so the hour is dropped.
     * 125,000 ms gives "125", while 3,660,000 ms gives "60".
     */
    public static String calcVoiceLength(long startTime) {
        Calendar destTime = Calendar.getInstance();
        destTime.setTime(new Date(startTime));
        // Integer division runs before the double conversion, so partial seconds are dropped:
        // 1,999 ms gives "1".
        double minute = (startTime / 60000) % 60;
        double second = (startTime / 1000) % 60;

        return Integer.valueOf(((int) (minute * 60 + second))).toString();
    }

    // to identify if today is christmas period
    public static boolean isChristmas() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so December is 11 and the +1 is needed. Both day bounds
        // are inclusive and are read in the device's zone.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // 12.17-12.26
        return (month+1) == 12 && (day >= 17 && day <= 26);
    }
}
