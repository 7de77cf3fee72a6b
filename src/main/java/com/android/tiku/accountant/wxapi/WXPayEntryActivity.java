/*
 * Receives WeChat Pay results through the SDK event handler and reports them to the user. onCreate
 * builds an IWXAPI with the app id and at once passes the launch intent to it, and the SDK calls
 * back onResp with the payment outcome. onResp shows a long toast for each error code. It posts a
 * PayMessage on the default EventBus only for success and for an ERR_COMM failure; cancellation
 * and any other code post nothing. The activity finishes after every response.
 */
package com.android.tiku.accountant.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.android.tiku.architect.Constants;
import com.android.tiku.architect.common.message.PayMessage;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * Description : 回调页面 微信Pay
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("wx entryActivity onCreate ");
        // The IWXAPI is not kept in a field and there is no onNewIntent override, so only the
        // launching intent is handled.
        WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtils.i("wx handler onReq: " + req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.i("wx handler onResp: str=" + resp.errStr + ", code=" + resp.errCode);
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_OK://支付成功
                ToastUtils.showLong(getApplicationContext(), "支付成功");
                PayMessage message = new PayMessage(PayMessage.Type.WX_PAY_SUCCESS);
                EventBus.getDefault().post(message);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://支付取消
                ToastUtils.showLong(getApplicationContext(), "取消支付");
                break;
            case BaseResp.ErrCode.ERR_COMM: //-1 支付失败
                ToastUtils.showLong(getApplicationContext(), "支付失败");
                PayMessage message1 = new PayMessage(PayMessage.Type.WX_PAY_FAIL);
                EventBus.getDefault().post(message1);
                break;
            default:
                ToastUtils.showLong(getApplicationContext(), "未知错误");
                break;
        }
        finish();
    }
}
