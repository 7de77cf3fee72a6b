/*
 * Connects each view field of a MyOnlineCourseFragment to the view with the matching id under the
 * given source, and clears those fields again in unbind. The fragment can only use these fields
 * after bind has run. findRequiredView throws when an id is missing, and the quoted field name
 * goes into its message.
 */
package com.android.tiku.architect.frg;

import android.view.View;

import butterknife.ButterKnife;

import com.android.tiku.daoyou.R;

public class MyOnlineCourseFragment$$ViewBinder<T extends MyOnlineCourseFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.expandListview, "field 'expandListview'");
    target.expandListview = finder.castView(view, R.id.expandListview, "field 'expandListview'");
    view = finder.findRequiredView(source, R.id.error_page, "field 'mErrorPage'");
    target.mErrorPage = finder.castView(view, R.id.error_page, "field 'mErrorPage'");
    view = finder.findRequiredView(source, R.id.text_tips, "field 'text_tips'");
    target.text_tips = finder.castView(view, R.id.text_tips, "field 'text_tips'");
    // empty_view is declared as a plain View, so the found view is assigned directly with no
    // castView step.
    view = finder.findRequiredView(source, R.id.empty_view, "field 'empty_view'");
    target.empty_view = view;
    view = finder.findRequiredView(source, R.id.go_to_home, "field 'go_to_home'");
    target.go_to_home = finder.castView(view, R.id.go_to_home, "field 'go_to_home'");
    view = finder.findRequiredView(source, R.id.text_empty_tips, "field 'text_empty_tips'");
    target.text_empty_tips = finder.castView(view, R.id.text_empty_tips, "field 'text_empty_tips'");
  }

  /**
   * Nulls every field that bind set, so the fragment keeps no reference to the old view tree.
   */
  @Override public void unbind(T target) {
    target.expandListview = null;
    target.mErrorPage = null;
    target.text_tips = null;
    target.empty_view = null;
    target.go_to_home = null;
    target.text_empty_tips = null;
  }
}
