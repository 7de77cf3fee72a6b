/*
 * Builds a scrolling solution page for one question inside a single vertical LinearLayout, which
 * is rebuilt from scratch on every setModel call. setModel adds the number row, an optional
 * favourite toggle and, for a question with several topics, its shared material behind a fold
 * toggle. Then, for each topic, it adds the content, the marked options or a blank panel, an
 * answer line and an analysis section. Each topic is paired with the user's TopicAnswer by
 * findAnswer, and that answer list drives the wrong marks and the "my answer" text. The favourite
 * state lives in EduPrefStore: it is read when the toggle is built and written on every tap.
 */
package com.android.tiku.architect.common.ui.question;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.tiku.architect.model.ContentProxy;
import com.android.tiku.architect.model.Question;
import com.android.tiku.architect.model.TopicAnswer;
import com.android.tiku.architect.model.wrapper.SolutionWrapper;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.daoyou.R;

import java.util.List;

/**
 * The solution page of one question: its number, its favourite mark (收藏) when showCollectView is
 * set, the shared material of a case question (foldable), then per topic its text, the options marked right and wrong
 * (choice), the blanks with the user's and the right answers (fill-in) or the user's text
 * (others), the answer line, and the analysis (SolutionAnalysisLayout).
 */
public class SolutionPanel extends ScrollView {

    /**
     * A ScrollView takes a single child, so every row of the page is added to this layout and
     * never to the panel itself.
     */
    private LinearLayout container;

    public SolutionPanel(Context context) {
        this(context, null);
    }

