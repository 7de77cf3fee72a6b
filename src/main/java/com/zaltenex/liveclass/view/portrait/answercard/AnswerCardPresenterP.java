/*
 * Connects answer-card bus events and the question state kept in AnswerCardComponent to the
 * portrait answer-card view. Each of the four subscriptions forwards one event type to one
 * matching view call, and drops it while no view is attached. attachView replays the component's
 * current state, so a view attached mid-question catches up at once. submitAnswer and the two
 * getters delegate to the component, and the view reads those getters right after submitting. The
 * usual sequence is construct, attachView, then detachView, then destroy to end the subscriptions.
 */
package com.zaltenex.liveclass.view.portrait.answercard;

import android.text.TextUtils;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.component.AnswerCardComponent;
import com.zaltenex.liveclass.flow.message.answercard.OnAnswerPublishEvent;
import com.zaltenex.liveclass.flow.message.answercard.OnQuestionCloseEvent;
import com.zaltenex.liveclass.flow.message.answercard.OnQuestionCreateEvent;
import com.zaltenex.liveclass.flow.message.answercard.OnRightAnswerEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * <p>
 * 答题卡（竖屏版）Presenter
 */
public class AnswerCardPresenterP extends RxPresenter implements AnswerCardContractP.Presenter {

    /**
     * Null between detachView and the next attachView; every handler checks it before use.
     */
    private AnswerCardContractP.View view;

    /**
     * Source of the question id, type, the user's own answer and the right answer. It must be
     * non-null, because attachView dereferences it without a check.
     */
    private AnswerCardComponent component;

    /**
     * Subscriptions start here and end when destroySignal() fires, so they outlive view detach.
     * Each one moves to the main thread because the handlers touch popups.
     */
    public AnswerCardPresenterP(AnswerCardComponent component) {

        // Assigned before subscribing, so the component is ready by the time any handler or
        // attachView runs.
        this.component = component;

        // 监听新问题事件
        RxBus.getDefault().toObservable(OnQuestionCreateEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnQuestionCreateEvent>() {
                    @Override
                    public void call(OnQuestionCreateEvent onQuestionCreateEvent) {
                        handleQuestionCreate(onQuestionCreateEvent);
                    }

                    private void handleQuestionCreate(OnQuestionCreateEvent onQuestionCreateEvent) {
                        if (view != null) {
                            // Passes the event's duration, whereas the catch-up path in attachView
                            // passes 0.
                            view.showQuestionPopup(onQuestionCreateEvent.getQuestionId(), onQuestionCreateEvent.getQuestionType(), onQuestionCreateEvent.getDuration());
                        }
                    }
                });


        // 监听问题结束事件(不需要再答题了)
        RxBus.getDefault().toObservable(OnQuestionCloseEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnQuestionCloseEvent>() {
                    @Override
                    public void call(OnQuestionCloseEvent onQuestionCloseEvent) {
                        handleQuestionClose(onQuestionCloseEvent);
                    }

                    private void handleQuestionClose(OnQuestionCloseEvent onQuestionCloseEvent) {
                        if (view != null) {
                            // The view hides all three popups whatever id it is given.
                            view.hidePopups(onQuestionCloseEvent.getQuestionId());
                        }
                    }
                });

        // 监听正确答案事件
        RxBus.getDefault().toObservable(OnRightAnswerEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnRightAnswerEvent>() {
                    @Override
                    public void call(OnRightAnswerEvent onRightAnswerEvent) {
                        handleRightAnswer(onRightAnswerEvent);
                    }

                    private void handleRightAnswer(OnRightAnswerEvent onRightAnswerEvent) {
                        if (view != null) {
                            // The event's answer is handed over, but the view re-reads both
                            // answers from this presenter, so what it shows is the component's
                            // state.
                            view.showAnswerPopup(onRightAnswerEvent.getQuestionId(), onRightAnswerEvent.getQuestionType(), onRightAnswerEvent.getDuration(), onRightAnswerEvent.getAnswer());
                        }
                    }
                });

        // 监听答案发布事件
        RxBus.getDefault().toObservable(OnAnswerPublishEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnAnswerPublishEvent>() {
                    @Override
                    public void call(OnAnswerPublishEvent onAnswerPublishEvent) {
                        handleAnswerPublish(onAnswerPublishEvent);
                    }

                    private void handleAnswerPublish(OnAnswerPublishEvent onAnswerPublishEvent) {
                        if (view != null) {
                            // Unlike the other handlers, both answers here come from the event
                            // rather than the component.
                            view.showPublishPopup(onAnswerPublishEvent.getQuestionId(), onAnswerPublishEvent.getQuestionType(), onAnswerPublishEvent.getDuration(),
                                    onAnswerPublishEvent.getRightAnswer(), onAnswerPublishEvent.getMyAnswer());
                        }
                    }
                });
    }

    @Override
    public void attachView(AnswerCardContractP.View view) {
        // Stored first so the view is reachable by later events. The sync below calls the view
        // directly on the caller's thread, with no main-thread hop.
        this.view = view;

        // 同步当前答题状态
        if (component.getQuestionId() > 0) {
            // A published right answer takes precedence over the user's own answer.
            if (!TextUtils.isEmpty(component.getRightAnswer())) {
                // 已公布答案,隐藏浮层
                this.view.hidePopups(0);
            } else if (!TextUtils.isEmpty(component.getAnswer())) {
                // 已经答过题,显示答题结果
                this.view.showCorrectAnswer(component.getQuestionId(), component.getQuestionType(), component.getAnswer());
            } else {
                // 还没做题,显示填答案浮层
                this.view.showQuestionPopup(component.getQuestionId(), component.getQuestionType(), 0);
            }
        } else {
            // 当前没有题
            this.view.hidePopups(0);
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void submitAnswer(String chooseString) {
        // Receives "1" to "5" for choice questions or the typed text for text questions.
        component.commitAnswer(chooseString);
    }

    @Override
    public String getTextAnswer() {
        // Returns the component's right answer, not the user's typed text, for any question type.
        return component.getRightAnswer();
    }

    @Override
    public String getChoiceAnswer() {
        // Returns the user's own stored answer for any question type.
        return component.getAnswer();
    }
}
