/*
 * Checks that the union home shows the current subject, its next live lesson and a related course.
 * The test signs in a user, has CourseDataLoader fetch the course tree and the category 11
 * question boxes with a handler that ignores the results, and settles so that both are stored. It
 * then saves boxes 1001 and 1002 as chosen, with 1001 current, before launching
 * HomeActivityForUnion.
 */
package com.android.tiku.architect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.dataloader.CourseDataLoader;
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
public class HomeActivityForUnionTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /**
     * The old union home, started for a signed-in user with an exam and its subjects chosen,
     * shows the current subject, its next live lesson and the courses related to it.
     */
    @Test
    public void showsSubjectLiveLessonAndCourses() {
        JobTestSupport.signedInUser(44);
        Context app = RuntimeEnvironment.getApplication();
        // The results are not needed here; the loads are made only so their data is stored before
        // the home opens.
        IBaseLoadHandler ignore = new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
            }

            @Override
            public void onDataFail(DataFailType failType) {
            }
        };
        CourseDataLoader.getInstance().getCourseTree(app, () -> "test", ignore, null);
        CourseDataLoader.getInstance().getQuestionBoxes(app, () -> "test", ignore, "11");
        // Settling before the prefs are written and the home launched makes sure the stored tree
        // and boxes are there when the home reads them.
        JobTestSupport.settle();
        EduPrefStore.getInstance().setSecondCategoryId(app, "11");
        // Chosen box ids are saved as one comma-separated string; 1001 is made current below, so
        // its name is what the home shows.
        EduPrefStore.getInstance().setSelectedBoxIds(app, "1001,1002");
        EduPrefStore.getInstance().setCurrentBoxId(app, "1001");

        Activity home = JobTestSupport.launch(new Intent(app, HomeActivityForUnion.class));

        List<String> texts = JobTestSupport.texts(home);
        assertTrue(texts.toString(), texts.contains("建设工程经济"));
        assertTrue(texts.toString(), texts.contains("一建经济：资金时间价值"));
        assertTrue(texts.toString(), texts.contains("一建经济 VIP 全程班"));
    }
}
