/*
 * Tracks, from suite-service callbacks and screen-orientation events, whether products and
 * physical goods exist and keeps the attached floating-action view in step with that state. The
 * suite listener is registered in the constructor and removed in destroy(), while the orientation
 * subscription ends with destroySignal(). Each state change calls refresh(), which hands
 * orientation and both flags to an attached view, and attachView replays the current state. Coupon
 * re-grants show the hint only when coupons are on and products exist.
 */
package com.zaltenex.liveclass.view.other.floataction;

import com.zaltenex.edusdk.ProductPushData;
import com.zaltenex.edusdk.SuiteListener;
import com.zaltenex.edusdk.SuiteListenerImpl;
import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.OnScreenOrientationChangedEvent;

import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FloatActionPresenter extends RxPresenter implements FloatActionContract.Presenter {
    // 套件服务
    private SuiteService suiteService;

    // 依赖的 View
    private FloatActionContract.View view;

    // 屏幕方向
    private ScreenOrientation orientation = ScreenOrientation.Landscape;

    /**
     * Kept so destroy() removes the same instance the constructor added.
     */
    private SuiteListener suiteListener;

    // 优惠券
    private boolean hasCoupon = false;

    // 商品
    private boolean hasProduct = false;

    // 实物
    private boolean hasGoods = false;

    public FloatActionPresenter(SuiteService suiteService) {
        this.suiteService = suiteService;

        this.suiteListener = new SuiteListenerImpl() {
            @Override
            public void onProductPushed(boolean b, long channelId, ProductPushData data) {
                // 商品推送
                hasProduct = data != null &&
                        data.getProducts() != null &&
                        data.getProducts().size() > 0;

                refresh();
            }

            // Only records the flag without refreshing; it is read solely by the hint check in
            // refreshCouponHint.
            @Override
            public void onCouponStateChanged(boolean success, int res) {
                // 优惠券开关状态
                hasCoupon = success;
            }

            @Override
            public void onCouponGranted(Map<Integer, Integer> grantedCoupons, Map<Integer, Integer> grantAgainCoupons) {
                // A null or empty re-grant map shows no hint, whatever the first-grant map holds.
                if (grantAgainCoupons != null && grantAgainCoupons.size() > 0) {
                    // 有再次发放的优惠券
                    refreshCouponHint();
                }
            }

            @Override
            public void onGoodsListQueried(boolean success, List<Integer> onQueryGoodsList) {
                // 是否有实物商品
                hasGoods = onQueryGoodsList != null && onQueryGoodsList.size() > 0;

                refresh();
            }

            @Override
            public void onReset() {
                // 清空实物
                hasGoods = false;

                refresh();
            }
        };
        this.suiteService.addListener(this.suiteListener);

        // 屏幕方向变化
        RxBus.getDefault().toObservable(OnScreenOrientationChangedEvent.class)
                .takeUntil(destroySignal()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnScreenOrientationChangedEvent>() {
                    @Override
                    public void call(OnScreenOrientationChangedEvent event) {
                        // Delivered on the main thread by observeOn; the orientation is stored
                        // before refresh so the view compares against the new value.
                        orientation = event.getOrientation();
                        refresh();
                    }
                });
    }

    @Override
    public void attachView(FloatActionContract.View view) {
        this.view = view;
        refresh();
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void destroy() {
        super.destroy();

        // Unregisters the listener added in the constructor, then drops the reference.
        suiteService.removeListener(suiteListener);
        suiteListener = null;
    }

    /**
     * 刷新
     */
    private void refresh() {
        // While no view is attached the state is kept but not shown. attachView() replays it.
        if (view != null) {
            view.updateVisibility(orientation, hasProduct, hasGoods);
        }
    }

    /**
     * 刷新提示
     */
    private void refreshCouponHint() {
        // All three must hold: an attached view, coupons on, and at least one product; a re-grant
        // arriving before any product push shows nothing.
        if (view != null && hasCoupon && hasProduct) {
            view.showHint();
        }
    }
}
