/*
 * Bridges a native logging library to a Java listener that uploads local logs. The static block
 * loads the library and runs nativeInit; native code later calls uploadAllLogs with a handle, and
 * the listener reports its result through a callback that passes the handle back to native code.
 */
package com.zaltenex.hqbase.feedback;

import android.util.Log;

public class Feedback {

    private static final String TAG = "Feedback";

    private static FeedbackListener sListener = null;

    public static void setListener(FeedbackListener listener) {
        sListener = listener;
    }

    static {
        try {
            System.loadLibrary("hqbaselog");
            nativeInit();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "load hqbaselog shared library fail: " + e.getMessage());
        }
    }

    /**
     * Upload all logs file on local
     * @param callbackHandle callback handle from c layer, use for callback when upload finish
     */
    private static void uploadAllLogs(long callbackHandle) {
        // With no listener set, the native handle is never answered.
        if (sListener != null) {
            sListener.onUploadAllLogs(new MyCallback(callbackHandle));
        }
    }

    private static native void nativeInit();
    private static native void nativeCallback(long handle, boolean result);

    private static class MyCallback implements FeedbackCallback {
        private long callbackHandle;

        public MyCallback(long handle) {
            callbackHandle = handle;
        }

        @Override
        public void onResult(boolean result) {
            Feedback.nativeCallback(callbackHandle, result);
        }
    }
}
