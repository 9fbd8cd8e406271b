/*
 * Date and time helpers built on Calendar and SimpleDateFormat in the device's default time zone.
 * They compare timestamps by day, month or week, reformat date strings between fixed patterns, and
 * produce labels relative to the current time. They also format millisecond durations and give
 * dates offset back from today. Each method stands alone and creates its own formatter, so no
 * formatter is shared between calls. The parsing methods return null when the input does not match
 * the pattern.
 */
package com.lorneza.app.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mobi.brisatia.mobile.logging.Log;

/**
 * 时间相关工具类
 *
 */
public class TimeUtils2 {

    /**
     * Checks only the local hour of the device clock, so hours 9 through 20 inclusive count,
     * whatever the day of the week.
     */
    public static boolean isTradingHours() {
        Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        return hourOfDay >= 9 && hourOfDay < 21;
    }

    /**
     * 判断两个时间戳是否在同一天, 时间戳为毫秒级
     */
    public static boolean isSameDay(final long dateA, final long dateB) {
        // Both timestamps are read in the default time zone, so two instants can be on the same
        // day in one zone but not in another.
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTimeInMillis(dateA);

        Calendar calDateB = Calendar.getInstance();
        calDateB.setTimeInMillis(dateB);

        return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
                && calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
                && calDateA.get(Calendar.DAY_OF_MONTH) == calDateB.get(Calendar.DAY_OF_MONTH);
    }


