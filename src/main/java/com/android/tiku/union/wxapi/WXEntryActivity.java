/*
 * Receives WeChat's response to a share sent from the app, shows a toast describing the outcome,
 * and posts a CommonMessage over EventBus when the share succeeded. The API handle is created once
 * in onCreate and reused by onNewIntent, so both a fresh launch and a re-delivered intent reach
 * onResp, and every path through onResp finishes the activity.
 */
package com.android.tiku.union.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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

/**
 * 微信分享回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
    /**
     * Kept as a field so onNewIntent can pass new intents to the same handle created in onCreate.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api=WXAPIFactory.createWXAPI(this,Constants.WX_APP_ID,false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this newer intent rather than the one the activity
        // was first started with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int type=baseResp.getType();
        YLog.info(this,"wx resp "+type);
        // Only share responses get a toast; a response of any other type goes straight to finish.
        switch (type){
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                int errCode = baseResp.errCode;
                // Starts at the unknown-share text so that codes not listed below, for example
                // ERR_COMM, still get a toast.
                int toastTextId=R.string.share_unknown;
                switch (errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        toastTextId=R.string.share_success;
                        // 分享成功后发送消息
                        CommonMessage message = new CommonMessage(CommonMessage.Type.ON_SHARE_COURSE_WX_SUCCESS);
                        EventBus.getDefault().post(message);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        toastTextId=R.string.share_cancel;
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        toastTextId=R.string.share_deny;
                        break;
                }
                ToastUtils.show(this,toastTextId,0);
                break;
        }
        finish();
    }
}
