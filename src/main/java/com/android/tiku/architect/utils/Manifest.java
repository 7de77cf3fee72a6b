package com.android.tiku.architect.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's settings from its manifest: the &lt;meta-data&gt; of the application (ids and keys of
 * the services it talks to) and the package's version and label.
 */
public class Manifest {
    public static final String APP_ID = "APP_ID";
    public static final String STRING_APP_ID = "STRING_APP_ID";
    public static final String UMENG_APPKEY = "UMENG_APPKEY";
    public static final String USER_APP_KEY = "USER_APP_KEY";
    public static final String USER_APP_SECRET = "USER_APP_SECRET";
    public static final String IM_KEY = "IM_KEY";
    public static final String NEED_SELECT_EXAM_IN_REGISTER = "NEED_SELECT_EXAM_IN_REGISTER";

    /**
     * Reads the application's meta-data.
     */
    public static class MetaData {

        /**
         * The value of the meta-data key as a string (a number or boolean in the manifest comes
         * back in its text form), or null when the key is absent.
         */
        public static String getString(Context context, String key) {
            Object value = get(context, key);
            return value == null ? null : String.valueOf(value);
        }

        public static boolean getBoolean(Context context, String key, boolean defaultValue) {
            Object value = get(context, key);
            return value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value));
        }

        private static Object get(Context context, String key) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                return metaData == null ? null : metaData.get(key);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    /** The numeric app id, in text form, that the sign-in, statistics and live services know the app by. */
    public static String getAppId(Context context) {
        return MetaData.getString(context, APP_ID);
    }

    /** The app's id as a word, sent to the pay pages. */
    public static String getStringAppId(Context context) {
        return MetaData.getString(context, STRING_APP_ID);
    }

    public static String getUmengKey(Context context) {
        return MetaData.getString(context, UMENG_APPKEY);
    }

    public static String getUserAppKey(Context context) {
        return MetaData.getString(context, USER_APP_KEY);
    }

    public static String getUserAppSecret(Context context) {
        return MetaData.getString(context, USER_APP_SECRET);
    }

    public static String getAppImKey(Context context) {
        return MetaData.getString(context, IM_KEY);
    }

    /** Whether registering asks for the exam the user prepares for; true unless the manifest says false. */
    public static boolean isNeedSelectExamInRegister(Context context) {
        return MetaData.getBoolean(context, NEED_SELECT_EXAM_IN_REGISTER, true);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getApplicationLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        return String.valueOf(pm.getApplicationLabel(context.getApplicationInfo()));
    }

    /**
     * The last part of the package name, which names the app's flavour (e.g. "union").
     */
    public static String getPackageUniqueName(Context context) {
        String packageName = context.getPackageName();
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    public static String getDeviceId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
