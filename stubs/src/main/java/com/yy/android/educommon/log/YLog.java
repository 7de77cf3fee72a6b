// Stand-in for the educommon logging library: hands on to android.util.Log. The tag is the
// caller's class name (or the string given); messages may carry String.format arguments.
package com.yy.android.educommon.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class YLog {

    static String tag(Object owner) {
        if (owner instanceof String) {
            return (String) owner;
        }
        String name = owner == null ? "YLog" : owner.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? String.valueOf(msg) : String.format(msg, args);
    }

    public static void debug(Object owner, String msg, Object... args) {
        Log.d(tag(owner), format(msg, args));
    }

    public static void info(Object owner, String msg, Object... args) {
        Log.i(tag(owner), format(msg, args));
    }

    public static void warn(Object owner, String msg, Object... args) {
        Log.w(tag(owner), format(msg, args));
    }

    public static void error(Object owner, String msg, Object... args) {
        Log.e(tag(owner), format(msg, args));
    }

    public static void error(Object owner, Throwable t) {
        Log.e(tag(owner), "", t);
    }

    public static void logException(String msg, Throwable t) {
        Log.e("YLog", msg, t);
    }

    public static String getDateString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
