package com.android.tiku.architect.activity;

import android.app.Activity;
import android.content.Intent;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.dataloader.QuestionDataLoader;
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
public class WrongQuestionChapterActivityTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /**
     * The old wrong-question screen, started with its box, material and count extras, lists the
     * chapters holding the user's wrong answer with their counts.
     */
    @Test
    public void showsChaptersOfWrongAnswers() {
        JobTestSupport.signedInUser(41);
        String answers = "[{\"question_id\":5001,\"topic_id\":50011,\"qtype\":0,\"answer\":[\"A\"]}]";
        QuestionDataLoader.getInstance().loadBrushReport(RuntimeEnvironment.getApplication(), () -> "test",
                new IBaseLoadHandler() {
                    @Override
                    public void onDataBack(Object data) {
                    }

                    @Override
                    public void onDataFail(DataFailType failType) {
                    }
                }, 1001, 0, 1, 2, answers);
        JobTestSupport.settle();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongQuestionChapterActivity.class)
                .putExtra("box_id", 1001L).putExtra("tech_id", 2001L).putExtra("total_error_count", 1)
                .putExtra("arrow_title", "错题本");
        Activity screen = JobTestSupport.launch(intent);

        List<String> texts = JobTestSupport.texts(screen);
        assertTrue(texts.toString(), texts.contains("错题本"));
        assertTrue(texts.toString(), texts.contains("第一章 工程经济"));
        assertTrue(texts.toString(), texts.contains("错题 1"));
    }
}
