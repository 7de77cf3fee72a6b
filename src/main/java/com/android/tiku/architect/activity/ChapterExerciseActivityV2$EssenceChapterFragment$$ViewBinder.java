/*
 * Fills the paper list fragment's title text, list, pull-to-refresh frame and error page fields
 * from its view, and nulls them on unbind. Because each lookup is required, the fragment's layout
 * must contain all four ids, including a title view with the same id the activity uses for its
 * arrow title.
 */
package com.android.tiku.architect.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.common.ui.ptr.PtrFrameLayout;
import com.android.tiku.daoyou.R;

public class ChapterExerciseActivityV2$EssenceChapterFragment$$ViewBinder<T extends ChapterExerciseActivityV2.EssenceChapterFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found and then cast to the field's type; the quoted field name labels the failure
   * when either step does not succeed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_arrow_title, "field 'mTvArrowTitle'");
    target.mTvArrowTitle = finder.castView(view, R.id.tv_arrow_title, "field 'mTvArrowTitle'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
    view = finder.findRequiredView(source, R.id.ptr_flyt_top, "field 'ptrFrameLayout'");
    target.ptrFrameLayout = finder.castView(view, R.id.ptr_flyt_top, "field 'ptrFrameLayout'");
    view = finder.findRequiredView(source, R.id.error_page, "field 'mErrorPage'");
    target.mErrorPage = finder.castView(view, R.id.error_page, "field 'mErrorPage'");
  }

  @Override public void unbind(T target) {
    target.mTvArrowTitle = null;
    target.listview = null;
    target.ptrFrameLayout = null;
    target.mErrorPage = null;
  }
}
