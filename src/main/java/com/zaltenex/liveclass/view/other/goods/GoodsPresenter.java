/*
 * Keeps the goods panel in step with product pushes, pay-enable changes and purchase counts from
 * the suite service, and forwards them to the attached view. The listener built in the constructor
 * stores the latest enable flag, base count and count maps in fields, and each change ends in
 * refreshCounts, which pushes them to the view. A product push first trims the externally selected
 * IDs and keeps the report token for later purchase reports. It then asks the view to load the
 * goods page and possibly show it. Bus events for detail requests and payment results reach the
 * view on the main thread until the presenter is destroyed.
 */
package com.zaltenex.liveclass.view.other.goods;

import android.text.TextUtils;

import com.zaltenex.edusdk.ProductPushData;
import com.zaltenex.edusdk.SuiteListener;
import com.zaltenex.edusdk.SuiteListenerImpl;
import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.LiveClassLauncher;
import com.zaltenex.liveclass.flow.message.goods.OnPayResultEvent;
import com.zaltenex.liveclass.flow.message.goods.ShowGoodsDetailEvent;
import com.zaltenex.liveclass.model.PayResult;
import com.zaltenex.liveclass.view.other.coupon.CouponPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 商品表现器
 */
public class GoodsPresenter extends RxPresenter implements GoodsContract.Presenter {

    private GoodsContract.View view;

    private SuiteService suiteService;

    private SuiteListener suiteListener;

    private LiveClassLauncher launcher;

    private CouponPresenter couponPresenter;

    /**
     * Defaults used until onPayEnableChanged first fires: buying disabled and a base count of 0.
     */
    private boolean payEnabled = false;
    private int baseCount = 0;

    /**
     * Filled only by onGoodsCountChanged; refreshCounts sends nothing to the view while
     * buyCountMap is still null.
     */
    private Map<Integer, Integer> buyCountMap;
    private Map<Integer, Integer> goodsCountMap;
    /**
     * Token from the latest product push; reportPurchase skips reports while it is null.
     */
    private String reportToken;

    /** 选择的商品ID */
    private List<Integer> selectedGoodsIds = new ArrayList<Integer>();

    public GoodsPresenter(SuiteService suiteService, LiveClassLauncher launcher) {
        this.suiteService = suiteService;
        // Each callback only updates fields and then calls refreshCounts, so every refresh carries
        // the latest enable flag, base count and counts together.
        suiteListener = new SuiteListenerImpl() {
            @Override
            public void onProductPush(boolean isUpdate, long orderTime, ProductPushData productPushData) {
                onProductPushData(isUpdate, productPushData);
            }

            @Override
            public void onPayEnableChanged(boolean enable, int baseCount) {
                GoodsPresenter.this.payEnabled = enable;
                GoodsPresenter.this.baseCount = baseCount;
                refreshCounts();
            }

            @Override
            public void onGoodsCountChanged(Map<Integer, Integer> buyCountMap, Map<Integer, Integer> goodsCountMap) {
                GoodsPresenter.this.buyCountMap = buyCountMap;
                GoodsPresenter.this.goodsCountMap = goodsCountMap;
                refreshCounts();
            }
        };
        // The matching removeListener call is in onDestroy, so the presenter stays registered
        // until it is destroyed.
        this.suiteService.addListener(suiteListener);

        this.launcher = launcher;

        // takeUntil ends both bus subscriptions at destroySignal, and observeOn delivers events on
        // the main thread before they touch the view; events arriving while no view is attached
        // are dropped.
        RxBus.getDefault()
                .toObservable(ShowGoodsDetailEvent.class)
                .takeUntil(this.destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShowGoodsDetailEvent>() {
                    @Override
                    public void call(ShowGoodsDetailEvent event) {
                        if (view != null) {
                            view.showPopup();
                        }
                    }
                });

        RxBus.getDefault()
                .toObservable(OnPayResultEvent.class)
                .takeUntil(this.destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnPayResultEvent>() {
                    @Override
                    public void call(OnPayResultEvent event) {
                        // Only a successful result is forwarded; other results leave the view
                        // unchanged.
                        if (view != null && event.getPayResult() == PayResult.Success) {
                            view.onPaySuccess();
                        }
                    }
                });
    }

