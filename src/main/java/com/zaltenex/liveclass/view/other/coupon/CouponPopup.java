/*
 * Builds the coupon popup on the shared WebView popup base. It wires two close views to one
 * listener and switches between a header layout and a separate portrait close button depending on
 * orientation.
 */
package com.zaltenex.liveclass.view.other.coupon;

import android.content.Context;
import android.view.View;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.view.other.goods.WebViewPopup;

public class CouponPopup extends WebViewPopup implements View.OnClickListener {
    private View header;
    private View closeButtonPortrait;

    public CouponPopup(Context context) {
        super(context, R.layout.lc_popup_coupon, R.id.lc_popup_coupon_webview);
        View content = getContentView();

        header = content.findViewById(R.id.lc_popup_coupon_header);
        View btClose = content.findViewById(R.id.lc_popup_coupon_close);
        btClose.setClickable(true);
        btClose.setOnClickListener(this);

        closeButtonPortrait = content.findViewById(R.id.lc_popup_coupon_close_p);
        closeButtonPortrait.setClickable(true);
        closeButtonPortrait.setOnClickListener(this);

        webView.setBackgroundColor(0x50FFFFFF);
    }

    /**
     * Portrait hides the header and shows the standalone close button. Every other value,
     * including null, shows the header and hides that button, so the two layouts never show both
     * at once.
     */
    public void updateForOrientation(ScreenOrientation orientation) {
        if (orientation == ScreenOrientation.Portrait) {
            header.setVisibility(View.GONE);
            closeButtonPortrait.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.VISIBLE);
            closeButtonPortrait.setVisibility(View.GONE);
        }
    }

    /**
     * Both close views share this listener, so either one asks the base class to close instead of
     * hiding the popup directly.
     */
    @Override
    public void onClick(View v) {
        notifyCloseRequested();
    }
}
