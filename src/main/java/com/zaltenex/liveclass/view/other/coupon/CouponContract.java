/*
 * Pairs the coupon popup view with its presenter. The view shows, hides and loads the popup from a
 * list of coupon ids plus launcher values. The presenter keeps the isset id string and receives
 * the ids that the page reports.
 */
package com.zaltenex.liveclass.view.other.coupon;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

import java.util.List;

public class CouponContract {

    interface View extends IView<Presenter> {
        void showPopup();

        void setCouponData(List<Integer> couponIds, String apkChannel, String skinId, String token);

        void hidePopup();

        boolean isPopupVisible();
    }

    public interface Presenter extends IPresenter<View> {
        void setIssetIds(String issetIds);

        void onCouponReceived(List<Integer> couponIds);

        String getIssetIds();
    }
}
