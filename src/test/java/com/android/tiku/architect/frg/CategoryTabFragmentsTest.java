package com.android.tiku.architect.frg;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The old tab fragments of past papers and simulated exams, for an exam whose chosen subject is
 * the current box, show a tab for that subject and the box's papers of their kind from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryTabFragmentsTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    @Test
    public void pastPapersOfCurrentBox() {
        List<String> texts = shownOnCurrentBox(CategoryHistoryRealFragment.setupCategoryPages());
        assertTrue(texts.toString(), texts.contains("建设工程经济"));
        assertTrue(texts.toString(), texts.contains("2024年一级建造师《建设工程经济》历年真题"));
        assertTrue(texts.toString(), texts.contains("2023年一级建造师《建设工程经济》历年真题"));
    }

    @Test
    public void simulatedExamsOfCurrentBox() {
        List<String> texts = shownOnCurrentBox(CategorySimulExamFragment.setupCategoryPages());
        assertTrue(texts.toString(), texts.contains("建设工程经济"));
        assertTrue(texts.toString(), texts.contains("2025年一级建造师《建设工程经济》万人模考"));
    }

    /** The fragment's texts for a signed-in user whose chosen and current subject is box 1001. */
    private static List<String> shownOnCurrentBox(Fragment fragment) {
        JobTestSupport.signedInUser(45);
        Context context = RuntimeEnvironment.getApplication();
        QuestionBox box = new QuestionBox();
        box.setId(1001L);
        box.setName("建设工程经济");
        box.setCategory_id(111);
        EduPrefStore.getInstance().setSecondCategoryId(context, "11");
        EduPrefStore.getInstance().setSelectedQuestionBoxes(context, 11, Collections.singletonList(box));
        EduPrefStore.getInstance().setCurrentBoxId(context, "1001");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        JobTestSupport.settle();
        return JobTestSupport.texts(host);
    }
}
