package com.zaltenex.liveclass.flow.message.answercard;

/**
 * The answers of a question are published: the student's (my) answer and the right answer.
 * The landscape exercise view reads the same values by position: getFlag is the question type,
 * getClassState the duration, getUserName the student's answer and getAnswer the right answer.
 */
public class OnAnswerPublishEvent {

    private long questionId;

    private int questionType;

    private int duration;

    private String myAnswer;

    private String rightAnswer;

    public OnAnswerPublishEvent(long questionId, int questionType, int duration, String myAnswer, String rightAnswer) {
        this.questionId = questionId;
        this.questionType = questionType;
        this.duration = duration;
        this.myAnswer = myAnswer;
        this.rightAnswer = rightAnswer;
    }

    public long getQuestionId() {
        return questionId;
    }

    public int getQuestionType() {
        return questionType;
    }

    public int getFlag() {
        return questionType;
    }

    public int getDuration() {
        return duration;
    }

    public int getClassState() {
        return duration;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    public String getUserName() {
        return myAnswer;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public String getAnswer() {
        return rightAnswer;
    }
}
