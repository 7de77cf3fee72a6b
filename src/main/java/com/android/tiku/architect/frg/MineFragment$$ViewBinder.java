/*
 * Binds MineFragment's view fields to views in its inflated layout and clears them again.
 * MineFragment.onCreateView reaches bind through ButterKnife.bind(this, view), and onDestroyView
 * reaches unbind through ButterKnife.unbind(this). The seventeen fields therefore hold views from
 * the first call until the second.
 */
package com.android.tiku.architect.frg;

import android.view.View;

import butterknife.ButterKnife;

import com.android.tiku.daoyou.R;

public class MineFragment$$ViewBinder<T extends MineFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines looks up a view by id under source, then casts it to the field's declared
   * type. The quoted text names the field in the error ButterKnife raises when the id is absent
   * from the layout or the view has another type. Every view here is required, so a layout that
   * lacks any of these ids stops the bind with an exception at that id instead of leaving the
   * field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.civ_avatar, "field 'mCivAvatar'");
    target.mCivAvatar = finder.castView(view, R.id.civ_avatar, "field 'mCivAvatar'");
    view = finder.findRequiredView(source, R.id.tv_user_name, "field 'mTvUserName'");
    target.mTvUserName = finder.castView(view, R.id.tv_user_name, "field 'mTvUserName'");
    view = finder.findRequiredView(source, R.id.tv_user_desc, "field 'mTvUserDesc'");
    target.mTvUserDesc = finder.castView(view, R.id.tv_user_desc, "field 'mTvUserDesc'");
    view = finder.findRequiredView(source, R.id.rlyt_click_to_login, "field 'mRlytLogin'");
    target.mRlytLogin = finder.castView(view, R.id.rlyt_click_to_login, "field 'mRlytLogin'");
    view = finder.findRequiredView(source, R.id.rlyt_my_user_info, "field 'mUserMaterialLayout'");
    target.mUserMaterialLayout = finder.castView(view, R.id.rlyt_my_user_info, "field 'mUserMaterialLayout'");
    view = finder.findRequiredView(source, R.id.rlyt_my_orders, "field 'mRlytMyOrders'");
    target.mRlytMyOrders = finder.castView(view, R.id.rlyt_my_orders, "field 'mRlytMyOrders'");
    view = finder.findRequiredView(source, R.id.rlyt_my_switch, "field 'mRlytMySwitch'");
    target.mRlytMySwitch = finder.castView(view, R.id.rlyt_my_switch, "field 'mRlytMySwitch'");
    view = finder.findRequiredView(source, R.id.tv_switch_desc, "field 'mTvSwitchDesc'");
    target.mTvSwitchDesc = finder.castView(view, R.id.tv_switch_desc, "field 'mTvSwitchDesc'");
    view = finder.findRequiredView(source, R.id.rlyt_my_feedback, "field 'mRlytMyFeedback'");
    target.mRlytMyFeedback = finder.castView(view, R.id.rlyt_my_feedback, "field 'mRlytMyFeedback'");
    view = finder.findRequiredView(source, R.id.rlyt_my_msg, "field 'mRlytMyMsg'");
    target.mRlytMyMsg = finder.castView(view, R.id.rlyt_my_msg, "field 'mRlytMyMsg'");
    view = finder.findRequiredView(source, R.id.rlyt_my_setting, "field 'mRlytMySetting'");
    target.mRlytMySetting = finder.castView(view, R.id.rlyt_my_setting, "field 'mRlytMySetting'");
    view = finder.findRequiredView(source, R.id.tv_problem, "field 'mTvProblem'");
    target.mTvProblem = finder.castView(view, R.id.tv_problem, "field 'mTvProblem'");
    view = finder.findRequiredView(source, R.id.tv_favorite, "field 'mTvFavorite'");
    target.mTvFavorite = finder.castView(view, R.id.tv_favorite, "field 'mTvFavorite'");
    view = finder.findRequiredView(source, R.id.tv_record, "field 'mTvRecord'");
    target.mTvRecord = finder.castView(view, R.id.tv_record, "field 'mTvRecord'");
    view = finder.findRequiredView(source, R.id.tv_scan, "field 'mTvScan'");
    target.mTvScan = finder.castView(view, R.id.tv_scan, "field 'mTvScan'");
    view = finder.findRequiredView(source, R.id.tv_papers, "field 'mTvPapers'");
    target.mTvPapers = finder.castView(view, R.id.tv_papers, "field 'mTvPapers'");
    view = finder.findRequiredView(source, R.id.iv_active_sign, "field 'mIvActiveSign'");
    target.mIvActiveSign = finder.castView(view, R.id.iv_active_sign, "field 'mIvActiveSign'");
  }

  /**
   * Nulls every field that bind set, so the fragment keeps no reference to views of a destroyed
   * layout. MineFragment sets its destroyed flag right after this call, which lets its pending
   * permission callback return before it touches these null fields.
   */
  @Override public void unbind(T target) {
    target.mCivAvatar = null;
    target.mTvUserName = null;
    target.mTvUserDesc = null;
    target.mRlytLogin = null;
    target.mUserMaterialLayout = null;
    target.mRlytMyOrders = null;
    target.mRlytMySwitch = null;
    target.mTvSwitchDesc = null;
    target.mRlytMyFeedback = null;
    target.mRlytMyMsg = null;
    target.mRlytMySetting = null;
    target.mTvProblem = null;
    target.mTvFavorite = null;
    target.mTvRecord = null;
    target.mTvScan = null;
    target.mTvPapers = null;
    target.mIvActiveSign = null;
  }
}
