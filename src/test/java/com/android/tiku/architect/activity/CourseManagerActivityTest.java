/*
 * Runs, under Robolectric, the path by which a caller asks the course manager for an exam and
 * subject. It walks through the manager and the subject screen and checks what is saved and what
 * result comes back. Each test gets its own API server on a free port and a saved user. The
 * screens are driven by hand from the intents the shadows record.
 */
package com.android.tiku.architect.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.android.tiku.architect.activity.editsubject.EditSubjectActivity;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseManagerActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and the base url is passed to the app through
        // a system property.
        server = ApiServer.start(0);
        System.setProperty("tiku.api.base", server.getBaseUrl());
        User user = new User();
        user.Id = 3101;
        user.Name = "13800000001";
        user.Passport = "passport-3101";
        user.lastLoginTime = System.currentTimeMillis();
        UserHelper.saveUser(RuntimeEnvironment.getApplication(), user);
    }

    @After
    public void tearDown() {
        System.clearProperty("tiku.api.base");
        server.stop();
    }

    /**
     * Choosing a subject of an exam for the caller's request (the mine tab's "switch") hands the
     * exam on to the subject screen; its save stores exam and subject, and the course manager
     * answers the caller with RESULT_OK.
     */
    @Test
    public void chosenSubjectIsSavedAndReportedToCaller() throws Exception {
        // A bare activity is the caller, so its shadow records the for-result start that ActUtils
        // makes.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActUtils.toCourseMangerAct(caller, 200, false);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(200, request.requestCode);

        // Built from the recorded intent, so the manager sees the caller's extras just as it would
        // in the app.
        ActivityController<CourseManagerActivity> manager =
                Robolectric.buildActivity(CourseManagerActivity.class, request.intent).setup();
        waitForData();
        ExpandableListView exams = (ExpandableListView) manager.get().findViewById(R.id.elv_course_manager);
        // Two exams are expected from the replacement server's data.
        assertEquals(2, exams.getExpandableListAdapter().getGroupCount());
        exams.expandGroup(1);
        waitForData();
        // Only group 1 is expanded, so the flat list reads group 0, then group 1, then its first
        // child, and the position clicked is 2.
        exams.performItemClick(null, exams.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        manager.get().findViewById(R.id.btn_title_right).performClick();

        ShadowActivity.IntentForResult edit = shadowOf(manager.get()).getNextStartedActivityForResult();
        assertEquals(EditSubjectActivity.class.getName(), edit.intent.getComponent().getClassName());
        EditSubjectActivity subjects = Robolectric.buildActivity(EditSubjectActivity.class, edit.intent).setup().get();
        waitForData();
        subjects.findViewById(R.id.right_title_view).performClick();
        waitForData();
        assertTrue(subjects.isFinishing());

        // The saved exam and subject must match the chosen entry, category 12 with box 1201.
        assertEquals("12", EduPrefStore.getInstance().getSecondCategoryId(subjects));
        List<QuestionBox> saved = EduPrefStore.getInstance().getSelectedQuestionBoxes(subjects, 12);
        assertEquals(1, saved.size());
        assertEquals(1201L, saved.get(0).getId().longValue());

        // Plays the subject screen's RESULT_OK back to the manager, which should then finish and
        // hand RESULT_OK on to the caller.
        shadowOf(manager.get()).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        assertTrue(manager.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manager.get()).getResultCode());
    }

    /**
     * Unlike a settle that stops once idle, this always idles 100 times with 20 ms sleeps, about 2
     * s. This lets answers from the server threads post back onto the main looper.
     */
    private static void waitForData() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
