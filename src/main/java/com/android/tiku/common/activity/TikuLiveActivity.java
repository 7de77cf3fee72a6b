/*
 * Extends the live-class activity so a live lesson can be started from this app and can take
 * payments through WeChat or Alipay. startLiveClass gathers course, room, user and app data into a
 * LiveClassLauncher and launches it with this class as the activity. When the live class asks for
 * payment, onWeChatPay fills a request for a lazily created WXPay, while onAlipayPay runs the
 * blocking Alipay call on a new thread and hands its result string back to the main thread through
 * AlipayResultHandler, which shows the outcome and reports success to the base class.
 */
package com.android.tiku.common.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.tiku.architect.alipay.PayResult;
import com.android.tiku.architect.utils.Manifest;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.common.pay.WXPay;
import com.android.tiku.common.pay.WXPayReq;
import com.android.tiku.daoyou.R;
import com.duowan.mobile.utils.YLog;
import com.zaltenex.liveclass.LiveClassActivity;
import com.zaltenex.liveclass.LiveClassLauncher;

import java.lang.ref.WeakReference;

public class TikuLiveActivity extends LiveClassActivity {

    private static void prepareLaunch() {
    }

    /**
     * Created on the first WeChat payment request with that call's appID and reused for later
     * requests, even if they pass a different appID.
     */
    private WXPay wxPay;

    /**
     * Returns true whenever launch() returns without throwing; the version sent is this app's
     * manifest version code as a string.
     */
    public static boolean startLiveClass(Context context, long courseId, long lessonId, String roomId, String serviceId, String appId, String token, int appVersion, long userId, String courseName){
        prepareLaunch();
        LiveClassLauncher launcher = new LiveClassLauncher();
        int versionCode = Manifest.getVersionCode(context);
        launcher.setContext(context)
                .setToken(token)
                .setAppVersion(String.valueOf(versionCode))
                .setAppName(context.getString(R.string.tiku_app_name))
                .setAppType(2)
                .setRoomId(roomId)
                .setCourseId(courseId)
                .setLessonId(lessonId)
                .setActivityClass(TikuLiveActivity.class)
                .setAppId(appId)
                .setServiceId(serviceId)
                .setImKey(Manifest.getAppImKey(context))
                .setUserId(userId)
                .setUid((long) UserHelper.getUserId(context).intValue())
                .setUserName(UserHelper.getUser(context).Name)
                .setCourseName(courseName)
                .launch();
        return true;
    }

    /**
     * Built during activity construction on the main thread, so its messages are handled there and
     * it may show toasts.
     */
    private AlipayResultHandler alipayHandler = new AlipayResultHandler(this);

    /**
     * Static with a weak reference so a message still queued from the pay thread does not keep a
     * destroyed activity alive.
     */
    private static class AlipayResultHandler extends Handler {
        private WeakReference<TikuLiveActivity> activityRef;

        public AlipayResultHandler(TikuLiveActivity activity) {
            this.activityRef = new WeakReference<TikuLiveActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TikuLiveActivity activity = activityRef.get();
            // A result arriving after the activity is gone or finishing is dropped without a
            // toast.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Object obj = msg.obj;
            // msg.obj is the raw string returned by PayTask.pay; PayResult parses the status code
            // out of it.
            PayResult payResult = new PayResult((String) obj);
            String resultStatus = payResult.getResultStatus();
            YLog.info("pay", "alipay result: " + resultStatus);
            // Only "9000" reports success to the live class; "6001" shows the cancel toast, and
            // any other status, "8000" included, gives no toast or notification.
            if (TextUtils.equals(resultStatus, "9000")) {
                // 判断resultStatus 为9000则代表支付成功
                ToastUtils.showLong(activity, "支付成功");
                activity.notifyPayResult(com.zaltenex.liveclass.model.PayResult.Success);
            } else {
                if (TextUtils.equals(resultStatus, "8000")) {
                } else {
                    if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtils.showLong(activity, "用户取消支付");
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onWeChatPay(String appID, String partnerID, String prepayID, String packageValue, String noncestr, String timestamp, String sign) {
        // Returns 0 once the request is handed to WXPay and -1 when the installed WeChat cannot
        // pay; the payment outcome is not known yet when this returns.
        int rtnCode = 0;
        Log.d("TikuLiveActivity", "onWeChatPay " + appID + "," + partnerID + "," + prepayID + "," + packageValue + "," + noncestr + "," + timestamp + "," + sign);
        if (wxPay == null) {
            wxPay = new WXPay(this, appID);
        }
        if (wxPay.isPaySupported()) {
            WXPayReq req = new WXPayReq();
            req.appid = appID;
            req.partnerid = partnerID;
            req.prepayid = prepayID;
            req.packageValue = packageValue;
            req.noncestr = noncestr;
            req.timestamp = timestamp;
            req.sign = sign;
            wxPay.pay(req, "from_live_class_sdk");
        } else {
            rtnCode = -1;
            ToastUtils.show(getApplicationContext(), "尚未安装微信或微信版本不支持支付", Toast.LENGTH_SHORT);
        }
        return rtnCode;
    }

    @Override
    public int onAlipayPay(final String orderInfo) {
        // Returns 0 straight away because the payment runs on another thread; the user learns the
        // outcome only through alipayHandler.
        int rtnCode = 0;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, so it runs on a new plain Thread
                // started for each call rather than on the main thread.
                PayTask alipay = new PayTask(TikuLiveActivity.this);
                String rtn = alipay.pay(orderInfo, true);
                // obtainMessage(0, rtn) stores the result string in msg.obj, which handleMessage
                // casts back to String.
                alipayHandler.sendMessage(alipayHandler.obtainMessage(0, rtn));
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
        return rtnCode;
    }
}
