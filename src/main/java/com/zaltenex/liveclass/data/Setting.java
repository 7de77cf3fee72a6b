/*
 * Reads and writes the screen orientation as an int under key screen_orientation in the default
 * SharedPreferences, converting through ScreenOrientation's getValue and fromValue.
 */
package com.zaltenex.liveclass.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaltenex.ghost.model.ScreenOrientation;

public class Setting {

    // 获取屏幕方向
    public static ScreenOrientation getScreenOrientation(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored value the default is Portrait, unlike the Landscape start value in
        // Orientation.
        int mode = sp.getInt("screen_orientation",
                ScreenOrientation.Portrait.getValue());
        return ScreenOrientation.fromValue(mode);
    }

    // 设置屏幕方向
    public static void setScreenOrientation(Context context, ScreenOrientation orientation) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("screen_orientation", orientation.getValue());
        // commit writes synchronously on the calling thread.
        ed.commit();
    }
}
