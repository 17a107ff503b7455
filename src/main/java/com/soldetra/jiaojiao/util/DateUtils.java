package com.soldetra.jiaojiao.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Timestamps ("时间戳", millisecond text) and the time labels of chat bubbles, posts and
 * applications.
 */
public class DateUtils {

    /** The current time in milliseconds, as text (used in uploaded file names). */
    public static String getCurrentTimeChuo() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** Millisecond text to its timestamp. */
    public static long strToTimePoke1(String millis) {
        return Long.parseLong(millis.trim());
    }

    /** A chat bubble's label: the time today, the date and time this year, else the full date. */
    public static String getTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** How long ago: 刚刚, N分钟前, N小时前, N天前, or the date after 30 days. */
    public static String getTimeFormatText(String time) {
        long millis = toMillis(time);
        long diff = System.currentTimeMillis() - millis;
        long minute = 60 * 1000L, hour = 60 * minute, day = 24 * hour;
        if (diff < minute) {
            return "刚刚";
        } else if (diff < hour) {
            return diff / minute + "分钟前";
        } else if (diff < day) {
            return diff / hour + "小时前";
        } else if (diff < 30 * day) {
            return diff / day + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /** A timestamp (or date text) as yyyy-MM-dd. */
    public static String timePokeToStrYMD(String time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(toMillis(time)));
    }

    /** Millisecond text, or a date written yyyy-MM-dd HH:mm:ss, as milliseconds. */
    static long toMillis(String time) {
        String t = time.trim();
        if (t.matches("\\d+")) {
            return Long.parseLong(t);
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(t).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a time: " + time, e);
        }
    }
}
