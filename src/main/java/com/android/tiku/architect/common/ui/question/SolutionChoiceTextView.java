/*
 * Stacks a title made by SolutionShortAnswerTextView.newTitleView over a 15 sp text line, 6 dp
 * apart. Only setText controls whether the text line shows; setTitle changes just the title.
 */
package com.android.tiku.architect.common.ui.question;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tiku.daoyou.R;

/**
 * A solution section with a title (e.g. "answer", "knowledge points") and a short text below;
 * the text line is hidden while empty.
 */
public class SolutionChoiceTextView extends LinearLayout {

    private TextView titleView;
    private TextView textView;

    public SolutionChoiceTextView(Context context) {
        this(context, null);
    }

    public SolutionChoiceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = SolutionShortAnswerTextView.newTitleView(context);
        addView(titleView);
        textView = new TextView(context);
        textView.setTextSize(15);
        textView.setTextColor(getResources().getColor(R.color.view_text_dark));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (6 * getResources().getDisplayMetrics().density);
        addView(textView, lp);
        // Hidden until setText receives non-empty text.
        textView.setVisibility(GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        // Null or empty text hides the line, so an empty section shows only its title.
        textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
