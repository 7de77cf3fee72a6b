/*
 * Runs the daily practice against a real ApiServer started on a free port, with a saved user,
 * current box 1001 and a question count of 5. The test builds ExerciseActivity from the intent
 * that ExerciseActivity.start records on a bare caller. It waits for the question pages, answers
 * each topic, submits, and reads the right and total counts from the result text. It then asks
 * CommonDataLoader for the box's practice totals and checks them against those counts. await polls
 * a condition while idling the main looper, so callbacks posted by background work run between
 * checks.
 */
package com.android.tiku.architect.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tiku.architect.common.ui.question.BrushOptionPanel;
import com.android.tiku.architect.common.ui.question.OptionView;
import com.android.tiku.architect.common.ui.question.SolutionPanel;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.TempPraticeTotal;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily practice as the question-count screen starts it: the questions come from the server,
 * the answers go back to it, and its practice totals count them.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {

    /**
     * A new server is started in setUp and stopped in tearDown, so each test talks to its own
     * instance.
     */
    private ApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; getBaseUrl reports the address it actually
        // bound to.
        server = ApiServer.start(0);
        // This is set before any activity or loader is built, and cleared in tearDown so a later
        // test does not inherit this server's address.
        System.setProperty("tiku.api.base", server.getBaseUrl());
        User user = new User();
        user.Id = 31;
        user.Name = "小王";
        user.Passport = "token-31";
        user.lastLoginTime = System.currentTimeMillis();
        UserHelper.saveUser(context, user);
        // Box 1001 is also the box queried for totals and homework below; a count of 5 gives the
        // "1/5" progress and the five answering rounds.
        EduPrefStore.getInstance().setCurrentBoxId(context, "1001");
        EduPrefStore.getInstance().setExerciseQuestionNum(context, 5);
    }

    @After
    public void tearDown() {
        // The property is cleared before the server stops, so nothing picks up an address that is
        // about to close.
        System.clearProperty("tiku.api.base");
        server.stop();
    }

    @Test
    public void dailyPracticeShowsServerQuestionsAndSubmitsTheAnswers() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start only records the intent on caller; the next two lines take that intent and build
        // the real activity from it.
        ExerciseActivity.start(caller, 0, 0, 0, 0, 1, "每日一练", true);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        final ExerciseActivity activity = Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
        final ViewGroup pages = (ViewGroup) activity.findViewById(R.id.exercise_page_container);
        // The questions arrive asynchronously, so the first page exists only after the server has
        // answered.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getChildCount() > 0;
            }
        });
        TextView progress = (TextView) activity.findViewById(R.id.exercise_progress_view);
        assertEquals("1/5", progress.getText().toString());

        // Every topic is answered: the first option of a choice, a text in a field.
        for (int i = 0; i < 5; i++) {
            // Child 0 is read after every next tap, so the container is expected to hold just the
            // current question at index 0.
            View page = pages.getChildAt(0);
            for (View panel : find(page, BrushOptionPanel.class)) {
                find(panel, OptionView.class).get(0).performClick();
                // After the first option is picked, each visible and enabled button in the panel
                // is also tapped, so a panel that needs a confirming tap gets one.
                for (View button : find(panel, Button.class)) {
                    if (button.getVisibility() == View.VISIBLE && button.isEnabled()) {
                        button.performClick();
                    }
                }
            }
            // Every text field gets the same answer; whether it counts as right is up to the
            // server, which is why the counts are parsed rather than fixed.
            for (View field : find(page, EditText.class)) {
                ((EditText) field).setText("总投资");
            }
            activity.findViewById(R.id.exercise_next_view).performClick();
        }
        activity.findViewById(R.id.exercise_submit_view).performClick();
        // A confirm dialog may or may not appear on submit; both cases are handled by pressing its
        // positive button only when it is showing.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        if (confirm != null && confirm.isShowing()) {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }

        final TextView result = (TextView) activity.findViewById(R.id.exercise_result_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.getVisibility() == View.VISIBLE;
            }
        });
        // matches() needs the whole text to fit, and the two groups give the number right and the
        // number of topics.
        Matcher counts = Pattern.compile("答对(\\d+)题，共(\\d+)题").matcher(result.getText());
        assertTrue(result.getText().toString(), counts.matches());
        int right = Integer.parseInt(counts.group(1));
        int topics = Integer.parseInt(counts.group(2));
        // After submission, page 0 becomes a SolutionPanel and the submit button is no longer
        // visible.
        assertTrue(pages.getChildAt(0) instanceof SolutionPanel);
        assertTrue(activity.findViewById(R.id.exercise_submit_view).getVisibility() != View.VISIBLE);

        // The server kept the answers: its practice totals for the box count them.
        final Object[] answer = new Object[1];
        CommonDataLoader.getInstance().getPracticeTotal(context, new IEnvironment() {
            @Override
            public String getEnvironmentTag() {
                return "exercise-test";
            }
        }, "1001", null, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                answer[0] = data;
            }

            @Override
            public void onDataFail(DataFailType failType) {
                answer[0] = failType;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // If a failure type came back, this cast throws and fails the test.
        TempPraticeTotal total = (TempPraticeTotal) answer[0];
        assertEquals(topics, total.total_answer.total);
        // Wrong equals topics minus right: for example, 3 right of 5 topics must give 5 answered
        // and 2 wrong.
        assertEquals(topics - right, total.total_wrong.total);
        // No homework record is left for box 1001 after submitting.
        assertNull(EduPrefStore.getHomeworkRecord(context, 1001));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // This polls at most 1000 times with 10 ms sleeps, about 10 seconds in all, idling the
        // main looper each time so posted results are delivered.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails with the message
        // rather than passing silently.
        assertTrue("timed out", done.call());
    }

    /**
     * Depth-first, root included. isInstance also matches subclasses, so Button finds subclasses
     * of Button as well.
     */
    private static List<View> find(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
