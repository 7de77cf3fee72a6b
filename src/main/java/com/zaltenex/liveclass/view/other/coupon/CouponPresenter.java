/*
 * Drives the coupon popup from two sources: coupon list updates and close signals from the suite
 * service listener, and ShowCouponDetailEvent posts on the RxBus. Each incoming list goes to the
 * view together with the launcher's channel, skin id and token. The popup opens for new lists only
 * while the goods popup is not showing. The isset string supplied by the page is kept here so the
 * view can add it to its next request. The suite listener is added in the constructor and removed
 * in onDestroy, and the listener and bus callbacks check that a view is attached.
 */
package com.zaltenex.liveclass.view.other.coupon;

import com.zaltenex.edusdk.SuiteListener;
import com.zaltenex.edusdk.SuiteListenerImpl;
import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.LiveClassLauncher;
import com.zaltenex.liveclass.flow.message.goods.ShowCouponDetailEvent;
import com.zaltenex.liveclass.flow.service.course.CourseService;
import com.zaltenex.liveclass.view.other.goods.GoodsPresenter;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class CouponPresenter extends RxPresenter implements CouponContract.Presenter {

    private CouponContract.View view;
    private SuiteService suiteService;
    private SuiteListener suiteListener;
    private String issetIds;
    private CourseService courseService;
    private LiveClassLauncher launcher;
    private GoodsPresenter goodsPresenter;

    public CouponPresenter(SuiteService suiteService, LiveClassLauncher launcher, CourseService courseService) {
        this.suiteService = suiteService;
        this.launcher = launcher;
        this.courseService = courseService;

        // The anonymous listener reads the view field at call time, so updates that arrive after
        // detachView are dropped instead of reaching a stale view.
        suiteListener = new SuiteListenerImpl() {
            @Override
            public void onCouponListUpdate(boolean isNewCome, List<Integer> couponIds) {
                handleCoupons(isNewCome, couponIds);
            }

            @Override
            public void onCouponClose() {
                if (view != null) {
                    view.hidePopup();
                }
            }
        };
        suiteService.addListener(suiteListener);

        // The subscription lasts until destroySignal() emits and delivers on the Android main
        // thread, so showPopup runs there whichever thread posted the event.
        RxBus.getDefault().toObservable(ShowCouponDetailEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShowCouponDetailEvent>() {
                    @Override
                    public void call(ShowCouponDetailEvent event) {
                        if (view != null) {
                            view.showPopup();
                        }
                    }
                });
    }

    @Override
    public void attachView(CouponContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the suite service from calling back into this presenter
        // after destruction.
        suiteService.removeListener(suiteListener);
        suiteListener = null;
    }

    /**
     * Returns false when no view is attached, so callers need no separate null check.
     */
    public boolean isCouponVisible() {
        return view != null && view.isPopupVisible();
    }

    @Override
    public void onCouponReceived(List<Integer> couponIds) {
        // Reports the received ids with the course end time and the user's own uid. It then
        // reloads the page from suiteService.getCouponIds() rather than from the argument, so the
        // view shows the service's list. It requires an attached view, because view is used here
        // without a check.
        suiteService.reportCouponReceived(couponIds, courseService.getEndTime(), courseService.getMyUid());
        view.setCouponData(suiteService.getCouponIds(), launcher.getApkChannel(), launcher.getSkinId(), launcher.getToken());
    }

    @Override
    public void setIssetIds(String ids) {
        this.issetIds = ids;
    }

    @Override
    public String getIssetIds() {
        return issetIds;
    }

    /**
     * Must be set before a new coupon list arrives, because handleCoupons asks it whether the
     * goods popup is showing.
     */
    public void setGoodsPresenter(GoodsPresenter presenter) {
        this.goodsPresenter = presenter;
    }

    /**
     * Example: with isNewCome true, ids [3, 8] and the goods popup closed, the page reloads and
     * the popup shows. The same list with isNewCome false only reloads the page. An empty or null
     * list makes setCouponData hide the popup, and the code below then hides it again.
     */
    private void handleCoupons(boolean isNewCome, List<Integer> couponIds) {
        if (view == null) {
            return;
        }
        view.setCouponData(couponIds, launcher.getApkChannel(), launcher.getSkinId(), launcher.getToken());

        if (isNewCome) {
            if (couponIds != null && couponIds.size() > 0) {
                // A new list never covers an open goods popup. It stays loaded and can be shown
                // later, for example by a ShowCouponDetailEvent.
                if (!goodsPresenter.isPopupShowing()) {
                    view.showPopup();
                }
            }
        }

        if (couponIds == null || couponIds.size() <= 0) {
            view.hidePopup();
        }
    }
}
