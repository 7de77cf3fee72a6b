/*
 * Checks how the brush question panel judges a tap and records the choice, using a one-topic
 * question built in memory. The wrapper helper makes topic 7 with options A, B and C, the given
 * right answers, and one empty answer entry for topic 7. The find helper locates the option views
 * and the confirm button in the panel's view tree. The listener collects each verdict, so the test
 * can count how many judgements were made and whether each was right.
 */
package com.android.tiku.architect.common.ui.question;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.tiku.architect.model.Question;
import com.android.tiku.architect.model.wrapper.QuestionWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The brush challenge's judging: a single-answer question is judged on the first tap, a
 * several-answer one on confirm; the choice is recorded in the topic's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class BrushQuestionPanelTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The Answer entry's topicId must equal the topic's id, 7, because the panel records the
     * chosen values in that matching entry and the test reads them back from answers.get(0).
     */
    private QuestionWrapper wrapper(String... rightAnswers) {
        Question.Topic topic = new Question.Topic();
        topic.id = 7;
        topic.option_list = new ArrayList<>();
        for (String value : new String[]{"A", "B", "C"}) {
            Question.Option option = new Question.Option();
            option.value = value;
            topic.option_list.add(option);
        }
        topic.answer_option = Arrays.asList(rightAnswers);
        Question question = new Question();
        question.topic_list = Arrays.asList(topic);
        QuestionWrapper wrapper = new QuestionWrapper();
        wrapper.question = question;
        QuestionWrapper.Answer answer = new QuestionWrapper.Answer();
        answer.topicId = 7;
        wrapper.answers = new ArrayList<>(Arrays.asList(answer));
        return wrapper;
    }

    /**
     * A depth-first walk that returns the root itself when it matches, then the matches of each
     * child in child order. Because of that order, index 0, 1 and 2 of the option views are A, B
     * and C.
     */
    private static List<View> find(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    public void singleAnswerIsJudgedOnTapAndRecorded() {
        BrushQuestionPanel panel = new BrushQuestionPanel(context);
        final List<Boolean> results = new ArrayList<>();
        QuestionWrapper wrapper = wrapper("B");
        panel.setModel(wrapper, null, new BrushOptionPanel.OnBrushQuestionAnswerSelectedListener() {
            @Override
            public void OnBrushQuestionOptionStatus(boolean right) {
                results.add(right);
            }
        });
        List<View> options = find(panel, OptionView.class);
        // The first tap picks C while B is right, so the panel gives one false verdict.
        options.get(2).performClick();
        // A single-answer question is already judged at this point, so this second tap adds no
        // verdict and does not replace the recorded C.
        options.get(1).performClick();
        assertEquals("judged once, wrong", Arrays.asList(false), results);
        assertEquals(Arrays.asList("C"), wrapper.answers.get(0).optionAnswers);
    }

    @Test
    public void severalAnswersAreJudgedOnConfirm() {
        BrushQuestionPanel panel = new BrushQuestionPanel(context);
        final List<Boolean> results = new ArrayList<>();
        panel.setModel(wrapper("A", "C"), null, new BrushOptionPanel.OnBrushQuestionAnswerSelectedListener() {
            @Override
            public void OnBrushQuestionOptionStatus(boolean right) {
                results.add(right);
            }
        });
        List<View> options = find(panel, OptionView.class);
        // Tapping A and then C selects both right answers but only marks them; with several right
        // answers, no verdict comes until confirm.
        options.get(0).performClick();
        options.get(2).performClick();
        assertTrue("not judged before confirm", results.isEmpty());
        // The panel's first Button is its confirm button. A and C together equal the right set, so
        // the one verdict is true.
        find(panel, android.widget.Button.class).get(0).performClick();
        assertEquals(Arrays.asList(true), results);
    }
}
