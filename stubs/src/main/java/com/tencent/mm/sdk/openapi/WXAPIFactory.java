// Stand-in for the WeChat SDK's factory. WeChat answers an app by starting its entry activity
// with the response in the intent's extras; handleIntent reads those extras (the keys below)
// and hands the response to the handler. A payment response carries its extra data in
// EXTRA_EXT_DATA. An intent without a response calls nothing. sendReq sends nothing and answers
// false, as the SDK does when no WeChat app is installed, and isWXAppInstalled answers false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    public static final String EXTRA_TYPE = "wx_resp_type";
    public static final String EXTRA_ERR_CODE = "wx_resp_err_code";
    public static final String EXTRA_ERR_STR = "wx_resp_err_str";
    public static final String EXTRA_EXT_DATA = "wx_resp_ext_data";

    private static final String TAG = "WXAPI";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.i(TAG, "registerApp " + id);
                return id != null;
            }

            /** No WeChat app is installed here. */
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                int type = intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp;
                if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    PayResp payResp = new PayResp();
                    payResp.g = intent.getStringExtra(EXTRA_EXT_DATA);
                    resp = payResp;
                } else {
                    resp = new BaseResp(type);
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                Log.i(TAG, "response for " + appId + ": type " + type + ", code " + resp.errCode);
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Nothing is sent: no WeChat app is here to take the request.
                Log.i(TAG, "sendReq " + req.transaction + " for " + appId + ": no WeChat app");
                return false;
            }
        };
    }
}
