/*
 * Looks up each view that the course detail screen needs by its layout id and stores it in the
 * matching field of the activity, then nulls those same fields on unbind. bind must run after the
 * activity's layout is set, because every lookup is required and none is optional. The activity
 * depends on this, since its own setup code uses these fields straight after binding.
 */
package com.android.tiku.architect.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.android.tiku.daoyou.R;

/**
 * The type parameter lets the binder be applied to the activity or to a subclass of it. It writes
 * straight into package-visible fields, so those fields cannot be made private without breaking
 * this binder.
 */
public class ExcellentCourseDetailActivity$$ViewBinder<T extends com.android.tiku.architect.activity.ExcellentCourseDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of steps finds the view by id, failing with the quoted field name when the id is
   * missing, then casts it to the field's declared type. Lookups run in order, so a failure
   * partway through leaves the earlier fields set and the later ones untouched.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_arrow_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.tv_arrow_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.tv_middle_title, "field 'tvMiddleTitle'");
    target.tvMiddleTitle = finder.castView(view, R.id.tv_middle_title, "field 'tvMiddleTitle'");
    view = finder.findRequiredView(source, R.id.btn_title_right, "field 'mBtnTitleRight'");
    target.mBtnTitleRight = finder.castView(view, R.id.btn_title_right, "field 'mBtnTitleRight'");
    view = finder.findRequiredView(source, R.id.error_page, "field 'mErrorPage'");
    target.mErrorPage = finder.castView(view, R.id.error_page, "field 'mErrorPage'");
    view = finder.findRequiredView(source, R.id.tv_course_title, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_course_title, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'mTvTime'");
    target.mTvTime = finder.castView(view, R.id.tv_time, "field 'mTvTime'");
    view = finder.findRequiredView(source, R.id.tv_price, "field 'mTvPrice'");
    target.mTvPrice = finder.castView(view, R.id.tv_price, "field 'mTvPrice'");
    view = finder.findRequiredView(source, R.id.tv_original_price, "field 'mTvOriginalPrice'");
    target.mTvOriginalPrice = finder.castView(view, R.id.tv_original_price, "field 'mTvOriginalPrice'");
    view = finder.findRequiredView(source, R.id.rb_1, "field 'mRb1'");
    target.mRb1 = finder.castView(view, R.id.rb_1, "field 'mRb1'");
    view = finder.findRequiredView(source, R.id.rb_2, "field 'mRb2'");
    target.mRb2 = finder.castView(view, R.id.rb_2, "field 'mRb2'");
    view = finder.findRequiredView(source, R.id.rb_3, "field 'mRb3'");
    target.mRb3 = finder.castView(view, R.id.rb_3, "field 'mRb3'");
    view = finder.findRequiredView(source, R.id.rb_4, "field 'mRb4'");
    target.mRb4 = finder.castView(view, R.id.rb_4, "field 'mRb4'");
    view = finder.findRequiredView(source, R.id.rg_group, "field 'mRgGroup'");
    target.mRgGroup = finder.castView(view, R.id.rg_group, "field 'mRgGroup'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.llyt_buy, "field 'mLlytBuy'");
    target.mLlytBuy = finder.castView(view, R.id.llyt_buy, "field 'mLlytBuy'");
    view = finder.findRequiredView(source, R.id.rb_buy, "field 'rb_buy'");
    target.rb_buy = finder.castView(view, R.id.rb_buy, "field 'rb_buy'");
    // contentLayoutView, discount_time_view and mTabContainer are declared as plain View, so the
    // found view is stored without a cast.
    view = finder.findRequiredView(source, R.id.rlyt_content_layout, "field 'contentLayoutView'");
    target.contentLayoutView = view;
    view = finder.findRequiredView(source, R.id.discount_time_view, "field 'discount_time_view'");
    target.discount_time_view = view;
    view = finder.findRequiredView(source, R.id.text_discount_time, "field 'text_discount_time'");
    target.text_discount_time = finder.castView(view, R.id.text_discount_time, "field 'text_discount_time'");
    view = finder.findRequiredView(source, R.id.text_buy_number, "field 'text_buy_number'");
    target.text_buy_number = finder.castView(view, R.id.text_buy_number, "field 'text_buy_number'");
    view = finder.findRequiredView(source, R.id.scrollable_layout, "field 'mScrollableLayout'");
    target.mScrollableLayout = finder.castView(view, R.id.scrollable_layout, "field 'mScrollableLayout'");
    view = finder.findRequiredView(source, R.id.tab_container, "field 'mTabContainer'");
    target.mTabContainer = view;
  }

  /**
   * Clears the same 23 fields that bind fills, so the activity keeps no references to its views
   * after unbinding. A field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.tvMiddleTitle = null;
    target.mBtnTitleRight = null;
    target.mErrorPage = null;
    target.mTvTitle = null;
    target.mTvTime = null;
    target.mTvPrice = null;
    target.mTvOriginalPrice = null;
    target.mRb1 = null;
    target.mRb2 = null;
    target.mRb3 = null;
    target.mRb4 = null;
    target.mRgGroup = null;
    target.mIndicator = null;
    target.mPager = null;
    target.mLlytBuy = null;
    target.rb_buy = null;
    target.contentLayoutView = null;
    target.discount_time_view = null;
    target.text_discount_time = null;
    target.text_buy_number = null;
    target.mScrollableLayout = null;
    target.mTabContainer = null;
  }
}
