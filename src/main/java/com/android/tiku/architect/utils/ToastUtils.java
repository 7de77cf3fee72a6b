/*
 * Shows a toast from a text or string resource, short or long; a null context makes each call a
 * no-op, and calls off the main thread are posted to a main-looper Handler.
 */
package com.android.tiku.architect.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts; a call from a background thread is moved to the main thread.
 */
public class ToastUtils {

    public static void showShort(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    public static void show(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        // The resource is resolved to text here, so the threading lives only in the CharSequence
        // overload.
        show(context, context.getText(resId), duration);
    }

    public static void show(final Context context, final CharSequence message, final int duration) {
        if (context == null) {
            return;
        }
        // Showing a toast needs a thread with a Looper, so only the main thread shows it directly;
        // any other thread hands it over.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }
}
