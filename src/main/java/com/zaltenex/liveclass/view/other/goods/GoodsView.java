/*
 * Hosts the goods web page in a popup added to the given container and bridges it to the
 * presenter. Presenter calls arrive as showGoods, which builds a query string and loads the page,
 * and as updateBuyCount2 and onPaySuccess, which run JavaScript in the page, queued until it has
 * loaded. Requests going the other way come as custom-scheme URLs that the popup callback
 * intercepts and routes to the handle methods. Those methods report purchases, store the
 * selection, close the popup or start a payment in the hosting activity. The paySucceeded flag
 * links onPaySuccess to refresh, and an orientation subscription keeps the layout matching the
 * screen.
 */
package com.zaltenex.liveclass.view.other.goods;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.LiveClassActivity;
import com.zaltenex.liveclass.flow.message.OnScreenOrientationChangedEvent;
import com.zaltenex.liveclass.flow.message.activity.OpenCourseCenterEvent;
import com.zaltenex.liveclass.flow.message.ui.UpdatePopupVisibleEvent;
import com.zaltenex.liveclass.view.ViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 商品界面
 */
public class GoodsView implements GoodsContract.View {

    private Context context;
    private GoodsContract.Presenter presenter;

    private ViewGroup container;
    private GoodsPopup goodsPopup;

    /**
     * Set by onPaySuccess and consumed by the next refresh, which then reloads the page and
     * re-sends counts; showGoods clears it when a new page is loaded.
     */
    private boolean paySucceeded = false;

    /** 订阅横竖屏事件 */
    private Subscription orientationSubscription = null;
    /**
     * Null until the first orientation event; updateLayout then takes the non-portrait geometry,
     * but with a clear background and outside clicks off, since only Landscape turns those on.
     */
    private ScreenOrientation orientation;

    public GoodsView(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;

        goodsPopup = new GoodsPopup(this.context);
        // Closing with the popup's own button goes through refresh, so it behaves like a close
        // request from the page.
        goodsPopup.setCallback(new WebViewPopup.Callback() {
            @Override
            public void onClose() {
                refresh();
            }

            @Override
            public boolean shouldIntercept(WebView webView, String url) {
                // URLs are matched by prefix in this order; each handler returns true so the
                // WebView does not navigate to the custom URL, and any other URL returns false and
                // loads normally.
                if (url.startsWith("hqclasssdk://closeWindow")) {
                    return handleCloseWindow(url);
                }
                if (url.startsWith("hqclasssdk://wechatPay?")) {
                    return handleWechatPay(url);
                }
                if (url.startsWith("hqclasssdk://aliPay?")) {
                    return handleAliPay(url);
                }
                if (url.startsWith("hqclasssdk://openCourse")) {
                    return handleOpenCourse(url);
                }
                if (url.startsWith("hqclasssdk://setData")) {
                    return handleSetData(url);
                }
                return false;
            }
        });
        container.addView(goodsPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // This subscription has no destroy signal, so it lives until onDestroy unsubscribes it.
        orientationSubscription = RxBus.getDefault().toObservable(OnScreenOrientationChangedEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<OnScreenOrientationChangedEvent>() {
            @Override
            public void call(OnScreenOrientationChangedEvent event) {
                orientation = event.getOrientation();
                updateLayout();
            }
        });

        // Starts hidden; refresh touches the presenter only when paySucceeded is set, which it is
        // not yet, so this runs before attachPresenter.
        refresh();
    }

    /**
     * Must be called before showGoods, refresh after a payment or onDestroy, which all use the
     * presenter without a null check.
     */
    public void attachPresenter(GoodsContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        // Ends orientation updates, then detaches from the presenter.
        RxBus.unsubscribe(orientationSubscription);
        orientationSubscription = null;

        presenter.detachView();
    }

    /**
     * 更新商品界面布局
     */
    private void updateLayout() {
        // Only a visible popup is repositioned. showPopup calls this again after show, so a
        // hidden popup gets laid out when shown.
        if (goodsPopup.isShowing()) {
            // In landscape the area around the popup is dimmed to half-opaque black (alpha 128)
            // and outside taps are enabled; otherwise it is transparent and not clickable.
            goodsPopup.setOutSideColor(orientation == ScreenOrientation.Landscape ? Color.argb(128, 0, 0, 0) : 0x00000000);
            goodsPopup.setOutSideClickAble(orientation == ScreenOrientation.Landscape);

            int setx, sety, w, h;

            // Width is the landscape height in both modes. Portrait anchors the popup to the
            // bottom: with a long side of 1920 and a bottom height of 1000 it sits at y 920.
            // Otherwise it is centered with 25 units above and below: landscape width 1920 and
            // height 1080 give a 1080 by 1030 box at x 420, y 25.
            w = ViewLayout.landscapeHeight;
            if (orientation == ScreenOrientation.Portrait) {
                h = ViewLayout.portraitBottomHeight;
                setx = 0;
                sety = ViewLayout.screenLongSide - h;
            } else {
                h = ViewLayout.landscapeHeight - 50;
                setx = (ViewLayout.landscapeWidth - w) / 2;
                sety = 25;
            }

            goodsPopup.showAt(w, h, setx, sety);
        }
    }

    /**
     * 显示商品界面
     * @param goodsIds 商品列表
     * @param wechatAppId 微信appid
     * @param appId appid
     * @param termVersion term_version
     * @param token 用户token
     * @param teacherId 老师id
     * @param lessonId 课节id
     */
    @Override
    public void showGoods(List<Integer> goodsIds, String wechatAppId, String appId, String termVersion, String token, String teacherId, String lessonId) {
        // No goods means no page: the popup is closed and nothing is loaded.
        if (goodsIds == null || goodsIds.size() <= 0) {
            refresh();
            return;
        }

        final Map<String, String> params = new HashMap<String, String>();

        StringBuffer goodsStr = new StringBuffer();
        // Joins IDs with commas, e.g. [12, 34] gives "12,34".
        for (Integer id : goodsIds) {
            if (goodsStr.length() > 0) {
                goodsStr.append(",");
            }
            goodsStr.append(id);
        }

        CLog.d("LC:GoodsView", "setGoodsData " + goodsStr.toString());
        params.put("goods_ids", goodsStr.toString());
        params.put("wechat_appid", wechatAppId);
        params.put("zaltenex_token", token);
        params.put("os", "1");
        params.put("appid", appId);
        params.put("term_version", termVersion);
        params.put("teacher_id", teacherId);
        params.put("lesson_id", lessonId);
        // sel_ids carries the selection in the same comma form as goods_ids.
        params.put("sel_ids", presenter.getSelectedGoods());

        // 合并参数
        StringBuffer paramStr = new StringBuffer();
        // HashMap order is unspecified, so parameters may appear in any order in the query.
        Set set = params.entrySet();
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (paramStr.length() > 0) {
                paramStr.append("&");
            }
            paramStr.append((String) entry.getKey());
            paramStr.append("=");
            // Values are percent-encoded except commas, which keeps ID lists like 12,34 unescaped
            // in the query.
            paramStr.append(Uri.encode((String) entry.getValue(), ","));
        }

        String url = "https://mapp.goods.example/mobile/goodspush/student/goods_pay?" + paramStr.toString();
        // 日志中隐藏用户token
        Log.d("LC:GoodsView", "set goods url " + url.replace("zaltenex_token=" + Uri.encode(token, ","), "edu24ol_token=***"));

        // A fresh page starts with no payment pending; loadUrl also drops JavaScript calls queued
        // for the previous page.
        paySucceeded = false;
        goodsPopup.loadUrl(url);
    }

