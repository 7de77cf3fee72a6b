/*
 * Fixes the web popup to the goods layout and its WebView, and turns a tap on the close button
 * into a close request to whoever set the callback.
 */
package com.zaltenex.liveclass.view.other.goods;

import android.content.Context;
import android.view.View;

import com.zaltenex.liveclass.R;

/**
 * 加载商品的弹出层
 */
public class GoodsPopup extends WebViewPopup implements View.OnClickListener {

    public GoodsPopup(Context context) {
        super(context, R.layout.lc_popup_goods, R.id.lc_popup_goods_webview);
        View closeButton = getContentView().findViewById(R.id.lc_popup_goods_close);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        notifyCloseRequested();
    }
}
