/*
 * Looks up the six login-screen views in a source by resource ID and stores each one, cast to its
 * declared type, in the matching package-visible field of a LoginActivity. unbind clears those
 * same fields. bind has to run after the layout is set, because every lookup is a required one.
 */
package com.android.tiku.architect.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.architect.common.ui.MyEditText;
import com.android.tiku.daoyou.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when the ID is absent, and castView
    // reports the same name if the view is not of the field's type.
    view = finder.findRequiredView(source, R.id.et_username, "field 'etUsername'");
    target.etUsername = (MyEditText) finder.castView(view, R.id.et_username, "field 'etUsername'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'etPassword'");
    target.etPassword = (MyEditText) finder.castView(view, R.id.et_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin'");
    target.btnLogin = (Button) finder.castView(view, R.id.btn_login, "field 'btnLogin'");
    view = finder.findRequiredView(source, R.id.tv_register, "field 'tvRegister'");
    target.tvRegister = (TextView) finder.castView(view, R.id.tv_register, "field 'tvRegister'");
    view = finder.findRequiredView(source, R.id.tv_forget_pwd, "field 'tvForgetPwd'");
    target.tvForgetPwd = (TextView) finder.castView(view, R.id.tv_forget_pwd, "field 'tvForgetPwd'");
    view = finder.findRequiredView(source, R.id.btn_skip, "field 'btnSkip'");
    target.btnSkip = (Button) finder.castView(view, R.id.btn_skip, "field 'btnSkip'");
  }

  /**
   * bind attaches no listeners, so clearing the six fields is all that unbind has to undo.
   */
  @Override public void unbind(T target) {
    target.etUsername = null;
    target.etPassword = null;
    target.btnLogin = null;
    target.tvRegister = null;
    target.tvForgetPwd = null;
    target.btnSkip = null;
  }
}
