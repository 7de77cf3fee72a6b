package com.android.tiku.architect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.activity.BannerDetailActivity;
import com.android.tiku.architect.activity.ExcellentCourseDetailActivity;
import com.android.tiku.architect.activity.LoginActivity;
import com.android.tiku.architect.model.Banner;
import com.android.tiku.architect.storage.sp.EduPrefStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of app:// links and banners. */
@RunWith(RobolectricTestRunner.class)
public class RedirectRulesTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Signed out, a link asks for a login first and opens its screen after it. */
    @Test
    public void signedOutLinkOpensAfterLogin() {
        // This only registers the account, so the user is still signed out for the redirect below.
        RedirectTestSupport.account("13718000003", "secret8");
        AppRedirecter.redirect(context, "app://redirect/course?courseid=9001", "push");
        Intent login = RedirectTestSupport.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        Activity loggedIn = RedirectTestSupport.logIn(login, "13718000003", "secret8");
        Activity course = JobTestSupport.launchNext(loggedIn);
        assertTrue(course instanceof ExcellentCourseDetailActivity);
        // The login screen closes once it has handed off to the course it was asked for.
        assertTrue(loggedIn.isFinishing());
    }

    /** Links that name no screen, or whose ids are missing or no numbers, open nothing. */
    @Test
    public void unknownOrMalformedLinksOpenNothing() {
        JobTestSupport.signedInUser(1803);
        // Covers null, a web link, an unknown host, an unknown redirect path, a zero course id, a
        // missing course id, enterclass without a sid, a sid that is not a number, and activity
        // without its id.
        String[] links = {null, "http://www.official-site.example/", "app://nowhere", "app://redirect/unknown",
                "app://redirect/course?courseid=0", "app://redirect/course", "app://enterclass?ssid=1",
                "app://enterclass?sid=x&ssid=1", "app://redirect/activity"};
        for (String link : links) {
            AppRedirecter.redirect(context, link, "push");
            // Each link is checked on its own, so a screen started by one fails with that link as
            // the message rather than at a later link.
            assertNull(link, RedirectTestSupport.nextStarted());
        }
    }

    /**
     * A banner opens nothing for an unknown aim; an inside web banner opens the banner page with
     * the system, the user's token and the exam added, also to a link that ends in '&'.
     */
    @Test
    public void bannerAimsDecideWhereTheLinkOpens() {
        JobTestSupport.signedInUser(1804);
        EduPrefStore.getInstance().setSecondCategoryId(context, "12");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Banner banner = new Banner();
        banner.url = "http://mobile.example/qbox/news?id=7";
        // urlAim is never set before this call, so the banner has no aim and starts nothing.
        banner.jumpByBanner(home);
        assertNull(shadowOf(home).getNextStartedActivity());

        banner.urlAim = "Inside";
        banner.jumpByBanner(home);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(BannerDetailActivity.class.getName(), page.getComponent().getClassName());
        Uri url = Uri.parse(page.getStringExtra("url"));
        assertEquals("android", url.getQueryParameter("os"));
        assertEquals("passport-1804", url.getQueryParameter("token"));
        assertEquals("passport-1804", url.getQueryParameter("zaltenex_token"));
        // exam comes from the second category id "12" stored above.
        assertEquals("12", url.getQueryParameter("exam"));

        // A link already ending in '&' must still yield separate os and token parameters, neither
        // empty nor merged.
        banner.url = "http://mobile.example/qbox/news?id=7&";
        banner.jumpByBanner(home);
        url = Uri.parse(shadowOf(home).getNextStartedActivity().getStringExtra("url"));
        assertEquals("android", url.getQueryParameter("os"));
        assertEquals("passport-1804", url.getQueryParameter("token"));
    }
}
