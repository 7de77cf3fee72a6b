package com.zaltenex.liveclass.flow.message.answercard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The teacher published a question's answers: one student's committed answer, as the classroom
 * sends it ({"uid", "name", "answer"}), the right answer and my own answer. getUserName and
 * getAnswer are the student's; getUid is the student's uid, to compare with CourseService's
 * getMyUid; getFlag is the question type.
 */
public class OnAnswerPublishEvent {

    private long questionId;

    private int questionType;

    private int duration;

    private int uid;

    private String userName;

    private String answer;

    private String rightAnswer;

    private String myAnswer;

    public OnAnswerPublishEvent(long questionId, int questionType, int duration, String studentAnswer,
                                String rightAnswer, String myAnswer) {
        this.questionId = questionId;
        this.questionType = questionType;
        this.duration = duration;
        this.rightAnswer = rightAnswer;
        this.myAnswer = myAnswer;
        JSONObject student;
        try {
            student = new JSONObject(studentAnswer);
        } catch (JSONException e) {
            student = new JSONObject();
        }
        this.uid = student.optInt("uid");
        this.userName = student.optString("name");
        this.answer = student.optString("answer");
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

    public int getUid() {
        return uid;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    public String getUserName() {
        return userName;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public String getAnswer() {
        return answer;
    }
}
