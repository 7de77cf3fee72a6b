import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.tiku.architect.activity.CourseManagerActivity;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: mvn -B test -Dtest=AppStart): starts the replacement server, points the app
 * at it, launches the launcher activity with the app's Application and prints the texts of the
 * screens shown. On this first start no exam is chosen yet, so the home opens the exam choice;
 * the example chooses the first exam's first subject as a user would and then prints the home.
 * The screen is a tall one, so that the whole home page is laid out and printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty("tiku.api.base", server.getBaseUrl());
        System.out.println("replacement server: " + server.getBaseUrl());
        try {
            // A user who signed in before (the subject choice saves it for the user).
            User user = new User();
            user.Id = 3001;
            user.Name = "13800000000";
            user.Passport = "passport-3001";
            user.IsMobileVerified = true;
            user.lastLoginTime = System.currentTimeMillis();
            UserHelper.saveUser(RuntimeEnvironment.getApplication(), user);

            Activity shown = launch(launcherIntent());
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(CourseManagerActivity.class.getName())) {
                shown = chooseExam(next);
            }
            settle();
            print("home", shown);
        } finally {
            System.clearProperty("tiku.api.base");
            server.stop();
        }
    }

    private static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        System.out.println("launcher: " + info.activityInfo.name);
        return main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The exam choice and then the subject screen, as a user goes through them; gives the home. */
    private static Activity chooseExam(Intent intent) throws Exception {
        Activity manager = launch(intent);
        print("exam choice", manager);
        ExpandableListView exams = (ExpandableListView) manager.findViewById(R.id.elv_course_manager);
        exams.expandGroup(0);
        settle();
        exams.performItemClick(null, 1, 0);
        manager.findViewById(R.id.btn_title_right).performClick();
        Activity subjects = launch(shadowOf(manager).getNextStartedActivity());
        print("subjects", subjects);
        subjects.findViewById(R.id.right_title_view).performClick();
        settle();
        Intent home = shadowOf(subjects).getNextStartedActivity();
        if (home == null) {
            throw new IllegalStateException("the subject choice was not saved");
        }
        return launch(home);
    }

    /** Runs the main looper until the screens' data has arrived (no change for a second). */
    private static void settle() throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 750 && quiet < 50; i++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    private static void print(String title, Activity activity) {
        System.out.println("==== " + title + " (" + activity.getClass().getSimpleName() + ")");
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        for (String text : texts) {
            System.out.println(text);
        }
    }

    /** The texts of the shown views; of a pager only its current page. */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (!(group instanceof ViewPager) || child.getLeft() == group.getScrollX()) {
                    collect(child, texts);
                }
            }
        }
    }
}
