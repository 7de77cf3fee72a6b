/*
 * Checks that the past-paper guide, started with type 1, leads to the current subject's past
 * papers. The test first has CourseDataLoader fetch the question boxes of category 11 and settles,
 * so that QuestionBoxStorage can give box 1001 back. It then saves that box as chosen and current,
 * opens the guide and taps its button.
 */
package com.android.tiku.architect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.dataloader.CourseDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.storage.QuestionBoxStorage;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.daoyou.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FivePapersActivityTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /**
     * The old past-paper guide, started with type 1 for a user with subjects chosen, leads on
     * to the past papers of the current subject as the server lists them.
     */
    @Test
    public void pastPaperGuideLeadsToTheSubjectsPapers() {
        JobTestSupport.signedInUser(63);
        Context app = RuntimeEnvironment.getApplication();
        // The handler ignores the result; the call matters only because it stores the boxes that
        // loadById reads below.
        CourseDataLoader.getInstance().getQuestionBoxes(app, () -> "test", new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
            }

            @Override
            public void onDataFail(DataFailType failType) {
            }
        }, "11");
        // Without settling here, loadById(1001L) could run before the boxes are stored.
        JobTestSupport.settle();
        EduPrefStore.getInstance().setSecondCategoryId(app, "11");
        EduPrefStore.getInstance().setSelectedQuestionBoxes(app, 11,
                Arrays.asList(QuestionBoxStorage.getInstance().loadById(1001L)));
        EduPrefStore.getInstance().setCurrentBoxId(app, "1001");

        // The "type" extra set to 1 is what makes the screen show the enter-past-papers button.
        Activity guide = JobTestSupport.launch(new Intent(app, FivePapersActivity.class).putExtra("type", 1));
        assertTrue(JobTestSupport.texts(guide).contains("进入历年真题"));
        // The button starts the next screen, whose texts must include the subject's past-paper
        // title.
        guide.findViewById(R.id.btn_five_real).performClick();

        List<String> texts = JobTestSupport.texts(JobTestSupport.launchNext(guide));
        assertTrue(texts.toString(), texts.contains("2024年一级建造师《建设工程经济》历年真题"));
    }
}
