package com.android.tiku.architect.alipay;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.android.tiku.architect.common.base.BaseWebViewActivity;
import com.android.tiku.architect.common.message.PayMessage;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.common.pay.WXPay;
import com.android.tiku.common.pay.WXPayReq;
import com.android.tiku.daoyou.R;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

/**
 * The buy and order pages: a web page (extra "url"; without one, the activation page of the
 * current exam) whose script pays through Alipay or WeChat with the object "pay". A payment's
 * result is posted as a PayMessage, so the screens behind reload the user's permissions.
 */
public class PayWebActivity extends BaseWebViewActivity {

    /** The activation (buy) page of an exam's question boxes. */
    private static final String ACTIVE_URL = "https://mapp.example/qbox/android/active/index?exam_id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            getIntent().putExtra("url", ACTIVE_URL + EduPrefStore.getInstance().getSecondCategoryId(this));
        }
        super.onCreate(savedInstanceState);
        // type: -1 orders, 2 exam, 3 course goods; the page's own title replaces it once loaded.
        int type = getIntent().getIntExtra("type", 2);
        mTvMiddleTitle.setText(type == -1 ? "我的订单" : type == 3 ? "购买课程" : "激活题库");
    }

    /** The pay object must be on the WebView before the base class loads the page. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ((WebView) findViewById(R.id.wv)).addJavascriptInterface(new PayJs(), "pay");
    }

    private void onAlipayResult(String rawResult) {
        String status = new PayResult(rawResult).getResultStatus();
        if (TextUtils.equals(status, "9000")) {
            ToastUtils.showLong(getApplicationContext(), "支付成功");
            EventBus.getDefault().post(new PayMessage(PayMessage.Type.PAY_SUCCESS));
        } else if (TextUtils.equals(status, "8000")) {
            ToastUtils.showLong(getApplicationContext(), "支付结果确认中");
        } else {
            ToastUtils.showLong(getApplicationContext(), TextUtils.equals(status, "6001") ? "用户取消支付" : "支付失败");
            EventBus.getDefault().post(new PayMessage(PayMessage.Type.PAY_FAIL));
        }
    }

    /** Called by the page's script (on the WebView's bridge thread). */
    public class PayJs {

        @JavascriptInterface
        public void alipay(final String orderInfo) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String result = new PayTask(PayWebActivity.this).pay(orderInfo, true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onAlipayResult(result);
                        }
                    });
                }
            }).start();
        }

        /**
         * reqJson: {appid, partnerid, prepayid, packageValue, noncestr, timestamp, sign}. WeChat
         * answers WXPayEntryActivity, which posts the result (no extra data: an app payment).
         */
        @JavascriptInterface
        public void wxpay(String reqJson) {
            final WXPayReq req = new Gson().fromJson(reqJson, WXPayReq.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WXPay wxPay = new WXPay(PayWebActivity.this, req.appid);
                    if (!wxPay.isPaySupported() || !wxPay.pay(req, null)) {
                        ToastUtils.showShort(getApplicationContext(), "尚未安装微信或微信版本不支持支付");
                    }
                }
            });
        }
    }

    /** The app's description, read by the web pages as injectObject.getAppInfo(). */
    public static class AppInfo {
        private final Gson gson;
        private final PayAppInfo payAppInfo;

        public AppInfo(Gson gson, PayAppInfo payAppInfo) {
            this.gson = gson;
            this.payAppInfo = payAppInfo;
        }

        @JavascriptInterface
        public String getAppInfo() {
            return gson.toJson(payAppInfo);
        }
    }

    public static class PayAppInfo {
        public String appId;
        public String appName;
        public String appVersion;
        public String platform;

        public PayAppInfo(String appId, String appName, String appVersion, String platform) {
            this.appId = appId;
            this.appName = appName;
            this.appVersion = appVersion;
            this.platform = platform;
        }
    }
}
