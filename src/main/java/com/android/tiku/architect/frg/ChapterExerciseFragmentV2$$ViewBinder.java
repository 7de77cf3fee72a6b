/*
 * Copies four views from an inflated layout into the fragment's annotated fields, and clears them
 * again. bind looks up each id through the Finder and treats every one as required; unbind sets
 * the same four fields back to null.
 */
package com.android.tiku.architect.frg;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.common.ui.FilterView;
import com.android.tiku.daoyou.R;

public class ChapterExerciseFragmentV2$$ViewBinder<T extends ChapterExerciseFragmentV2> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found by id in source and cast to the field's declared type. The quoted field
   * name is the text the Finder reports when a view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_material_title_container, "field 'mMaterialTitleContainer'");
    target.mMaterialTitleContainer = finder.castView(view, R.id.ll_material_title_container, "field 'mMaterialTitleContainer'");
    view = finder.findRequiredView(source, R.id.filter_subject, "field 'mFilterSubject'");
    target.mFilterSubject = finder.castView(view, R.id.filter_subject, "field 'mFilterSubject'");
    view = finder.findRequiredView(source, R.id.error_page, "field 'mErrorPage'");
    target.mErrorPage = finder.castView(view, R.id.error_page, "field 'mErrorPage'");
    view = finder.findRequiredView(source, R.id.tnv_tree, "field 'mtreeNodeView'");
    target.mtreeNodeView = finder.castView(view, R.id.tnv_tree, "field 'mtreeNodeView'");
  }

  @Override public void unbind(T target) {
    target.mMaterialTitleContainer = null;
    target.mFilterSubject = null;
    target.mErrorPage = null;
    target.mtreeNodeView = null;
  }
}
