/*
 * Fills a vertical panel with a question's text. The shared material comes first, shown only when
 * there are several topics and the question has content. Then each topic gets an optional number
 * label, its text and, for choice topics, one OptionView per option. setModel clears old views
 * first and stops early for a null wrapper or question, or right after the material when the topic
 * list is null. newContentView is package-visible and styles a content view the same way for any
 * caller in the package.
 */
package com.android.tiku.architect.common.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tiku.architect.common.ui.question.ImageTextView;
import com.android.tiku.architect.common.ui.question.OptionView;
import com.android.tiku.architect.model.ContentProxy;
import com.android.tiku.architect.model.Question;
import com.android.tiku.architect.model.wrapper.QuestionWrapper;
import com.android.tiku.daoyou.R;

/**
 * The question part of the QR solution page: the shared material of a case question, then each
 * topic's text with its options, unmarked.
 */
public class QRQuestionPanel extends LinearLayout {

    public QRQuestionPanel(Context context) {
        this(context, null);
    }

    public QRQuestionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad);
    }

    public void setModel(QuestionWrapper wrapper) {
        removeAllViews();
        if (wrapper == null || wrapper.question == null) {
            return;
        }
        Question question = wrapper.question;
        int gap = (int) (10 * getResources().getDisplayMetrics().density);
        // A question with a null or one-element topic list never shows its own content here.
        if (question.topic_list != null && question.topic_list.size() > 1 && !TextUtils.isEmpty(question.content)) {
            addView(newContentView(getContext(), question.content), matchWidth(0));
        }
        if (question.topic_list == null) {
            return;
        }
        int count = question.topic_list.size();
        for (int i = 0; i < count; i++) {
            Question.Topic topic = question.topic_list.get(i);
            // Numbers appear only with several topics and read i + 1, so the second topic shows
            // the numbered string for 2.
            if (count > 1) {
                TextView number = new TextView(getContext());
                number.setTextSize(15);
                number.setTextColor(getResources().getColor(R.color.view_primary));
                number.setText(getResources().getString(R.string.view_topic_number, i + 1));
                addView(number, matchWidth(gap));
            }
            if (!TextUtils.isEmpty(topic.content)) {
                // Topic text sits half a gap (5 dp) under its number label, or under the previous
                // view when there is a single topic.
                addView(newContentView(getContext(), topic.content), matchWidth(gap / 2));
            }
            // Options are added only when OptionView.isChoice accepts the topic; the loop then
            // walks option_list directly.
            if (OptionView.isChoice(topic)) {
                for (Question.Option option : topic.option_list) {
                    OptionView optionView = new OptionView(getContext());
                    optionView.setOption(option);
                    addView(optionView, matchWidth(0));
                }
            }
        }
    }

    static ImageTextView newContentView(Context context, String content) {
        ImageTextView view = new ImageTextView(context);
        view.setTextSize(16);
        view.setLineSpacing(0, 1.3f);
        view.setTextColor(context.getResources().getColor(R.color.view_text_dark));
        // The content goes into the view through ContentProxy rather than a plain setText, as the
        // analysis text does in QRAnalysisPanel.
        new ContentProxy(content).setView(view);
        return view;
    }

    private LayoutParams matchWidth(int topMargin) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        return lp;
    }
}
