/*
 * Tracks the current answer-card question for this student and republishes GrowthService callbacks
 * as RxBus events. onInit registers an adapter listener that forwards four callbacks to private
 * handlers. Each handler updates the stored question id, type and answers, then posts the matching
 * event. commitAnswer records the student's answer locally and sends it to the service, and the
 * getters expose the stored state. When the class moves to After, the question is closed locally;
 * onRelease removes the listener.
 */
package com.zaltenex.liveclass.flow.component;

import com.zaltenex.edusdk.GrowthListener;
import com.zaltenex.edusdk.GrowthListenerImpl;
import com.zaltenex.edusdk.GrowthService;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.ServiceType;
import com.zaltenex.liveclass.flow.message.answercard.OnAnswerPublishEvent;
import com.zaltenex.liveclass.flow.message.answercard.OnQuestionCloseEvent;
import com.zaltenex.liveclass.flow.message.answercard.OnQuestionCreateEvent;
import com.zaltenex.liveclass.flow.message.answercard.OnRightAnswerEvent;
import com.zaltenex.liveclass.model.ClassState;

public class AnswerCardComponent extends ClassStateComponent {

    private GrowthListener growthListener;

    private GrowthService growthService;

    private long questionId;
    private int questionType;

    private String answer = "";
    private String rightAnswer = "";

    @Override
    protected void onInit() {
        // super.onInit subscribes to class-state changes, which reach onClassStateChanged below.
        super.onInit();
        // attach sets the service getter before calling onInit, so the Growth service can be
        // looked up here.
        growthService = (GrowthService) getService(ServiceType.Growth);
        growthListener = new GrowthListenerImpl() {

            @Override
            public void onQuestionCreate(long questionId, int questionType, int duration) {
                AnswerCardComponent.this.onQuestionCreated(questionId, questionType, duration);
            }

            @Override
            public void onQuestionClose(long questionId) {
                AnswerCardComponent.this.onQuestionClosed(questionId);
            }

            @Override
            public void onRightAnswerReceived(long questionId, int questionType, int duration, String rightAnswer) {
                AnswerCardComponent.this.onRightAnswer(questionId, questionType, duration, rightAnswer);
            }

            @Override
            public void onAnswerPublish(long questionId, int questionType, int duration, String studentAnswer, String rightAnswer) {
                AnswerCardComponent.this.onAnswerPublished(questionId, questionType, duration, studentAnswer, rightAnswer);
            }
        };

        growthService.addListener(growthListener);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Removes the same listener instance added in onInit; destroy has already cleared the
        // service getter, so the service is reached through the stored field.
        growthService.removeListener(growthListener);
    }

    @Override
    protected void onClassStateChanged(ClassState classState) {
        // Passes id 0 rather than the stored questionId, so subscribers receive 0 for a question
        // closed locally.
        if (classState == ClassState.After) {
            // 下课时在本地关闭题目
            onQuestionClosed(0);
        }
    }

    public void commitAnswer(String answer) {
        this.answer = answer;
        growthService.commitAnswer(answer);
    }

    public long getQuestionId() {
        return questionId;
    }

    public int getQuestionType() {
        return questionType;
    }

    public String getAnswer() {
        return answer;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    private void onQuestionCreated(long questionId, int questionType, int duration) {
        this.questionId = questionId;
        this.questionType = questionType;
        // A new question clears both answers, so answers from the previous question do not carry
        // over.
        this.answer = "";
        this.rightAnswer = "";
        RxBus.getDefault().post(new OnQuestionCreateEvent(questionId, questionType, duration));
    }

    private void onQuestionClosed(long questionId) {
        this.questionId = 0;
        // After a close the stored id is 0, the type is 1 and both answers are empty.
        this.questionType = 1;
        this.answer = "";
        this.rightAnswer = "";
        RxBus.getDefault().post(new OnQuestionCloseEvent(questionId));
    }

    private void onRightAnswer(long questionId, int questionType, int duration, String rightAnswer) {
        this.questionId = questionId;
        this.questionType = questionType;
        // Keeps the answer the student committed and only adds the right answer.
        this.rightAnswer = rightAnswer;
        RxBus.getDefault().post(new OnRightAnswerEvent(questionId, questionType, duration, rightAnswer));
    }

    private void onAnswerPublished(long questionId, int questionType, int duration, String studentAnswer, String rightAnswer) {
        // Only forwards, with my own answer; no stored field changes.
        RxBus.getDefault().post(new OnAnswerPublishEvent(questionId, questionType, duration, studentAnswer, rightAnswer, answer));
    }
}
