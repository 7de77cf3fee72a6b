package com.zaltenex.hqbase.feedback;

/**
 * Told whether an upload of the logs succeeded.
 */
public interface FeedbackCallback {
    void onResult(boolean result);
}
