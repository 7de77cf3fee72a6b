/*
 * Attaches the six header, list and error-page views of a SelectSubjectActivity layout to the
 * activity's fields, and detaches them again. bind looks up each view by its resource id with
 * findRequiredView, which fails if the view is absent, then casts it to the field's type with
 * castView. unbind sets the same six fields back to null, so the activity stops holding the views.
 */
package com.android.tiku.architect.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.daoyou.R;

public class SelectSubjectActivity$$ViewBinder<T extends SelectSubjectActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is passed only so that a missing or wrongly typed view can be reported
    // against the field it was meant for.
    view = finder.findRequiredView(source, R.id.tv_arrow_title, "field 'tvArrowTitle'");
    target.tvArrowTitle = (TextView) finder.castView(view, R.id.tv_arrow_title, "field 'tvArrowTitle'");
    view = finder.findRequiredView(source, R.id.tv_middle_title, "field 'tvMiddleTitle'");
    target.tvMiddleTitle = (TextView) finder.castView(view, R.id.tv_middle_title, "field 'tvMiddleTitle'");
    view = finder.findRequiredView(source, R.id.btn_title_right, "field 'btnTitleRight'");
    target.btnTitleRight = (Button) finder.castView(view, R.id.btn_title_right, "field 'btnTitleRight'");
    view = finder.findRequiredView(source, R.id.lv_subject_list, "field 'lvSubjectList'");
    target.lvSubjectList = (ListView) finder.castView(view, R.id.lv_subject_list, "field 'lvSubjectList'");
    view = finder.findRequiredView(source, R.id.select_subject_error_page, "field 'errorPage'");
    target.errorPage = (CryErrorPage) finder.castView(view, R.id.select_subject_error_page, "field 'errorPage'");
    view = finder.findRequiredView(source, R.id.select_subject_header, "field 'rlytHeader'");
    target.rlytHeader = (RelativeLayout) finder.castView(view, R.id.select_subject_header, "field 'rlytHeader'");
  }

  @Override
  public void unbind(T target) {
    target.tvArrowTitle = null;
    target.tvMiddleTitle = null;
    target.btnTitleRight = null;
    target.lvSubjectList = null;
    target.errorPage = null;
    target.rlytHeader = null;
  }
}
