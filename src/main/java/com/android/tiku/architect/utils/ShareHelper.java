/*
 * Downloads a picture from its URL as a bitmap with Glide, then sends it on: the chat and
 * friend-circle targets go to WXApi, and the third writes a file for the system chooser. The three
 * public methods differ only in the target code they pass to share. The optional EventListener
 * brackets the download.
 */
package com.android.tiku.architect.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.android.tiku.architect.Constants;
import com.android.tiku.architect.activity.brushquestion.WXApi;
import com.android.tiku.daoyou.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.IOException;

/**
 * Shares a picture given by its URL: to a WeChat chat, to the friend circle, or through the
 * system's share chooser. The picture is downloaded first; eventListener shows the wait.
 */
public class ShareHelper {

    public interface EventListener {
        void showLoading();

        void dismissLoading();
    }

    /**
     * Target codes picked by the public methods; 0 and 1 go unchanged to WXApi.shareImage, while
     * TO_OTHERS is handled here and never reaches it.
     */
    private static final int TO_WECHAT = 0;
    private static final int TO_FRIEND_CIRCLE = 1;
    private static final int TO_OTHERS = 2;

    private Activity activity;
    private WXApi wxApi;
    private EventListener eventListener;

    public ShareHelper(Activity activity) {
        this.activity = activity;
        this.wxApi = new WXApi(activity, Constants.wxAppId);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void shareWechat(String imageUrl) {
        share(imageUrl, TO_WECHAT);
    }

    public void shareFriendCircle(String imageUrl) {
        share(imageUrl, TO_FRIEND_CIRCLE);
    }

    public void shareMore(String imageUrl) {
        share(imageUrl, TO_OTHERS);
    }

    private void share(String imageUrl, final int target) {
        // Without a URL the user gets a toast and no loading is shown, so there is nothing to
        // dismiss.
        if (TextUtils.isEmpty(imageUrl)) {
            ToastUtils.showShort(activity, "没有可分享的图片");
            return;
        }
        if (eventListener != null) {
            eventListener.showLoading();
        }
        // The load runs asynchronously, and the final target value travels into the callback,
        // which picks the destination once the bitmap is ready.
        Glide.with(activity).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                if (eventListener != null) {
                    eventListener.dismissLoading();
                }
                if (target == TO_OTHERS) {
                    shareToOthers(bitmap);
                } else {
                    wxApi.shareImage(activity, target, bitmap);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // Loading is dismissed on failure too, so a failed download does not leave the
                // wait showing.
                if (eventListener != null) {
                    eventListener.dismissLoading();
                }
                ToastUtils.showShort(activity, "分享图片加载失败");
            }
        });
    }

    private void shareToOthers(Bitmap bitmap) {
        try {
            // The bitmap goes to a file because the chooser's EXTRA_STREAM takes a URI, not a
            // bitmap; a write failure is only logged, with no message to the user.
            File file = Utils.bitMap2File(bitmap);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
        } catch (IOException e) {
            LogUtils.e(this, "share image file failed " + e);
        }
    }
}