    public static boolean isSameMonth(long dateA, final long dateB) {
        Calendar calDateA = Calendar.getInstance();
        // The first day of the week has no effect on YEAR or MONTH, so only those two fields
        // decide the result.
        calDateA.setFirstDayOfWeek(Calendar.MONDAY);
        calDateA.setTimeInMillis(dateA);

        Calendar calDateB = Calendar.getInstance();
        calDateB.setFirstDayOfWeek(Calendar.MONDAY);
        calDateB.setTimeInMillis(dateB);

        return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
                && calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH);
    }

    public static boolean isSameWeek(long dateA, final long dateB) {
        Calendar calDateA = Calendar.getInstance();
        calDateA.setFirstDayOfWeek(Calendar.MONDAY);
        calDateA.setTimeInMillis(dateA);

        Calendar calDateB = Calendar.getInstance();
        calDateB.setFirstDayOfWeek(Calendar.MONDAY);
        calDateB.setTimeInMillis(dateB);

        // Weeks start on Monday, and only the WEEK_OF_YEAR numbers are compared.
        return calDateA.get(Calendar.WEEK_OF_YEAR) == calDateB.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * 将被格式化的时间转成 yyyyMMdd 格式
     */
    public static String formatToDateCompact(String formattedTime) {
        // The input pattern uses English day and month names, so parsing does not depend on the
        // device language. The output below uses the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE,dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        Date date = null;
        try {
            date = formatter.parse(formattedTime);
        } catch (ParseException e) {
            Log.e("TimeUtils", "getTimeYearMonth", e);
            return null;
        }
        // The date is formatted into eight digits, year then month then day, with no separators.
        formatter = new SimpleDateFormat("yyyyMMdd");
        return formatter.format(date);
    }

    /**
     * 将被格式化的时间转成 HH:mm 格式
     */
    public static String formatToHourMinute(String formattedTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("EEE,dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        Date date = null;
        try {
            date = formatter.parse(formattedTime);
        } catch (ParseException e) {
            Log.e("TimeUtils", "getTimeYearMonth", e);
            return null;
        }
        formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(date);
    }

    /**
     * yyyyMMdd -->> MM月dd日
     */
    public static String formatToChineseMonthDay(String formatTime) {
        // The input must be eight digits of year, month and day. Text that does not parse is
        // logged and returns null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Date date = null;
        try {
            date = formatter.parse(formatTime);
        } catch (ParseException e) {
            Log.e("TimeUtils", "getTimeYearMonth", e);
            return null;
        }
        formatter = new SimpleDateFormat("MM月dd日");
        return formatter.format(date);
    }

    /**
     * 获取当前月 日 时 分
     */
    public static String getCurrentMonthDayHourMinute() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        Date date = new Date();
        return sdf.format(date);
    }

    /**
     * 获取相对时间说明
     */
    public static String getRelativeTimeDescription(String str_time) {
        // Null or empty input returns an empty string, not null. Only a parse failure returns
        // null.
        String time = "";
        if (str_time != null && !"".equals(str_time)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = sdf.parse(str_time);
                Date now_date = Calendar.getInstance().getTime();

                // A time in the future gives a negative difference, which falls into the "刚刚"
                // case.
                long seconds = (now_date.getTime() - date.getTime()) / 1000;
                // The modulo by 86400 keeps only the part below one day. Example: 1500 seconds
                // gives 25, shown as "25分钟前".
                long minutes = seconds % (60 * 60 * 24) / 60;
                // Only the day of the month is compared, so times in different months that share a
                // day number go down the same-day path.
                if (date.getDate() != now_date.getDate()) {
                    sdf = new SimpleDateFormat("MM-dd HH:mm");
                    time += sdf.format(date);
                } else {
                    // Over an hour shows the clock time. Between 10 minutes and an hour shows
                    // minutes ago. Up to 10 minutes shows "刚刚".
                    if (seconds > 3600) {
                        sdf = new SimpleDateFormat("HH:mm");
                        time += sdf.format(date);
                    } else {
                        if (seconds > 10 * 60) {
                            time += minutes + "分钟前";
                        } else {
                            time += "刚刚";
                        }
                    }
                }
            } catch (ParseException e) {
                Log.e(e.getMessage());
                return null;
            }
        }
        return time;
    }

    /**
     * 同一日显示 HH:mm，否则显示 MM-dd
     */
    public static String getDateOrTimeLabel(String str_time) {
        String time = "";
        if (str_time != null && !"".equals(str_time)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = sdf.parse(str_time);
                Date now_date = Calendar.getInstance().getTime();

                long minutes = (now_date.getTime() - date.getTime()) / 1000 % (60 * 60 * 24) / 60;
                // The same day-of-month test as getRelativeTimeDescription decides between the
                // clock time and the month and day.
                if (date.getDate() != now_date.getDate()) {
                    sdf = new SimpleDateFormat("MM-dd");
                    time += sdf.format(date);
                } else {
                    sdf = new SimpleDateFormat("HH:mm");
                    time += sdf.format(date);
                }
            } catch (ParseException e) {
                Log.d(e.getMessage());
                return null;
            }
        }
        return time;
    }

    /**
     * 将 yyyy-MM-dd HH:mm:ss 格式的时间转成 HH:mm
     */
    public static String getTimeOfDayLabel(String str_time) {
        String time = "";
        if (str_time != null && !"".equals(str_time)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = sdf.parse(str_time);
                Date now_date = Calendar.getInstance().getTime();

                long minutes = (now_date.getTime() - date.getTime()) / 1000 % (60 * 60 * 24) / 60;

                // The time of day is output whatever the date is. The minutes computed above do
                // not affect the result.
                sdf = new SimpleDateFormat("HH:mm");
                time += sdf.format(date);
            } catch (ParseException e) {
                Log.d(e.getMessage());
                return null;
            }
        }
        return time;
    }

    /**
     * Example: 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, and gives "01:02:05". At 24
     * hours or more only the day count is output, so 90000000 ms (25 h) gives "1".
     */
    public static String formatDuration(long duration) {
        long seconds = duration / 1000;

        long hours = seconds / 3600;
        long minutes = (seconds - hours * 3600) / 60;
        long second = (seconds - hours * 3600) % 60;

        long day = hours / 24;
        long hour2 = hours % 24;

        StringBuilder sb = new StringBuilder();
        if (day > 0)
            sb.append(day);
        else {
            if (hour2 < 10)
                sb.append("0").append(hour2);
            else
                sb.append(hour2);
            sb.append(":");
            if (minutes < 10)
                sb.append("0").append(minutes);
            else
                sb.append(minutes);
            sb.append(":");
            if (second < 10)
                sb.append("0").append(second);
            else
                sb.append(second);
        }
        return sb.toString();
    }

    /**
     * 得到今天日期，yyyy-MM-dd
     */
    public static String getTodayDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static String getDateOneWeekAgo() {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        return sdf.format(calendar.getTime());
    }

    public static String getDateOneMonthAgo() {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Calendar.add clamps to the end of a shorter month, so going back one month from the 31st
        // lands on that month's last day.
        calendar.add(Calendar.MONTH, -1);
        return sdf.format(calendar.getTime());
    }

    public static String getDateThreeMonthsAgo() {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -3);
        return sdf.format(calendar.getTime());
    }

}
