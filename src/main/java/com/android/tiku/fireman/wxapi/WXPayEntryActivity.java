/*
 * Handles the WeChat payment result returned to this activity, both as a toast and as an app
 * event. onCreate makes an API object for the configured app ID and passes it the launching
 * intent, which calls back onReq or onResp. onResp selects a long toast from the error code. It
 * posts a PayMessage on the default EventBus only when the code is 0 (success) or -1 (failure),
 * then finishes the activity.
 */
package com.android.tiku.fireman.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.android.tiku.architect.Constants;
import com.android.tiku.architect.common.message.PayMessage;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信支付回来的Activity
 */


public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.i("wx entryActivity onCreate ");
        IWXAPI wxapi;
        // Local to onCreate and with no onNewIntent override, so only the intent that created this
        // instance is handled.
        wxapi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
        wxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtils.i("wx handler onReq: " + req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.i("wx handler onResp: str=" + resp.errStr + ", code=" + resp.errCode);

        // Code -2 and any other unlisted code just show a toast, so PayMessage subscribers hear
        // nothing in those cases.
        switch (resp.errCode) {
            case 0:
                ToastUtils.showLong(getApplicationContext(), "支付成功");
                PayMessage messageSuccess = new PayMessage(PayMessage.Type.WX_PAY_SUCCESS);
                EventBus.getDefault().post(messageSuccess);
                break;
            case -1:
                ToastUtils.showLong(getApplicationContext(), "支付失败");
                PayMessage messageFail = new PayMessage(PayMessage.Type.WX_PAY_FAIL);
                EventBus.getDefault().post(messageFail);
                break;
            case -2:
                ToastUtils.showLong(getApplicationContext(), "取消支付");
                break;
            default:
                ToastUtils.showLong(getApplicationContext(), "未知错误");
                break;
        }

        finish();
    }
}
