/*
 * Wires the five views of the category tab screen into a BaseCategoryTabActivity. bind looks each
 * view up by id in the source, casts it to the field's type and stores it on the target, and
 * unbind clears the same fields. The ButterKnife.bind(this) call in the activity's onCreate runs
 * bind, so every field is set before setupListeners uses it.
 */
package com.android.tiku.architect.common.base;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.daoyou.R;

public class BaseCategoryTabActivity$$ViewBinder<T extends BaseCategoryTabActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent, so the
    // activity's layout must contain all five ids.
    view = finder.findRequiredView(source, R.id.tv_arrow_title, "field 'mTvArrowTitle'");
    target.mTvArrowTitle = finder.castView(view, R.id.tv_arrow_title, "field 'mTvArrowTitle'");
    view = finder.findRequiredView(source, R.id.tv_middle_title, "field 'mTvMiddleTitle'");
    target.mTvMiddleTitle = finder.castView(view, R.id.tv_middle_title, "field 'mTvMiddleTitle'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tab_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.icon_add_category, "field 'mIconAddCategory'");
    target.mIconAddCategory = finder.castView(view, R.id.icon_add_category, "field 'mIconAddCategory'");
  }

  @Override
  public void unbind(T target) {
    target.mTvArrowTitle = null;
    target.mTvMiddleTitle = null;
    target.mViewPager = null;
    target.mTabLayout = null;
    target.mIconAddCategory = null;
  }
}
