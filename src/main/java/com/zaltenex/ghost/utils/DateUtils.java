package com.zaltenex.ghost.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Formats a message time given in Unix seconds: "HH:mm" for today, "MM-dd HH:mm" for another
     * day of this year, otherwise "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long timeSeconds) {
        Date date = new Date(timeSeconds * 1000L);
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        String pattern;
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
