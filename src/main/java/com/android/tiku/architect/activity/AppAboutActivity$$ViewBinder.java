/*
 * Connects the nine views of the about screen to AppAboutActivity's fields and detaches them
 * again. bind works through the ids in a fixed order. It uses findRequiredView, so a layout that
 * lacks any of the ids fails at once with the field name quoted. castView then gives each view its
 * field's type, for example RelativeLayout for the rlty_* rows and LinearLayout for
 * root_app_about. unbind sets the same nine fields back to null so the activity stops referencing
 * its views.
 */
package com.android.tiku.architect.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.daoyou.R;

/**
 * 1返回标题 tv_arrow_title 2顶部标题 tv_middle_title 3版本号 about_text_version 4版本新标识 iv_updatesuffix
 * 5更新 tv_have_new_version 6热线 rlty_service_phone 7版本 rlty_check_version 8网站
 * rlty_web_official 9根布局 root_app_about
 */
public class AppAboutActivity$$ViewBinder<T extends AppAboutActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_arrow_title, "field 'mTvArrowTitle'");
        target.mTvArrowTitle = finder.castView(view, R.id.tv_arrow_title, "field 'mTvArrowTitle'");
        view = finder.findRequiredView(source, R.id.tv_middle_title, "field 'tv_middle_title'");
        target.tv_middle_title = finder.castView(view, R.id.tv_middle_title, "field 'tv_middle_title'");
        view = finder.findRequiredView(source, R.id.about_text_version, "field 'aboutTextVersion'");
        target.aboutTextVersion = finder.castView(view, R.id.about_text_version, "field 'aboutTextVersion'");
        // Only the view is bound here; the activity itself only ever sets this view to VISIBLE.
        view = finder.findRequiredView(source, R.id.iv_updatesuffix, "field 'mUpdateSuffix'");
        target.mUpdateSuffix = finder.castView(view, R.id.iv_updatesuffix, "field 'mUpdateSuffix'");
        view = finder.findRequiredView(source, R.id.tv_have_new_version, "field 'tv_have_new_version'");
        target.tv_have_new_version = finder.castView(view, R.id.tv_have_new_version, "field 'tv_have_new_version'");
        view = finder.findRequiredView(source, R.id.rlty_service_phone, "field 'mRltyServicePhone'");
        target.mRltyServicePhone = finder.castView(view, R.id.rlty_service_phone, "field 'mRltyServicePhone'");
        view = finder.findRequiredView(source, R.id.rlty_check_version, "field 'rltyCheckVersion'");
        target.rltyCheckVersion = finder.castView(view, R.id.rlty_check_version, "field 'rltyCheckVersion'");
        view = finder.findRequiredView(source, R.id.rlty_web_official, "field 'rltyWebOfficial'");
        target.rltyWebOfficial = finder.castView(view, R.id.rlty_web_official, "field 'rltyWebOfficial'");
        // mRoot is bound as well because the activity passes it to UpgradePolicy.newInstance.
        view = finder.findRequiredView(source, R.id.root_app_about, "field 'mRoot'");
        target.mRoot = finder.castView(view, R.id.root_app_about, "field 'mRoot'");
    }

    @Override public void unbind(T target) {
        // The set of fields here mirrors bind; adding a field on one side only leaves a stale view
        // reference.
        target.mTvArrowTitle = null;
        target.tv_middle_title = null;
        target.aboutTextVersion = null;
        target.mUpdateSuffix = null;
        target.tv_have_new_version = null;
        target.mRltyServicePhone = null;
        target.rltyCheckVersion = null;
        target.rltyWebOfficial = null;
        target.mRoot = null;
    }
}
