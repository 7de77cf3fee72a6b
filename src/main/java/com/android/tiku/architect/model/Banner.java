/*
 * Banner entry whose urlAim text picks how its url is opened; the jump logic itself lives in
 * BaseBanner, and only the type mapping is defined here.
 */
package com.android.tiku.architect.model;

import android.app.Activity;
import android.text.TextUtils;

/**
 * 跳转类型，{@link #urlAim} 逻辑：
 * <p>
 * <b>view=outside</b> : 调用系统浏览器打开 {@link #url}
 * <p>
 * <b>view=inside</b> : 在app中使用webview + h5 打开
 * <p>
 * <b>view=native</b> : 本地原生页面跳转
 */
public class Banner extends BaseBanner {
    public String description;
    /**
     * 客户端使用
     */
    public String urlAim;
    /**
     * 静态画报位置
     */
    public int position;

    @Override
    public String toString() {
        return "Banner{" +
                "path='" + path + '\'' +
                ", url='" + url + '\'' +
                ", description='" + description + '\'' +
                ", position=" + position +
                ", urlAim='" + urlAim + '\'' +
                '}';
    }

    /**
     * Matches urlAim case-insensitively. For example, "Inside" lowers to "inside" and yields
     * REDIRECT_TYPE_INSIDE, while null, empty or any other word such as "web" yields
     * REDIRECT_TYPE_UNKNOWN, which makes the jump methods do nothing.
     */
    @Override
    public int getRedirectType() {
        int redirectType = REDIRECT_TYPE_UNKNOWN;
        if (!TextUtils.isEmpty(urlAim)) {
            if (TextUtils.equals(urlAim.toLowerCase(), "outside")) {
                redirectType = REDIRECT_TYPE_OUTSIDE;
            } else if (TextUtils.equals(urlAim.toLowerCase(), "inside")) {
                redirectType = REDIRECT_TYPE_INSIDE;
            } else if (TextUtils.equals(urlAim.toLowerCase(), "native")) {
                redirectType = REDIRECT_TYPE_NATIVE;
            }
        }
        return redirectType;
    }

    /**
     * Static shortcut to the instance method with no title; mBanner must not be null.
     */
    public static void jumpByBanner(Activity activity, Banner mBanner) {
        mBanner.jumpByBanner(activity);
    }


}
