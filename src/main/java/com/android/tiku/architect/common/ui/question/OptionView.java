/*
 * Builds each option row from a fixed-size circular letter badge and a content view that fills the
 * remaining width, and recolours the badge through setState. The static helpers compare option
 * values case-insensitively after trimming, and the brush panels share them. isChoice and
 * findOption classify topics, contains decides the right and wrong marks, and join formats answer
 * lists for display.
 */
package com.android.tiku.architect.common.ui.question;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tiku.architect.model.ContentProxy;
import com.android.tiku.architect.model.Question;
import com.android.tiku.daoyou.R;

import java.util.List;

/**
 * One option row of a choice topic: its letter in a circle and its content. The state colours
 * the letter: plain, checked (chosen, not judged), right or wrong. Also the shared rules for
 * telling choice topics from others.
 */
public class OptionView extends LinearLayout {

    /**
     * Values for setState; any other value draws like STATE_NORMAL.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_CHECKED = 1;
    public static final int STATE_RIGHT = 2;
    public static final int STATE_WRONG = 3;

    private TextView letterView;
    private ImageTextView contentView;
    private Question.Option option;

    public OptionView(Context context) {
        this(context, null);
    }

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (10 * density);
        setPadding(0, pad, 0, pad);
        letterView = new TextView(context);
        letterView.setGravity(Gravity.CENTER);
        letterView.setTextSize(14);
        // A 28 dp square, so the oval background is a circle.
        int size = (int) (28 * density);
        LayoutParams lp = new LayoutParams(size, size);
        lp.rightMargin = pad;
        addView(letterView, lp);
        contentView = new ImageTextView(context);
        contentView.setTextSize(15);
        contentView.setTextColor(getResources().getColor(R.color.view_text_dark));
        // Zero width with weight 1 lets the content take the rest of the row.
        addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Sets a plain badge background before any caller chooses a state.
        setState(STATE_NORMAL);
    }

    public void setOption(Question.Option option) {
        this.option = option;
        letterView.setText(option.value);
        // Clears earlier content so an option with blank content leaves the view empty.
        contentView.setText("");
        if (!TextUtils.isEmpty(option.content)) {
            new ContentProxy(option.content).setView(contentView);
        }
    }

    public Question.Option getOption() {
        return option;
    }

    public void setState(int state) {
        int color;
        switch (state) {
            case STATE_CHECKED:
                color = getResources().getColor(R.color.view_primary);
                break;
            case STATE_RIGHT:
                color = getResources().getColor(R.color.view_right);
                break;
            case STATE_WRONG:
                color = getResources().getColor(R.color.view_wrong);
                break;
            default:
                // 0 selects the plain look below: white fill, grey outline and dark letter.
                color = 0;
                break;
        }
        // A new drawable on every call, so rows never share one background.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        if (color == 0) {
            circle.setColor(0xffffffff);
            circle.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density),
                    getResources().getColor(R.color.view_text_gray));
            letterView.setTextColor(getResources().getColor(R.color.view_text_dark));
        } else {
            circle.setColor(color);
            letterView.setTextColor(0xffffffff);
        }
        letterView.setBackgroundDrawable(circle);
    }

    /**
     * A choice topic has options and every right answer names one of them (a blank's right answers
     * are texts, a short answer has no options).
     */
    public static boolean isChoice(Question.Topic topic) {
        if (topic == null || topic.option_list == null || topic.option_list.isEmpty()) {
            return false;
        }
        // Options with no right answers listed still count as a choice topic.
        if (topic.answer_option == null || topic.answer_option.isEmpty()) {
            return true;
        }
        // Every right answer must match an option value; answers [A, D] with options A to C is not
        // a choice topic.
        for (String answer : topic.answer_option) {
            if (findOption(topic, answer) == null) {
                return false;
            }
        }
        return true;
    }

    static Question.Option findOption(Question.Topic topic, String value) {
        for (Question.Option o : topic.option_list) {
            // Option values are compared untrimmed against the trimmed value, ignoring case; a
            // null value matches nothing.
            if (o != null && o.value != null && o.value.equalsIgnoreCase(value == null ? null : value.trim())) {
                return o;
            }
        }
        return null;
    }

    static boolean contains(List<String> values, String value) {
        if (values == null || value == null) {
            return false;
        }
        for (String v : values) {
            // Both sides are trimmed and compared ignoring case, so " a" matches "A".
            if (v != null && v.trim().equalsIgnoreCase(value.trim())) {
                return true;
            }
        }
        return false;
    }

    /** Joins answers for display, e.g. "A C"; empty for none. */
    static String join(List<String> values) {
        if (values == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            // Null and empty entries are skipped, so [A, null, C] gives "A C".
            if (TextUtils.isEmpty(v)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(v);
        }
        return sb.toString();
    }
}
