/*
 * Receives WeChat SDK callbacks delivered to this activity and turns share results into a toast
 * and, on success, an event. Both onCreate and onNewIntent hand the current intent to the WeChat
 * API object, which then calls onReq or onResp on this activity. For a type 2 response, onResp
 * maps the error code to a string resource. It posts ON_SHARE_COURSE_WX_SUCCESS on the default
 * EventBus only for code 0, then finishes the activity whatever the response type.
 */
package com.android.tiku.economist.wxapi;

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

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, so onCreate must have run before any later
     * intent can be dispatched.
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
        // Storing the new intent keeps getIntent in step with the intent that is just about to go
        // to the SDK.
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

        switch (type) {
            // response to a message sent (shared) to WeChat
            case 2:
                // Fallback for any code not matched below; for example, -1 leaves share_unknown in
                // place and no event is posted.
                int result = R.string.share_unknown;
                switch (baseResp.errCode) {
                    case 0:
                        result = R.string.share_success;
                        CommonMessage message = new CommonMessage(CommonMessage.Type.ON_SHARE_COURSE_WX_SUCCESS);
                        EventBus.getDefault().post(message);
                        break;
                    case -2:
                        result = R.string.share_cancel;
                        break;
                    case -4:
                        result = R.string.share_deny;
                        break;
                    default:
                        break;
                }
                ToastUtils.show(this, result, Toast.LENGTH_SHORT);
                break;
        }
        // Reached for every response type, including types with no case, so each response closes
        // the activity.
        finish();
    }
}
