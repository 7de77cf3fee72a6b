// Stand-in for the resource-pack helper: opens a file from the app's assets.
package com.android.res.app_res;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class ResourceHelper {

    public static final String ROOT_PATH = "app_res";
    public static final String EXCELLENT_COURSE_JSON = "excellent_course.json";

    public static InputStream open(Context context, String path) throws IOException {
        return context.getAssets().open(path);
    }
}
