package com.android.tiku.architect.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

/**
 * The device as the sign-in service sees it: devId identifies it for login security and the
 * kick-out check; toJson is the description sent along with the sign-in calls.
 */
public class DeviceInfo {
    private static DeviceInfo instance;

    public final String devId;
    public final String brand;
    public final String model;
    public final String osVersion;
    public final int sdkInt;
    public final String resolution;

    private DeviceInfo(Context context) {
        devId = DeviceUtils.getDeviceId(context);
        brand = Build.BRAND;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        sdkInt = Build.VERSION.SDK_INT;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        resolution = metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
