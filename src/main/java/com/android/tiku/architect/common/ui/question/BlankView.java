/*
 * Builds a blank in code: a row with the number and an answer field, and below it the right
 * answer, which stays hidden while that answer is empty. setOption sets the number and the right
 * answer, setAnswer fills the field, and both then recolour the answer. The colour is worked out
 * only in those two calls, not as the user types.
 */
package com.android.tiku.architect.common.ui.question;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tiku.architect.model.Question;
import com.android.tiku.daoyou.R;

/**
 * One blank of a fill-in topic: its number, the user's answer in a field and the right answer
 * below. With both known, the answer is coloured right or wrong. Disabled, the field is read-only.
 */
public class BlankView extends LinearLayout {

    private TextView indexView;
    private EditText answerView;
    private TextView rightAnswerView;
    private String rightAnswer;

    public BlankView(Context context) {
        this(context, null);
    }

    public BlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // 6dp top and bottom, e.g. 12px at density 2.
        int pad = (int) (6 * density);
        setPadding(0, pad, 0, pad);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        indexView = new TextView(context);
        indexView.setTextSize(15);
        indexView.setTextColor(getResources().getColor(R.color.view_text_dark));
        row.addView(indexView);
        answerView = new EditText(context);
        answerView.setTextSize(15);
        answerView.setSingleLine(true);
        answerView.setHint(R.string.view_blank_hint);
        // Width 0 with weight 1 gives the field all of the row left after the number.
        row.addView(answerView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        rightAnswerView = new TextView(context);
        rightAnswerView.setTextSize(14);
        rightAnswerView.setTextColor(getResources().getColor(R.color.view_right));
        addView(rightAnswerView);
        rightAnswerView.setVisibility(GONE);
    }

    /**
     * option is the blank (content holds its right answer); index counts from 0.
     */
    public void setOption(Question.Option option, int index) {
        // index is 0-based, so the first blank is shown as number 1.
        indexView.setText(getResources().getString(R.string.view_blank_index, index + 1));
        // A null option counts as having no right answer, which hides the line and keeps the dark
        // colour.
        rightAnswer = option == null ? null : option.content;
        if (TextUtils.isEmpty(rightAnswer)) {
            rightAnswerView.setVisibility(GONE);
        } else {
            rightAnswerView.setText(getResources().getString(R.string.view_right_answer, rightAnswer));
            rightAnswerView.setVisibility(VISIBLE);
        }
        updateColor();
    }

    public void setAnswer(String answer) {
        answerView.setText(answer);
        updateColor();
    }

    public String getAnswer() {
        // Returned untrimmed, while updateColor compares trimmed text.
        return answerView.getText().toString();
    }

    private void updateColor() {
        String answer = answerView.getText().toString().trim();
        // Dark when either side is missing, so an empty answer is never marked wrong.
        if (TextUtils.isEmpty(rightAnswer) || TextUtils.isEmpty(answer)) {
            answerView.setTextColor(getResources().getColor(R.color.view_text_dark));
        } else {
            // Both sides are trimmed and compared case-sensitively: " abc " matches "abc", but
            // "ABC" does not.
            answerView.setTextColor(getResources().getColor(
                    answer.equals(rightAnswer.trim()) ? R.color.view_right : R.color.view_wrong));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        answerView.setEnabled(enabled);
        // Without focus the field cannot be edited or bring up the keyboard, so a disabled blank
        // only shows its text.
        answerView.setFocusable(enabled);
        answerView.setFocusableInTouchMode(enabled);
    }
}
