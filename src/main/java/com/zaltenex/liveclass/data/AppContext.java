/*
 * Keeps one static application Context: setAppContext stores it and getAppContext returns it,
 * logging a warning on a null argument or on a read before any set.
 */
package com.zaltenex.liveclass.data;

import android.content.Context;
import android.util.Log;

public class AppContext {

    private static Context appContext = null;

    public static void setAppContext(Context context) {
        if (context != null) {
            // Keeps the application Context, not the one the caller passed.
            appContext = context.getApplicationContext();
        } else {
            Log.w("AppContext", "AppContext init with null context!!!");
        }
    }

    public static Context getAppContext() {
        if (appContext == null) {
            Log.w("AppContext", "AppContext get context before init!!!");
        }
        return appContext;
    }
}
