package com.zaltenex.liveclass.flow.message.answercard;

/**
 * The teacher has put a question: its id, type (0 subjective, 2..5 options) and answer time in
 * seconds (getTimeLimit is the same value).
 */
public class OnQuestionCreateEvent {

    private long questionId;

    private int questionType;

    private int duration;

    public OnQuestionCreateEvent(long questionId, int questionType, int duration) {
        this.questionId = questionId;
        this.questionType = questionType;
        this.duration = duration;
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

    public int getTimeLimit() {
        return duration;
    }
}
