/*
 * Connects the feedback screen's two title TextViews, submit Button, two EditTexts and upload-log
 * CheckBox to views in the activity's layout. bind looks up each one by id as a required view and
 * casts it to the field's type; unbind sets all six fields back to null.
 */
package com.android.tiku.architect.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.daoyou.R;

public class FeedBackActivity$$ViewBinder<T extends FeedBackActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  @SuppressWarnings("ConstantConditions")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If this view is missing or has the wrong type, the quoted field name identifies it in the
    // resulting error.
    view = finder.findRequiredView(source, R.id.tv_arrow_title, "field 'mTvArrowTitle'");
    target.mTvArrowTitle = finder.castView(view, R.id.tv_arrow_title, "field 'mTvArrowTitle'");
    view = finder.findRequiredView(source, R.id.tv_middle_title, "field 'mTvMiddleTitle'");
    target.mTvMiddleTitle = finder.castView(view, R.id.tv_middle_title, "field 'mTvMiddleTitle'");
    view = finder.findRequiredView(source, R.id.btn_title_right, "field 'btnTitleRight'");
    target.btnTitleRight = finder.castView(view, R.id.btn_title_right, "field 'btnTitleRight'");
    view = finder.findRequiredView(source, R.id.ett_content, "field 'ettContent'");
    target.ettContent = finder.castView(view, R.id.ett_content, "field 'ettContent'");
    view = finder.findRequiredView(source, R.id.ett_phone, "field 'ettPhone'");
    target.ettPhone = finder.castView(view, R.id.ett_phone, "field 'ettPhone'");
    view = finder.findRequiredView(source, R.id.cb_upload_log, "field 'cbUploadLog'");
    target.cbUploadLog = finder.castView(view, R.id.cb_upload_log, "field 'cbUploadLog'");
  }

  @Override
  public void unbind(T target) {
    target.mTvArrowTitle = null;
    target.mTvMiddleTitle = null;
    target.btnTitleRight = null;
    target.ettContent = null;
    target.ettPhone = null;
    target.cbUploadLog = null;
  }
}
