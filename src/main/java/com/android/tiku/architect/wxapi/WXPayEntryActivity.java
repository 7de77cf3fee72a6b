/*
 * Receives the WeChat SDK's payment result, shows a toast for it and tells the rest of the app how
 * the payment ended. A success whose payResp.g is non-empty goes out as a local broadcast; any
 * other success and each failure go out as PayMessage events on the default EventBus. Cancel and
 * unknown codes only toast. The activity finishes after each response.
 */
package com.android.tiku.architect.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.tiku.architect.Constants;
import com.android.tiku.architect.common.message.PayMessage;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        LogUtils.i( "wx entryActivity onCreate ");
		// The API object is built per launch and not kept; handleIntent dispatches to onReq or
		// onResp below.
		WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID).handleIntent(getIntent(), this);

	}

	@Override
	public void onReq(BaseReq req) {
        LogUtils.i( "wx handler onReq: " + req.toString());
	}

	@Override
	public void onResp(BaseResp resp) {
        LogUtils.i( "wx handler onResp: str=" + resp.errStr + ", code=" + resp.errCode);
		// Codes are compared as raw ints: 0 success, -1 failure, -2 cancelled; anything else falls
		// to the unknown-error toast.
		switch (resp.errCode) {
            case 0:
                ToastUtils.showLong(getApplicationContext(), "支付成功");
                PayResp payResp = (PayResp) resp;
                // Picks one channel for the success signal: a non-empty g sends the broadcast
                // instead of posting WX_PAY_SUCCESS, so bus subscribers see nothing in that case.
                if (!TextUtils.isEmpty(payResp.g)) {
                    Intent intent = new Intent("zaltenex.intent.action.PAY_SUCCESS");
                    // LocalBroadcastManager delivers the broadcast only to receivers in this
                    // process.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                } else {
                    EventBus.getDefault().post(new PayMessage(PayMessage.Type.WX_PAY_SUCCESS));
                }
                break;
            case -1:
                ToastUtils.showLong(getApplicationContext(), "支付失败");
                EventBus.getDefault().post(new PayMessage(PayMessage.Type.WX_PAY_FAIL));
                break;
            // Cancellation posts no PayMessage, so bus subscribers get neither success nor
            // failure.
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
