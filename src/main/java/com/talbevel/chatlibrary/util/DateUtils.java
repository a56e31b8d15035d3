/*
 * Holds shared SimpleDateFormat instances in several patterns and a helper that formats epoch
 * milliseconds as dd/MM/yyyy. The instances are static and not thread-safe, and they use the
 * device's default time zone and locale.
 */
package com.talbevel.chatlibrary.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtils {
    public final static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    public static SimpleDateFormat dashDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
    private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd/yy");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    public static SimpleDateFormat slashDateFormat = new SimpleDateFormat(
            "dd/MM/yyyy");
    public final static SimpleDateFormat usDashDateFormat = new SimpleDateFormat("MM-dd-yyyy");

    /**
     * Locale.ENGLISH only affects the Calendar, not the output; an input of 0 gives the epoch date
     * as seen in the local zone.
     */
    public static String formatDate(long timeInMills) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timeInMills);
        String date = DateUtils.slashDateFormat.format(cal.getTime());
        return date;
    }


}
