/*
 * Wires the pager, the tab layout and the add-category view into a BaseCategoryTabFragment. bind
 * finds each id in the view passed to ButterKnife.bind(this, view), casts it and stores it on the
 * target, and unbind nulls the three fields. A missing id makes findRequiredView fail with the
 * quoted field description.
 */
package com.android.tiku.architect.common.base;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.android.tiku.daoyou.R;

public class BaseCategoryTabFragment$$ViewBinder<T extends BaseCategoryTabFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tab_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.icon_add_category, "field 'mIconAddCategory'");
    target.mIconAddCategory = finder.castView(view, R.id.icon_add_category, "field 'mIconAddCategory'");
  }

  @Override
  public void unbind(T target) {
    target.mViewPager = null;
    target.mTabLayout = null;
    target.mIconAddCategory = null;
  }
}
