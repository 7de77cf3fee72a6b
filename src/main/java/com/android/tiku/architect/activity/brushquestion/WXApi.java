package com.android.tiku.architect.activity.brushquestion;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.tiku.architect.utils.ToastUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares pictures to WeChat. WeChat's answer comes back through the app's WXEntryActivity.
 */
public class WXApi {

    private IWXAPI api;

    public WXApi(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
    }

    /**
     * scene 0 sends the picture to a chat, 1 to the friend circle. Without WeChat nothing is sent
     * and the user is told so.
     */
    public void shareImage(Context context, int scene, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = new WXMediaMessage(new WXImageObject(bitmap));
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (!api.sendReq(req)) {
            ToastUtils.showShort(context, "请先安装微信");
        }
    }
}
