package com.zaltenex.liveclass.view.portrait.answercard;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

/**
 * <p>
 * 答题卡（竖屏版）Contract
 */
public class AnswerCardContractP {

    /**
     * As implemented, getTextAnswer returns the published correct answer and getChoiceAnswer
     * returns the user's own committed answer.
     */
    public interface Presenter extends IPresenter<View> {

        void submitAnswer(String chooseString);

        String getTextAnswer();

        String getChoiceAnswer();
    }

    /**
     * Package-private, so only this package's view implements it. Question type 0 is a text
     * question, and any other value is a choice question.
     */
    interface View extends IView<Presenter> {

        /**
         * 隐藏答题卡浮层
         *
         * @param questionId
         */
        void hidePopups(long questionId);

        /**
         * 弹出答题卡浮层
         *
         * @param questionId
         * @param type
         * @param duration
         */
        void showQuestionPopup(long questionId, int type, int duration);

        /**
         * 显示个人答案
         *
         * @param questionId
         * @param type
         * @param duration
         * @param answer
         */
        void showAnswerPopup(long questionId, int type, int duration, String answer);

        /**
         * 显示发布的老师答案，以及个人答案
         * @param questionId
         * @param type
         * @param duration
         * @param rightAnswer
         * @param myAnswer
         */
        void  showPublishPopup(long questionId, int type, int duration, String rightAnswer, String myAnswer);

        /**
         * 显示正确答案
         * @param questionId
         * @param type
         * @param answer
         */
        void showCorrectAnswer(long questionId, int type, String answer);
    }
}
