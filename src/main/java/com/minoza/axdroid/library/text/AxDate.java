/*
 * Static helpers that format millisecond, minute and second durations as clock-style strings,
 * convert milliseconds to coarser units through TimeUnit, and parse dates with SimpleDateFormat
 * patterns such as the constants below.
 */
package com.minoza.axdroid.library.text;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AxDate {
    public static final String DATE_FORMAT_SIMPLE = "yyyy-MM-dd";
    public static final String DATE_FORMAT_FULL = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Uses 24-hour HH and ends in a numeric RFC 822 time zone such as +0200; the pattern has no
     * AM/PM marker.
     */
    public static final String DATE_FORMAT_FULL_AM_PM = "yyyy-MM-dd'T'HH:mm:ssZZZZ";

    /**
     * Hours are shown only when at least one full hour is present: 3,723,000 ms gives 1 h, 2 min,
     * 3 s and "01:02:03", while 83,000 ms gives "01:23". Leftover milliseconds are dropped.
     */
    public static String getHMSTimeString(long milliseconds) {
        StringBuilder sbTime = new StringBuilder();
        final int HOUR = 60 * 60 * 1000;
        final int MINUTE = 60 * 1000;
        final int SECOND = 1000;

        int hours = (int)(milliseconds / HOUR);
        milliseconds = milliseconds % HOUR;
        int minutes = (int)(milliseconds / MINUTE);
        milliseconds = milliseconds % MINUTE;
        int seconds = (int)(milliseconds / SECOND);
        if (hours > 0) {
            sbTime.append(String.format(Locale.ENGLISH, "%02d", hours)); sbTime.append(":");
        }
        sbTime.append(String.format(Locale.ENGLISH, "%02d", minutes)); sbTime.append(":");
        sbTime.append(String.format(Locale.ENGLISH, "%02d", seconds));
        return sbTime.toString();
    }

    public static String getHMTimeString(long minutes) {
        int hours = (int)(minutes / 60);
        // Hours are capped at 99 while minutes are kept: 125 minutes give "2:05", and 6,000
        // minutes (100 h) give "99:00".
        if(hours > 99){
            hours = 99;
        }
        minutes = (int) minutes % 60;
        return String.format(Locale.ENGLISH,"%d:%02d", hours, minutes);
    }

    public static String getHMTimeStringFromMillis(long millis) {
        return getHMTimeString(millisecToMinutes(millis));
    }

    public static String getMSTimeString(long milliseconds){
        long sec = milliseconds / 1000;
        // Minutes are not split into hours, so 3,725,000 ms (3,725 s) gives "62:05".
        int min = (int)Math.floor(sec / 60);
        int secn = (int)(sec - (min * 60));

        String m = String.format(Locale.ENGLISH, "%02d", min);
        String s = String.format(Locale.ENGLISH, "%02d", secn);
        return  m + ":" + s;
    }

    public static long millisecToMinutes(long millisec) {
        return TimeUnit.MILLISECONDS.toMinutes(millisec);
    }

    public static long millisecToDays(long millisec) {
        return TimeUnit.MILLISECONDS.toDays(millisec);
    }

    public static long millisecToHours(long millisec) {
        return TimeUnit.MILLISECONDS.toHours(millisec);
    }

    public static long millisecToSeconds(long millisec) {
        return TimeUnit.MILLISECONDS.toSeconds(millisec);
    }

    /**
     * Takes seconds, not milliseconds: 3,725 gives "01:02:05".
     */
    public static String secondsToFullTime(long duration) {
        long hours = TimeUnit.SECONDS.toHours(duration);
        long minutes = TimeUnit.SECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = duration - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);
        return String.format(Locale.ENGLISH,"%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static Date stringToDate(String strDate, String format) {
        return stringToDate(strDate, format, Locale.getDefault());
    }

    /**
     * Builds a new formatter per call; returns null when the text does not match the pattern,
     * after printing the stack trace.
     */
    public static Date stringToDate(String strDate, String format, Locale locale) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        Date date = null;
        try {
            date = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
