/*
 * Copies view references from an inflated layout into the view fields of a HomeActivity_ and
 * clears them again. bind looks up each view by resource id through the ButterKnife Finder, casts
 * it to the field's declared type where needed, and stores it on the target. unbind sets the same
 * fields back to null. bind must run after the target's content view exists, and after unbind the
 * target must not touch these fields until it is bound again.
 */
package com.android.tiku.architect.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.android.tiku.daoyou.R;

/**
 * The type parameter lets this binder fill a HomeActivity_ or any subclass of it, because it only
 * touches fields declared on HomeActivity_.
 */
public class HomeActivity_$$ViewBinder<T extends com.android.tiku.architect.activity.HomeActivity_> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is independent of the others, so the order here carries no meaning.
   * findRequiredView throws as soon as one id is missing from source. Fields assigned before that
   * point stay set and the rest stay unset.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each lookup finds the view and then hands it to
    // castView or assigns it directly.
    View view;
    // The quoted field text is used only to build the error message when the lookup or the cast
    // fails. It does not affect which view is found.
    view = finder.findRequiredView(source, R.id.lvp_advertise, "field 'mLoopViewPager'");
    // castView converts the found View to the field's declared type, here LoopViewPager. If the
    // layout holds a different widget type under this id, the binding fails with the field name in
    // the message.
    target.mLoopViewPager = finder.castView(view, R.id.lvp_advertise, "field 'mLoopViewPager'");
    view = finder.findRequiredView(source, R.id.tv_activated, "field 'tvActivated'");
    target.tvActivated = finder.castView(view, R.id.tv_activated, "field 'tvActivated'");
    view = finder.findRequiredView(source, R.id.hgv_home_menu, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.hgv_home_menu, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.hgv_home_relative_course, "field 'hgvHomeRelativeCourse'");
    target.hgvHomeRelativeCourse = finder.castView(view, R.id.hgv_home_relative_course, "field 'hgvHomeRelativeCourse'");
    view = finder.findRequiredView(source, R.id.sv_scrollview, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.sv_scrollview, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.iv_open_menu, "field 'ivOpenMenu'");
    target.ivOpenMenu = finder.castView(view, R.id.iv_open_menu, "field 'ivOpenMenu'");
    view = finder.findRequiredView(source, R.id.tv_box_name, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.tv_box_name, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.rylt_container, "field 'mRyltContainer'");
    target.mRyltContainer = finder.castView(view, R.id.rylt_container, "field 'mRyltContainer'");
    view = finder.findRequiredView(source, R.id.tvUserName, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.tvUserName, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.tv_relative_course, "field 'mTvRelativeCourse'");
    target.mTvRelativeCourse = finder.castView(view, R.id.tv_relative_course, "field 'mTvRelativeCourse'");
    view = finder.findRequiredView(source, R.id.home_divider_4, "field 'mDivider4'");
    // mDivider4, mDivider5, mBottomAdvert and mDivider1 are declared as plain View, so no cast is
    // needed. They are assigned directly.
    target.mDivider4 = view;
    view = finder.findRequiredView(source, R.id.home_divider_5, "field 'mDivider5'");
    target.mDivider5 = view;
    view = finder.findRequiredView(source, R.id.manger_category, "field 'mCategoryName'");
    target.mCategoryName = finder.castView(view, R.id.manger_category, "field 'mCategoryName'");
    view = finder.findRequiredView(source, R.id.menu_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.menu_listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.rlyt_exercise_info_accuracy, "field 'rlytExerciseInfoAccuracy'");
    target.rlytExerciseInfoAccuracy = finder.castView(view, R.id.rlyt_exercise_info_accuracy, "field 'rlytExerciseInfoAccuracy'");
    view = finder.findRequiredView(source, R.id.rlyt_exercise_info_days, "field 'rlytExerciseInfoDays'");
    target.rlytExerciseInfoDays = finder.castView(view, R.id.rlyt_exercise_info_days, "field 'rlytExerciseInfoDays'");
    view = finder.findRequiredView(source, R.id.rlyt_exercise_info_question_num, "field 'rlytExerciseInfoQuestionNum'");
    target.rlytExerciseInfoQuestionNum = finder.castView(view, R.id.rlyt_exercise_info_question_num, "field 'rlytExerciseInfoQuestionNum'");
    // The drawer field is declared as DrawerLayout, so the element with this id must be a
    // DrawerLayout, or the cast fails during bind.
    view = finder.findRequiredView(source, R.id.drawer, "field 'mDrawer'");
    target.mDrawer = finder.castView(view, R.id.drawer, "field 'mDrawer'");
    view = finder.findRequiredView(source, R.id.rlyt_home_top_bar, "field 'mTopBar'");
    target.mTopBar = finder.castView(view, R.id.rlyt_home_top_bar, "field 'mTopBar'");
    view = finder.findRequiredView(source, R.id.v_status_bar, "field 'mStatusBar'");
    // mStatusBar is cast to FadingTopBar, the same type as mTopBar. Both fade against the same
    // scroll view in the activity.
    target.mStatusBar = finder.castView(view, R.id.v_status_bar, "field 'mStatusBar'");
    view = finder.findRequiredView(source, R.id.iv_unactivated_right_arrow, "field 'mIvUnactivatedRightArrow'");
    target.mIvUnactivatedRightArrow = finder.castView(view, R.id.iv_unactivated_right_arrow, "field 'mIvUnactivatedRightArrow'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.iv_bottom_advert, "field 'mBottomAdvert'");
    // The bottom advert only needs visibility and a click listener, so it stays an untyped View.
    target.mBottomAdvert = view;
    view = finder.findRequiredView(source, R.id.llyt_exercise_info, "field 'mLlytExerciseInfo'");
    target.mLlytExerciseInfo = finder.castView(view, R.id.llyt_exercise_info, "field 'mLlytExerciseInfo'");
    view = finder.findRequiredView(source, R.id.home_divider_1, "field 'mDivider1'");
    target.mDivider1 = view;
    view = finder.findRequiredView(source, R.id.llyt_home_middle_advert, "field 'mLlytMiddleAdvert'");
    target.mLlytMiddleAdvert = finder.castView(view, R.id.llyt_home_middle_advert, "field 'mLlytMiddleAdvert'");
    view = finder.findRequiredView(source, R.id.iv_simul_paper, "field 'mIvSimulPaper'");
    target.mIvSimulPaper = finder.castView(view, R.id.iv_simul_paper, "field 'mIvSimulPaper'");
    view = finder.findRequiredView(source, R.id.iv_real_paper, "field 'mIvRealPaper'");
    target.mIvRealPaper = finder.castView(view, R.id.iv_real_paper, "field 'mIvRealPaper'");
    view = finder.findRequiredView(source, R.id.rlyt_middle_advert, "field 'mRlytMiddleAdvert'");
    target.mRlytMiddleAdvert = finder.castView(view, R.id.rlyt_middle_advert, "field 'mRlytMiddleAdvert'");
    view = finder.findRequiredView(source, R.id.count_down_view, "field 'mCountDownView'");
    target.mCountDownView = finder.castView(view, R.id.count_down_view, "field 'mCountDownView'");
    view = finder.findRequiredView(source, R.id.home_floating_view, "field 'mFloatingView'");
    target.mFloatingView = finder.castView(view, R.id.home_floating_view, "field 'mFloatingView'");
    view = finder.findRequiredView(source, R.id.home_packages, "field 'mPackages'");
    target.mPackages = finder.castView(view, R.id.home_packages, "field 'mPackages'");
    view = finder.findRequiredView(source, R.id.home_packages_rlyt, "field 'mPackagesPanel'");
    target.mPackagesPanel = finder.castView(view, R.id.home_packages_rlyt, "field 'mPackagesPanel'");
    view = finder.findRequiredView(source, R.id.home_live_panel, "field 'mLivePanel'");
    target.mLivePanel = finder.castView(view, R.id.home_live_panel, "field 'mLivePanel'");
    view = finder.findRequiredView(source, R.id.live_introduce_icon, "field 'mCivLiveIcon'");
    target.mCivLiveIcon = finder.castView(view, R.id.live_introduce_icon, "field 'mCivLiveIcon'");
    view = finder.findRequiredView(source, R.id.live_course_info_name, "field 'mTvLiveName'");
    target.mTvLiveName = finder.castView(view, R.id.live_course_info_name, "field 'mTvLiveName'");
    view = finder.findRequiredView(source, R.id.live_course_info_time, "field 'mTvLiveTime'");
    target.mTvLiveTime = finder.castView(view, R.id.live_course_info_time, "field 'mTvLiveTime'");
    view = finder.findRequiredView(source, R.id.live_course_info_teacher_name, "field 'mTvLiveTeacherName'");
    target.mTvLiveTeacherName = finder.castView(view, R.id.live_course_info_teacher_name, "field 'mTvLiveTeacherName'");
  }

  /**
   * unbind releases every view field that bind assigns, so the target stops referencing the
   * layout. Listeners the activity set on those views are not removed here. Any later access to
   * the fields before a new bind finds null.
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
