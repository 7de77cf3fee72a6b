/*
 * Converts dp to pixels through TypedValue, which scales by the display density.
 */
package com.android.tiku.architect.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Converts dp to pixels.
 */
public class DpUtils {

    public static float dp2px(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: at density 1.5, 5dp gives 7.5, returned as 8.
        return Math.round(dp2px(context.getResources(), dp));
    }
}
