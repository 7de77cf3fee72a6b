/*
 * Binds the home screen's views to fields of a HomeActivityForUnion. bind looks up each required
 * view by resource id through the given finder, casts it to the field's declared type and assigns
 * it to the target. unbind sets the same fields back to null. The activity calls
 * ButterKnife.bind(this) right after setContentView, so every id listed here must exist in the
 * inflated layout by then. The binder keeps no state of its own; all results live on the target.
 */
package com.android.tiku.architect.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.architect.common.ui.CircleImageView;
import com.android.tiku.architect.common.ui.CircleIndicator.CircleIndicator;
import com.android.tiku.architect.common.ui.ExerciseInfoLayout;
import com.android.tiku.architect.common.ui.FadingTopBar.FadingTopBar;
import com.android.tiku.architect.common.ui.FadingTopBar.ObservableScrollView;
import com.android.tiku.architect.common.ui.FloatingActionLayout;
import com.android.tiku.architect.common.ui.LoopViewPager.LoopViewPager;
import com.android.tiku.architect.common.ui.ScrollListView;
import com.android.tiku.architect.common.ui.SuperGridView;
import com.android.tiku.architect.common.ui.countdownview.CountdownView;
import com.android.tiku.daoyou.R;

/**
 * Generic on T, so one binder serves HomeActivityForUnion and any subclass of it. It writes the
 * activity's fields directly, and those fields carry no access modifier, so this class has to sit
 * in the same package.
 */
