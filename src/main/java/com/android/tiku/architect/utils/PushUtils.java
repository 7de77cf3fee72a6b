package com.android.tiku.architect.utils;

import android.content.Context;

import com.android.tiku.architect.utils.local_log.LocalLog;

/**
 * Registration with the third-party push channel. That push client is not part of this build, so
 * registering only logs that this device asks for pushes; messages from the app's own push
 * server come through YYPushService.
 */
public class PushUtils {

    public static void register(Context context) {
        LocalLog.i("PushUtils", "push registration for " + context.getPackageName()
                + " (app " + Manifest.getAppId(context) + "): no push client in this build");
    }
}