    @Override
    public void showPopup() {
        // Layout runs after show because updateLayout skips hidden popups; the bus event then
        // announces the visibility change.
        goodsPopup.show();
        updateLayout();

        RxBus.getDefault().post(new UpdatePopupVisibleEvent());
    }

    /**
     * 关闭弹出界面,支付成功后刷新页面
     */
    @Override
    public void refresh() {
        // Always hides; only after a successful payment does it also reload the page and re-send
        // counts, clearing the flag so this happens once per payment.
        goodsPopup.hide();

        if (paySucceeded) {
            paySucceeded = false;
            goodsPopup.reloadPage();
            presenter.refreshCounts();
        }

        RxBus.getDefault().post(new UpdatePopupVisibleEvent());
    }

    /**
     * 更新商品界面购买状态
     * @param payEnabled 购买是否可用
     * @param goodsCountMap 商品与销量
     * @param baseCount 基础显示数
     */
    @Override
    public void updateBuyCount2(boolean payEnabled, Map<Integer, Integer> goodsCountMap, int baseCount) {
        // Builds a JSON payload and passes it as a quoted string to the page's updateBuyCount
        // function. Example: enabled, counts {12: 5}, base 100 gives
        // javascript:updateBuyCount(1,'{"goodslist":[{"goodsid":12,"count":5}],"base_count":100}').
        // Only JSONException is caught, so goodsCountMap must not be null.
        try {
            int enable = payEnabled ? 1 : 0;

            JSONObject goodscount = new JSONObject();

            JSONArray countArray = new JSONArray();

            for (Map.Entry<Integer, Integer> entry : goodsCountMap.entrySet()) {
                JSONObject obj = new JSONObject();
                obj.put("goodsid", entry.getKey());
                obj.put("count", entry.getValue());
                countArray.put(obj);
            }

            goodscount.put("goodslist", countArray);
            goodscount.put("base_count", baseCount);

            String url = "javascript:updateBuyCount(" + enable + ",'" + goodscount.toString() + "')";
            CLog.d("LC:GoodsView", "updateNumber url" + url);

            // Queued while the page is still loading, so counts sent right after showGoods run
            // once it finishes.
            goodsPopup.loadOrQueueUrl(url);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付成功
     */
    @Override
    public void onPaySuccess() {
        // The flag makes the next close reload the page; the JavaScript call waits for the page if
        // it is still loading.
        paySucceeded = true;
        goodsPopup.loadOrQueueUrl("javascript:paySuccess()");
    }

    /**
     * 判断商品界面是否显示
     * @return true显示 false隐藏
     */
    @Override
    public boolean isPopupShowing() {
        return goodsPopup.isShowing();
    }

    // js与java交互处理

    /**
     * 微信支付
     * @param wechatUrl 拦截的url
     * @return true拦截 false不拦截
     */
    private boolean handleWechatPay(String wechatUrl) {
        // Reads the payment fields from the query, reports the purchase, reloads the page and
        // re-sends counts, then hands the fields to the activity to start payment.
        CLog.i("LC:GoodsView", "onWechatPay " + wechatUrl);
        try {
            Uri uri = Uri.parse(wechatUrl);
            String appId = uri.getQueryParameter("appId");
            String nonceStr = uri.getQueryParameter("nonceStr");
            String packageValue = uri.getQueryParameter("package");
            String partnerId = uri.getQueryParameter("partnerId");
            String prepayId = uri.getQueryParameter("prepayId");
            String timestamp = uri.getQueryParameter("timeStamp");
            String sign = uri.getQueryParameter("sign");
            String goodsIds = uri.getQueryParameter("goodsIds");

            // 上报购买数据
            if (!TextUtils.isEmpty(goodsIds) && !goodsIds.equalsIgnoreCase("null")) {
                try {
                    String[] goodsIdStrings = goodsIds.split(",");
                    List<Integer> goodsIdList = new ArrayList<Integer>(goodsIdStrings.length);
                    for (int i = 0; i < goodsIdStrings.length; ++i) {
                        goodsIdList.add(Integer.parseInt(goodsIdStrings[i]));
                    }

                    presenter.reportPurchase(goodsIdList);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // The reload drops queued JavaScript, and refreshCounts then queues current counts for
            // the reloaded page.
            goodsPopup.reloadPage();
            presenter.refreshCounts();

            ((LiveClassActivity) context).startWechatPay(appId, partnerId, prepayId, packageValue,
                    nonceStr, timestamp, sign);

        } catch (Exception e) {
            // Any failure ends here, including a context that is not a LiveClassActivity, after
            // earlier steps have already run; the URL is still reported as handled.
            CLog.e("LC:GoodsView", "parse wechat pay fail.");
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 支付宝支付
     * @param aliUrl 拦截的url
     * @return true拦截 false不拦截
     */
    private boolean handleAliPay(String aliUrl) {
        // Same flow as handleWechatPay, but the only payment field is payUrl, passed straight to
        // the activity.
        CLog.i("LC:GoodsView", "onAliPay " + aliUrl);
        try {
            Uri uri = Uri.parse(aliUrl);
            String payUrl = uri.getQueryParameter("payUrl");
            String goodsIds = uri.getQueryParameter("goodsIds");

            // 上报购买数据
            if (!TextUtils.isEmpty(goodsIds) && !goodsIds.equalsIgnoreCase("null")) {
                try {
                    String[] goodsIdStrings = goodsIds.split(",");
                    List<Integer> goodsIdList = new ArrayList<Integer>(goodsIdStrings.length);
                    for (int i = 0; i < goodsIdStrings.length; ++i) {
                        goodsIdList.add(Integer.parseInt(goodsIdStrings[i]));
                    }

                    presenter.reportPurchase(goodsIdList);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            goodsPopup.reloadPage();
            presenter.refreshCounts();

            ((LiveClassActivity) context).startAliPay(payUrl);

        } catch (Exception e) {
            CLog.e("LC:GoodsView", "parse apipay fail.");
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 关闭弹窗
     * @param closeWindowUrl 拦截的url
     * @return true拦截 false不拦截
     */
    private boolean handleCloseWindow(String closeWindowUrl) {
        // Closing from the page goes through refresh, so a completed payment still triggers a
        // reload.
        refresh();
        return true;
    }

    /**
     * 打开我的课程
     * @param openCourseUrl 拦截的url
     * @return true拦截 false不拦截
     */
    private boolean handleOpenCourse(String openCourseUrl) {
        // Only posts an event; the popup stays open.
        RxBus.getDefault().post(new OpenCourseCenterEvent());
        return true;
    }

    /**
     * 设置选择的商品
     * @param setDataUrl 拦截的url
     * @return true拦截 false不拦截
     */
    private boolean handleSetData(String setDataUrl) {
        CLog.i("LC:GoodsView", "setData " + setDataUrl);
        try {
            Uri uri = Uri.parse(setDataUrl);
            String selGids = uri.getQueryParameter("sel_gids");

            // Missing or literal null selections become an empty string, which clears the
            // presenter's selection.
            if (TextUtils.isEmpty(selGids) || selGids.equalsIgnoreCase("null")) {
                selGids = "";
            }

            presenter.setSelectedGoods(selGids);

        } catch (Exception e) {
            CLog.e("LC:GoodsView", "parse setData pay fail.");
            e.printStackTrace();
        }

        return true;
    }
}
