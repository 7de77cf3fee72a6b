/*
 * Pairs the exercise answer-card presenter and view interfaces: the presenter exposes slide
 * visibility, answer submission and the stored answer, while the view receives show and hide calls
 * for questions, answers and broadcast student answers, plus layout refreshes.
 */
package com.zaltenex.liveclass.view.landscape.exercise;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

public class ExerciseContract {

    public interface Presenter extends IPresenter<View> {
        boolean isSlideVisible();

        void submitAnswer(String answer);

        String getAnswer();
    }

    interface View extends IView<Presenter> {
        void showQuestion(long questionId, int questionType, int timeLimit);
        void hideQuestion(long questionId);
        void showAnswer(long questionId, int questionType, int flag, String answer);
        void showMyAnswer(long questionId, int questionType, String answer);
        void showStudentAnswer(long questionId, int flag, boolean isObjective, String userName, String answer);
        void updateLayout();
    }

}
