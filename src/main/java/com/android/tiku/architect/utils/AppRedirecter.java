/*
 * Turns app-scheme links into screens to open. createRedirectIntent parses the link, picks the
 * target by host and then by last path segment, and reads ids from query parameters; redirect then
 * starts the built intent at once when the user is logged in, or hands it to the login screen.
 * Links that are empty, don't start with "app", or are unknown yield null and open nothing; the
 * "activity" link starts its screen itself and also yields null.
 */
package com.android.tiku.architect.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.tiku.architect.activity.CategoryChapterExerciseActivity;
import com.android.tiku.architect.activity.ExcellentCourseDetailActivity;
import com.android.tiku.architect.activity.ExcellentRecommendCourseActivity;
import com.android.tiku.architect.activity.HistoryTestExamActivity;
import com.android.tiku.architect.activity.LoginActivity;
import com.android.tiku.architect.activity.PaperBriefActivity;
import com.android.tiku.architect.activity.TikuLiveActivityProxy;
import com.android.tiku.architect.alipay.PayWebActivity;
import com.android.tiku.daoyou.R;
import com.yy.android.educommon.log.YLog;

/**
 * 客户端页面跳转帮助类
 */
public class AppRedirecter {
    /**
     * 页面跳转 如果未登录，则跳转到登陆页面，登录成功之后，跳转到指定layer url 页面
     */
    public static void redirect(Context context, String url) {
        redirect(context, url, null);
    }
    
    /**
     * 重定向跳转 如果未登录，则跳转到登陆页面，登录成功之后，跳转到指定layer url 页面
     * 
     * @param from
     *            所来自的页面
     */
    public static void redirect(Context context, String url, String from) {
        Intent intent;
        try {
            intent = createRedirectIntent(context, url, from);
        } catch (NumberFormatException e) {
            // a link whose ids are missing or no numbers (from a push or a page) opens nothing
            LogUtils.w(context, "bad ids in url: " + url);
            return;
        }
        if (null != intent) {
            if (UserHelper.isLogined(context)) {
                // NEW_TASK lets the start work from a context that is not an Activity, such as an
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // The target intent is passed to the login screen instead of being started here.
                LoginActivity.startWithRedirect(context, intent);
            }
        }
    }

    /**
     * 构造redirect Intent 如果url 为app协议，则构造对应的intent 否则返回null
     * 
     */
    public static Intent createRedirectIntent(Context context, String url) {
        return createRedirectIntent(context, url, null);
    }

    /**
     * 构造redirect Intent 如果url 为app协议，则构造对应的intent 否则返回null
     * 
     * @param from
     *            所来自的页面
     */
    public static Intent createRedirectIntent(Context context, String url, String from) {
        /**
         * 直播 app://redirect/live
         */
        Intent intent = null;
        // Only the prefix is checked: any link starting with "app" goes on to host matching, while
        // others such as web links return null at once.
        if (TextUtils.isEmpty(url) || !url.startsWith("app")) {
            return null;
        }

        YLog.debug("", "redirect url: " + url);
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (TextUtils.equals(host, "enterclass")) {
            // 直播课堂
            long sid = Long.valueOf(uri.getQueryParameter("sid"));
            long ssid = Long.valueOf(uri.getQueryParameter("ssid"));
            // Unlike sid and ssid, lessonId is optional: a missing or non-numeric value becomes 0
            // instead of throwing.
            long lessonid = getLongParams(uri, "lessonId");
            intent = TikuLiveActivityProxy.createIntent(context, new ChannelHelper.ChannelParams(sid, ssid, "", lessonid));
        } else if (TextUtils.equals(host, "redirect")) {
            String lastPath = uri.getLastPathSegment();
            if ("live".equals(lastPath)) {
                // 直播
                intent = ActUtils.buildHomeIntent(context, 1);
            } else if ("course".equals(lastPath)) {
                // 课程详情
                int course_id = Integer.valueOf(uri.getQueryParameter("courseid"));
                // A course id of 0 or less leaves the intent null, so nothing opens.
                if (course_id > 0) {
                    intent = ExcellentCourseDetailActivity.createIntent(context, course_id, false);
                }
            } else if ("exercise".equals(lastPath)) {
                // 章节考
                String chapterName = uri.getQueryParameter("chapter");
                // The chapter name is null when the parameter is absent and is passed on as the
                // title extra unchanged.
                intent = new Intent(context, CategoryChapterExerciseActivity.class);
                intent.putExtra("arrow_title", chapterName);
                intent.putExtra("permission", 0);
            } else if ("mokao".equals(lastPath)) {
                // 模考
                intent = HistoryTestExamActivity.createIntent(context, context.getString(R.string.history_test_exam_paper));
            } else if ("activeQBox".equals(lastPath)) {
                intent = new Intent(context, PayWebActivity.class);
            } else if ("mokao_paper".equals(lastPath)) {
                // 模考试卷页面
                String paperId = uri.getQueryParameter("paperId");
                // paperId is passed as the raw string, null if the parameter is absent.
                intent = PaperBriefActivity.createIntent(context, paperId);
            } else if ("activity".equals(lastPath)) {
                // 活动
                String activityId = uri.getQueryParameter("activityId");
                // Starts the screen directly and leaves the intent null. activityId must be
                // numeric, or Integer.valueOf throws (and redirect opens nothing).
                ExcellentRecommendCourseActivity.start(context, Integer.valueOf(activityId), from);
            } else {
                LogUtils.w(context, "unknown this url: " + url);
            }
        } else {
            // Any other host is logged and null is returned.
            LogUtils.w(context, "unknown this url: " + url);
        }
        return intent;
    }

    public static long getLongParams(Uri uri, String key) {
        // Returns 0 when the parameter is missing or not a whole number, since every exception is
        // swallowed.
        long value = 0;
        try {
            value = Long.valueOf(uri.getQueryParameter(key));
        } catch (Exception e) {
        }
        return value;
    }
}
