/*
 * Binds the back-arrow ImageView to the activity's mIvFiveBack field by resource id as a required
 * view, and sets it back to null on unbind.
 */
package com.android.tiku.architect.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.android.tiku.daoyou.R;

public class FivePapersActivity$$ViewBinder<T extends FivePapersActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  @SuppressWarnings("ConstantConditions")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_five_back, "field 'mIvFiveBack'");
    target.mIvFiveBack = finder.castView(view, R.id.iv_five_back, "field 'mIvFiveBack'");
  }

  @Override
  public void unbind(T target) {
    target.mIvFiveBack = null;
  }
}
