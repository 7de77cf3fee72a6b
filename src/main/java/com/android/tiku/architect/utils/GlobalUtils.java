package com.android.tiku.architect.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Small app-wide helpers: statistics events, URL file names, the current exam.
 */
public class GlobalUtils {

    /**
     * Sends one event to both statistics services, Umeng and Hiido.
     */
    public static void onEventProxy(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
        HiidoUtil.onEvent(context, eventId);
    }

    /**
     * URL-encodes the file name (the part after the last '/') of a URL, so that image URLs with
     * Chinese or blank names load; the rest of the URL is kept as it is.
     */
    public static String encodeName(String url) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int slash = url.lastIndexOf('/');
        String name = url.substring(slash + 1);
        return url.substring(0, slash + 1) + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    /**
     * The current exam (second-level category) for URLs: its id, or its name when no id is
     * stored; empty when none is chosen.
     */
    public static String getSecondIdOrName(Context context) {
        String id = EduPrefStore.getInstance().getSecondCategoryId(context);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        String name = EduPrefStore.getInstance().getSecondCategoryName(context);
        return name == null ? "" : name;
    }
}
