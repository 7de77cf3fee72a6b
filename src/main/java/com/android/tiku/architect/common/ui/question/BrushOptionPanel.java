/*
 * Builds a vertical list of option rows for one choice topic and judges the user's pick against
 * the topic's right answers. setModel resets all state and rebuilds the rows. It adds a confirm
 * button only when more than one answer is right. Taps go through onOptionClick, which either
 * toggles a pick (multiple) or judges at once (single). judge compares picks and right answers as
 * trimmed, upper-cased sets, stores the raw picks into the Answer and calls showAnswer to colour
 * and lock the rows, while restore reaches the same judged state from saved picks without a
 * callback and so must follow setModel.
 */
package com.android.tiku.architect.common.ui.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.tiku.architect.model.Question;
import com.android.tiku.architect.model.wrapper.QuestionWrapper;
import com.android.tiku.daoyou.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The options of one choice topic in a brush challenge. A topic with one right answer is judged
 * on the first tap; with several, taps toggle options and a confirm button judges. The choice is
 * written into the topic's Answer (optionAnswers) and the listener hears whether it was right;
 * after that the options are locked and show right and wrong.
 */
public class BrushOptionPanel extends LinearLayout {

    public interface OnBrushQuestionAnswerSelectedListener {
        void OnBrushQuestionOptionStatus(boolean right);
    }

    /**
     * One row per entry of option_list, in the same order; showAnswer walks this list to recolour
     * every row.
     */
    private final List<OptionView> optionViews = new ArrayList<>();
    private Button confirmButton;
    private Question.Topic topic;
    private QuestionWrapper.Answer answer;
    private OnBrushQuestionAnswerSelectedListener listener;
    /**
     * Picked option values in tap order, exactly as they appear in Option.value; copied into the
     * Answer when judged.
     */
    private final List<String> chosen = new ArrayList<>();
    /**
     * Once true, taps are ignored and judge returns early; set by both judge and showAnswer.
     */
    private boolean judged;
    /**
     * Result of judge; stays false if judging never ran or if showAnswer locked the panel first.
     */
    private boolean right;

    public BrushOptionPanel(Context context) {
        this(context, null);
    }

    public BrushOptionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * answer may be null (nothing is recorded then).
     */
    public void setModel(Question.Topic topic, QuestionWrapper.Answer answer, OnBrushQuestionAnswerSelectedListener listener) {
        this.topic = topic;
        this.answer = answer;
        this.listener = listener;
        // Clears everything left from an earlier topic so one panel can be reused for another.
        chosen.clear();
        judged = false;
        right = false;
        removeAllViews();
        optionViews.clear();
        confirmButton = null;
        // With no topic or no options the panel stays empty, and no confirm button exists.
        if (topic == null || topic.option_list == null) {
            return;
        }
        for (Question.Option option : topic.option_list) {
            final OptionView view = new OptionView(getContext());
            view.setOption(option);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(view);
                }
            });
            optionViews.add(view);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // The button starts disabled and is enabled only while at least one option is picked.
        if (isMultiple()) {
            confirmButton = new Button(getContext());
            confirmButton.setText(R.string.view_confirm);
            confirmButton.setEnabled(false);
            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Judges with notify true, so the listener hears the result.
                    judge(true);
                }
            });
            addView(confirmButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private boolean isMultiple() {
        // More than one right answer means multiple choice; one, none or a null list means single
        // choice, where a tap judges immediately.
        return topic.answer_option != null && topic.answer_option.size() > 1;
    }

    private void onOptionClick(OptionView view) {
        if (judged) {
            return;
        }
        String value = view.getOption().value;
        if (isMultiple()) {
            // Tapping a picked value again removes it; for example, tapping A, C, A leaves [C].
            if (chosen.contains(value)) {
                chosen.remove(value);
                view.setState(OptionView.STATE_NORMAL);
            } else {
                chosen.add(value);
                view.setState(OptionView.STATE_CHECKED);
            }
            // confirmButton is non-null here because setModel created it under the same isMultiple
            // condition for this topic.
            confirmButton.setEnabled(!chosen.isEmpty());
        } else {
            // A single-choice tap replaces any earlier pick and judges at once.
            chosen.clear();
            chosen.add(value);
            judge(true);
        }
    }

    /**
     * Locks the options with the given choice (previous answers) and shows right and wrong,
     * without telling the listener.
     */
    public void restore(List<String> answers) {
        chosen.clear();
        if (answers != null) {
            chosen.addAll(answers);
        }
        // Passes notify false, so the listener is not called for restored answers.
        judge(false);
    }

    private void judge(boolean notify) {
        // Judging happens at most once per setModel; a missing topic leaves the panel unjudged.
        if (judged || topic == null) {
            return;
        }
        judged = true;
        // Comparison ignores case, surrounding spaces, order and duplicates: right answers ["a",
        // "C "] and picks ["C", "A", "A"] both become {A, C} and count as right.
        Set<String> rightSet = new HashSet<>();
        if (topic.answer_option != null) {
            for (String v : topic.answer_option) {
                if (v != null) {
                    rightSet.add(v.trim().toUpperCase());
                }
            }
        }
        Set<String> chosenSet = new HashSet<>();
        for (String v : chosen) {
            chosenSet.add(v.trim().toUpperCase());
        }
        // An empty set of right answers never counts as right, even with nothing picked.
        right = !rightSet.isEmpty() && rightSet.equals(chosenSet);
        if (answer != null) {
            // Stores the picks as tapped, not normalised, in a new list.
            answer.optionAnswers = new ArrayList<>(chosen);
        }
        if (confirmButton != null) {
            confirmButton.setVisibility(GONE);
        }
        showAnswer();
        // The Answer is written and the rows coloured before the listener runs, so the listener
        // sees the final state.
        if (notify && listener != null) {
            listener.OnBrushQuestionOptionStatus(right);
        }
    }

    /**
     * Marks the right options green and the wrongly chosen ones red, and locks the panel.
     */
    public void showAnswer() {
        // Locks the panel even when judge never ran, which leaves right false.
        judged = true;
        if (confirmButton != null) {
            confirmButton.setVisibility(GONE);
        }
        for (OptionView view : optionViews) {
            String value = view.getOption().value;
            // Right answers turn green whether picked or not, and only picked values outside them
            // turn red; with answers [A, C] and picks [A, B], A and C are green, B red and D
            // plain.
            if (OptionView.contains(topic.answer_option, value)) {
                view.setState(OptionView.STATE_RIGHT);
            } else if (OptionView.contains(chosen, value)) {
                view.setState(OptionView.STATE_WRONG);
            } else {
                view.setState(OptionView.STATE_NORMAL);
            }
        }
    }

    public boolean isJudged() {
        return judged;
    }

    public boolean isRight() {
        return right;
    }
}
