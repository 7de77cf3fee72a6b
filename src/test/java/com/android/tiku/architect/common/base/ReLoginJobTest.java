/*
 * Builds a stored login older than EXPIRE_TIME through the user API: a verify code, a registration
 * with the code from LoginJobsTest.smsCodes, and a login. It then marks a subject chosen, starts
 * the home, and checks whether the saved user was renewed. Renewal keeps the same passport and
 * brings lastLoginTime back within EXPIRE_TIME. A second login for the same phone leaves the
 * stored time unchanged.
 */
package com.android.tiku.architect.common.base;

import android.content.Context;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.activity.HomeActivityV3;
import com.android.tiku.architect.activity.LoginJobsTest;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.architect.utils.helper.ReLoginHelper;
import com.tiku.user.DataApiFactory;
import com.tiku.user.IUserApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.android.tiku.architect.JobTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Staying logged in: the application's interceptor renews a login older than EXPIRE_TIME. */
@RunWith(RobolectricTestRunner.class)
public class ReLoginJobTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final IUserApi api = DataApiFactory.getInstance().getUserApi();

    /** A login made on this device two days ago, as LoginActivity stores it. */
    private User oldLogin(String phone) {
        // A code must be requested before registering; the registration reads that code back
        // through LoginJobsTest.
        api.requestVerifyCode(phone, 0L).toBlocking().single();
        api.register("secret", phone, LoginJobsTest.smsCodes(phone).get(0), 12).toBlocking().single();
        User user = UserHelper.convertUserResponseToUser(api.login(phone, "secret").toBlocking().single().data);
        // Twice EXPIRE_TIME back, so the login is past the limit whatever that constant holds.
        user.lastLoginTime = System.currentTimeMillis() - 2 * ReLoginHelper.EXPIRE_TIME;
        UserHelper.saveUser(context, user);
        return user;
    }

    @Test
    public void expiredLoginIsRenewed() {
        User before = oldLogin("13712340011");
        // With a subject chosen, the home stays open instead of finishing for the course manager.
        LoginJobsTest.subjectChosen(context);
        Robolectric.buildActivity(HomeActivityV3.class).setup();
        settle();

        User after = UserHelper.getUser(context);
        assertEquals(before.Passport, after.Passport);
        assertTrue(System.currentTimeMillis() - after.lastLoginTime < ReLoginHelper.EXPIRE_TIME);
    }

    /** A login replaced since by one elsewhere (its token no longer valid) is not renewed. */
    @Test
    public void replacedLoginIsNotRenewed() {
        User before = oldLogin("13712340012");
        // A later login for the same phone elsewhere, which the test's comment says makes the
        // stored token invalid.
        api.login("13712340012", "secret").toBlocking().single();
        LoginJobsTest.subjectChosen(context);
        Robolectric.buildActivity(HomeActivityV3.class).setup();
        settle();

        // An unchanged time shows the stored user was not rewritten by a renewal.
        assertEquals(before.lastLoginTime, UserHelper.getUser(context).lastLoginTime);
    }
}
