// Stand-in for the classroom SDK's no-op answer-card listener: override only the callbacks needed.
package com.zaltenex.edusdk;

public class GrowthListenerImpl implements GrowthListener {

    @Override
    public void onQuestionCreate(long questionId, int questionType, int duration) {
    }

    @Override
    public void onQuestionClose(long questionId) {
    }

    @Override
    public void onRightAnswerReceived(long questionId, int questionType, int duration, String rightAnswer) {
    }

    @Override
    public void onAnswerPublish(long questionId, int questionType, int duration, String studentAnswer,
                                String rightAnswer) {
    }

    @Override
    public void onUserInfo(User user) {
    }
}
