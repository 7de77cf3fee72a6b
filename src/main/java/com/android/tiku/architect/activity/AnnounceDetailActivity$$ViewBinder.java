/*
 * Binds AnnounceDetailActivity's back label, header title, web view, announcement title and
 * push-time views to its fields, and releases them again. Every id is required: findRequiredView
 * fails for a missing view and names the field in the message, and castView turns the view into
 * the field's declared type. tv_arrow_title and tv_middle_title are the same ids AnnounceActivity
 * uses, mapped here to the fields tv_arrow and tv_title.
 */
package com.android.tiku.architect.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.daoyou.R;

public class AnnounceDetailActivity$$ViewBinder<T extends AnnounceDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_arrow_title, "field 'tv_arrow'");
        target.tv_arrow = finder.castView(view, R.id.tv_arrow_title, "field 'tv_arrow'");
        view = finder.findRequiredView(source, R.id.tv_middle_title, "field 'tv_title'");
        target.tv_title = finder.castView(view, R.id.tv_middle_title, "field 'tv_title'");
        view = finder.findRequiredView(source, R.id.announce_detail_content, "field 'announce_detail_content'");
        target.announce_detail_content = finder.castView(view, R.id.announce_detail_content, "field 'announce_detail_content'");
        view = finder.findRequiredView(source, R.id.announce_detail_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.announce_detail_title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.announce_detail_pushtime, "field 'mPushTime'");
        target.mPushTime = finder.castView(view, R.id.announce_detail_pushtime, "field 'mPushTime'");

    }

    @Override
    public void unbind(T target) {
        // Nulls exactly the five fields that bind assigned.
        target.tv_arrow = null;
        target.tv_title = null;
        target.announce_detail_content = null;
        target.mTitle = null;
        target.mPushTime = null;

    }
}
