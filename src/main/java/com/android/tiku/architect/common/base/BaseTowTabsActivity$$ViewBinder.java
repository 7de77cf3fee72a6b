/*
 * Looks up the five views of the two-tab screen by id and stores them in the target activity's
 * fields, and clears the same fields on unbind. Each lookup is required, so a missing id makes
 * bind fail, and castView converts each view to the type its field declares.
 */
package com.android.tiku.architect.common.base;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.daoyou.R;

public class BaseTowTabsActivity$$ViewBinder<T extends BaseTowTabsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view is found, then cast into its field. The quoted text names that field in the error
   * raised when the view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs_parent, "field 'tabParentView'");
    target.tabParentView = finder.castView(view, R.id.tabs_parent, "field 'tabParentView'");
    view = finder.findRequiredView(source, R.id.tv_arrow_title, "field 'mTvArrowTitle'");
    target.mTvArrowTitle = finder.castView(view, R.id.tv_arrow_title, "field 'mTvArrowTitle'");
    view = finder.findRequiredView(source, R.id.tab1, "field 'tab1'");
    target.tab1 = finder.castView(view, R.id.tab1, "field 'tab1'");
    view = finder.findRequiredView(source, R.id.tab2, "field 'tab2'");
    target.tab2 = finder.castView(view, R.id.tab2, "field 'tab2'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
  }

  /**
   * Setting the fields to null releases the target's references to the views of its layout.
   */
  @Override public void unbind(T target) {
    target.tabParentView = null;
    target.mTvArrowTitle = null;
    target.tab1 = null;
    target.tab2 = null;
    target.mViewPager = null;
  }
}
