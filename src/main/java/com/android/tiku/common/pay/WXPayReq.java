package com.android.tiku.common.pay;

/**
 * A WeChat payment order as the pay server signed it.
 */
public class WXPayReq {

    public String appid;
    public String partnerid;
    public String prepayid;
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;
}
