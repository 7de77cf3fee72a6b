/*
 * Receives the result that the WeChat SDK returns after a share request and turns it into feedback
 * for the user. onCreate and onNewIntent both pass the incoming intent to the shared wxApi, which
 * then calls onReq or onResp on this activity. onResp maps the error code to a toast string. On
 * success it also posts a CommonMessage on the default EventBus for its subscribers. The activity
 * always finishes afterwards.
 */
package com.android.tiku.accountant.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.tiku.architect.Constants;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.daoyou.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yy.android.educommon.log.YLog;

import de.greenrobot.event.EventBus;

/**
 *
 *     desc   :   分享到微信的回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Created once in onCreate and reused by onNewIntent, so onNewIntent depends on onCreate
	 * having already run.
	 */
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the newest callback intent instead of the one
		// that first launched the activity.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		int type = baseResp.getType();
		YLog.info(this, "wx resp " + type);
		// Response types other than 2 skip the toast and go straight to finish().
		switch (type) {
		case 2: // 发送消息到微信（分享）的结果
			int id;
			switch (baseResp.errCode){
				case BaseResp.ErrCode.ERR_OK:
					id = R.string.share_success;
					CommonMessage msg = new CommonMessage(CommonMessage.Type.ON_SHARE_COURSE_WX_SUCCESS);
					EventBus.getDefault().post(msg);
				break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					id = R.string.share_cancel;
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					id = R.string.share_deny;
					break;
				default:
					id = R.string.share_unknown;
			}
			ToastUtils.show(this, id, Toast.LENGTH_SHORT);
			break;
		}
		finish();
	}
}
