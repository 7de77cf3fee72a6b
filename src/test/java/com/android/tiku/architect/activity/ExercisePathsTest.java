package com.android.tiku.architect.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.daoyou.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the exercise screen is handed by the count screen, and what it shows when it gets nothing. */
@RunWith(RobolectricTestRunner.class)
public class ExercisePathsTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    /** The subject 1001 chosen and current, as the subject screen saves it. */
    private void chooseSubject() {
        QuestionBox box = new QuestionBox();
        box.setId(1001L);
        box.setName("建设工程经济");
        box.setCategory_id(111);
        EduPrefStore.getInstance().setSecondCategoryId(context, "11");
        EduPrefStore.getInstance().setSelectedQuestionBoxes(context, 11, Collections.singletonList(box));
        EduPrefStore.getInstance().setCurrentBoxId(context, "1001");
    }

    /** Chooses five on the count screen the caller opened; gives the exercise it starts. */
    private Activity chooseFive() {
        Activity choice = JobTestSupport.launchNext(caller);
        choice.findViewById(R.id.request_num_5).performClick();
        choice.findViewById(R.id.request_num_save).performClick();
        return JobTestSupport.launchNext(choice);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The count chosen for a chapter takes that many of its questions (it has seven); for the
     * wrong questions of a material with none, the screen says there are none.
     */
    @Test
    public void countChoiceEndsInTheChapterOrTheWrongQuestions() {
        JobTestSupport.signedInUser(3511);
        chooseSubject();
        ActUtils.toSelectQueNumForChapterExerciseActivity(caller, 2001, 3001, 1, 2, 2, "章节练习", 0, 7, false);
        Activity chapter = chooseFive();
        assertEquals("1/5", text(chapter, R.id.exercise_progress_view));
        assertEquals("章节练习", text(chapter, R.id.tv_middle_title));

        ActUtils.toSelectQueNumForChapterExerciseActivityForWrong(caller, 1001, 2001, 0, 1, 5, 4, "错题本", false);
        Activity wrong = chooseFive();
        assertTrue(JobTestSupport.texts(wrong).contains("暂无错题"));
        assertEquals(View.GONE, wrong.findViewById(R.id.exercise_submit_view).getVisibility());
    }

    /** A locked paper of a subject not activated is refused; the screen shows the failure. */
    @Test
    public void lockedPaperOfASubjectNotActivatedIsNotShown() {
        JobTestSupport.signedInUser(3512);
        ActUtils.toPaperAct(caller, false, 6101, 5, 1002, 0, false, null);
        Activity paper = JobTestSupport.launch(shadowOf(caller).getNextStartedActivity());
        assertTrue(JobTestSupport.texts(paper).contains("获取数据失败"));
        assertEquals(View.GONE, paper.findViewById(R.id.exercise_page_container).getVisibility());
    }
}