    @Override
    public void attachView(GoodsContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void onDestroy() {
        // Unregisters the suite listener so service callbacks no longer reach this presenter, then
        // drops the reference to it.
        super.onDestroy();
        suiteService.removeListener(suiteListener);
        suiteListener = null;
    }

    /**
     * 设置优惠对象
     * @param couponPresenter 优惠表现器
     */
    public void setCouponPresenter(CouponPresenter couponPresenter) {
        // Must be set before a product push with isUpdate true and a non-empty goods list, because
        // onProductPushData calls it without a null check.
        this.couponPresenter = couponPresenter;
    }

    /**
     * 判断弹出框是否可见
     * @return true显示 false隐藏
     */
    public boolean isPopupShowing() {
        // Reports false while no view is attached.
        return view != null && view.isPopupShowing();
    }

    /**
     * 上报购买的商品
     * @param productIds 商品ID
     */
    @Override
    public void reportPurchase(List<Integer> productIds) {
        // Reports made before any product push, or after a push without a token, are skipped
        // without notice.
        if (reportToken != null) {
            suiteService.reportProductsPurchase(productIds, reportToken);
        }
    }

    /**
     * 设置外部选择的商品
     * @param selectedGoods 逗号分隔的ID字符串
     */
    @Override
    public void setSelectedGoods(String selectedGoods) {
        // The old selection is always cleared first, so a null or empty string leaves no IDs
        // selected.
        selectedGoodsIds.clear();

        if (!TextUtils.isEmpty(selectedGoods)) {
            // split drops trailing empty pieces, so "1,2," gives two IDs, while "1,,2" yields an
            // empty piece that fails parsing and is logged; parseInt does not trim, so " 9" fails
            // too. Example: "4,x,9" leaves [4, 9] with one error logged for x.
            String[] idStrings = selectedGoods.split(",");
            if (idStrings != null && idStrings.length > 0) {
                for (String idString : idStrings) {
                    try {
                        int id = Integer.parseInt(idString);
                        selectedGoodsIds.add(id);
                    } catch (NumberFormatException e) {
                        CLog.e("LC:GoodsPresenter", "NumberFormatException " + idString);
                    }
                }
            }
        }
    }

    /**
     * 获取外部选择的商品
     * @return 逗号分隔的ID字符串
     */
    @Override
    public String getSelectedGoods() {
        String selectedGoodsStr = "";
        // Joins IDs with commas and no spaces, e.g. [4, 9] becomes "4,9"; an empty list gives an
        // empty string, which the view sends as sel_ids.
        if (selectedGoodsIds.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < selectedGoodsIds.size(); ++i) {
                sb.append(selectedGoodsIds.get(i));
                if (i < selectedGoodsIds.size() - 1) {
                    sb.append(",");
                }
            }
            selectedGoodsStr = sb.toString();
        }
        return selectedGoodsStr;
    }

    /**
     * 排除未选择的商品
     */
    private void removeUnselectedGoods(List<Integer> goodsIds) {
        // Trims selectedGoodsIds, not goodsIds: selected IDs absent from the pushed list are
        // dropped, and an empty selection is left as is. Example: selection [3, 5, 7] with pushed
        // [5, 9] becomes [5].
        if (selectedGoodsIds.size() > 0) {
            // 商品列表为空
            if (goodsIds == null || goodsIds.size() <= 0) {
                selectedGoodsIds.clear();
                return;
            }

            // 从后到前遍历
            for (int i = selectedGoodsIds.size() - 1; i >= 0; --i) {
                int selectedGoodsId = selectedGoodsIds.get(i);

                boolean isInList = false;
                // 判断选择的商品是否存在商品列表中
                for (int goodsId : goodsIds) {
                    if (selectedGoodsId == goodsId) {
                        isInList = true;
                        break;
                    }
                }

                // 不存在删除
                if (!isInList) {
                    selectedGoodsIds.remove(i);
                }
            }
        }
    }

    /**
     * 处理商品推送
     * @param isUpdate 是否已更新
     * @param productPushData 商品推送数据
     */
    private void onProductPushData(boolean isUpdate, ProductPushData productPushData) {
        // A null push closes the popup and changes nothing else; the selection and report token
        // keep their values.
        if (productPushData == null) {
            if (view != null) {
                view.refresh();
            }
            return;
        }

        List<Integer> goodsIds = productPushData.getGoodsIds();

        // 排除未选择的商品
        removeUnselectedGoods(goodsIds);

        // The token is saved even when no view is attached, so it is available for reports once a
        // view attaches.
        reportToken = productPushData.getReportToken();
        if (view == null) {
            return;
        }
        // Teacher and lesson IDs are turned into strings with +"" to fit the view's string
        // parameters.
        view.showGoods(goodsIds, launcher.getWechatAppId(), launcher.getAppId(),
                launcher.getTermVersion(), launcher.getToken(),
                productPushData.getTeacherId()+"",
                productPushData.getLessonId()+"");

        // Counts are sent after the page load has started; the view queues the resulting
        // JavaScript until the page finishes.
        refreshCounts();

        // Only an update push that carries goods opens the popup, and only while the coupon popup
        // is hidden.
        if (isUpdate && goodsIds != null && goodsIds.size() > 0) {
            // 如果优惠弹出窗口没有出现,则显示弹出窗口
            if (!couponPresenter.isCouponVisible()) {
                view.showPopup();
            }
        }

        // An empty list closes the popup; showGoods has already returned without loading a page in
        // this case.
        if (goodsIds == null || goodsIds.size() <= 0) {
            view.refresh();
        }
    }

    /**
     * 刷新商品界面
     */
    @Override
    public void refreshCounts() {
        // Needs both a view and a count map; the current enable flag and base count go along with
        // it.
        if (buyCountMap != null && view != null)
            view.updateBuyCount2(payEnabled, buyCountMap, baseCount);
    }
}
