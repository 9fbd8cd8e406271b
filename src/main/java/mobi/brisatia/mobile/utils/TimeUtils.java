package mobi.brisatia.mobile.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and times as text, in the device's time zone unless one is given. Dates are "yyyy-MM-dd", times
 * "yyyy-MM-dd HH:mm:ss"; the long arguments are milliseconds since the epoch.
 */
public final class TimeUtils {
    private static final String YMD = "yyyy-MM-dd";
    private static final String YMD_HMS = "yyyy-MM-dd HH:mm:ss";
    /** The zone of US exchanges' times, which the quote screens label "ET". */
    public static final TimeZone NEW_YORK = TimeZone.getTimeZone("America/New_York");

    private TimeUtils() {
    }

    public static String format(long millis, String pattern) {
        return format(millis, pattern, TimeZone.getDefault());
    }

    public static String format(long millis, String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        return format.format(new Date(millis));
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public static String formatYmdHms(long millis) {
        return format(millis, YMD_HMS);
    }

    /** "yyyy-MM-dd" */
    public static String formatYmd(long millis) {
        return format(millis, YMD);
    }

    /** "MM-dd HH:mm:ss" */
    public static String formatMdHms(long millis) {
        return formatMdHms(millis, TimeZone.getDefault());
    }

    /** "MM-dd HH:mm:ss" in that zone */
    public static String formatMdHms(long millis, TimeZone zone) {
        return format(millis, "MM-dd HH:mm:ss", zone);
    }

    /** "HH:mm" */
    public static String formatHm(long millis) {
        return formatHm(millis, TimeZone.getDefault());
    }

    /** "HH:mm" in that zone */
    public static String formatHm(long millis, TimeZone zone) {
        return format(millis, "HH:mm", zone);
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return formatYmd(System.currentTimeMillis());
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        return formatYmdHms(System.currentTimeMillis());
    }

    /** This year as "yyyy". */
    public static String getCurrentYear() {
        return format(System.currentTimeMillis(), "yyyy");
    }

    /** A "yyyy-MM-dd" date as a Date; null when the text is empty or not such a date. */
    public static Date convertToDate(String date) {
        if (date == null || date.isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(YMD, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A Date as "yyyy-MM-dd". */
    public static String convertToString(Date date) {
        return new SimpleDateFormat(YMD, Locale.US).format(date);
    }

    /** The "yyyy-MM-dd" date that many days later (earlier when negative); null for a bad date. */
    public static String addDay(String date, int days) {
        Date day = convertToDate(date);
        if (day == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return convertToString(calendar.getTime());
    }

    /**
     * A date as the eight digits "yyyyMMdd": from seconds since the epoch when the text is all
     * digits, else from a date text by dropping its separators ("2018-12-16" gives "20181216").
     */
    public static String convert8Bit(String time) {
        if (time == null) {
            return null;
        }
        String text = time.trim();
        if (StringUtils.isNumeric(text)) {
            return format(Long.parseLong(text) * 1000L, "yyyyMMdd");
        }
        return text.replaceAll("[^0-9]", "");
    }
}
