// Stand-in for the Umeng analytics SDK: keeps the configuration and the events it is given and
// logs them; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static final List<String> events = new ArrayList<>();
    private static UMAnalyticsConfig config;

    public static class UMAnalyticsConfig {
        final String appKey;
        final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig configure) {
        config = configure;
        Log.i(TAG, "start, key " + configure.appKey + ", channel " + configure.channel);
    }

    public static synchronized void onEvent(Context context, String eventId) {
        events.add(eventId);
        Log.i(TAG, "event " + eventId);
    }

    /**
     * Here it only logs the class name, unlike the Umeng SDK, which pairs onResume with onPause to
     * time sessions.
     */
    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }
}
