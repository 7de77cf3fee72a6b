/*
 * Turns a WeChat payment callback into user feedback and an app-wide event. The activity is
 * started with the SDK's intent; onCreate passes that intent to handleIntent, which dispatches to
 * onReq, which only logs, or to onResp. onResp maps the result code to a toast, posts
 * WX_PAY_SUCCESS or WX_PAY_FAIL on EventBus for the matching codes, and finishes.
 */
package com.android.tiku.teacher.wxapi;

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
        // Example: a user who backs out of paying yields ERR_USER_CANCEL, sees the cancel toast,
        // no PayMessage is posted, and the activity finishes.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                ToastUtils.showLong(getApplicationContext(),
                        "支付成功");
                EventBus.getDefault().post(
                        new PayMessage(PayMessage.Type.WX_PAY_SUCCESS));
                break;
            // 错误
            case BaseResp.ErrCode.ERR_COMM:
                ToastUtils.showLong(getApplicationContext(),
                        "支付失败");
                EventBus.getDefault().post(
                        new PayMessage(PayMessage.Type.WX_PAY_FAIL));
                break;
            // 取消
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtils.showLong(getApplicationContext(),
                        "取消支付");
                break;
            // Codes outside the three handled ones, such as ERR_AUTH_DENIED, land here and show
            // the unknown-error toast without posting.
            default:
                ToastUtils.showLong(getApplicationContext(),
                        "未知错误");
                break;
        }

        // Runs after every branch, so the activity closes as soon as the response has been
        // handled.
        finish();
    }
}
