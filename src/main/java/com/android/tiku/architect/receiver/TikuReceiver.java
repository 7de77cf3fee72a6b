package com.android.tiku.architect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.tiku.architect.activity.PushH5Activity;
import com.android.tiku.architect.utils.AppRedirecter;
import com.android.tiku.architect.utils.LogUtils;

/**
 * Opens what a tapped push notification points to (see PushHelper). The in-app targets go
 * through AppRedirecter's app:// routes, which ask for a login first where one is needed; web
 * pages open in PushH5Activity.
 */
public class TikuReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.i(this, "onReceive " + action);
        if ("com.android.tiku.action.OPEN_H5".equals(action)) {
            Intent h5 = new Intent(context, PushH5Activity.class);
            h5.putExtra("url", intent.getStringExtra("url"));
            h5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(h5);
            return;
        }
        String url = null;
        if ("com.android.tiku.action.APP_REDIRECT".equals(action)) {
            url = intent.getStringExtra("url");
        } else if ("com.android.tiku.action.LIVE".equals(action)) {
            url = "app://enterclass?sid=" + intent.getLongExtra("sid", 0) + "&ssid=" + intent.getLongExtra("ssid", 0);
        } else if ("com.android.tiku.action.LIVE_H5".equals(action)
                || "com.android.tiku.action.LIVE_TAB".equals(action)) {
            // The lessons shown in a web page are reached from the live tab of the home screen.
            url = "app://redirect/live";
        } else if ("com.android.tiku.action.COURSE_DETAIL".equals(action)) {
            url = "app://redirect/course?courseid=" + intent.getIntExtra("extra_courseId", 0);
        } else if ("com.android.tiku.action.CHAPTER_EXERCISE".equals(action)) {
            url = "app://redirect/exercise?chapter=" + Uri.encode(intent.getStringExtra("chapter"));
        }
        AppRedirecter.redirect(context, url, "push");
    }
}
