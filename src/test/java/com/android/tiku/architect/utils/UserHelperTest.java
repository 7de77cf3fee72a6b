/*
 * Checks that a user converted from a sign-in response and saved through UserHelper is read back
 * with its id, passport, mobile-verified flag, secInfo and last login time. It also checks that
 * the user counts as logged in only between saveUser and logout.
 */
package com.android.tiku.architect.utils;

import android.content.Context;

import com.android.tiku.architect.model.User;
import com.tiku.user.response.UserResponseRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserHelperTest {

    @Test
    public void signedInUserSurvivesStorageUntilLogout() {
        Context context = RuntimeEnvironment.getApplication();
        // The store must start empty, so that the later isLogined true can only come from the
        // saveUser call below.
        assertFalse(UserHelper.isLogined(context));

        UserResponseRes.UserResponseData data = new UserResponseRes.UserResponseData();
        data.uid = 1042;
        data.uName = "13800000000";
        data.token = "passport-1";
        data.isMobileVerified = 1;
        data.secInfo = "sec";
        User user = UserHelper.convertUserResponseToUser(data);
        // Set after conversion, so the stored 123 has to come through saveUser and getUser, not
        // through the converter.
        user.lastLoginTime = 123L;
        UserHelper.saveUser(context, user);

        User stored = UserHelper.getUser(context);
        assertTrue(UserHelper.isLogined(context));
        assertEquals(Integer.valueOf(1042), UserHelper.getUserId(context));
        assertEquals("passport-1", UserHelper.getUserPassport(context));
        // The integer isMobileVerified of 1 in the response must become the boolean true on the
        // stored user.
        assertTrue(stored.IsMobileVerified);
        assertEquals("sec", stored.secInfo);
        assertEquals(123L, stored.lastLoginTime);

        UserHelper.logout(context);
        assertFalse(UserHelper.isLogined(context));
        // After logout the id reads as 0, not null, as the Integer.valueOf(0) comparison requires.
        assertEquals(Integer.valueOf(0), UserHelper.getUserId(context));
    }
}
