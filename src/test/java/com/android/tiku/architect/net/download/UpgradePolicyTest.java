/*
 * Checks UpgradePolicy against a local ApiServer that offers version 2. The test builds a bare
 * activity with a FrameLayout root for the policy to draw on and registers a callback that records
 * the offered version code. It calls check, then pumps the main looper until the callback fires.
 * It then expects the offer to be showing and to be closed by the back key, and finally releases
 * the policy.
 */
package com.android.tiku.architect.net.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.FrameLayout;

import com.zaltenex.ghost.network.http.BaseUrlInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradePolicyTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        // The server's base URL goes into the system property that BaseUrlInterceptor reads, so
        // the policy's request reaches this server; tearDown clears the property before stopping
        // the server so no later test is sent to a stopped one.
        System.setProperty(BaseUrlInterceptor.PROPERTY, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(BaseUrlInterceptor.PROPERTY);
        server.stop();
    }

    /** The server offers a newer version than the installed one: the screen hears it and the offer shows. */
    @Test
    public void newerVersionIsReportedAndOffered() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        final AtomicInteger offered = new AtomicInteger();
        UpgradePolicy policy = UpgradePolicy.create(activity, root);
        policy.setCallback(new UpgradePolicy.UpgradePolicyCallBack() {
            @Override
            public void onVersionInfo(int versionCode, String versionName) {
                offered.set(versionCode);
            }
        });
        policy.check();
        // Polls at most 500 times with 10 ms sleeps, about 5 seconds, idling the main looper each
        // round so a result posted to the main thread can reach the callback; it stops as soon as
        // a nonzero code is recorded.
        for (int i = 0; i < 500 && offered.get() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, offered.get());
        assertTrue(policy.isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // handleBackKey returns true here because the offer was showing and the back key closed
        // it.
        assertTrue(policy.handleBackKey());
        assertFalse(policy.isShowing());
        policy.release();
    }
}
