// Stand-in for the media SDK's logging class: hands on to android.util.Log like the educommon one.
package com.duowan.mobile.utils;

public class YLog {

    public static void info(Object owner, String msg, Object... args) {
        com.yy.android.educommon.log.YLog.info(owner, msg, args);
    }

    public static void error(Object owner, String msg, Object... args) {
        com.yy.android.educommon.log.YLog.error(owner, msg, args);
    }

    public static void error(Object owner, Throwable t) {
        com.yy.android.educommon.log.YLog.error(owner, t);
    }
}