public class HomeActivityForUnion$$ViewBinder<T extends HomeActivityForUnion> implements ButterKnife.ViewBinder<T> {
  /**
   * Each assignment makes two finder calls. findRequiredView fails when the id is absent from
   * source, and castView fails when the view found is not of the field's type. The quoted field
   * name goes into either failure message, so a mismatched layout names the field at fault. No
   * lookup depends on another, so the order of assignments does not matter.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mLoopViewPager = (LoopViewPager) finder.castView((View) finder.findRequiredView(source, R.id.lvp_advertise, "field 'mLoopViewPager'"), R.id.lvp_advertise, "field 'mLoopViewPager'");
    target.tvActivated = (CheckedTextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_activated, "field 'tvActivated'"), R.id.tv_activated, "field 'tvActivated'");
    target.mGridView = (SuperGridView) finder.castView((View) finder.findRequiredView(source, R.id.hgv_home_menu, "field 'mGridView'"), R.id.hgv_home_menu, "field 'mGridView'");
    target.hgvHomeRelativeCourse = (SuperGridView) finder.castView((View) finder.findRequiredView(source, R.id.hgv_home_relative_course, "field 'hgvHomeRelativeCourse'"), R.id.hgv_home_relative_course, "field 'hgvHomeRelativeCourse'");
    target.mScrollView = (ObservableScrollView) finder.castView((View) finder.findRequiredView(source, R.id.sv_scrollview, "field 'mScrollView'"), R.id.sv_scrollview, "field 'mScrollView'");
    target.ivOpenMenu = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_open_menu, "field 'ivOpenMenu'"), R.id.iv_open_menu, "field 'ivOpenMenu'");
    target.mTvTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_box_name, "field 'mTvTitle'"), R.id.tv_box_name, "field 'mTvTitle'");
    target.mRyltContainer = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rylt_container, "field 'mRyltContainer'"), R.id.rylt_container, "field 'mRyltContainer'");
    target.tvUserName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvUserName, "field 'tvUserName'"), R.id.tvUserName, "field 'tvUserName'");
    target.mTvRelativeCourse = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_relative_course, "field 'mTvRelativeCourse'"), R.id.tv_relative_course, "field 'mTvRelativeCourse'");
    // A plain View field needs no castView step, because findRequiredView already yields a View;
    // the divider is stored as returned.
    target.mDivider4 = (View) finder.findRequiredView(source, R.id.home_divider_4, "field 'mDivider4'");
    target.mDivider5 = (View) finder.findRequiredView(source, R.id.home_divider_5, "field 'mDivider5'");
    target.mCategoryName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.manger_category, "field 'mCategoryName'"), R.id.manger_category, "field 'mCategoryName'");
    target.mListView = (ScrollListView) finder.castView((View) finder.findRequiredView(source, R.id.menu_listview, "field 'mListView'"), R.id.menu_listview, "field 'mListView'");
    target.rlytExerciseInfoAccuracy = (ExerciseInfoLayout) finder.castView((View) finder.findRequiredView(source, R.id.rlyt_exercise_info_accuracy, "field 'rlytExerciseInfoAccuracy'"), R.id.rlyt_exercise_info_accuracy, "field 'rlytExerciseInfoAccuracy'");
    target.rlytExerciseInfoDays = (ExerciseInfoLayout) finder.castView((View) finder.findRequiredView(source, R.id.rlyt_exercise_info_days, "field 'rlytExerciseInfoDays'"), R.id.rlyt_exercise_info_days, "field 'rlytExerciseInfoDays'");
    target.rlytExerciseInfoQuestionNum = (ExerciseInfoLayout) finder.castView((View) finder.findRequiredView(source, R.id.rlyt_exercise_info_question_num, "field 'rlytExerciseInfoQuestionNum'"), R.id.rlyt_exercise_info_question_num, "field 'rlytExerciseInfoQuestionNum'");
    target.mDrawer = (DrawerLayout) finder.castView((View) finder.findRequiredView(source, R.id.drawer, "field 'mDrawer'"), R.id.drawer, "field 'mDrawer'");
    target.mTopBar = (FadingTopBar) finder.castView((View) finder.findRequiredView(source, R.id.rlyt_home_top_bar, "field 'mTopBar'"), R.id.rlyt_home_top_bar, "field 'mTopBar'");
    // The status bar strip is bound as a FadingTopBar, the same type as mTopBar. This lets the
    // activity attach both of them to one ObservableScrollView.
    target.mStatusBar = (FadingTopBar) finder.castView((View) finder.findRequiredView(source, R.id.v_status_bar, "field 'mStatusBar'"), R.id.v_status_bar, "field 'mStatusBar'");
    target.mIvUnactivatedRightArrow = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_unactivated_right_arrow, "field 'mIvUnactivatedRightArrow'"), R.id.iv_unactivated_right_arrow, "field 'mIvUnactivatedRightArrow'");
    target.mIndicator = (CircleIndicator) finder.castView((View) finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'"), R.id.indicator, "field 'mIndicator'");
    // Also stored without a cast. The activity later gives this view a click handler only for some
    // permission states.
    target.mBottomAdvert = (View) finder.findRequiredView(source, R.id.iv_bottom_advert, "field 'mBottomAdvert'");
    target.mLlytExerciseInfo = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.llyt_exercise_info, "field 'mLlytExerciseInfo'"), R.id.llyt_exercise_info, "field 'mLlytExerciseInfo'");
    target.mDivider1 = (View) finder.findRequiredView(source, R.id.home_divider_1, "field 'mDivider1'");
    target.mLlytMiddleAdvert = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.llyt_home_middle_advert, "field 'mLlytMiddleAdvert'"), R.id.llyt_home_middle_advert, "field 'mLlytMiddleAdvert'");
    target.mIvSimulPaper = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_simul_paper, "field 'mIvSimulPaper'"), R.id.iv_simul_paper, "field 'mIvSimulPaper'");
    target.mIvRealPaper = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_real_paper, "field 'mIvRealPaper'"), R.id.iv_real_paper, "field 'mIvRealPaper'");
    target.mRlytMiddleAdvert = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rlyt_middle_advert, "field 'mRlytMiddleAdvert'"), R.id.rlyt_middle_advert, "field 'mRlytMiddleAdvert'");
    target.mCountDownView = (CountdownView) finder.castView((View) finder.findRequiredView(source, R.id.count_down_view, "field 'mCountDownView'"), R.id.count_down_view, "field 'mCountDownView'");
    target.mFloatingView = (FloatingActionLayout) finder.castView((View) finder.findRequiredView(source, R.id.home_floating_view, "field 'mFloatingView'"), R.id.home_floating_view, "field 'mFloatingView'");
    target.mPackages = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.home_packages, "field 'mPackages'"), R.id.home_packages, "field 'mPackages'");
    target.mPackagesPanel = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.home_packages_rlyt, "field 'mPackagesPanel'"), R.id.home_packages_rlyt, "field 'mPackagesPanel'");
    target.mLivePanel = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.home_live_panel, "field 'mLivePanel'"), R.id.home_live_panel, "field 'mLivePanel'");
    target.mCivLiveIcon = (CircleImageView) finder.castView((View) finder.findRequiredView(source, R.id.live_introduce_icon, "field 'mCivLiveIcon'"), R.id.live_introduce_icon, "field 'mCivLiveIcon'");
    target.mTvLiveName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.live_course_info_name, "field 'mTvLiveName'"), R.id.live_course_info_name, "field 'mTvLiveName'");
    target.mTvLiveTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.live_course_info_time, "field 'mTvLiveTime'"), R.id.live_course_info_time, "field 'mTvLiveTime'");
    target.mTvLiveTeacherName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.live_course_info_teacher_name, "field 'mTvLiveTeacherName'"), R.id.live_course_info_teacher_name, "field 'mTvLiveTeacherName'");
  }

  /**
   * Clears each field that bind assigned, one line per binding, so the activity no longer holds
   * references into the view tree. After this call none of these fields may be used until bind
   * runs again.
   */
  @Override
  public void unbind(T target) {
    target.mLoopViewPager = null;
    target.tvActivated = null;
    target.mGridView = null;
    target.hgvHomeRelativeCourse = null;
    target.mScrollView = null;
    target.ivOpenMenu = null;
    target.mTvTitle = null;
    target.mRyltContainer = null;
    target.tvUserName = null;
    target.mTvRelativeCourse = null;
    target.mDivider4 = null;
    target.mDivider5 = null;
    target.mCategoryName = null;
    target.mListView = null;
    target.rlytExerciseInfoAccuracy = null;
    target.rlytExerciseInfoDays = null;
    target.rlytExerciseInfoQuestionNum = null;
    target.mDrawer = null;
    target.mTopBar = null;
    target.mStatusBar = null;
    target.mIvUnactivatedRightArrow = null;
    target.mIndicator = null;
    target.mBottomAdvert = null;
    target.mLlytExerciseInfo = null;
    target.mDivider1 = null;
    target.mLlytMiddleAdvert = null;
    target.mIvSimulPaper = null;
    target.mIvRealPaper = null;
    target.mRlytMiddleAdvert = null;
    target.mCountDownView = null;
    target.mFloatingView = null;
    target.mPackages = null;
    target.mPackagesPanel = null;
    target.mLivePanel = null;
    target.mCivLiveIcon = null;
    target.mTvLiveName = null;
    target.mTvLiveTime = null;
    target.mTvLiveTeacherName = null;
  }
}
