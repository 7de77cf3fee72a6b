// Stand-in for the WeChat SDK's message: the content it carries.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public WXImageObject mediaObject;

    public WXMediaMessage(WXImageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
