/*
 * Shows the blanks of a fill-in question on a solution page as a vertical list of disabled
 * BlankView rows, one per option. setModel substitutes a placeholder answer when none is given,
 * then either fills the rows with the user's answers or clears them. Rows are inflated and added
 * only while children is empty. Later calls reuse the existing rows by index, so a later topic
 * must not have more options than rows already built.
 */
package com.android.tiku.architect.common.ui.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.android.tiku.architect.model.Question;
import com.android.tiku.architect.model.TopicAnswer;
import com.android.tiku.daoyou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 填空解析页
 * </pre>
 */
public class SolutionBlankPanel extends LinearLayout {

    /**
     * Mirrors the rows added to this layout. It is filled once and then indexed by option
     * position.
     */
    private List<BlankView> children;
    private LayoutInflater mLayoutInflater;
    private Question.Topic topic;
    private TopicAnswer topicAnswer;

    public SolutionBlankPanel(Context context) {
        super(context);
        init(context);
    }

    public SolutionBlankPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SolutionBlankPanel(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mLayoutInflater = LayoutInflater.from(context);
        children = new ArrayList<BlankView>();
    }

    /**
     * 设置数据
     */
    public void setModel(Question.Topic topic, TopicAnswer topicAnswer, boolean showAnswer) {
        // Both fields are overwritten even when topic is null, but nothing is rendered in that
        // case.
        this.topic = topic;
        this.topicAnswer = topicAnswer;
        //可以设置选项
        if (topic != null) {
            // The placeholder carries the topic id, is_right -1 and no answers, so the row
            // builders never see a null TopicAnswer.
            if (this.topicAnswer == null) {
                this.topicAnswer = new TopicAnswer();
                this.topicAnswer.id = topic.id;
                this.topicAnswer.is_right = -1;
                this.topicAnswer.answer = null;
            }

            if (showAnswer) {
                analysisAnswerAndShow();
            } else {
                hideAnswer();
            }
        }
    }

    private void analysisAnswerAndShow() {
        List<Question.Option> options = topic.option_list;
        List<String> my_answers = topicAnswer.answer;

        // On the first build, answers are applied only when their count equals the option count.
        // For example, 3 options with 2 answers leaves every row without an answer.
        if (children.size() == 0) {
            for (int i = 0; i < options.size(); i++) {
                // Inflated with a null parent, so the XML root's layout_ attributes are not
                // applied, and addView gives the row default LinearLayout params.
                BlankView blankView = (BlankView) mLayoutInflater.inflate(R.layout.view_blank_view, null);
                //设置答案
                if (my_answers != null && my_answers.size() == options.size()) {
                    blankView.setAnswer(my_answers.get(i));
                }
                blankView.setOption(options.get(i),i);
                blankView.setEnabled(false);
                children.add(blankView);
                addView(blankView);
            }
        } else {
            // The reuse path clears each row with an empty string when the counts differ, so text
            // from the previous topic does not linger.
            for (int i = 0; i < options.size(); i++) {
                BlankView blankView = children.get(i);
                //设置答案
                if (my_answers != null && my_answers.size() == options.size()) {
                    blankView.setAnswer(my_answers.get(i));
                } else {
                    blankView.setAnswer("");
                }
                blankView.setOption(options.get(i),i);
                blankView.setEnabled(false);
            }
        }
    }


    /**
     * Same build-or-reuse split, but answers are never applied, and reused rows have their text
     * cleared.
     */
    private void hideAnswer() {
        List<Question.Option> options = topic.option_list;

        if (children.size() == 0) {
            for (int i = 0; i < options.size(); i++) {
                BlankView blankView = (BlankView) mLayoutInflater.inflate(R.layout.view_blank_view, null);
                blankView.setOption(options.get(i),i);
                blankView.setEnabled(false);
                children.add(blankView);
                addView(blankView);
            }
        } else {
            for (int i = 0; i < options.size(); i++) {
                BlankView blankView = children.get(i);
                blankView.setOption(options.get(i),i);
                blankView.setAnswer("");
                blankView.setEnabled(false);
            }
        }
    }
}
