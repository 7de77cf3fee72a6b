package com.zaltenex.ghost.utils;

import android.content.Context;

public class ScreenTool {

    /**
     * Current screen width in pixels; it follows the orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
