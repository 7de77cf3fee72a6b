/*
 * Formats the time left until an end time in milliseconds as a countdown, either plain or as HTML
 * with red digits.
 */
package com.android.tiku.architect.utils;

public class TimeStringUtil {
    public static String getColorLessTime(long endTime) {
        long currentTime = System.currentTimeMillis();
        // Whole seconds left, split into days, hours under 24, minutes and seconds; 90061 s gives
        // 1 day and 01:01:01.
        long period = (endTime - currentTime) / 1000;
        int day = (int) (period / (24 * 3600));
        int hour = (int) (period % (24 * 3600) / 3600);
        int minute = (int) (period % 3600 / 60);
        int second = (int) (period % 3600 % 60);
        // Days appear only when non-zero, and each number part is wrapped in a red font tag for
        // HTML rendering.
        return day == 0 ? "距结束还剩<font color=\"#f16262\">" + unitFormat(hour) + ":" + unitFormat(minute) + ":"
                                  + unitFormat(second) + "</font>" : "距结束还剩<font color=\"#f16262\">" + day +
                                                                     "</font>天<font color=\"#f16262\">" +
                                                                     unitFormat(hour) + ":" + unitFormat(minute) + ":"
                                                                     + unitFormat(second) + "</font>";
    }

    public static String getLessTime(long endTime) {
        long currentTime = System.currentTimeMillis();
        long period = (endTime - currentTime) / 1000;
        int day = (int) (period / (24 * 3600));
        int hour = (int) (period % (24 * 3600) / 3600);
        int minute = (int) (period % 3600 / 60);
        int second = (int) (period % 3600 % 60);

        // The same split without markup: "01:01:01" under a day, otherwise the day count and 天
        // come first.
        return day == 0 ? unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second) : day + "天" +

                                                                                                   unitFormat(hour) +
                                                                                                   ":" +
                                                                                                   unitFormat(minute) +
                                                                                                   ":" +
                                                                                                   unitFormat(second);
    }

    public static String unitFormat(int i) {
        String retStr = null;
        // Pads 0–9 to two digits, while negatives and values of 10 or more print as they are: 5
        // gives "05" and -5 gives "-5".
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

}
