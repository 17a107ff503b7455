package com.soldetra.jiaojiao.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The time label of a row in the chat list.
 */
public class DateUtilsNew {

    /** Today the time, yesterday "昨天", this year month and day, else the full date. */
    public static String getNewChatTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Date date = new Date(millis);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
        }
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        } else if (days == 1) {
            return "昨天";
        }
        return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
    }
}
