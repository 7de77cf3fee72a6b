/*
 * Robolectric tests for sign-in, registration, phone binding, the forgotten-password page and
 * password change, driven through the real screens against the accounts kept in memory by the
 * ServerRule. Helpers type into fields and click the same buttons a user would, and smsCodes reads
 * codes back from log lines under the UserApi tag so a test can register with the code actually
 * sent. After each click settle() is called before the test checks toasts, the user state in
 * UserHelper or the next started screen. forgetStarted() empties the start queue first, so
 * started() reports only the screen the last click asked for.
 */
package com.android.tiku.architect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.common.base.BaseWebViewActivity;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.android.tiku.architect.JobTestSupport.launch;
import static com.android.tiku.architect.JobTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in jobs from the launcher's mine tab, against the sign-in stand-in (accounts in
 * memory; its SMS codes arrive in the log under the tag UserApi).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /** The stand-in's account made on the web site by user name, with no phone verified. */
    private static final String WEB_USER = "tiku_learner";
    /**
     * Password of the WEB_USER account; the bind and change-password tests log in with it.
     */
    private static final String WEB_PASSWORD = "learner123";

    /**
     * Each test uses its own phone numbers, so accounts registered in one test never clash with
     * another's.
     */
    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /**
     * Context passed to UserHelper and EduPrefStore throughout.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The codes the sign-in stand-in sent to the phone, as the SMS brings them. */
    public static List<String> smsCodes(String phone) {
        List<String> codes = new ArrayList<>();
        // The phone goes into the pattern unescaped; digits have no regex meaning, so it matches
        // literally. For example, a message "SMS to P: code 482913" for phone P yields "482913".
        Pattern sms = Pattern.compile("SMS to " + phone + ": code (\\d+)");
        // Log items come in log order, so codes are listed oldest first and the last one is the
        // newest.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UserApi")) {
            Matcher m = sms.matcher(item.msg);
            // find(), not matches(), so extra text around the phrase in a log message is allowed.
            if (m.find()) {
                codes.add(m.group(1));
            }
        }
        return codes;
    }

    /** Forgets the screens started so far (started() then sees only what comes next). */
    private void forgetStarted() {
        // Each call takes one intent off the started queue, which the activity shadows read too;
        // looping until null leaves the queue empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop it
        }
    }

    /** The exam and subject a user chose on an earlier start. */
    public static void subjectChosen(Context context) {
        // A fixed box 1201 in category 121 under second category 12, enough for the screens to
        // treat a subject as chosen.
        QuestionBox box = new QuestionBox();
        box.setId(1201L);
        box.setName("建设工程施工管理");
        box.setCategory_id(121);
        // The category, the box list under key 12 (matching the category id) and the box id list
        // as a string are all written, the same set a choice on an earlier start would leave.
        EduPrefStore.getInstance().setSecondCategoryId(context, "12");
        EduPrefStore.getInstance().setSecondCategoryName(context, "二级建造师");
        EduPrefStore.getInstance().setSelectedQuestionBoxes(context, 12, Collections.singletonList(box));
        EduPrefStore.getInstance().setSelectedBoxIds(context, "1201");
    }

    /**
     * setText fires the field's text watchers, so buttons that depend on filled fields update at
     * once.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String started(Activity activity) {
        // Null when nothing was started; otherwise the class name, and the intent is taken off the
        // queue.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The register screen as the login screen's link opens it; returns it with the exam chosen. */
    private Activity openRegister() {
        Activity login = launch(new Intent(context, LoginActivity.class));
        login.findViewById(R.id.tv_register).performClick();
        Activity register = JobTestSupport.launchNext(login);
        register.findViewById(R.id.tv_intent_exam).performClick();
        // The exam field opens a popup list rather than a dialog, so it is found as the latest
        // popup window.
        PopupWindow exams = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) exams.getContentView().findViewById(R.id.spinner_dropdown_listView);
        // Picks position 1 of the dropdown; registerWithSmsCodeThenLogIn later expects that row's
        // exam name on the field.
        list.performItemClick(list.getChildAt(1), 1, 1);
        return register;
    }

    /** Asks for the code, as the verify button does, and gives the code the SMS brought. */
    private static String requestCode(Activity screen, String phone) {
        type(screen, R.id.et_phone, phone);
        screen.findViewById(R.id.btn_verify).performClick();
        // settle() lets the code request finish so its SMS line is in the log before it is read.
        settle();
        List<String> codes = smsCodes(phone);
        // Null when no SMS was logged for the phone, as when the phone is refused; otherwise the
        // newest code, so repeated requests give the latest one.
        return codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }

    private Activity logIn(String user, String password) {
        Activity login = launch(new Intent(context, LoginActivity.class));
        type(login, R.id.et_username, user);
        type(login, R.id.et_password, password);
        // Earlier starts are dropped only after the login screen is launched and filled, so
        // started() on it returns what the login click asked for.
        forgetStarted();
        login.findViewById(R.id.btn_login).performClick();
        settle();
        return login;
    }

    private void register(String phone, String password) {
        Activity register = openRegister();
        // The code comes from the log, so registration runs with the code actually sent to this
        // phone.
        type(register, R.id.et_authcode, requestCode(register, phone));
        ((EditText) ((ViewGroup) register.findViewById(R.id.passwork_llt)).getChildAt(0)).setText(password);
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        // The agree box is checked just above because registration is expected to need it.
        register.findViewById(R.id.btn_register).performClick();
        settle();
        // The screen registration asked for is dropped so the test's next step starts with an
        // empty queue.
        forgetStarted();
    }

    @Test
    public void logInFromMineTab() {
        register("13712340001", "secret1");
        // Logged out so the home's mine tab shows the signed-out state.
        UserHelper.logout(context);
        // A subject is stored so the home does not redirect to the exam choice and the login later
        // leads back to the home.
        subjectChosen(context);
        // The controller is kept so the home can be paused, stopped and later handed the login's
        // result intent.
        ActivityController<HomeActivityV3> home = Robolectric.buildActivity(HomeActivityV3.class).setup();
        settle();
        ((ViewGroup) home.get().findViewById(R.id.home_bottom_bar)).getChildAt(2).performClick();
        assertEquals("点击登录", ((TextView) home.get().findViewById(R.id.tv_user_name)).getText().toString());
        home.get().findViewById(R.id.rlyt_click_to_login).performClick();
        // The login screen is launched from the intent the mine tab's login row asked for.
        Activity login = launch(shadowOf(home.get()).getNextStartedActivity());
        // Pausing and stopping the home puts it in the background behind the login screen, the
        // state it would be in when the next intent arrives.
        home.pause().stop();
        type(login, R.id.et_username, "13712340001");
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        settle();

        assertTrue(UserHelper.isLogined(context));
        assertEquals("13712340001", UserHelper.getUser(context).Name);
        // Successful login must ask for the home and finish itself, so the user returns to the
        // home rather than the login screen.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivityV3.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The login's intent is handed to the kept home controller, and the home it returns must
        // show the signed-in name.
        HomeActivityV3 shown = JobTestSupport.deliver(home, next);
        assertEquals("13712340001", ((TextView) shown.findViewById(R.id.tv_user_name)).getText().toString());
    }

    /** Login is offered only with both fields filled; a wrong password is refused and stores no one. */
    @Test
    public void loginRefusesEmptyFieldAndWrongPassword() {
        register("13712340002", "secret2");
        UserHelper.logout(context);
        Activity login = launch(new Intent(context, LoginActivity.class));
        type(login, R.id.et_username, "13712340002");
        // Only the user name is filled, so login stays disabled; filling the password enables it.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_password, "wrong");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        login.findViewById(R.id.btn_login).performClick();
        settle();

        // The failure toast carries the server's error code 1102 in parentheses.
        assertEquals("密码错误( 1102 )", ShadowToast.getTextOfLatestToast());
        assertFalse(UserHelper.isLogined(context));
        // A refused login starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** After login: no subject chosen yet -> the course manager; no phone verified -> bind phone. */
    @Test
    public void loginRoutesOnBySubjectAndPhone() {
        register("13712340003", "secret3");
        // A fresh account with no subject stored is sent to the course manager.
        assertEquals(CourseManagerActivity.class.getName(), started(logIn("13712340003", "secret3")));

        subjectChosen(context);
        // With a subject now stored, the web account, which has no verified phone, is sent to
        // phone verification instead.
        assertEquals(PhoneVerifyActivity.class.getName(), started(logIn(WEB_USER, WEB_PASSWORD)));
    }

    @Test
    public void skipLoginAndForgotPassword() {
        Activity login = launch(new Intent(context, LoginActivity.class));
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Activity page = JobTestSupport.launchNext(login);
        // The forgotten-password link opens a web page screen, checked through the URL its WebView
        // last loaded.
        assertTrue(page instanceof BaseWebViewActivity);
        assertEquals("http://www.learning.example/user_center/v2/html/getpwd.html",
                shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());

        // Skipping goes to the home without signing anyone in.
        login.findViewById(R.id.btn_skip).performClick();
        assertEquals(HomeActivityV3.class.getName(), started(login));
        assertTrue(login.isFinishing());
        assertFalse(UserHelper.isLogined(context));
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        Activity register = openRegister();
        // The exam chosen in openRegister, row 1 of the dropdown, is shown on the field.
        assertEquals("二级建造师", ((TextView) register.findViewById(R.id.tv_intent_exam)).getText().toString());
        type(register, R.id.et_authcode, requestCode(register, "13712340004"));
        // This toast confirms the code was sent before the rest of the form is filled.
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        ((EditText) ((ViewGroup) register.findViewById(R.id.passwork_llt)).getChildAt(0)).setText("secret4");
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        settle();

        // Registration signs the user in right away with the phone stored as the user's mobile.
        assertEquals("13712340004", UserHelper.getUser(context).Mob);
        assertEquals(CourseManagerActivity.class.getName(), started(register));
        // The passport from registration is kept to compare with the one a later login gives.
        String registered = UserHelper.getUserPassport(context);
        UserHelper.logout(context);
        logIn("13712340004", "secret4");
        assertTrue(UserHelper.isLogined(context));
        // Logging in again issues a different passport from the one registration gave.
        assertNotEquals(registered, UserHelper.getUserPassport(context));
    }

    /** A phone that has an account is refused before a code is sent; a wrong code is refused. */
    @Test
    public void registerRefusesTakenPhoneAndWrongCode() {
        register("13712340005", "secret5");
        UserHelper.logout(context);

        Activity register = openRegister();
        // The phone registered above is refused when a code is requested.
        requestCode(register, "13712340005");
        assertEquals("该手机号已被注册", ShadowToast.getTextOfLatestToast());
        // Only the code from the first registration exists, so no second SMS was sent.
        assertEquals(1, smsCodes("13712340005").size());

        String code = requestCode(register, "13712340006");
        // Picks a six-digit code that cannot equal the sent one: 000000, or 111111 when the sent
        // code is itself 000000.
        type(register, R.id.et_authcode, code.equals("000000") ? "111111" : "000000");
        ((EditText) ((ViewGroup) register.findViewById(R.id.passwork_llt)).getChildAt(0)).setText("secret6");
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        settle();
        // The wrong-code toast carries error code 1003 and no one is signed in.
        assertEquals("验证码错误 ( 1003 )", ShadowToast.getTextOfLatestToast());
        assertFalse(UserHelper.isLogined(context));
    }

    @Test
    public void bindPhone() {
        subjectChosen(context);
        // The web account with a subject stored is sent to phone verification, which is launched
        // from that intent.
        Activity verify = launch(shadowOf(logIn(WEB_USER, WEB_PASSWORD)).getNextStartedActivity());
        type(verify, R.id.et_authcode, requestCode(verify, "13712340007"));
        // The title's right button submits the code.
        verify.findViewById(R.id.btn_title_right).performClick();
        settle();

        // Binding marks the signed-in user's phone as verified and goes on to the home.
        assertTrue(UserHelper.getUser(context).IsMobileVerified);
        assertEquals(HomeActivityV3.class.getName(), started(verify));
        UserHelper.logout(context);
        // The bound phone now logs in with the web account's password.
        logIn("13712340007", WEB_PASSWORD);
        assertTrue(UserHelper.isLogined(context));
    }

    /** Binding can be skipped (on to the home, or to the course manager with no subject yet). */
    @Test
    public void skipBindingGoesOn() {
        // No subject is stored in this test yet, so skipping leads to the course manager.
        Activity verify = launch(shadowOf(logIn(WEB_USER, WEB_PASSWORD)).getNextStartedActivity());
        verify.findViewById(R.id.tv_pass).performClick();
        assertEquals(CourseManagerActivity.class.getName(), started(verify));
        assertFalse(UserHelper.getUser(context).IsMobileVerified);

        // With a subject now stored, the same screen's skip leads to the home, so the route is
        // decided at each click.
        subjectChosen(context);
        verify.findViewById(R.id.tv_pass).performClick();
        assertEquals(HomeActivityV3.class.getName(), started(verify));
    }

    /**
     * Settings' change-password form, signed in: a confirmation that differs and a wrong original
     * password are refused; the right ones change it, and only the new password logs in then.
     */
    @Test
    public void changePasswordChangesWhatLogsIn() {
        subjectChosen(context);
        logIn(WEB_USER, WEB_PASSWORD);
        // The home is built after login so its settings row belongs to a signed-in user.
        HomeActivityV3 home = Robolectric.buildActivity(HomeActivityV3.class).setup().get();
        settle();
        home.findViewById(R.id.rlyt_my_setting).performClick();
        Activity settings = JobTestSupport.launchNext(home);
        settings.findViewById(R.id.rlyt_setting_reset_password).performClick();
        Activity form = JobTestSupport.launchNext(settings);

        type(form, R.id.et_original_password, "old");
        type(form, R.id.et_reset_password, "new1");
        // Save stays disabled until all three fields are filled.
        assertFalse(form.findViewById(R.id.btn_save).isEnabled());
        type(form, R.id.et_confirm_password, "new1");
        assertTrue(form.findViewById(R.id.btn_save).isEnabled());
        // Emptying the original password disables save again.
        type(form, R.id.et_original_password, "");
        assertFalse(form.findViewById(R.id.btn_save).isEnabled());

        type(form, R.id.et_original_password, "old");
        type(form, R.id.et_confirm_password, "new2");
        // A differing confirmation is refused on the screen, with no settle needed, before any
        // request.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_confirm_password, "new1");
        form.findViewById(R.id.btn_save).performClick();
        settle();
        // A wrong original password is refused only after the request, hence the settle first.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_original_password, WEB_PASSWORD);
        form.findViewById(R.id.btn_save).performClick();
        settle();
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // A successful change shows its toast and finishes the form.
        assertTrue(form.isFinishing());

        UserHelper.logout(context);
        logIn(WEB_USER, WEB_PASSWORD);
        // The old password no longer logs in; only the new one does.
        assertFalse(UserHelper.isLogined(context));
        logIn(WEB_USER, "new1");
        assertTrue(UserHelper.isLogined(context));
    }
}