    public SolutionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // 15dp converted to pixels; for example, density 2.0 gives a 30px padding on each side.
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        container.setPadding(pad, pad, pad, pad);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param index            the question's place in the exercise, from 0
     * @param topicStartNumber number shown for the first topic
     * @param showCollectView  whether the question can be marked as a favourite of the box
     * @param boxId            the question box (for the analysis video's permission)
     */
    public void setModel(SolutionWrapper wrapper, int index, int topicStartNumber, boolean showCollectView, String boxId) {
        // Cleared first so that reusing the panel for another question does not stack rows; a null
        // wrapper or question then leaves the page empty.
        container.removeAllViews();
        if (wrapper == null || wrapper.question == null) {
            return;
        }
        Question question = wrapper.question;
        // 12dp in pixels; rows use either gap or gap / 2 (6dp) as their top margin.
        int gap = (int) (12 * getResources().getDisplayMetrics().density);

        TextView numberView = new TextView(getContext());
        numberView.setTextSize(13);
        numberView.setTextColor(getResources().getColor(R.color.view_text_gray));
        // index counts from 0, so index 0 is shown as 1.
        numberView.setText(getResources().getString(R.string.view_question_number, index + 1));
        container.addView(numberView);
        if (showCollectView) {
            container.addView(collectView(wrapper.qId, boxId));
        }

        // Shared material is shown only when there is more than one topic, so the question's own
        // content never appears here for a single-topic question.
        if (question.topic_list != null && question.topic_list.size() > 1 && !TextUtils.isEmpty(question.content)) {
            final ImageTextView material = newContentView(question.content);
            final TextView toggle = new TextView(getContext());
            toggle.setTextSize(13);
            toggle.setTextColor(getResources().getColor(R.color.view_primary));
            toggle.setText(R.string.view_fold_material);
            toggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle reads the material's current visibility instead of keeping a
                    // flag; the material starts visible under the fold label.
                    boolean shown = material.getVisibility() == VISIBLE;
                    material.setVisibility(shown ? GONE : VISIBLE);
                    toggle.setText(shown ? R.string.view_unfold_material : R.string.view_fold_material);
                }
            });
            container.addView(toggle);
            container.addView(material, matchWidth(gap / 2));
        }

        List<Question.Topic> topics = question.topic_list;
        // Without a topic list only the number row and the optional favourite row stay on the
        // page.
        if (topics == null) {
            return;
        }
        for (int i = 0; i < topics.size(); i++) {
            Question.Topic topic = topics.get(i);
            // The user's answer is matched by topic id first and by the topic's position second;
            // it is null when neither matches.
            TopicAnswer topicAnswer = findAnswer(wrapper.topicAnswers, topic, i);
            List<String> myAnswer = topicAnswer == null ? null : topicAnswer.answer;

            // Topic numbers count from topicStartNumber; for example, a start of 5 makes the third
            // topic (i = 2) show 7.
            if (topics.size() > 1) {
                TextView topicNumber = new TextView(getContext());
                topicNumber.setTextSize(15);
                topicNumber.setTextColor(getResources().getColor(R.color.view_primary));
                topicNumber.setText(getResources().getString(R.string.view_topic_number, topicStartNumber + i));
                container.addView(topicNumber, matchWidth(gap));
            }
            if (!TextUtils.isEmpty(topic.content)) {
                container.addView(newContentView(topic.content), matchWidth(gap / 2));
            }

            // Created for every topic, but the fill-in branch sets no text on it, so there it
            // shows only its title.
            SolutionChoiceTextView answerView = new SolutionChoiceTextView(getContext());
            answerView.setTitle(getResources().getString(R.string.view_answer_title));
            if (OptionView.isChoice(topic)) {
                for (Question.Option option : topic.option_list) {
                    OptionView optionView = new OptionView(getContext());
                    optionView.setOption(option);
                    // The right mark is checked first, so an option the user chose that is also
                    // right shows as right; a chosen option that is not right shows as wrong; all
                    // other options stay unmarked.
                    if (OptionView.contains(topic.answer_option, option.value)) {
                        optionView.setState(OptionView.STATE_RIGHT);
                    } else if (OptionView.contains(myAnswer, option.value)) {
                        optionView.setState(OptionView.STATE_WRONG);
                    }
                    container.addView(optionView, matchWidth(0));
                }
                answerView.setText(answerLine(OptionView.join(topic.answer_option), OptionView.join(myAnswer)));
            } else if (topic.option_list != null && !topic.option_list.isEmpty()) {
                SolutionBlankPanel blankPanel = new SolutionBlankPanel(getContext());
                blankPanel.setModel(topic, topicAnswer, true);
                container.addView(blankPanel, matchWidth(gap / 2));
            } else {
                // Topics with no options show only the joined right answer and the user's joined
                // answer.
                answerView.setText(answerLine(OptionView.join(topic.answer_option), OptionView.join(myAnswer)));
            }
            // Added after the options or blank panel and before the analysis, which keeps each
            // topic's rows in order.
            container.addView(answerView, matchWidth(gap));

            SolutionAnalysisLayout analysis = new SolutionAnalysisLayout(getContext());
            analysis.setModel(topic, wrapper, boxId);
            container.addView(analysis, matchWidth(gap));
        }
    }

    /** 收藏: marks the question as a favourite of the box, or takes the mark away. */
    private TextView collectView(final long questionId, final String boxId) {
        final TextView collect = new TextView(getContext());
        collect.setId(R.id.solution_collect_view);
        collect.setTextSize(13);
        collect.setTextColor(getResources().getColor(R.color.view_primary));
        // The selected state mirrors the stored favourite flag for this box and question, and the
        // label follows it.
        collect.setSelected(EduPrefStore.getInstance().isCollected(getContext(), boxId, questionId));
        collect.setText(collect.isSelected() ? R.string.view_collected : R.string.view_collect);
        collect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the inverse of the current one; it is stored before the view
                // changes.
                boolean collected = !collect.isSelected();
                EduPrefStore.getInstance().setCollected(getContext(), boxId, questionId, collected);
                collect.setSelected(collected);
                collect.setText(collected ? R.string.view_collected : R.string.view_collect);
            }
        });
        return collect;
    }

    private String answerLine(String right, String mine) {
        String line = getResources().getString(R.string.view_right_answer, right);
        // A null or empty answer is replaced by the not-answered text.
        String my = TextUtils.isEmpty(mine) ? getResources().getString(R.string.view_not_answered) : mine;
        return line + "    " + getResources().getString(R.string.view_my_answer, my);
    }

    /**
     * The user's answer of topic: by topic id, else by position.
     */
    private static TopicAnswer findAnswer(List<TopicAnswer> answers, Question.Topic topic, int position) {
        if (answers == null) {
            return null;
        }
        // The whole list is searched by id first, null entries are skipped, and the first match
        // wins.
        for (TopicAnswer a : answers) {
            if (a != null && a.id == topic.id) {
                return a;
            }
        }
        // Position fallback; for example, the third topic (position 2) with three answers and no
        // id match gets answers.get(2), and with only two answers it gets null.
        return position < answers.size() ? answers.get(position) : null;
    }

    private ImageTextView newContentView(String content) {
        ImageTextView view = new ImageTextView(getContext());
        view.setTextSize(16);
        view.setLineSpacing(0, 1.3f);
        view.setTextColor(getResources().getColor(R.color.view_text_dark));
        // ContentProxy fills the view with the content, so text and images come from it rather
        // than from a plain setText.
        new ContentProxy(content).setView(view);
        return view;
    }

    private LinearLayout.LayoutParams matchWidth(int topMargin) {
        // A new params object on each call, so every row carries its own top margin (in pixels).
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        return lp;
    }
}
