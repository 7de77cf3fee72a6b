/*
 * Handles the payment response WeChat delivers to this activity. onCreate hands the launching
 * intent to an API handle made for the app id, and that handle calls back onResp here. onResp logs
 * the code, shows a toast chosen by it, posts a PayMessage for success or common error, and closes
 * the activity whatever the outcome.
 */
package com.android.tiku.supervisor.wxapi;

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

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.i("wx entryActivity onCreate ");
		// The handle is local because only the intent this activity was created with is processed;
		// there is no onNewIntent override to feed it later intents.
		IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		LogUtils.i("wx handler onReq: "+req.toString());
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.i("wx handler onResp: str="+resp.errStr+", code="+resp.errCode);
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
		default:
			ToastUtils.showLong(getApplicationContext(),
					"未知错误");
			break;
		}

		finish();
	}

}
