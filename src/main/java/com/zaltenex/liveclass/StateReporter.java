package com.zaltenex.liveclass;

/**
 * Reports state changes of the class (join results, user actions) into the live class log, which
 * feedback uploads (CLog.getLogFilePaths).
 */
public class StateReporter {

    private static final String TAG = "LC:StateReporter";

    /**
     * One line per report: the event key, success or failure, its code and message.
     */
    public static void report(String key, boolean success, int code, String msg) {
        CLog.info(TAG, "%s %s code=%d msg=%s", key, success ? "success" : "fail", code, msg);
    }

    public static void reportQuitClass() {
        report("HQ_CLASS_QUIT", true, 0, "user quits the class");
    }

    public static void reportOpenChat() {
        report("HQ_CLASS_CHAT_OPEN", true, 0, "user shows the chat");
    }

    public static void reportCloseChat() {
        report("HQ_CLASS_CHAT_CLOSE", true, 0, "user hides the chat");
    }
}
