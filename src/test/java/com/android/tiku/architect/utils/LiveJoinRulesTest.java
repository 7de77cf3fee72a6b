/*
 * Checks when TikuLiveActivityProxy starts a live class and how LoginActivity carries a channel
 * through a login. proxy launches the proxy with channel params built from a sid and an ssid. The
 * first test expects no class and a closed proxy when the sid is zero, or when the token cannot be
 * fetched. The second logs in from a login screen given a channel, and expects either the class
 * screen directly or the proxy followed by the home.
 */
package com.android.tiku.architect.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.activity.HomeActivityV3;
import com.android.tiku.architect.activity.LoginActivity;
import com.android.tiku.architect.activity.TikuLiveActivityProxy;
import com.android.tiku.common.activity.TikuLiveActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of joining a live class: the channel ids, the token, the login with a channel. */
@RunWith(RobolectricTestRunner.class)
public class LiveJoinRulesTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The name and the trailing number of ChannelParams are left empty and zero here; only sid and
     * ssid vary between cases.
     */
    private static Activity proxy(long sid, long ssid) {
        return JobTestSupport.launch(TikuLiveActivityProxy.createIntent(RuntimeEnvironment.getApplication(),
                new ChannelHelper.ChannelParams(sid, ssid, "", 0)));
    }

    /**
     * Without positive channel ids, or without the token (no server), no class starts; the
     * entering screen closes and its progress dialog is gone.
     */
    @Test
    public void noClassWithoutChannelIdsOrToken() {
        JobTestSupport.signedInUser(1806);
        // A sid of 0 breaks the positive-id rule while the ssid is valid.
        Activity noIds = proxy(0, 80001);
        assertNull(shadowOf(noIds).getNextStartedActivity());
        assertTrue(noIds.isFinishing());

        // Points the API base at a local address with no server, so the token request fails while
        // both ids are valid.
        System.setProperty("tiku.api.base", "http://127.0.0.1:9");
        Activity noToken = proxy(80001, 80001);
        assertNull(shadowOf(noToken).getNextStartedActivity());
        assertTrue(noToken.isFinishing());
        Dialog progress = ShadowDialog.getLatestDialog();
        // Passes when no dialog was shown at all or when the latest one is already dismissed.
        assertFalse(progress != null && progress.isShowing());
    }

    /**
     * The login screen given a channel joins it after the login, from the login screen or (with
     * the home) through the home.
     */
    @Test
    public void loginWithAChannelJoinsIt() {
        RedirectTestSupport.account("13718000004", "secret8");
        ChannelHelper.ChannelParams channel = new ChannelHelper.ChannelParams(80001, 80002, "一建经济", 75011);
        // With false, the login screen itself starts the class once the login succeeds.
        LoginActivity.startWithChannel(context, channel, false);
        Activity login = RedirectTestSupport.logIn(RedirectTestSupport.nextStarted(), "13718000004", "secret8");
        Intent live = shadowOf(login).getNextStartedActivity();
        assertEquals(TikuLiveActivity.class.getName(), live.getComponent().getClassName());
        assertTrue(login.isFinishing());

        // With true, the login starts the proxy and then the home; the two getNextStartedActivity
        // calls pop them in that order.
        LoginActivity.startWithChannel(context, channel, true);
        login = RedirectTestSupport.logIn(RedirectTestSupport.nextStarted(), "13718000004", "secret8");
        Intent proxy = shadowOf(login).getNextStartedActivity();
        assertEquals(TikuLiveActivityProxy.class.getName(), proxy.getComponent().getClassName());
        assertEquals(HomeActivityV3.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(80002L, ((ChannelHelper.ChannelParams) proxy.getParcelableExtra("extra_channel_params")).mSsid);
    }
}
