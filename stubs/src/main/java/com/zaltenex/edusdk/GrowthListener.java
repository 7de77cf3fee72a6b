// Stand-in for the classroom SDK's answer-card listener: what the classroom server tells a
// GrowthService (delivered on the main looper). Question type 0 is a free answer, 2 to 5 a
// choice among that many options (A, B, ...).
package com.zaltenex.edusdk;

public interface GrowthListener {

    void onQuestionCreate(long questionId, int questionType, int duration);

    void onQuestionClose(long questionId);

    /** The right answer of the open question, as the teacher publishes it. */
    void onRightAnswerReceived(long questionId, int questionType, int duration, String rightAnswer);

    /**
     * The teacher published the answers: one student's committed answer, as JSON {"uid", "name",
     * "answer"}, and the right one.
     */
    void onAnswerPublish(long questionId, int questionType, int duration, String studentAnswer,
                         String rightAnswer);

    /** The answer to GrowthService.queryUserInfo. */
    void onUserInfo(User user);
}
