package com.android.tiku.architect.kickuser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.activity.HomeActivityV3;
import com.android.tiku.architect.activity.LoginActivity;
import com.android.tiku.architect.activity.LoginJobsTest;
import com.android.tiku.architect.utils.DeviceInfo;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;
import com.tiku.user.DataApiFactory;
import com.tiku.user.IUserApi;
import com.tiku.user.response.UserResponseRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import static com.android.tiku.architect.JobTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forced logout: the kick-out check finds the account signed in elsewhere and logs it out here. */
@RunWith(RobolectricTestRunner.class)
public class KickOutJobTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A device has an ANDROID_ID, the device id the security token and the kick-out check go by;
     * Robolectric's has none. DeviceInfo is made afresh with it (and again after the test).
     */
    @Before
    @After
    public void deviceId() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6789");
        Field instance = DeviceInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * An account made before the app last started logs in from the mine tab; the home starts anew
     * for it, and once the account logs in on another device, the home logs it out here.
     */
    @Test
    public void loginThenLoginElsewhereLogsOutHere() {
        String phone = "13712340021";
        IUserApi api = DataApiFactory.getInstance().getUserApi();
        api.requestVerifyCode(phone, 0L).toBlocking().single();
        api.register("secret", phone, LoginJobsTest.smsCodes(phone).get(0), 12).toBlocking().single();
        // the app starts again: the sign-in SDK is set up as BaseApplication sets it up
        DataApiFactory.getInstance().init(null, "uagent.company.example", "", "", "", 2, "", "", "", "", "");
        LoginJobsTest.subjectChosen(context);
        ActivityController<HomeActivityV3> guest = Robolectric.buildActivity(HomeActivityV3.class).setup();
        settle();
        guest.get().findViewById(R.id.rlyt_click_to_login).performClick();
        Activity login = JobTestSupport.launchNext(guest.get());
        guest.pause().stop();
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        settle();
        HomeActivityV3 home = JobTestSupport.deliver(guest, shadowOf(login).getNextStartedActivity());

        // The same account signs in on another device, which takes its own security token.
        UserResponseRes other = api.login(phone, "secret").toBlocking().single();
        api.refreshSecToken(other.data.uid, "other-device", other.data.secInfo).toBlocking().single();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的账号已在其他设备登录，请重新登录",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserHelper.isLogined(context));
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
