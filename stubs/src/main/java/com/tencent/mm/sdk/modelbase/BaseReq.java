// Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk): the type the callbacks name.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {

    public String transaction;
}
