package com.zaltenex.liveclass.view.other.goods;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.tiku.common.activity.TikuLiveActivity;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.liveclass.LiveClassRule;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.view.other.coupon.CouponPopup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.zaltenex.liveclass.LiveClassRule.find;
import static com.zaltenex.liveclass.LiveClassRule.idle;
import static com.zaltenex.liveclass.LiveClassRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsAndCouponsTest {

    @Rule
    public LiveClassRule live = new LiveClassRule();

    @Test
    public void aPurchaseGoesToThePaymentAppsAndEndsUnpaidAndACouponIsReceived() {
        TikuLiveActivity activity = live.start(ScreenOrientation.Landscape);
        View root = activity.getWindow().getDecorView();

        // The goods page opens from the floating button.
        activity.findViewById(R.id.lc_l_float_goods).performClick();
        idle();
        GoodsPopup goods = find(root, GoodsPopup.class);
        assertTrue(goods.isShowing());
        WebView page = activity.findViewById(R.id.lc_popup_goods_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL is passed as the failure message so a mismatch prints it.
        assertTrue(url, url.startsWith("https://mapp.goods.example/mobile/goodspush/student/goods_pay?"));
        assertTrue(url, url.contains("goods_ids=101,102"));
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Page finishes are sent by hand, since the shadow WebView does not run its client
        // callbacks itself.
        client.onPageFinished(page, url);

        // Paid with WeChat: the purchase is counted, the page hears the new count, WeChat is not
        // here, and the page is not told of a payment.
        assertTrue(client.shouldOverrideUrlLoading(page, "hqclasssdk://wechatPay?appId=wx1&partnerId=p1"
                + "&prepayId=pp1&package=Sign%3DWXPay&nonceStr=n1&timeStamp=1700000000&sign=s1&goodsIds=101"));
        idle();
        assertEquals("尚未安装微信或微信版本不支持支付", ShadowToast.getTextOfLatestToast());
        client.onPageFinished(page, url);
        // The pushed JSON holds one bought item of goods 101 and a base count of 100.
        assertEquals("javascript:updateBuyCount(1,'{\"goodslist\":[{\"goodsid\":101,\"count\":1}],"
                + "\"base_count\":100}')", shadowOf(page).getLastLoadedUrl());

        // Paid with Alipay: cancelled.
        assertTrue(client.shouldOverrideUrlLoading(page, "hqclasssdk://aliPay?payUrl=alipay-order-1&goodsIds=102"));
        // The cancel result arrives later, so the test polls for the toast instead of checking it
        // right away.
        waitFor(() -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
        client.onPageFinished(page, url);
        assertFalse(shadowOf(page).getLastLoadedUrl().contains("paySuccess"));
        assertTrue(goods.isShowing());
        // The close link dismisses the popup from inside the page.
        assertTrue(client.shouldOverrideUrlLoading(page, "hqclasssdk://closeWindow"));
        assertFalse(goods.isShowing());

        // The coupon page opens from its floating button; the coupon received is reported, and
        // with no coupon left to take the page closes.
        activity.findViewById(R.id.lc_l_float_coupon).performClick();
        idle();
        CouponPopup coupons = find(root, CouponPopup.class);
        assertTrue(coupons.isShowing());
        WebView couponPage = activity.findViewById(R.id.lc_popup_coupon_webview);
        // The coupon page URL carries activity 301, the same id the getCoupon link reports.
        assertTrue(shadowOf(couponPage).getLastLoadedUrl().contains("activity_id=301"));
        assertTrue(shadowOf(couponPage).getWebViewClient()
                .shouldOverrideUrlLoading(couponPage, "hqclasssdk://getCoupon?activity_id=301"));
        assertFalse(coupons.isShowing());
    }
}
