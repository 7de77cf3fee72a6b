package com.android.tiku.architect.activity;

import android.net.Uri;
import android.webkit.WebView;

import com.android.tiku.architect.common.base.BrowseActivity;

/**
 * The promotion page that recommends a course (…/promotion?course_id=N). Its links to a course
 * (app://redirect/course?courseid=N) open the course detail as coming from a recommendation, where
 * the course is shared before it is bought.
 */
public class RecommendCourseBrowseActivity extends BrowseActivity {

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (url.startsWith("app") && "course".equals(uri.getLastPathSegment())) {
            try {
                int courseId = Integer.parseInt(uri.getQueryParameter("courseid"));
                startActivity(ExcellentCourseDetailActivity.createIntent(this, courseId, true));
            } catch (NumberFormatException e) {
                // not a course link after all: nothing to open
            }
            return true;
        }
        return super.shouldOverrideUrl(view, url);
    }
}
