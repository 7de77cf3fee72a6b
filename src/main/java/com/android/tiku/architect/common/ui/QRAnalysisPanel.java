/*
 * Fills a vertical panel with two views for each topic of a wrapped question: a titled
 * right-answer view, then a titled analysis view. setModel clears earlier views first, so it can
 * be called again with a new question. A null wrapper, question or topic list leaves the panel
 * empty. With more than one topic, each answer title gets its topic number in front. rightAnswer
 * builds the answer text from the topic's answer_option list or, when that is missing, from its
 * options' contents.
 */
package com.android.tiku.architect.common.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.tiku.architect.common.ui.question.SolutionChoiceTextView;
import com.android.tiku.architect.common.ui.question.SolutionShortAnswerTextView;
import com.android.tiku.architect.model.ContentProxy;
import com.android.tiku.architect.model.Question;
import com.android.tiku.architect.model.wrapper.QuestionWrapper;
import com.android.tiku.daoyou.R;

/**
 * The answer part of the QR solution page: per topic the right answer and the analysis (for a
 * fill-in topic the right texts of its blanks).
 */
public class QRAnalysisPanel extends LinearLayout {

    public QRAnalysisPanel(Context context) {
        this(context, null);
    }

    public QRAnalysisPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 15 dp on the sides and bottom and half of that on top; at density 2 this is 30 px and 15
        // px.
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad);
    }

    public void setModel(QuestionWrapper wrapper) {
        removeAllViews();
        if (wrapper == null || wrapper.question == null || wrapper.question.topic_list == null) {
            return;
        }
        int gap = (int) (12 * getResources().getDisplayMetrics().density);
        int count = wrapper.question.topic_list.size();
        for (int i = 0; i < count; i++) {
            Question.Topic topic = wrapper.question.topic_list.get(i);
            SolutionChoiceTextView answerView = new SolutionChoiceTextView(getContext());
            String title = getResources().getString(R.string.view_answer_title);
            // With count 3, topic i = 1 gets the numbered string for 2, a space and the answer
            // title. A single topic gets the plain title.
            answerView.setTitle(count > 1 ? getResources().getString(R.string.view_topic_number, i + 1) + " " + title : title);
            answerView.setText(getResources().getString(R.string.view_right_answer, rightAnswer(topic)));
            // The first answer sits flush at the top. Later answers get twice the gap (24 dp) to
            // separate topics, while each analysis view sits one gap below its answer.
            addView(answerView, matchWidth(i == 0 ? 0 : gap * 2));

            SolutionShortAnswerTextView analysisView = new SolutionShortAnswerTextView(getContext());
            analysisView.setTitle(getResources().getString(R.string.view_analysis_title));
            analysisView.setText(new ContentProxy(TextUtils.isEmpty(topic.analysis_text)
                    ? getResources().getString(R.string.view_no_analysis) : topic.analysis_text));
            addView(analysisView, matchWidth(gap));
        }
    }

    /**
     * Choice: the right letters; fill-in: the blanks' right texts; else the answer texts.
     */
    private static String rightAnswer(Question.Topic topic) {
        StringBuilder sb = new StringBuilder();
        // A non-empty answer_option wins, and its non-empty entries are joined with single spaces,
        // e.g. ["A", "", "C"] gives "A C". Only when it is null or empty are the options' contents
        // joined with a full-width semicolon, skipping null options and empty contents. When both
        // are empty the result is "".
        if (topic.answer_option != null && !topic.answer_option.isEmpty()) {
            for (String a : topic.answer_option) {
                if (!TextUtils.isEmpty(a)) {
                    sb.append(sb.length() > 0 ? " " : "").append(a);
                }
            }
        } else if (topic.option_list != null) {
            for (Question.Option o : topic.option_list) {
                if (o != null && !TextUtils.isEmpty(o.content)) {
                    sb.append(sb.length() > 0 ? "；" : "").append(o.content);
                }
            }
        }
        return sb.toString();
    }

    private LayoutParams matchWidth(int topMargin) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        return lp;
    }
}
