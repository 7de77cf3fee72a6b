/*
 * Shows centred toast messages; showToast reuses one shared long toast while showTip creates a
 * fresh short one on each call.
 */
package com.zaltenex.ghost.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class TipUtils {

    /**
     * Created on first use from the application context so it holds no activity; later calls only
     * swap its text, so a new message replaces the old one instead of queueing behind it.
     */
    private static Toast toast;

    public static void showToast(Context context, String text) {
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(text)) {
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
            } else {
                toast.setText(text);
            }
            toast.show();
        }

    }

    public static void showToastResId(Context context, int resId) {
        String text = context.getString(resId);
        showToast(context, text);
    }

    /**
     * A short hint that leaves the cached toast alone, e.g. over an open input dialog.
     */
    public static void showTip(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast tip = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
            tip.setGravity(Gravity.CENTER, 0, 0);
            tip.show();
        }
    }

}
