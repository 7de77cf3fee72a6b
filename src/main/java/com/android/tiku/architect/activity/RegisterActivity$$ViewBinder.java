/*
 * Wires RegisterActivity's @Bind view fields to the views of its layout for ButterKnife, and
 * clears them again. bind looks up each of the eleven ids in the given source, casts the view to
 * the field's declared type and stores it on the target. unbind sets the same eleven fields back
 * to null. bind must run after the layout is inflated, because every lookup is required and a
 * missing view fails the whole bind.
 */
package com.android.tiku.architect.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.architect.common.ui.MyEditText;
import com.android.tiku.architect.common.ui.PasswordLayout;
import com.android.tiku.daoyou.R;

/**
 * T is bounded by RegisterActivity so the binder can write the activity's package-visible fields
 * directly, which is why those fields cannot be private.
 */
public class RegisterActivity$$ViewBinder<T extends com.android.tiku.architect.activity.RegisterActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error ButterKnife raises when the id is absent from
    // source, so a layout change shows which field lost its view.
    view = finder.findRequiredView(source, R.id.tv_arrow_title, "field 'mTvArrowTitle'");
    target.mTvArrowTitle = (TextView) finder.castView(view, R.id.tv_arrow_title, "field 'mTvArrowTitle'");
    view = finder.findRequiredView(source, R.id.tv_middle_title, "field 'mTvMiddleTitle'");
    target.mTvMiddleTitle = (TextView) finder.castView(view, R.id.tv_middle_title, "field 'mTvMiddleTitle'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'");
    target.etPhone = (MyEditText) finder.castView(view, R.id.et_phone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.btn_verify, "field 'btnVerify'");
    target.btnVerify = (Button) finder.castView(view, R.id.btn_verify, "field 'btnVerify'");
    view = finder.findRequiredView(source, R.id.ll_phone_container, "field 'llPhoneContainer'");
    target.llPhoneContainer = (LinearLayout) finder.castView(view, R.id.ll_phone_container, "field 'llPhoneContainer'");
    view = finder.findRequiredView(source, R.id.et_authcode, "field 'etAuthcode'");
    target.etAuthcode = (MyEditText) finder.castView(view, R.id.et_authcode, "field 'etAuthcode'");
    view = finder.findRequiredView(source, R.id.btn_register, "field 'btnRegister'");
    target.btnRegister = (Button) finder.castView(view, R.id.btn_register, "field 'btnRegister'");
    view = finder.findRequiredView(source, R.id.cb_agree, "field 'cbAgree'");
    target.cbAgree = (CheckBox) finder.castView(view, R.id.cb_agree, "field 'cbAgree'");
    view = finder.findRequiredView(source, R.id.tv_agreement, "field 'tvAgreement'");
    target.tvAgreement = (TextView) finder.castView(view, R.id.tv_agreement, "field 'tvAgreement'");
    // The layout id passwork_llt feeds the passwordLayout field; the id and the field name differ,
    // so a rename on either side must be matched by hand.
    view = finder.findRequiredView(source, R.id.passwork_llt, "field 'passwordLayout'");
    target.passwordLayout = (PasswordLayout) finder.castView(view, R.id.passwork_llt, "field 'passwordLayout'");
    view = finder.findRequiredView(source, R.id.tv_error_hint, "field 'errorHint'");
    target.errorHint = (TextView) finder.castView(view, R.id.tv_error_hint, "field 'errorHint'");
  }

  /**
   * Releasing the references stops the activity from holding its views once it no longer uses
   * them; any field added to bind needs a matching null here.
   */
  @Override public void unbind(T target) {
    target.mTvArrowTitle = null;
    target.mTvMiddleTitle = null;
    target.etPhone = null;
    target.btnVerify = null;
    target.llPhoneContainer = null;
    target.etAuthcode = null;
    target.btnRegister = null;
    target.cbAgree = null;
    target.tvAgreement = null;
    target.passwordLayout = null;
    target.errorHint = null;
  }
}
