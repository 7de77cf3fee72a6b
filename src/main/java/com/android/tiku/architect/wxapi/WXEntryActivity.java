/*
 * Receives the WeChat SDK's callback after the app sends content to WeChat, turns the share
 * outcome into a short toast and, on success, posts a share-success CommonMessage on the default
 * EventBus so other screens can react. onCreate and onNewIntent both hand the delivered intent to
 * the same IWXAPI, which calls back onReq or onResp on this activity. onResp always closes the
 * activity, so it stays open only while a response is handled.
 */
package com.android.tiku.architect.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.tiku.architect.Constants;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.daoyou.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yy.android.educommon.log.YLog;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
     * first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest delivery before the same intent is handed to
        // the SDK.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests coming from WeChat are ignored, and nothing here finishes the activity for them.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int type = baseResp.getType();
        YLog.info(this, "wx resp " + type);
        // Only the send-message response type gets feedback; any other type goes straight to
        // finish() with no toast.
        switch (type) {
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                // Holds a string resource id; every errCode branch below overwrites the 0, e.g.
                // ERR_USER_CANCEL gives share_cancel.
                int result = 0;
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        result = R.string.share_success;
                        CommonMessage message = new CommonMessage(CommonMessage.Type.ON_SHARE_COURSE_WX_SUCCESS);
                        EventBus.getDefault().post(message);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        result = R.string.share_cancel;
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        result = R.string.share_deny;
                        break;
                    default:
                        result = R.string.share_unknown;
                        break;
                }
                ToastUtils.show(this, result,
                        Toast.LENGTH_SHORT);
                break;
        }
        // Runs for every response type, so the activity closes once the result is handled.
        finish();
    }
}
