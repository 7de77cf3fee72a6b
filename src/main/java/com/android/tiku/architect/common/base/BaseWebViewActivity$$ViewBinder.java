/*
 * Looks up the seven views of the web screen, namely the title bar controls, progress bar, WebView
 * and error page, and assigns them to the target's fields. Unbind clears all seven. The
 * tv_arrow_title id used by the two-tab screen is bound here as mTvArrowBack.
 */
package com.android.tiku.architect.common.base;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.daoyou.R;

public class BaseWebViewActivity$$ViewBinder<T extends BaseWebViewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required: a missing id or an incompatible view type throws, and the quoted field
   * name appears in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_close, "field 'closeBtn'");
    target.closeBtn = finder.castView(view, R.id.text_close, "field 'closeBtn'");
    view = finder.findRequiredView(source, R.id.tv_arrow_title, "field 'mTvArrowBack'");
    target.mTvArrowBack = finder.castView(view, R.id.tv_arrow_title, "field 'mTvArrowBack'");
    view = finder.findRequiredView(source, R.id.tv_middle_title, "field 'mTvMiddleTitle'");
    target.mTvMiddleTitle = finder.castView(view, R.id.tv_middle_title, "field 'mTvMiddleTitle'");
    view = finder.findRequiredView(source, R.id.btn_title_right, "field 'mBtnTitleRight'");
    target.mBtnTitleRight = finder.castView(view, R.id.btn_title_right, "field 'mBtnTitleRight'");
    // The id is used as the layout spells it, so a change to the layout's id has to be matched
    // here.
    view = finder.findRequiredView(source, R.id.progessbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progessbar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.wv, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.wv, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.error_page, "field 'mErrorPage'");
    target.mErrorPage = finder.castView(view, R.id.error_page, "field 'mErrorPage'");
  }

  /**
   * Nulling every bound field drops the target's references to views of its layout.
   */
  @Override public void unbind(T target) {
    target.closeBtn = null;
    target.mTvArrowBack = null;
    target.mTvMiddleTitle = null;
    target.mBtnTitleRight = null;
    target.progressBar = null;
    target.mWebView = null;
    target.mErrorPage = null;
  }
}
