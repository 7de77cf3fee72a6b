package com.android.tiku.architect.utils.local_log;

/**
 * What a feedback post carries: a user's feedback (with optional logs) or a crash report. The
 * value is the level field sent to the feedback server.
 */
public enum FeedbackLogLevelEnum {
    FEEDBACK(1),
    CRASH(2);

    private final int value;

    FeedbackLogLevelEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
