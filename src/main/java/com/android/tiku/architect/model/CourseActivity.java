package com.android.tiku.architect.model;

/**
 * An activity entry on the home page: an icon and a name; a tap follows url (a web page or an
 * app:// route) like an in-app banner.
 */
public class CourseActivity extends BaseBanner {

    public String img;
    public String name;

    @Override
    public int getRedirectType() {
        return REDIRECT_TYPE_INSIDE;
    }
}
