/*
 * Checks that the subject-selection screen, started with an exam id, lists that exam's three
 * subjects. Before the screen is launched, a signed-in user loads the course tree through
 * CourseDataLoader and settle lets that load finish.
 */
package com.android.tiku.architect.activity;

import android.app.Activity;
import android.content.Intent;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.dataloader.CourseDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelectSubjectActivityTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /**
     * The old subject choice, started with an exam id once the category tree is stored, lists
     * the subjects the server holds for that exam.
     */
    @Test
    public void listsSubjectsOfExam() {
        JobTestSupport.signedInUser(45);
        // Both handlers are empty because only the tree's side effect matters here, not its data.
        // The lambda supplies the environment tag "test".
        CourseDataLoader.getInstance().getCourseTree(RuntimeEnvironment.getApplication(), () -> "test",
                new IBaseLoadHandler() {
                    @Override
                    public void onDataBack(Object data) {
                    }

                    @Override
                    public void onDataFail(DataFailType failType) {
                    }
                }, null);
        // Launching before settle could find no tree loaded yet.
        JobTestSupport.settle();

        // examId is passed as the String "12", not as a number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectSubjectActivity.class)
                .putExtra("examId", "12");
        Activity screen = JobTestSupport.launch(intent);

        List<String> texts = JobTestSupport.texts(screen);
        // Each subject is matched exactly against the list of visible texts.
        assertTrue(texts.toString(), texts.contains("建设工程施工管理"));
        assertTrue(texts.toString(), texts.contains("建设工程法规及相关知识"));
        assertTrue(texts.toString(), texts.contains("建筑工程管理与实务"));
    }
}
