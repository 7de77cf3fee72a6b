/*
 * Lays out one question in a scrolling vertical column and merges the per-topic results of its
 * option panels into one outcome for the caller. For each topic in order, setModel adds the topic
 * text, a BrushOptionPanel and a hidden solution block. Panels and solution blocks are kept in two
 * parallel lists indexed like topic_list. Every option panel reports to the shared topicListener,
 * which forwards at most one result per setModel. Topics with earlier answers are restored and
 * have their solutions shown at build time, without reaching the listener.
 */
package com.android.tiku.architect.common.ui.question;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.tiku.architect.model.ContentProxy;
import com.android.tiku.architect.model.Question;
import com.android.tiku.architect.model.TopicAnswer;
import com.android.tiku.architect.model.wrapper.QuestionWrapper;
import com.android.tiku.daoyou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One question of a brush challenge: the shared material (of a question with several topics), then per topic its text, its
 * options (BrushOptionPanel) and a solution part (right answer and analysis) that stays hidden
 * until showAnswerAndSolutionByOut. The listener hears "wrong" at the first wrong topic and
 * "right" once every topic is answered right.
 */
public class BrushQuestionPanel extends ScrollView {

    /**
     * The ScrollView's single child; all content is added here.
     */
    private LinearLayout container;
    /**
     * Same length and order as topic_list; entry i belongs to topic i.
     */
    private final List<BrushOptionPanel> optionPanels = new ArrayList<>();
    /**
     * Parallel to optionPanels: entry i is the solution block of topic i.
     */
    private final List<LinearLayout> solutionViews = new ArrayList<>();
    private BrushOptionPanel.OnBrushQuestionAnswerSelectedListener listener;
    /**
     * Set once a result has gone to listener; blocks further reports until the next setModel.
     */
    private boolean reported;

    public BrushQuestionPanel(Context context) {
        this(context, null);
    }

