/*
 * Builds per-class directory paths under external storage: getLiveClassPath gives
 * <external>/liveclass/<className>, and getYYSdkPath appends a yysdk folder to it.
 */
package com.zaltenex.liveclass.data;

import android.os.Environment;

import java.io.File;

public class Path {

    public static String getLiveClassPath(String className) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                "liveclass" + File.separator +
                className;
        return path;
    }

    public static String getYYSdkPath(String className) {
        return Path.getLiveClassPath(className) + File.separator +
                "yysdk";
    }
}
