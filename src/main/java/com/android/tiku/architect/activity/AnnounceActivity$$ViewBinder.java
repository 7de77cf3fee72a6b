/*
 * Binds the four views of AnnounceActivity's layout to its package-visible fields and clears them
 * again. bind looks up each id with findRequiredView, so a missing view fails at that point with
 * the quoted field name in the message. castView then converts the view to the field's type.
 * unbind nulls the same four fields so the target no longer holds the views.
 */
package com.android.tiku.architect.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.daoyou.R;

public class AnnounceActivity$$ViewBinder<T extends AnnounceActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.notification_list, "field 'notification_list'");
        target.notification_list = finder.castView(view, R.id.notification_list, "field 'notification_list'");
        view = finder.findRequiredView(source, R.id.tv_arrow_title, "field 'tv_arrow_title'");
        target.tv_arrow_title = finder.castView(view, R.id.tv_arrow_title, "field 'tv_arrow_title'");
        view = finder.findRequiredView(source, R.id.tv_middle_title, "field 'tv_middle_title'");
        target.tv_middle_title = finder.castView(view, R.id.tv_middle_title, "field 'tv_middle_title'");
        view = finder.findRequiredView(source, R.id.error_page, "field 'mErrorPage'");
        target.mErrorPage = finder.castView(view, R.id.error_page, "field 'mErrorPage'");
    }

    @Override
    public void unbind(T target) {
        // This must clear exactly the fields that bind assigns, or a view reference stays behind.
        target.notification_list = null;
        target.tv_arrow_title = null;
        target.tv_middle_title = null;
        target.mErrorPage = null;
    }
}
