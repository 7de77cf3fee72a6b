/*
 * Polls the server on the main thread's Handler to learn whether the current login has been kicked
 * out, and broadcasts an intent when it has. start queues the first check one second later. Each
 * handled message runs checkKickStatus and then queues the next one five minutes out, so the loop
 * runs until stop removes the pending message. Each check reads the device id, user id and
 * security token, sends the request on an IO thread and handles the reply back on the main thread.
 */
package com.android.tiku.architect.kickuser;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.tiku.architect.common.base.BaseApplication;
import com.android.tiku.architect.utils.DeviceInfo;
import com.android.tiku.architect.utils.UserHelper;
import com.google.gson.Gson;
import com.tiku.user.DataApiFactory;
import com.tiku.user.response.UserResponseRes;
import com.yy.android.educommon.log.YLog;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class KickUserTimeTicker {
    private static KickUserTimeTicker instance;
    /**
     * Delay between checks in milliseconds: 5 * 60 * 1000 = 300000, which is five minutes.
     */
    private static int checkIntervalMs = 5 * 60 * 1000;

    private KickUserTimeTicker() {
    }

    /**
     * Lazily creates the one shared ticker with double-checked locking; the handler field is set
     * up when that constructor runs.
     */
    public static KickUserTimeTicker getInstance() {
        if (instance == null) {
            synchronized (KickUserTimeTicker.class) {
                if (instance == null) {
                    instance = new KickUserTimeTicker();
                }
            }
        }
        return instance;
    }

    // Checks the kick status, then schedules the next check
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            checkKickStatus();
            // Rescheduling after the check keeps the chain alive; every message uses what = 1,
            // which is the only code stop removes.
            handler.sendEmptyMessageDelayed(1, checkIntervalMs);
        }
    };

    public void start() {
        YLog.info(this, " ready to start kick service ");
        if (handler != null) {
            // Each call queues another message, and each handled message queues its own successor,
            // so calling start again before stop runs a second chain alongside the first.
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    public void stop() {
        YLog.info(this, " ready to stop kick service ");
        if (handler != null) {
            // Drops every pending message with what = 1, which ends the loop; a check whose
            // request is already under way still finishes.
            handler.removeMessages(1);
        }
    }

    public void checkKickStatus() {
        String devId = DeviceInfo.getInstance(BaseApplication.getInstance().getApplicationContext()).devId;
        long uid = UserHelper.getUserId(BaseApplication.getInstance().getApplicationContext()).intValue();
        String devTk = UserHelper.getUser(BaseApplication.getInstance().getApplicationContext()).secToken;

        // Without a device id or token no request is sent, but the handler still schedules the
        // next attempt, so the check is tried again five minutes later.
        if (TextUtils
                .isEmpty(devId)
                || TextUtils.isEmpty(devTk)) {
            return;
        }

        DataApiFactory.getInstance().getUserApi().checkKickOut(uid, devId, devTk)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserResponseRes>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parse failures are only logged; the next scheduled check
                        // tries again.
                        YLog.error(this, e.getMessage());
                    }

                    @Override
                    public void onNext(UserResponseRes userResponseRes) {
                        handleKickResponse(userResponseRes);
                    }

                    public void handleKickResponse(UserResponseRes userResponseRes) {
                        // The broadcast goes out only when the reply succeeded, carries data and
                        // doKick equals 1; any other reply sends nothing.
                        if (userResponseRes.isSuccessful() && userResponseRes.data != null
                                && userResponseRes.data.doKick == 1) {
                            Intent intent = new Intent("zaltenex.intent.action_KICK_OUT");
                            if (userResponseRes.data != null) {
                                Gson gson = new Gson();
                                // The message info travels as a JSON string under kick_out_msg, so
                                // receivers must parse it back themselves.
                                intent.putExtra("kick_out_msg", gson.toJson(userResponseRes.data.msginfo));
                            }
                            BaseApplication.getInstance().getApplicationContext().sendBroadcast(intent);
                        }
                    }
                });

    }

}
