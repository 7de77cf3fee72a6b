/*
 * Turns a raw push message into a system notification whose tap sends a broadcast to TikuReceiver
 * in this app. The constructor stores the context and message. handleMessage parses the message
 * into PushDataBean, validates it, and picks an intent builder by the URL prefix. Every builder
 * makes an explicit broadcast intent with its own action and extras and passes it to notify, which
 * creates the channel, styles the notification and wraps the intent in a PendingIntent.
 */
package com.android.tiku.architect.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.android.tiku.architect.model.PushDataBean;
import com.android.tiku.architect.receiver.TikuReceiver;
import com.android.tiku.daoyou.R;

public class PushHelper {
    public String mMessage;
    public Context mContext;

    public PushHelper(Context context, String message) {
        mContext = context;
        mMessage = message;
    }

    /**
     * title becomes the notification tag and, on Android 8+, the channel name; the parsed data
     * supplies the visible title, text and URL.
     */
    public void handleMessage(String title) {
        PushDataBean info = PushDataBean.create(mMessage);
        PushDataBean.PushData data = info.data;

        // A message with no data, or whose data fails check(), posts nothing.
        if (data == null || !data.check()) return;

        // Only URLs starting with http (web page) or app (in-app route) post a notification, and
        // any other prefix is dropped; https also takes the first branch.
        if (data.url.startsWith("http"))
            h5Notification(mContext, title, data.title, data.content, data.url);
        else if (data.url.startsWith("app"))
            appRedirectNotification(mContext, title, data.title, data.content, data.url);
    }

    private void appRedirectNotification(Context context, String aimTicker, String title, String content, String jumpUrl) {
        Intent intent = new Intent("com.android.tiku.action.APP_REDIRECT");
        // setClassName makes the broadcast explicit, so it goes to TikuReceiver in this package
        // and not to other receivers of the action.
        intent.setClassName(context.getPackageName(), TikuReceiver.class.getName());
        intent.putExtra("url", jumpUrl);

        notify(context, aimTicker, title, content, intent);
    }

    private void h5Notification(Context context, String aimTicker, String title, String content, String jumpUrl) {
        Intent intent = new Intent("com.android.tiku.action.OPEN_H5");
        intent.setClassName(context.getPackageName(), TikuReceiver.class.getName());
        intent.putExtra("url", jumpUrl);

        notify(context, aimTicker, title, content, intent);
    }

    /**
     * sid and ssid are put as longs, so the receiver must read them as longs to get the values
     * back.
     */
    private void liveNotification(Context context, String aimTicker, String title, String content, long scheduleId, long courseId) {
        Intent intent = new Intent("com.android.tiku.action.LIVE");
        intent.setClassName(context.getPackageName(), TikuReceiver.class.getName());
        intent.putExtra("sid", scheduleId);
        intent.putExtra("ssid", courseId);

        notify(context, aimTicker, title, content, intent);
    }

    private void h5LiveNotification(Context context, String aimTicker, String title, String content, long scheduleId, long mobile_live_id) {
        Intent intent = new Intent("com.android.tiku.action.LIVE_H5");
        intent.setClassName(context.getPackageName(), TikuReceiver.class.getName());
        intent.putExtra("sid", scheduleId);
        intent.putExtra("ssid", mobile_live_id);

        notify(context, aimTicker, title, content, intent);
    }

    private void liveTabNotification(Context context, String aimTicker, String title, String content) {
        Intent intent = new Intent("com.android.tiku.action.LIVE_TAB");
        intent.setClassName(context.getPackageName(), TikuReceiver.class.getName());

        notify(context, aimTicker, title, content, intent);
    }

    /**
     * courseId is put as an int here, unlike the long ids of the live intents.
     */
    private void courseDetailNotification(Context context, String aimTicker, String title, String content, int courseId) {
        Intent intent = new Intent("com.android.tiku.action.COURSE_DETAIL");
        intent.setClassName(context.getPackageName(), TikuReceiver.class.getName());
        intent.putExtra("extra_courseId", courseId);

        notify(context, aimTicker, title, content, intent);
    }


    private void chapterExercise(Context context, String aimTicker, String title, String content, String chapter_id) {
        Intent intent = new Intent("com.android.tiku.action.CHAPTER_EXERCISE");
        intent.setClassName(context.getPackageName(), TikuReceiver.class.getName());
        intent.putExtra("chapter", chapter_id);

        notify(context, aimTicker, title, content, intent);
    }

    private void notify(Context context, String aimTicker, String title, String content, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 (O) and later require a channel. The id is always push, so every call
            // targets the same channel; before O the builder's channel id is ignored.
            manager.createNotificationChannel(new NotificationChannel("push", aimTicker, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push");
        builder.setSmallIcon(R.drawable.ic_notify)
                                .setContentTitle(title)
                                .setContentText(content)
                                .setAutoCancel(true)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));//通知提示声音

        // With request code 0, intents that differ only in extras match the same PendingIntent,
        // and FLAG_UPDATE_CURRENT replaces its extras, so a tap delivers the latest url for that
        // action. Apps targeting Android 12+ must state mutability, hence FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        // The tag is aimTicker and the id is always 0, so a later push with the same title
        // argument replaces the shown notification instead of stacking.
        manager.notify(aimTicker, 0, builder.build());
    }
}
