package com.android.tiku.architect.net.dns;

/**
 * Where the DNS classes log to; the application sets the sink. Without one nothing is logged.
 */
public class DnsLog {

    public interface ILog {
        void log(String content);

        void logError(Throwable e);
    }

    private static volatile ILog sLog;

    public static void setLog(ILog log) {
        sLog = log;
    }

    public static void log(String content) {
        ILog log = sLog;
        if (log != null) {
            log.log(content);
        }
    }

    public static void logError(Throwable e) {
        ILog log = sLog;
        if (log != null) {
            log.logError(e);
        }
    }
}
