/*
 * Hosts ChapterExerciseFragmentV2 in a bare FragmentActivity, with data from the ServerRule's
 * server, and reads every text shown. The subject and book ids are set before the commit. settle
 * runs after the commit so that work the fragment starts has finished before the texts are read.
 */
package com.android.tiku.architect.frg;

import android.support.v4.app.FragmentActivity;

import com.android.tiku.architect.JobTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChapterExerciseFragmentV2Test {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /**
     * The old chapter fragment, made by its newInstance for a box, shows the chapter tree of the
     * box's material with the question counts of each chapter.
     */
    @Test
    public void showsMaterialAndChapterTree() {
        // The user is signed in before the host and fragment exist.
        JobTestSupport.signedInUser(42);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChapterExerciseFragmentV2 fragment = ChapterExerciseFragmentV2.newInstance(0, "章节练习");
        // Subject and book both get box id 1001.
        fragment.setSubjectId("1001");
        fragment.setBookId("1001");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        JobTestSupport.settle();

        List<String> texts = JobTestSupport.texts(host);
        assertTrue(texts.toString(), texts.contains("第一章 工程经济"));
        // The count is shown as answered/total: a fresh user has answered none of a chapter's
        // seven questions.
        assertTrue(texts.toString(), texts.contains("0/7"));
        assertTrue(texts.toString(), texts.contains("第二章 工程财务"));
    }
}
