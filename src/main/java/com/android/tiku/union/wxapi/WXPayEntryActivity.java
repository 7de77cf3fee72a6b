/*
 * Shows the outcome of a WeChat payment and tells the rest of the app about it. onCreate creates a
 * throwaway API handle and lets it parse the launching intent, which leads to onResp being called
 * on this object. onResp toasts a message for the code, posts a PayMessage on EventBus only for
 * success (0) or failure (-1), and then finishes in every case.
 */
package com.android.tiku.union.wxapi;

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

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("wx entryActivity onCreate ");
        IWXAPI api = WXAPIFactory.createWXAPI(this,Constants.WX_APP_ID);
        api.handleIntent(getIntent(),this);
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtils.i("wx handler onReq: " + req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.i("wx handler onResp: str=" + resp.errStr + ", code=" + resp.errCode);
        switch (resp.errCode) {
            // 0 is the SDK's ERR_OK; -1 and -2 below are ERR_COMM and ERR_USER_CANCEL.
            case 0:
                ToastUtils.showLong(getApplicationContext(), "支付成功");
                EventBus.getDefault().post(new PayMessage(PayMessage.Type.WX_PAY_SUCCESS));
                break;
            case -1:
                ToastUtils.showLong(getApplicationContext(), "支付失败");
                EventBus.getDefault().post(new PayMessage(PayMessage.Type.WX_PAY_FAIL));
                break;
            case -2:
                ToastUtils.showLong(getApplicationContext(), "取消支付");
                break;
            default:
                ToastUtils.showLong(getApplicationContext(), "未知错误");
                break;
        }
        // Reached from all four branches, so no outcome leaves this activity open.
        finish();
    }
}
