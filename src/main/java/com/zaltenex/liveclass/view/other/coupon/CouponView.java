/*
 * Hosts the coupon WebView popup inside the given container and loads it with a URL built from
 * coupon ids, launcher values and the presenter's isset string. When the page navigates to one of
 * three custom-scheme prefixes, shouldIntercept catches it and turns it into a hide, a coupon
 * report to the presenter or an update of the isset string. Orientation changes from the RxBus are
 * stored and, while the popup is showing, re-applied as size, position and outside-touch settings.
 * setPresenter must run before any load, since building the URL and the page callbacks both call
 * the presenter.
 */
package com.zaltenex.liveclass.view.other.coupon;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.utils.DisplayUtils;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.ghost.utils.ScreenTool;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.flow.message.OnScreenOrientationChangedEvent;
import com.zaltenex.liveclass.flow.message.ui.UpdatePopupVisibleEvent;
import com.zaltenex.liveclass.view.ViewLayout;
import com.zaltenex.liveclass.view.other.goods.WebViewPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * MVP View - Coupon
 *
 */

public class CouponView implements CouponContract.View {
    private Context context;
    private ViewGroup container;

    private CouponContract.Presenter presenter;
    private CouponPopup popup;

    /**
     * Held so onDestroy can unsubscribe it, because this subscription has no takeUntil of its own.
     */
    private Subscription orientationSubscription = null;
    /**
     * Null until the first orientation event. updatePopupLayout treats null as not portrait for
     * placement and as not landscape for the outside color and outside clicks.
     */
    private ScreenOrientation orientation;

    public CouponView(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;

        int couponWidth = (int) (ScreenTool.getScreenWidth(context) * 192.0F / 375.0F);
        popup = new CouponPopup(context);
        // A close request from the base popup also goes through hidePopup, so closing posts the
        // same visibility event as any other hide.
        popup.setCallback(new WebViewPopup.Callback() {
            @Override
            public void onClose() {
                hidePopup();
            }

            @Override
            public boolean shouldIntercept(WebView view, String url) {
                // Prefixes are tested in order with startsWith, so anything after the prefix, such
                // as a query string, does not change which handler runs.
                if (url.startsWith("hqclasssdk://closeWindow")) {
                    return handleCloseWindow(url);
                } else if (url.startsWith("hqclasssdk://getCoupon")) {
                    return handleGetCoupon(url);
                } else if (url.startsWith("hqclasssdk://setData")) {
                    return handleSetData(url);
                }

                // Any other URL returns false and is not handled here.
                return false;
            }
        });
        // The popup is added to the container once, filling it. Later calls show, hide or
        // reposition that same instance.
        this.container.addView(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Events are delivered on the main thread, so the stored orientation and the layout update
        // are applied there.
        orientationSubscription = RxBus.getDefault()
                .toObservable(OnScreenOrientationChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnScreenOrientationChangedEvent>() {
                    @Override
                    public void call(OnScreenOrientationChangedEvent event) {
                        orientation = event.getOrientation();
                        updatePopupLayout();
                    }
                });

    }

    @Override
    public void setPresenter(CouponContract.Presenter presenter) {
        // Attaches this view at once, so presenter callbacks can reach it from this point on.
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        // Stops orientation updates first, then detaches, so presenter callbacks that check for a
        // view do nothing afterwards.
        RxBus.unsubscribe(orientationSubscription);
        orientationSubscription = null;

        presenter.detachView();
    }

    private void updatePopupLayout() {
        // Does nothing while the popup is hidden. showPopup applies the layout right after
        // showing, using the last stored orientation.
        if (popup.isShowing()) {
            popup.setOutSideColor(orientation == ScreenOrientation.Landscape ? 0x80000000 : 0x00000000);
            popup.setOutSideClickAble(orientation == ScreenOrientation.Landscape);
            // Worked example: with landscapeHeight 720, targetHeight is 720 * 192 / 375 = 368.64,
            // cut to 368. In portrait px is 0 and py is screenLongSide - 368, so py + 368 equals
            // screenLongSide. Otherwise 40 dp is added to the height and the box is centered in
            // the landscape width and height.
            int targetWidth = ViewLayout.landscapeHeight;
            int targetHeight = (int) (targetWidth * 192.0F / 375.0F);
            int px = 0;
            int py = ViewLayout.screenLongSide - targetHeight;
            // any orientation other than portrait (including not yet known) uses the centered layout
            if (orientation != ScreenOrientation.Portrait) {
                px = (ViewLayout.landscapeWidth - targetWidth) / 2;
                targetHeight += DisplayUtils.dip2px(context, 40.0F);
                py = (ViewLayout.landscapeHeight - targetHeight) / 2;
            }
            popup.updateForOrientation(orientation);
            popup.showAt(targetWidth, targetHeight, px, py);
        }
    }

    @Override
    public void setCouponData(List<Integer> couponIds, String apkChannel, String skinId, String token) {
        // A null or empty list loads nothing and hides the popup instead.
        if (couponIds != null && couponIds.size() > 0) {


            // 赋值
            Map<String, String> params = new HashMap<>();

            // Joins the ids with commas, so [3, 8] becomes "3,8" for activity_id.
            StringBuffer idBuffer = new StringBuffer();
            for (Integer couponId : couponIds) {
                if (idBuffer.length() > 0) {
                    idBuffer.append(",");
                }
                idBuffer.append(couponId);
            }
            CLog.info("LC:CouponView", "setCouponData " + idBuffer.toString());
            params.put("activity_id", idBuffer.toString());
            params.put("zaltenex_token", token);
            params.put("os", "1");
            params.put("appid", apkChannel);
            params.put("term_version", skinId);
            params.put("ori", "1");
            // Sends back whatever handleSetData last stored. With CouponPresenter this is null
            // until the page has sent setData once.
            params.put("isset_ids",  presenter.getIssetIds());

            StringBuffer sBuffer = new StringBuffer();
            // HashMap iteration order decides the order of the query parameters. Each key and
            // value is percent-encoded with Uri.encode.
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (sBuffer.length() > 0) {
                    sBuffer.append("&");
                }
                sBuffer.append(Uri.encode(p.getKey()));
                sBuffer.append("=");
                sBuffer.append(Uri.encode(p.getValue()));
            }
            String url = "https://mapp.coupons.example/mobile/goodspush/student/coupons?" + sBuffer.toString();
            // the query string carries the user token, so only the address part is logged
            Log.d("LC:CouponView", "set coupon url " + url.substring(0, url.indexOf('?')));
            popup.loadUrl(url);
        } else {
            hidePopup();
        }
    }

