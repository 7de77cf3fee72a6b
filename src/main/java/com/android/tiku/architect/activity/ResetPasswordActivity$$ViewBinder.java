/*
 * Fills ResetPasswordActivity's six @Bind view fields from its layout for ButterKnife and clears
 * them again. bind finds each required id in source, casts the view to the field's type and
 * assigns it; unbind nulls the same six fields.
 */
package com.android.tiku.architect.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.daoyou.R;

public class ResetPasswordActivity$$ViewBinder<T extends com.android.tiku.architect.activity.ResetPasswordActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so the layout must contain all six ids; a missing one fails with the
   * quoted field name in the error.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_arrow_title, "field 'mTvArrowTitle'");
    target.mTvArrowTitle = (TextView) finder.castView(view, R.id.tv_arrow_title, "field 'mTvArrowTitle'");
    view = finder.findRequiredView(source, R.id.tv_middle_title, "field 'mTvMiddleTitle'");
    target.mTvMiddleTitle = (TextView) finder.castView(view, R.id.tv_middle_title, "field 'mTvMiddleTitle'");
    view = finder.findRequiredView(source, R.id.et_original_password, "field 'etOriginalPassword'");
    target.etOriginalPassword = (EditText) finder.castView(view, R.id.et_original_password, "field 'etOriginalPassword'");
    view = finder.findRequiredView(source, R.id.et_reset_password, "field 'etResetPassword'");
    target.etResetPassword = (EditText) finder.castView(view, R.id.et_reset_password, "field 'etResetPassword'");
    view = finder.findRequiredView(source, R.id.et_confirm_password, "field 'etConfirmPassword'");
    target.etConfirmPassword = (EditText) finder.castView(view, R.id.et_confirm_password, "field 'etConfirmPassword'");
    view = finder.findRequiredView(source, R.id.btn_save, "field 'btnSave'");
    target.btnSave = (Button) finder.castView(view, R.id.btn_save, "field 'btnSave'");
  }

  /**
   * Nulling the fields drops the activity's view references; a field added to bind needs its match
   * here.
   */
  @Override public void unbind(T target) {
    target.mTvArrowTitle = null;
    target.mTvMiddleTitle = null;
    target.etOriginalPassword = null;
    target.etResetPassword = null;
    target.etConfirmPassword = null;
    target.btnSave = null;
  }
}
