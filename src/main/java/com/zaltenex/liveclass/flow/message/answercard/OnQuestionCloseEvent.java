/*
 * Reports a closed question by its long id and, unlike most events here, does not extend
 * BaseMessage.
 */
package com.zaltenex.liveclass.flow.message.answercard;

public class OnQuestionCloseEvent {

    private long questionId;

    public OnQuestionCloseEvent(long questionId) {
        this.questionId = questionId;
    }

    public long getQuestionId() {
        return questionId;
    }
}
