/*
 * Shows and hides the portrait answer-card popups (question, own result, published answer) in
 * response to presenter calls. Each popup is created once on first use, added to container and
 * anchored to anchorView. Choice answers stored as "1" to "5" are turned into letters before
 * display. Every show or hide posts UpdatePopupVisibleEvent so other UI can react. setPresenter
 * must come first: attaching can immediately show a popup, and the popup callbacks read the
 * presenter.
 */
package com.zaltenex.liveclass.view.portrait.answercard;

import android.content.Context;
import android.view.ViewGroup;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.ui.UpdatePopupVisibleEvent;

/**
 * <p>
 * 答题卡浮层（竖屏版）
 * View
 */
public class AnswerCardViewP implements AnswerCardContractP.View {

    private Context context;
    private AnswerCardContractP.Presenter presenter;

    private android.view.View anchorView;
    private ViewGroup container;

    /**
     * Question last shown in the question popup. Its callback is built only once, so it reads
     * these fields at submit time instead of capturing the first call's arguments.
     */
    private long questionId;
    private int questionType;

    /**
     * The three popups are lazily created, reused and never removed from container.
     */
    private QuestionPopup questionPopup;
    private AnswerPopup answerPopup;
    private PublishPopup publishPopup;

    public AnswerCardViewP(Context context, android.view.View anchorView, ViewGroup container) {
        this.context = context;
        this.anchorView = anchorView;
        this.container = container;
    }

    public void setPresenter(AnswerCardContractP.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void release() {
        // Detaches first so no further presenter events reach this view while it tears down.
        presenter.detachView();

        context = null;
        anchorView = null;

        if (questionPopup != null) {
            questionPopup.hide();
        }

        if (answerPopup != null) {
            answerPopup.hide();
        }

        if (publishPopup != null) {
            publishPopup.hide();
        }
    }

    @Override
    public void showQuestionPopup(long questionId, int questionType, int duration) {
        this.questionId = questionId;
        this.questionType = questionType;
        // 答题浮层
        if (questionPopup == null) {
            // The popup and its callback are created only once; later calls just relayout and
            // reshow it.
            questionPopup = new QuestionPopup(context);
            questionPopup.setCallback(new QuestionPopup.Callback() {
                @Override
                public void onClose() {
                    if (questionPopup != null) {
                        questionPopup.hide();
                    }

                    // 浮层消失，发通知
                    RxBus.getDefault().post(new UpdatePopupVisibleEvent());
                }

                @Override
                public void onOptionChosen(String chooseString) {
                    // The answer is stored through the presenter before re-reading it, so the
                    // result popup reflects the component. For example, choosing "2" before any
                    // right answer exists shows "B" with the waiting message.
                    presenter.submitAnswer(chooseString);
                    showAnswerPopupWithResult(AnswerCardViewP.this.questionId, AnswerCardViewP.this.questionType, presenter.getChoiceAnswer(), presenter.getTextAnswer());
                }

                @Override
                public void onTextSubmitted(String textAnswer) {
                    presenter.submitAnswer(textAnswer);
                    showAnswerPopupWithResult(AnswerCardViewP.this.questionId, AnswerCardViewP.this.questionType, presenter.getChoiceAnswer(), presenter.getTextAnswer());
                }
            });
            container.addView(questionPopup);
        }

        // updateLayout clears the input and the option selection for the new question before it is
        // shown.
        questionPopup.updateLayout(questionType, duration);
        questionPopup.showCenterHorizontal(anchorView, 0, 0);
        // 浮层出现，发通知
        RxBus.getDefault().post(new UpdatePopupVisibleEvent());
    }

    @Override
    public void hidePopups(long questionId) {
        if (questionPopup != null) {
            questionPopup.hide();
        }

        if (answerPopup != null) {
            answerPopup.hide();
        }

        if (publishPopup != null) {
            publishPopup.hide();
        }

        // Posts even when no popup existed, so listeners always re-check visibility.
        RxBus.getDefault().post(new UpdatePopupVisibleEvent());
    }

    @Override
    public void showAnswerPopup(long questionId, int questionType, int duration, String answer) {
        // 个人答案
        showAnswerPopupWithResult(questionId, questionType, presenter.getChoiceAnswer(), presenter.getTextAnswer());
    }

    @Override
    public void showPublishPopup(long questionId, int questionType, int duration, String rightAnwser, String myAnswer) {
        if (null == publishPopup) {
            publishPopup = new PublishPopup(context);
            container.addView(publishPopup);
        }

        // The text is the right answer, a full-width colon, then the user's answer; choices as
        // letters.
        if (questionType != 0) {
            rightAnwser = formatChoiceLetter(rightAnwser);
            myAnswer = formatChoiceLetter(myAnswer);
        }
        publishPopup.setAnswer(rightAnwser + "：" + myAnswer);
        publishPopup.showCenterHorizontal(anchorView, 0, 250);

        RxBus.getDefault().post(new UpdatePopupVisibleEvent());
    }

    @Override
    public void showCorrectAnswer(long questionId, int questionType, String answer) {
        // 个人答案
        showAnswerPopupWithResult(questionId, questionType, presenter.getChoiceAnswer(), presenter.getTextAnswer());
    }

    // 显示个人的答题结果
    private void showAnswerPopupWithResult(long questionId, int questionType, String answer, String textAnswer) {
        // Only the result popup is created here; showCorrectAnswer, showAnswerPopup and the
        // question callback all route through this method.
        if (answerPopup == null) {
            answerPopup = new AnswerPopup(context);
            container.addView(answerPopup);
        }

        // An unpublished right answer that is empty or null becomes "" here, so showResult takes
        // its waiting branch.
        if (questionType != 0) {
            answer = formatChoiceLetter(answer);
            textAnswer = formatChoiceLetter(textAnswer);
        }
        // The textAnswer argument carries the right answer from getTextAnswer, so it fills
        // showResult's correctAnswer slot.
        answerPopup.showResult(textAnswer, answer, questionType != 0);
        answerPopup.showCenterHorizontal(anchorView, 0, 0);

        // Hides the question popup so only the result remains on screen.
        if (questionPopup != null) {
            questionPopup.hide();
        }

        RxBus.getDefault().post(new UpdatePopupVisibleEvent());
    }

    // 将选项的index转为letter
    public static String formatChoiceLetter(String choice) {
        StringBuffer sb = new StringBuffer();
        if ("1".equals(choice)) {
            sb.append("A");
        } else if ("2".equals(choice)) {
            sb.append("B");
        } else if ("3".equals(choice)) {
            sb.append("C");
        } else if ("4".equals(choice)) {
            sb.append("D");
        } else if ("5".equals(choice)) {
            sb.append("E");
        }

        return sb.toString();
    }

}
