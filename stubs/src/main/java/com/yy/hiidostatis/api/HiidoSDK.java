// Stand-in for the Hiido statistics SDK, under the short names its callers use: a() is the
// instance, b() its options, a(ctx, key, appId, channel, listener) the start, a(uid, activity)
// a page resume and a(activity, option) a page pause. It keeps and logs what it is given.
package com.yy.hiidostatis.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class HiidoSDK {

    private static final String TAG = "HiidoSDK";
    private static final HiidoSDK instance = new HiidoSDK();

    public enum PageActionReportOption {
        REPORT_ON_FUTURE_RESUME
    }

    public static class Options {
        public boolean e;
    }

    private final Options options = new Options();
    private OnStatisListener listener;

    public static HiidoSDK a() {
        return instance;
    }

    public Options b() {
        return options;
    }

    public void a(Context context, String appKey, String appId, String channel, OnStatisListener listener) {
        this.listener = listener;
        Log.i(TAG, "start, key " + appKey + ", app " + appId + ", channel " + channel);
    }

    public void a(long uid, Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName() + ", uid " + uid);
    }

    public void a(Activity activity, PageActionReportOption option) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName() + ", " + option);
    }
}
