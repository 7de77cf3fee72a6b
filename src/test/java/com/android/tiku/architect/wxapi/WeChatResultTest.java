/*
 * Starts the WeChat entry activities under Robolectric with intents that carry a result type and
 * error code, then checks the toast each one shows, that it finishes and what it hands on. The
 * test registers itself on the default EventBus around each test, so its onEvent methods collect
 * the types of posted PayMessage and CommonMessage events into posted. A pay result carrying the
 * extra-data marker goes out through LocalBroadcastManager instead. startAddressed resolves an
 * intent named the way WeChat names it through the package manager, to reach the class an entry
 * points to.
 */
package com.android.tiku.architect.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.common.message.PayMessage;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * WeChat starts the entry activities with its answer in the intent; they toast it, post it and
 * close.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatResultTest {

    /**
     * Message types in arrival order, filled by the two onEvent methods. Tests compare the list
     * whole, so both the order and the number of posts matter.
     */
    private final List<Object> posted = new ArrayList<>();

    /**
     * greenrobot EventBus finds subscriber methods by the name onEvent and the parameter type, so
     * both methods must keep that name and a single event parameter.
     */
    public void onEvent(PayMessage message) {
        posted.add(message.type);
    }

    public void onEvent(CommonMessage message) {
        posted.add(message.type);
    }

    @Before
    public void register() {
        // EventBus.getDefault is shared across the whole process, so registering before each test
        // and unregistering after keeps events from one test out of the next test's list.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * In the cases below, code 0 yields the success toast, -1 the failure toast and -2 the cancel
     * toast.
     */
    private static Intent answer(Class<? extends Activity> screen, int type, int code) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(WXAPIFactory.EXTRA_TYPE, type)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, code);
    }

    private Activity start(Intent intent, Class<? extends Activity> screen) {
        // setup takes the activity through create, start and resume, so the entry has already
        // handled its intent when get returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** An answer as WeChat addresses it, to the app package's wxapi, started where the manifest leads it. */
    private Activity startAddressed(String name, int type, int code) throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // The name is built from the package the application reports, so it follows whatever
        // application id the build uses.
        Intent intent = new Intent().setClassName(app, app.getPackageName() + ".wxapi." + name)
                .putExtra(WXAPIFactory.EXTRA_TYPE, type)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, code);
        // targetActivity names the real class behind an activity-alias entry. buildActivity needs
        // that concrete class, not the alias name.
        String target = app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity;
        return start(intent, Class.forName(target).asSubclass(Activity.class));
    }

    @Test
    public void answersToTheAppsPackageReachItsEntries() throws ClassNotFoundException {
        // Both entries are reached by the address WeChat uses: the pay entry is checked for
        // success and cancel, the share entry for success only.
        startAddressed("WXPayEntryActivity", ConstantsAPI.COMMAND_PAY_BY_WX, 0);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        startAddressed("WXPayEntryActivity", ConstantsAPI.COMMAND_PAY_BY_WX, -2);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        startAddressed("WXEntryActivity", ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, 0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payResultIsPostedAndCancelOnlyToasted() {
        // Named in full because the same simple name in this test's own package refers to a
        // different entry class, used in the extra-data test.
        Class<com.android.tiku.accountant.wxapi.WXPayEntryActivity> screen =
                com.android.tiku.accountant.wxapi.WXPayEntryActivity.class;
        Activity paid = start(answer(screen, ConstantsAPI.COMMAND_PAY_BY_WX, 0), screen);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(paid.isFinishing());

        // A failure toasts and, unlike a cancel, still posts, which is why WX_PAY_FAIL is second
        // in the final list.
        start(answer(screen, ConstantsAPI.COMMAND_PAY_BY_WX, -1), screen);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        Activity cancelled = start(answer(screen, ConstantsAPI.COMMAND_PAY_BY_WX, -2), screen);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());

        // Three answers give two posts, success then failure in that order, and none for the
        // cancel.
        assertEquals(List.of(PayMessage.Type.WX_PAY_SUCCESS, PayMessage.Type.WX_PAY_FAIL), posted);
    }

    @Test
    public void payWithExtraDataIsBroadcastLocallyInstead() {
        final List<String> received = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        // Registered only with the local broadcast manager, so the receiver hears only what the
        // activity sends through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("zaltenex.intent.action.PAY_SUCCESS"));

        // With the extra-data marker, the entry broadcasts the success locally rather than posting
        // on EventBus, as the empty posted list confirms.
        Intent intent = answer(WXPayEntryActivity.class, ConstantsAPI.COMMAND_PAY_BY_WX, 0)
                .putExtra(WXAPIFactory.EXTRA_EXT_DATA, "from_live_class_sdk");
        start(intent, WXPayEntryActivity.class);

        assertEquals(List.of("zaltenex.intent.action.PAY_SUCCESS"), received);
        assertTrue(posted.isEmpty());
    }

    @Test
    public void shareResultIsToastedAndSuccessPosted() {
        Activity shared = start(answer(WXEntryActivity.class, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, 0),
                WXEntryActivity.class);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shared.isFinishing());

        // A cancel toasts but posts nothing, so the list holds the success event alone.
        start(answer(WXEntryActivity.class, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, -2), WXEntryActivity.class);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());

        assertEquals(List.of(CommonMessage.Type.ON_SHARE_COURSE_WX_SUCCESS), posted);
    }
}