    /**
     * show runs first so that isShowing is already true when the layout is applied.
     */
    @Override
    public void showPopup() {
        popup.show();
        updatePopupLayout();

        RxBus.getDefault().post(new UpdatePopupVisibleEvent());
    }

    @Override
    public void hidePopup() {
        // Posts the same visibility event as showPopup, even when the popup was already hidden.
        popup.hide();
        RxBus.getDefault().post(new UpdatePopupVisibleEvent());
    }

    @Override
    public boolean isPopupVisible() {
        return popup.isShowing();
    }


    /**
     * Hides the popup whatever the URL carries and returns true.
     */
    private boolean handleCloseWindow(String url) {
        hidePopup();

        return true;
    }

    /**
     * Example: an activity_id of "3,8" reports [3, 8] to the presenter. An activity_id of "3,x"
     * throws NumberFormatException, which is caught, so no ids are reported at all.
     */
    private boolean handleGetCoupon(String url) {
        CLog.debug("LC:CouponView", "onGetCoupon " + url);

        try {
            Uri uri = Uri.parse(url);
            String activity_id = uri.getQueryParameter("activity_id");
            // An absent, empty or literal "null" value ends here without reporting anything.
            if (TextUtils.isEmpty(activity_id) || activity_id.equalsIgnoreCase("null")) {
                return true;
            }

            try {
                String[] ids = activity_id.split(",");
                List<Integer> activiyId = new ArrayList<>(ids.length);
                for (int i = 0; i < ids.length; ++i) {
                    activiyId.add(Integer.parseInt(ids[i]));
                }
                presenter.onCouponReceived(activiyId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            CLog.error("LC:CouponView", "parse onGetCoupon fail.");
            e.printStackTrace();
        }

        // Returns true on every path, including a failed parse.
        return true;
    }

    private boolean handleSetData(String url) {
        CLog.debug("LC:CouponView", "setData " + url);
        try {
            Uri uri = Uri.parse(url);
            // The page's value is read from the isset_cids parameter and later sent back as
            // isset_ids in setCouponData.
            String isset_ids = uri.getQueryParameter("isset_cids");
            if (TextUtils.isEmpty(isset_ids) || isset_ids.equalsIgnoreCase("null")) {
                // An absent or "null" value is stored as an empty string, so the next URL carries
                // an empty isset_ids instead of the text null.
                isset_ids = "";
            }
            presenter.setIssetIds(isset_ids);
        } catch (Exception e) {
            CLog.error("LC:CouponView", "parse setData pay fail.");
            e.printStackTrace();
        }
        return true;
    }

}
