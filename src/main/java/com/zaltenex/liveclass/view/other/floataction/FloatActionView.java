/*
 * Shows or hides the goods and coupon floating buttons for one screen orientation and plays the
 * hint animation over the goods button. The orientation is fixed at construction: the presenter's
 * updateVisibility calls show the buttons only when they match it, and otherwise hide everything
 * and cancel the animation. Clicks on the two buttons become RxBus events.
 */
package com.zaltenex.liveclass.view.other.floataction;

import android.view.View;
import android.widget.TextView;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.goods.ShowCouponDetailEvent;
import com.zaltenex.liveclass.flow.message.goods.ShowGoodsDetailEvent;

public class FloatActionView implements View.OnClickListener, FloatActionContract.View {
    protected FloatActionContract.Presenter presenter;

    private ScreenOrientation orientation;
    private View goodsView;
    private View couponView;
    private TextView addOneText;

    private AddOneAnimation addOneAnimation = new AddOneAnimation();

    public FloatActionView(ScreenOrientation orientation, View goodsView, View couponView, TextView addOneText) {
        this.orientation = orientation;
        this.goodsView = goodsView;
        // Both buttons route clicks to onClick, which tells them apart by identity.
        this.goodsView.setClickable(true);
        this.goodsView.setOnClickListener(this);
        this.couponView = couponView;
        this.couponView.setClickable(true);
        this.couponView.setOnClickListener(this);
        this.addOneText = addOneText;
    }

    public void setPresenter(FloatActionContract.Presenter presenter) {
        this.presenter = presenter;
        // attachView makes the presenter call refresh, so visibility is set right away.
        this.presenter.attachView(this);
    }

    @Override
    public void detach() {
        this.presenter.detachView();
    }

    @Override
    public void updateVisibility(ScreenOrientation orientation, boolean hasProduct, boolean hasGoods) {
        if (this.orientation == orientation) {
            // goodsView follows hasProduct and couponView follows hasGoods; INVISIBLE keeps their
            // layout space.
            this.goodsView.setVisibility(hasProduct ? View.VISIBLE : View.INVISIBLE);
            this.couponView.setVisibility(hasGoods ? View.VISIBLE : View.INVISIBLE);
        } else {
            // Another orientation is active, so this layout's buttons and hint are hidden and a
            // running hint animation is cancelled.
            this.goodsView.setVisibility(View.INVISIBLE);
            this.couponView.setVisibility(View.INVISIBLE);
            this.addOneText.setVisibility(View.INVISIBLE);
            addOneAnimation.cancelAnimation();
        }
    }

    @Override
    public void showHint() {
        // Made visible first, since a hide for another orientation leaves it INVISIBLE; the
        // animation then places it over goodsView.
        this.addOneText.setVisibility(View.VISIBLE);
        addOneAnimation.show(this.addOneText, this.goodsView);
    }

    @Override
    public void onClick(View v) {
        if (v == goodsView) {
            RxBus.getDefault().post(new ShowGoodsDetailEvent());
        } else if (v == couponView) {
            RxBus.getDefault().post(new ShowCouponDetailEvent());
        }
    }
}
