package com.android.tiku.architect.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.yy.android.educommon.log.YLog;

/**
 * A push message, e.g. {"data":{"title":"..","content":"..","url":"http://.."}}. url is an http(s)
 * page or an app:// route.
 */
public class PushDataBean {

    public PushData data;

    /**
     * Never returns null: an empty or unreadable message gives a bean whose data is null.
     */
    public static PushDataBean create(String message) {
        PushDataBean bean = null;
        if (!TextUtils.isEmpty(message)) {
            try {
                bean = new Gson().fromJson(message, PushDataBean.class);
            } catch (Exception e) {
                YLog.logException("push message parse failed: " + message, e);
            }
        }
        return bean == null ? new PushDataBean() : bean;
    }

    public static class PushData {

        public String title;
        public String content;
        public String url;

        /**
         * A message can be shown only when it has somewhere to go.
         */
        public boolean check() {
            return !TextUtils.isEmpty(url);
        }
    }
}
