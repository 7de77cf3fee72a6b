/*
 * Robolectric tests that drive the mine tab's feedback, settings, about and upgrade screens from
 * the home activity, against the server that the JUnit rule provides. Each test starts from a home
 * built by HomeTestSupport, often after signing in a user by id. It clicks a row, takes the
 * activity that the click started with launchNext, and calls settle so that queued work finishes.
 * It then checks the server's store, the latest toast, the texts shown or the intents started. The
 * upgrade test runs installsOnceAllowed twice: once for the offer shown at the home's start and
 * once for the offer from the about page's version check.
 */
package com.android.tiku.architect.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.android.tiku.architect.JobTestSupport.launchNext;
import static com.android.tiku.architect.JobTestSupport.settle;
import static com.android.tiku.architect.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens of the mine tab's feedback and settings entries. */
@RunWith(RobolectricTestRunner.class)
public class MineScreensJobsTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /**
     * The application context, used to read the stored user and to reach the shadowed package
     * manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void feedbackWithPhoneReachesTheFeedbackServer() {
        // User 44 is signed in before the home starts, which is why the feedback arrives with uid
        // "44".
        JobTestSupport.signedInUser(44);
        HomeActivityV3 home = HomeTestSupport.home();
        home.findViewById(R.id.rlyt_my_feedback).performClick();
        Activity feedback = launchNext(home);
        ((EditText) feedback.findViewById(R.id.ett_content)).setText("做题时偶尔卡顿");
        ((EditText) feedback.findViewById(R.id.ett_phone)).setText("13800000044");
        // The title's right button sends the feedback; settle lets the request reach the server
        // before the store is read.
        feedback.findViewById(R.id.btn_title_right).performClick();
        settle();

        List<JsonObject> received = server.server.getStore().getFeedbacks();
        assertEquals(1, received.size());
        // The content and the phone number reach the server joined into one content value with
        // "<br>" between them, not as separate fields.
        assertEquals("做题时偶尔卡顿<br>13800000044", received.get(0).get("content").getAsString());
        assertEquals("44", received.get(0).get("uid").getAsString());
        assertEquals("日志上传成功", ShadowToast.getTextOfLatestToast());
        // After a successful send the content field is emptied.
        assertEquals("", ((TextView) feedback.findViewById(R.id.ett_content)).getText().toString());
    }

    @Test
    public void settingsOpenAboutWithItsUpgradeCheckAndChangePasswordAndLogOut() {
        JobTestSupport.signedInUser(45);
        HomeActivityV3 home = HomeTestSupport.home();
        home.findViewById(R.id.rlyt_my_setting).performClick();
        Activity settings = launchNext(home);

        settings.findViewById(R.id.rlyt_setting_about).performClick();
        Activity about = launchNext(settings);
        // The about screen shows the installed version string "V 1.0.0-1" before any check runs.
        assertTrue(texts(about).contains("V 1.0.0-1"));
        about.findViewById(R.id.rlty_check_version).performClick();
        settle();
        List<String> shown = texts(about);
        // After the check, the server's newer version 1.1.0 and its release notes appear; the list
        // of shown texts is the failure message.
        assertTrue(shown.toString(), shown.contains("发现新版本 1.1.0，点击更新")
                && shown.contains("1. 新增章节精讲卷\n2. 刷题排行榜按日统计\n3. 修复已知问题"));

        // The settings screen is still live after opening about, so its other rows can be clicked
        // directly.
        settings.findViewById(R.id.rlyt_setting_reset_password).performClick();
        assertTrue(texts(launchNext(settings)).contains("修改密码"));

        // Logging out clears the stored user, finishes settings, and a fresh home shows the login
        // prompt again.
        settings.findViewById(R.id.btn_setting_logout).performClick();
        assertNull(UserHelper.getUser(app));
        assertTrue(settings.isFinishing());
        assertTrue(texts(HomeTestSupport.home()).contains("点击登录"));
    }

    /**
     * The upgrade offered by the home at its start and by the about page: the package downloads
     * from the server; installs are not allowed yet, so the system's screen for it opens; once
     * the user allows them there, the installer opens on the package.
     */
    @Test
    public void upgradeGoesOnToTheInstallerOnceInstallsAreAllowed() {
        // HomeTestSupport.lastShown supplies the upgrade offer dialog shown at the home's start.
        HomeActivityV3 home = HomeTestSupport.homeWithExam();
        installsOnceAllowed(home, HomeTestSupport.lastShown(0, AlertDialog.class));

        home.findViewById(R.id.rlyt_my_setting).performClick();
        Activity settings = launchNext(home);
        settings.findViewById(R.id.rlyt_setting_about).performClick();
        Activity about = launchNext(settings);
        about.findViewById(R.id.rlty_check_version).performClick();
        settle();
        // On the about screen, the offer is the latest alert dialog shown after the version check.
        installsOnceAllowed(about, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Accepts the offer, completes its download as the system would, and checks that the app asks
     * for the install permission and, once it is granted, opens the installer.
     */
    private void installsOnceAllowed(Activity screen, AlertDialog offer) {
        // Installs are reported as not allowed before the offer is accepted, so the app has to
        // send the user to the system's permission screen.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        // The latest request is read as the count minus one; the second call in the upgrade test,
        // with two requests made, reads id 1.
        long id = downloads.getRequestCount() - 1;
        assertEquals(server.server.getBaseUrl() + "/qbox/app/tiku.apk", shadowOf(downloads.getRequest(id)).getUri().toString());
        // The request is marked successful before the completion broadcast carries its id, so when
        // the app looks up that id it finds a finished download.
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();

        // The permission screen is started for a result, so the app can continue from the returned
        // result.
        ShadowActivity.IntentForResult allow = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.intent.getAction());
        // The permission is granted before RESULT_CANCELED is returned. The installer still opens,
        // which shows that the app checks the permission again rather than relying on the result
        // code.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(screen).receiveResult(allow.intent, Activity.RESULT_CANCELED, null);
        Intent installer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The installer intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }
}
