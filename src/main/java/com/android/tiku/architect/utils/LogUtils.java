package com.android.tiku.architect.utils;

import android.text.TextUtils;
import android.util.Log;

import com.android.tiku.architect.utils.local_log.LocalLog;

/**
 * Logs with the caller's class as tag (or the string given as tag). Verbose, debug and info lines
 * go to logcat only while isDebug is set; warnings and errors always go out, through LocalLog, so
 * that they also land in the local log file that feedback uploads.
 */
public class LogUtils {
    public static boolean isDebug = false;

    public static String tag(Object owner) {
        if (owner instanceof String) {
            return TextUtils.isEmpty((String) owner) ? "LogUtils" : (String) owner;
        }
        if (owner == null) {
            return "LogUtils";
        }
        String name = owner.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * The tag of the class that called the one-argument form: [0] is this method, [1] the
     * LogUtils method, [2] its caller.
     */
    private static String callerTag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length < 3) {
            return "LogUtils";
        }
        String name = trace[2].getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static void v(Object owner, String msg) {
        if (isDebug) {
            Log.v(tag(owner), String.valueOf(msg));
        }
    }

    public static void d(Object owner, String msg) {
        if (isDebug) {
            Log.d(tag(owner), String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(callerTag(), String.valueOf(msg));
        }
    }

    public static void i(Object owner, String msg) {
        if (isDebug) {
            Log.i(tag(owner), String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(callerTag(), String.valueOf(msg));
        }
    }

    public static void w(Object owner, String msg) {
        LocalLog.w(tag(owner), msg);
    }

    public static void w(String msg) {
        LocalLog.w(callerTag(), msg);
    }

    public static void e(Object owner, String msg) {
        LocalLog.e(tag(owner), msg);
    }

    public static void e(Object owner, String msg, Throwable t) {
        LocalLog.e(tag(owner), msg, t);
    }
}
