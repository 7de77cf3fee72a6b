/*
 * Helpers shared by the practice tests. homeWithExam walks a first launch through exam and subject
 * choice to the home, and answerPage and answerAllAndSubmit fill the exercise screen's pages.
 * Right answers come from the seed resource apiserver/seed.json, parsed once into a map keyed by
 * each topic's normalised text. To look a topic up, choose reads the text view just above an
 * option panel and normalises it the same way. find is a recursive view search used here and by
 * the tests.
 */
package com.android.tiku.architect.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.common.ui.question.BrushOptionPanel;
import com.android.tiku.architect.common.ui.question.OptionView;
import com.android.tiku.daoyou.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertNotNull;

/** What the practice tests share: the way to the home with an exam, a user who knows the answers. */
final class PracticeTestSupport {

    /**
     * Holds only static helpers; no instances.
     */
    private PracticeTestSupport() {
    }

    /**
     * The launcher on a first start: the first exam chosen, its two subjects (boxes 1001 and 1002;
     * with secondFirst 1002 first, the current one) saved; then the home.
     */
    static Activity homeWithExam(boolean secondFirst) {
        Context app = RuntimeEnvironment.getApplication();
        // On a first start the home goes straight on to the course manager, which is taken with
        // launchNext.
        Activity home = JobTestSupport.launch(new Intent(app, HomeActivityV3.class));
        Activity manager = JobTestSupport.launchNext(home);
        ExpandableListView exams = (ExpandableListView) manager.findViewById(R.id.elv_course_manager);
        // After group 0 is expanded, flat position 1 is its first child; position 0 is the group
        // row itself.
        exams.expandGroup(0);
        JobTestSupport.settle();
        exams.performItemClick(null, 1, 0);
        // The title's right button confirms the exam and opens the subject screen.
        manager.findViewById(R.id.btn_title_right).performClick();
        Activity subjects = JobTestSupport.launchNext(manager);
        // For secondFirst, the close button is clicked and the first remaining subject picked. The
        // further pick below then leaves the subjects in the order the doc comment gives, with
        // 1002 first.
        if (secondFirst) {
            subjects.findViewById(R.id.item_edit_subject_already_close_view).performClick();
            JobTestSupport.settle();
            ((RecyclerView) subjects.findViewById(R.id.remain_category_list_sub_recycler_view)).getChildAt(0).performClick();
            JobTestSupport.settle();
        }
        ((RecyclerView) subjects.findViewById(R.id.remain_category_list_sub_recycler_view)).getChildAt(0).performClick();
        JobTestSupport.settle();
        // The right title button saves the subjects, and the home that this starts is returned.
        subjects.findViewById(R.id.right_title_view).performClick();
        JobTestSupport.settle();
        return JobTestSupport.launchNext(subjects);
    }

    /** The right answers of each topic of the seed, by the topic's text. */
    private static Map<String, List<String>> answers;

    /**
     * Filled on first use and then kept in the static field for every later call in the same run.
     */
    private static Map<String, List<String>> answers() {
        if (answers == null) {
            answers = new HashMap<>();
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(PracticeTestSupport.class.getClassLoader()
                    .getResourceAsStream("apiserver/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement question : seed.getAsJsonArray("questions")) {
                for (JsonElement topic : question.getAsJsonObject().getAsJsonArray("topic_list")) {
                    List<String> right = new ArrayList<>();
                    for (JsonElement value : topic.getAsJsonObject().getAsJsonArray("answer_option")) {
                        right.add(value.getAsString());
                    }
                    // Tags are stripped and whitespace runs collapsed, so "<p>A  B</p>" becomes "A
                    // B", matching the shown text as choose normalises it. A topic with the same
                    // text as an earlier one replaces that earlier entry.
                    String text = topic.getAsJsonObject().get("content").getAsString().replaceAll("<[^>]+>", "");
                    answers.put(text.replaceAll("\\s+", " ").trim(), right);
                }
            }
        }
        return answers;
    }

    /**
     * Answers every question of the exercise, page by page, rightly or wrongly (a choice by the
     * seed's answers; a text field with a text that is never right), then hands it in.
     */
    static void answerAllAndSubmit(Activity exercise, boolean right) {
        // The loop answers the current page, stops when the next button is disabled on the last
        // page, and otherwise moves on.
        View next = exercise.findViewById(R.id.exercise_next_view);
        while (true) {
            answerPage(exercise, right);
            if (!next.isEnabled()) {
                break;
            }
            next.performClick();
        }
        exercise.findViewById(R.id.exercise_submit_view).performClick();
        // The confirm dialog is clicked only when it is showing. The latest alert dialog can be
        // one left from earlier, and it may be null.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        if (confirm != null && confirm.isShowing()) {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        JobTestSupport.settle();
    }

    /** Answers the question on the exercise's page. */
    static void answerPage(Activity exercise, boolean right) {
        // Settle first so the current page is built before its views are searched.
        JobTestSupport.settle();
        View page = ((ViewGroup) exercise.findViewById(R.id.exercise_page_container)).getChildAt(0);
        for (View panel : find(page, BrushOptionPanel.class)) {
            choose(panel, right);
        }
        // Text fields get the same text in both modes, so they are never answered rightly.
        for (View field : find(page, EditText.class)) {
            ((EditText) field).setText("不知道");
        }
    }

    /** Chooses the right options of the panel's topic (its text is shown just above it), or a wrong one. */
    private static void choose(View panel, boolean right) {
        // The topic's text is the sibling view just before the panel in the same parent.
        ViewGroup topic = (ViewGroup) panel.getParent();
        String text = ((TextView) topic.getChildAt(topic.indexOfChild(panel) - 1)).getText().toString()
                .replaceAll("\\s+", " ").trim();
        List<String> rightValues = answers().get(text);
        // An unknown topic fails with its own text as the message.
        assertNotNull(text, rightValues);
        for (View option : find(panel, OptionView.class)) {
            // Right mode clicks every option whose value is in the right list; wrong mode clicks
            // the first option that is not, then stops. With ["B"] and options A–D, right clicks B
            // and wrong clicks A.
            if (rightValues.contains(((OptionView) option).getOption().value) == right) {
                option.performClick();
                if (!right) {
                    break;
                }
            }
        }
        // Afterwards every visible, enabled button inside the panel is clicked.
        for (View button : find(panel, Button.class)) {
            if (button.getVisibility() == View.VISIBLE && button.isEnabled()) {
                button.performClick();
            }
        }
    }

    /**
     * A depth-first search that includes root itself when it matches, returning views in tree
     * order; it is empty when nothing matches.
     */
    static List<View> find(View root, Class<?> type) {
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
}
