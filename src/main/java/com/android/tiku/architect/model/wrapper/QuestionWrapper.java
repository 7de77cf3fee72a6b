package com.android.tiku.architect.model.wrapper;

import com.android.tiku.architect.model.Question;

import java.io.Serializable;
import java.util.List;

/**
 * A question while it is being answered: its place in the exercise and one Answer per topic.
 */
public class QuestionWrapper extends BaseWrapper {

    public Question question;
    public long questionId;
    /**
     * The question's qtype.
     */
    public int type;
    /**
     * Number of the question's first topic in the whole exercise, from 1.
     */
    public int startTopicIndex;
    /**
     * Number of questions (topics) in the whole exercise.
     */
    public int topicTotalCount;
    public List<Answer> answers;

    /**
     * The user's answer to one topic. Choice topics fill optionAnswers, fill-in topics fill
     * blankAnswers (one slot per blank).
     */
    public static class Answer implements Serializable {

        public long topicId;
        public long questionId;
        /**
         * Number of the topic in the whole exercise, from 1.
         */
        public int questionIndex;
        public int qtype;
        /**
         * Chosen option values, e.g. "A", "C".
         */
        public List<String> optionAnswers;
        public String[] blankAnswers;
    }
}
