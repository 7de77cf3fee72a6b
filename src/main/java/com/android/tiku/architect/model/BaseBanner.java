/*
 * Shared model and navigation logic for a banner: a picture path, a target url and a redirect type
 * supplied by the subclass. jumpByBanner starts the destination at once and records a click event,
 * while genJumpIntent only builds the Intent for the caller to launch later. Both branch first on
 * the redirect type, then on whether the url is a web address, and hand any other link to
 * AppRedirecter.
 */
package com.android.tiku.architect.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.tiku.architect.activity.BannerDetailActivity;
import com.android.tiku.architect.common.base.BrowseActivity;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.AppRedirecter;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.yy.android.educommon.log.YLog;

public abstract class BaseBanner {
    /**
     * 静态画报地址
     */
    public String path;
    /**
     * 点击后会跳转的地址
     */
    public String url;

    /**
     * Subclasses map their own data to one of the REDIRECT_TYPE_ constants; REDIRECT_TYPE_UNKNOWN
     * makes both jump methods skip the url.
     */
    public abstract int getRedirectType();

    public static final int REDIRECT_TYPE_UNKNOWN = -1;

    /**
     * 用系统浏览器打开
     */
    public static final int REDIRECT_TYPE_OUTSIDE = 1;
    /**
     * webview + h5
     */
    public static final int REDIRECT_TYPE_INSIDE = 2;
    /**
     * 原生页面跳转，
     */
    public static final int REDIRECT_TYPE_NATIVE = 3;


    /**
     * path 和 url 是否都不为空
     */
    public boolean isAvailable() {
        // A banner needs both a picture to show and a url to open; an empty string counts as
        // missing.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(url)) {
            return false;
        } else {
            return true;
        }
    }


    public void jumpByBanner(Activity activity) {
        jumpByBanner(activity, null);
    }

    public void jumpByBanner(Activity activity, String title) {
        // With no activity nothing can be started, so the call only logs and returns.
        if (activity == null) {
            YLog.warn(this, "param context is null");
            return;
        }
        try {
            // An empty url or an unknown redirect type falls through every branch, and nothing
            // happens.
            if (!TextUtils.isEmpty(url)) {
                int redirectType = getRedirectType();
                if (redirectType == REDIRECT_TYPE_OUTSIDE) {
                    MobclickAgent.onEvent(activity.getApplication(), "Home_QT_Banner");
                    HiidoUtil.onEvent(activity.getApplication(),"Home_QT_Banner");
                    // The test runs on the lower-cased url, so any scheme starting with http,
                    // including https and HTTP, opens in the system browser; every other link is
                    // treated as an in-app link.
                    if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                        ActUtils.toBrowerApp(activity, url);
                    } else {
                        AppRedirecter.redirect(activity, url, title);
                    }
                } else if (redirectType == REDIRECT_TYPE_INSIDE || redirectType == REDIRECT_TYPE_NATIVE) {
                    MobclickAgent.onEvent(activity.getApplication(), "Home_QT_Banner");
                    HiidoUtil.onEvent(activity.getApplication(),"Home_QT_Banner");
                    if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                        // This prefix test is case-sensitive, unlike the http test above;
                        // promotion pages under ACTIVITY_H5_URL_Prefix open in BrowseActivity
                        // without the handleAdUrl rewrite.
                        if (url.startsWith(ACTIVITY_H5_URL_Prefix)) {
                            BrowseActivity.start(activity, url, title);
                        } else {
                            String adapterUrl = StringUtils.handleAdUrl(activity, url);
                            LogUtils.d(String.format("banner url:\nold: %s\nnew: %s", url, adapterUrl));
                            ActUtils.toBannerActivity(activity, false, adapterUrl);
                        }
                    } else {
                        AppRedirecter.redirect(activity, url, title);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while parsing or starting the target is logged and swallowed, so a bad
            // url never reaches the caller as an exception.
            LogUtils.e(activity, "Banner url parse exception", e);
        }
    }

    /**
     * Builds the same destinations as jumpByBanner but sends no click events, and returns null
     * when the url is empty, the type is unknown or building fails. Inside and native web links
     * always go to BannerDetailActivity with the rewritten url; the promotion-prefix case is not
     * split off here.
     */
    public Intent genJumpIntent(Activity activity) {
        Intent intent = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                int redirectType = getRedirectType();
                if (redirectType == REDIRECT_TYPE_OUTSIDE) {
                    if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                        Intent viewIntent = new Intent();
                        viewIntent.setAction(Intent.ACTION_VIEW);
                        viewIntent.setData(Uri.parse(url));
                        // NEW_TASK lets the browser intent be started from outside an activity
                        // task.
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent = viewIntent;
                    } else {
                        intent = AppRedirecter.createRedirectIntent(activity, url);
                    }
                } else if (redirectType == REDIRECT_TYPE_INSIDE || redirectType == REDIRECT_TYPE_NATIVE) {
                    if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                        intent = BannerDetailActivity.createIntent(activity, StringUtils.handleAdUrl(activity, url));
                    } else {
                        intent = AppRedirecter.createRedirectIntent(activity, url);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(activity, "Banner url parse exception", e);
        }

        return intent;
    }

    /**
     * jumpByBanner compares this against the raw url with a plain startsWith.
     */
    public final static String ACTIVITY_H5_URL_Prefix = "http://mobile.example/qbox/active/promotion";

    @Override
    public String toString() {
        return "BaseBanner{" +
                "path='" + path + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
