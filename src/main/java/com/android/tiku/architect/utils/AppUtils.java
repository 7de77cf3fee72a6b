package com.android.tiku.architect.utils;

import android.content.Context;

/**
 * Facts about the installed app.
 */
public class AppUtils {

    /**
     * The app version the sign-in service is told: the manifest's version name.
     */
    public static String getUserAppVersion(Context context) {
        return Manifest.getVersionName(context);
    }
}
