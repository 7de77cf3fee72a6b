/*
 * Submits two answers for user 41 in box 1001 through loadBrushReport, then opens the
 * wrong-question chapter screen and checks its title, chapter names and wrong count. It then
 * clicks the action of the second tree row and picks the dialog's second item. This must start a
 * screen whose questionIds extra holds only question 5008.
 */
package com.android.tiku.architect.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.dataloader.QuestionDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.daoyou.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WrongQuestionChapterActivityTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /**
     * The old wrong-question screen, started with its box, material and count extras, lists the
     * chapters holding the user's wrong answers with their counts; 查看错题 on a chapter opens its
     * wrong questions.
     */
    @Test
    public void showsChaptersOfWrongAnswers() {
        JobTestSupport.signedInUser(41);
        // These are two single-choice answers, both "A", for questions 5001 and 5008. The last
        // assertion expects 5008 among the wrong questions of the second chapter.
        String answers = "[{\"question_id\":5001,\"topic_id\":50011,\"qtype\":0,\"answer\":[\"A\"]},"
                + "{\"question_id\":5008,\"topic_id\":50081,\"qtype\":0,\"answer\":[\"A\"]}]";
        // The handlers are empty because only the stored result matters to the screen launched
        // after settle.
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

        // The L suffixes store box_id and tech_id as long extras, which is a different extra type
        // from int. total_error_count 2 matches the two answers submitted.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongQuestionChapterActivity.class)
                .putExtra("box_id", 1001L).putExtra("tech_id", 2001L).putExtra("total_error_count", 2)
                .putExtra("arrow_title", "错题本");
        Activity screen = JobTestSupport.launch(intent);

        List<String> texts = JobTestSupport.texts(screen);
        // "错题本" comes from the arrow_title extra.
        assertTrue(texts.toString(), texts.contains("错题本"));
        assertTrue(texts.toString(), texts.contains("第一章 工程经济"));
        assertTrue(texts.toString(), texts.contains("错题 1"));
        assertTrue(texts.toString(), texts.contains("第二章 工程财务"));

        ((ListView) screen.findViewById(R.id.tnv_tree)).getChildAt(1).findViewById(R.id.tv_tree_action).performClick();
        // The latest dialog is the one the row's action opened. Its item at position 1 is the one
        // expected to start the wrong-question list.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(1), 1, 1);
        JobTestSupport.settle();
        // getNextStartedActivity returns null when nothing started, hence the explicit check with
        // a message before the extras are read.
        Intent collection = shadowOf(screen).getNextStartedActivity();
        assertTrue("查看错题 opens no list", collection != null);
        assertArrayEquals(new long[]{5008}, collection.getLongArrayExtra("questionIds"));
    }
}
