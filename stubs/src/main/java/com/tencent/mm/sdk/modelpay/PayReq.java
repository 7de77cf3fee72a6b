// Stand-in for the WeChat SDK's payment request (com.tencent.mm.sdk): the order handed to
// IWXAPI.sendReq; extData comes back in the PayResp.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String extData;
}
