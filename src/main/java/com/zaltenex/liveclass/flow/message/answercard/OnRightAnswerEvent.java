package com.zaltenex.liveclass.flow.message.answercard;

/**
 * The right answer of a question is published. getFlag is the third value (the duration), as
 * the landscape exercise view reads it.
 */
public class OnRightAnswerEvent {

    private long questionId;

    private int questionType;

    private int duration;

    private String answer;

    public OnRightAnswerEvent(long questionId, int questionType, int duration, String answer) {
        this.questionId = questionId;
        this.questionType = questionType;
        this.duration = duration;
        this.answer = answer;
    }

    public long getQuestionId() {
        return questionId;
    }

    public int getQuestionType() {
        return questionType;
    }

    public int getDuration() {
        return duration;
    }

    public int getFlag() {
        return duration;
    }

    public String getAnswer() {
        return answer;
    }
}
