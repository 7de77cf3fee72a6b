package com.zaltenex.ghost.utils;

import android.text.TextUtils;

import java.io.File;
import java.net.URLConnection;

public class FileUtils {

    /**
     * Name and content type of a readable file, as {fileName, mimeType}, e.g. {"a.png",
     * "image/png"}; an unknown type is "application/octet-stream". Null when the path is empty or
     * is not a readable file.
     */
    public static String[] getFileInfo(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return null;
        }
        String name = file.getName();
        String mimeType = URLConnection.guessContentTypeFromName(name);
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        return new String[]{name, mimeType};
    }
}
