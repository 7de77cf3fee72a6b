package com.android.tiku.architect.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.yy.hiidostatis.api.HiidoSDK;

/**
 * Hiido statistics: page resume and pause of each activity (with the current user id) and named
 * events.
 */
public class HiidoUtil {
    private static final String TAG = "HiidoUtil";

    public static void onResume(Activity activity) {
        Integer userId = UserHelper.getUserId(activity);
        HiidoSDK.a().a(userId == null ? 0L : userId.longValue(), activity);
    }

    public static void onPause(Activity activity) {
        HiidoSDK.a().a(activity, HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
    }

    /**
     * Records a named event. The Hiido SDK as used here has no event call, so the event is
     * written to the log.
     */
    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId + ", uid " + UserHelper.getUserId(context));
    }
}
