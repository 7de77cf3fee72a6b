package com.zaltenex.hqbase.feedback;

/**
 * Asked to upload all local logs; answers through the callback when the upload ends.
 */
public interface FeedbackListener {
    void onUploadAllLogs(FeedbackCallback callback);
}
