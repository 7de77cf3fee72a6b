package com.android.tiku.common.pay;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Pays through the WeChat app. WeChat answers the app's WXPayEntryActivity, which hands the
 * result on (the extra data tells where the payment came from).
 */
public class WXPay {

    private IWXAPI api;

    public WXPay(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
    }

    /**
     * WeChat is installed, so it can take the payment.
     */
    public boolean isPaySupported() {
        return api.isWXAppInstalled();
    }

    /**
     * Hands the order to WeChat; false when WeChat did not take it.
     */
    public boolean pay(WXPayReq req, String extData) {
        PayReq payReq = new PayReq();
        payReq.appId = req.appid;
        payReq.partnerId = req.partnerid;
        payReq.prepayId = req.prepayid;
        payReq.packageValue = req.packageValue;
        payReq.nonceStr = req.noncestr;
        payReq.timeStamp = req.timestamp;
        payReq.sign = req.sign;
        payReq.extData = extData;
        return api.sendReq(payReq);
    }
}