    public BrushQuestionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // 15 dp converted to pixels, e.g. 45 px at density 3.
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        container.setPadding(pad, pad, pad, pad);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows wrapper's question. topicAnswers, if given, are earlier answers: their topics are
     * shown answered and judged. listener hears the outcome of new answers.
     */
    public void setModel(QuestionWrapper wrapper, List<TopicAnswer> topicAnswers,
                         BrushOptionPanel.OnBrushQuestionAnswerSelectedListener listener) {
        this.listener = listener;
        // Reset before any early return so a reused panel can report again.
        reported = false;
        container.removeAllViews();
        optionPanels.clear();
        solutionViews.clear();
        // Returns to the top so a new question does not open at the old scroll offset.
        scrollTo(0, 0);
        if (wrapper == null || wrapper.question == null) {
            return;
        }
        Question question = wrapper.question;
        // The question's own content is shown only when it is non-empty and there are at least two
        // topics.
        if (question.topic_list != null && question.topic_list.size() > 1 && !TextUtils.isEmpty(question.content)) {
            addContent(question.content);
        }
        List<Question.Topic> topics = question.topic_list;
        if (topics == null) {
            return;
        }
        for (int i = 0; i < topics.size(); i++) {
            Question.Topic topic = topics.get(i);
            if (!TextUtils.isEmpty(topic.content)) {
                addContent(topic.content);
            }
            BrushOptionPanel optionPanel = new BrushOptionPanel(getContext());
            // Answers pair with topics by index; a null or shorter answers list gives null, and
            // that topic's pick is then not recorded.
            QuestionWrapper.Answer answer = wrapper.answers != null && i < wrapper.answers.size() ? wrapper.answers.get(i) : null;
            // Panels report to topicListener rather than straight to the caller so the per-topic
            // results can be combined.
            optionPanel.setModel(topic, answer, topicListener);
            optionPanels.add(optionPanel);
            container.addView(optionPanel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            LinearLayout solution = buildSolution(topic);
            solution.setVisibility(GONE);
            solutionViews.add(solution);
            container.addView(solution);

            // Earlier answers are matched by topic id, not by position.
            TopicAnswer earlier = findAnswer(topicAnswers, topic.id);
            if (earlier != null) {
                // restore judges silently, so a restored wrong topic sends nothing, but its result
                // still counts in topicListener's all-right check.
                optionPanel.restore(earlier.answer);
                // The solution of a restored topic is shown right away.
                solution.setVisibility(VISIBLE);
            }
        }
    }

    private void addContent(String content) {
        ImageTextView view = new ImageTextView(getContext());
        view.setTextSize(16);
        view.setLineSpacing(0, 1.3f);
        view.setTextColor(getResources().getColor(R.color.view_text_dark));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 10 dp gap below each content block.
        lp.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
        container.addView(view, lp);
        new ContentProxy(content).setView(view);
    }

    private LinearLayout buildSolution(Question.Topic topic) {
        LinearLayout solution = new LinearLayout(getContext());
        solution.setOrientation(LinearLayout.VERTICAL);
        int gap = (int) (12 * getResources().getDisplayMetrics().density);
        solution.setPadding(0, gap, 0, 0);
        SolutionChoiceTextView answerView = new SolutionChoiceTextView(getContext());
        answerView.setTitle(getResources().getString(R.string.view_answer_title));
        // Right answers joined with spaces, e.g. [A, C] gives "A C", formatted into the
        // view_right_answer string.
        answerView.setText(getResources().getString(R.string.view_right_answer, OptionView.join(topic.answer_option)));
        solution.addView(answerView);
        SolutionShortAnswerTextView analysisView = new SolutionShortAnswerTextView(getContext());
        analysisView.setTitle(getResources().getString(R.string.view_analysis_title));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = gap;
        solution.addView(analysisView, lp);
        // A blank analysis falls back to view_no_analysis, so the analysis section always has
        // text.
        analysisView.setText(new ContentProxy(TextUtils.isEmpty(topic.analysis_text)
                ? getResources().getString(R.string.view_no_analysis) : topic.analysis_text));
        return solution;
    }

    /**
     * Returns the first non-null entry whose id equals topicId; a null list or no match gives
     * null.
     */
    private static TopicAnswer findAnswer(List<TopicAnswer> answers, long topicId) {
        if (answers == null) {
            return null;
        }
        for (TopicAnswer a : answers) {
            if (a != null && a.id == topicId) {
                return a;
            }
        }
        return null;
    }

    private final BrushOptionPanel.OnBrushQuestionAnswerSelectedListener topicListener =
            new BrushOptionPanel.OnBrushQuestionAnswerSelectedListener() {
                @Override
                public void OnBrushQuestionOptionStatus(boolean right) {
                    // Only the first outcome after each setModel reaches the caller.
                    if (reported) {
                        return;
                    }
                    // Any wrong topic ends the question at once, even while other topics are
                    // unanswered.
                    if (!right) {
                        reported = true;
                        if (listener != null) {
                            listener.OnBrushQuestionOptionStatus(false);
                        }
                        return;
                    }
                    // A right answer reports only when all panels are judged and right; with three
                    // topics, the first two right answers return here and the third sends true.
                    for (BrushOptionPanel panel : optionPanels) {
                        if (!panel.isJudged() || !panel.isRight()) {
                            return;
                        }
                    }
                    reported = true;
                    if (listener != null) {
                        listener.OnBrushQuestionOptionStatus(true);
                    }
                }
            };

    /**
     * Reveals the right answers and the analysis of every topic and locks the options (after a
     * wrong answer ends the challenge).
     */
    public void showAnswerAndSolutionByOut() {
        // Unanswered panels are locked too and get their right options marked; their picks stay
        // empty.
        for (BrushOptionPanel panel : optionPanels) {
            panel.showAnswer();
        }
        for (LinearLayout solution : solutionViews) {
            solution.setVisibility(VISIBLE);
        }
    }
}
