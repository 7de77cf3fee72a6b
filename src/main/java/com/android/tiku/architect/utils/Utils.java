package com.android.tiku.architect.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.format.DateUtils;

import com.android.tiku.architect.model.IntentCourseCategory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the brush-question and register screens.
 */
public class Utils {
    /** The exam list in assets that registering falls back to when the server gives none. */
    public static final String LOCAL_CATEGORY_FILE = "local_category.json";

    /**
     * How many characters the number takes when printed, e.g. 2 for 80 (and for -5).
     */
    public static int getCountOfNumber(int number) {
        return String.valueOf(number).length();
    }

    /**
     * Whether the time (ms) falls on today.
     */
    public static boolean isToday(long timeMillis) {
        return DateUtils.isToday(timeMillis);
    }

    /**
     * Writes the bitmap as a PNG to external storage, where a share target can read it, and
     * returns the file. Each call replaces the previous share image.
     */
    public static File bitMap2File(Bitmap bitmap) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "tiku_share");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "share.png");
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot encode the share image");
            }
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * The exam categories bundled in assets/local_category.json ({id, level, name}; level 1 is
     * a field, level 2 an exam); an empty list if it cannot be read.
     */
    public static List<IntentCourseCategory> getLocalCategoryJson(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(LOCAL_CATEGORY_FILE);
            List<IntentCourseCategory> categories = new Gson().fromJson(
                    new InputStreamReader(in, "UTF-8"),
                    new TypeToken<List<IntentCourseCategory>>() {
                    }.getType());
            return categories != null ? categories : new ArrayList<IntentCourseCategory>();
        } catch (Exception e) {
            LogUtils.e(Utils.class.getSimpleName(), "cannot read " + LOCAL_CATEGORY_FILE, e);
            return new ArrayList<IntentCourseCategory>();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
