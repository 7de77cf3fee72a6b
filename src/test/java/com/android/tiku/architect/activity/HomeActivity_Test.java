/*
 * Checks that the slide-menu home shows the current subject together with the user's practice
 * totals. The test stores the category 11 boxes and sends a brush report of two answers for box
 * 1001 through QuestionDataLoader, then settles so the server has both. It saves boxes 1001 and
 * 1002 as chosen, with 1001 current, and launches HomeActivity_.
 */
package com.android.tiku.architect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.dataloader.CourseDataLoader;
import com.android.tiku.architect.dataloader.QuestionDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.storage.sp.EduPrefStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeActivity_Test {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /**
     * The old slide-menu home, started for a signed-in user with an exam and its subjects
     * chosen, shows the current subject and the user's practice totals in it.
     */
    @Test
    public void showsSubjectAndPracticeTotals() {
        JobTestSupport.signedInUser(43);
        Context app = RuntimeEnvironment.getApplication();
        // Both loads are made only for what they leave behind, on the device or on the server, so
        // their results are dropped.
        IBaseLoadHandler ignore = new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
            }

            @Override
            public void onDataFail(DataFailType failType) {
            }
        };
        CourseDataLoader.getInstance().getQuestionBoxes(app, () -> "test", ignore, "11");
        // Two answers are sent, which the home shows as "2道"; the asserted "50%" means one of the
        // two counts as right.
        String answers = "[{\"question_id\":5001,\"topic_id\":50011,\"qtype\":0,\"answer\":[\"A\"]},"
                + "{\"question_id\":5008,\"topic_id\":50081,\"qtype\":0,\"answer\":[\"C\"]}]";
        QuestionDataLoader.getInstance().loadBrushReport(app, () -> "test", ignore, 1001, 0, 1, 2, answers);
        // Settle before launching, so the home reads totals that already include this report.
        JobTestSupport.settle();
        EduPrefStore.getInstance().setSecondCategoryId(app, "11");
        EduPrefStore.getInstance().setSelectedBoxIds(app, "1001,1002");
        EduPrefStore.getInstance().setCurrentBoxId(app, "1001");

        Activity home = JobTestSupport.launch(new Intent(app, HomeActivity_.class));

        List<String> texts = JobTestSupport.texts(home);
        assertTrue(texts.toString(), texts.contains("建设工程经济"));
        assertTrue(texts.toString(), texts.contains("2道"));
        assertTrue(texts.toString(), texts.contains("50%"));
    }
}
