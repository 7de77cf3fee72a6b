/*
 * Bridges answer-card bus events and the stored answer card to the exercise view. The constructor
 * subscribes to five event types on the shared RxBus. Each is delivered on the Android main thread
 * and ended by the destroy signal. Handlers forward to the view only while one is attached, so
 * events that arrive between detachView and attachView are not replayed. Instead, attachView
 * rebuilds the view's state from AnswerCardComponent. The view later reads slide visibility and
 * the stored answer back through this presenter when it lays out or shows results.
 */
package com.zaltenex.liveclass.view.landscape.exercise;

import android.text.TextUtils;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.component.AnswerCardComponent;
import com.zaltenex.liveclass.flow.message.answercard.OnAnswerPublishEvent;
import com.zaltenex.liveclass.flow.message.answercard.OnQuestionCloseEvent;
import com.zaltenex.liveclass.flow.message.answercard.OnQuestionCreateEvent;
import com.zaltenex.liveclass.flow.message.answercard.OnRightAnswerEvent;
import com.zaltenex.liveclass.flow.message.slide.OnSlideVisibilityChangedEvent;
import com.zaltenex.liveclass.flow.service.course.CourseService;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ExercisePresenter extends RxPresenter implements ExerciseContract.Presenter {

    /**
     * Null whenever no view is attached; every bus handler checks it before calling into the view.
     */
    private ExerciseContract.View view;

    private AnswerCardComponent answerCard;

    private CourseService courseService;

    /**
     * Last value from OnSlideVisibilityChangedEvent, false until the first such event. It stays
     * current even with no view attached, because its handler writes it before the null check.
     */
    private boolean slideVisible = false;

    public ExercisePresenter(AnswerCardComponent answerCard, CourseService courseService) {
        this.answerCard = answerCard;
        this.courseService = courseService;

        // Every subscription has the same shape: takeUntil ends it once destroySignal emits, and
        // observeOn moves delivery to the main thread so the view's widgets are touched only
        // there.
        RxBus.getDefault().toObservable(OnQuestionCreateEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnQuestionCreateEvent>() {
                    @Override
                    public void call(OnQuestionCreateEvent onQuestionCreateEvent) {
                        handleQuestionCreated(onQuestionCreateEvent);
                    }

                    public void handleQuestionCreated(OnQuestionCreateEvent event) {
                        if (view != null) {
                            view.showQuestion(event.getQuestionId(), event.getQuestionType(), event.getTimeLimit());
                        }
                    }
                });

        RxBus.getDefault().toObservable(OnQuestionCloseEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnQuestionCloseEvent>() {
                    @Override
                    public void call(OnQuestionCloseEvent onQuestionCloseEvent) {
                        handleQuestionClosed(onQuestionCloseEvent);
                    }

                    public void handleQuestionClosed(OnQuestionCloseEvent event) {
                        if (view != null) {
                            view.hideQuestion(event.getQuestionId());
                        }
                    }
                });

        RxBus.getDefault().toObservable(OnRightAnswerEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnRightAnswerEvent>() {
                    @Override
                    public void call(OnRightAnswerEvent onRightAnswerEvent) {
                        handleRightAnswer(onRightAnswerEvent);
                    }

                    // Forwards the published correct answer; the view then compares it with
                    // getAnswer to choose the result it shows.
                    public void handleRightAnswer(OnRightAnswerEvent event) {
                        if (view != null) {
                            view.showAnswer(event.getQuestionId(), event.getQuestionType(),
                                    event.getFlag(), event.getAnswer());
                        }
                    }
                });

        RxBus.getDefault().toObservable(OnAnswerPublishEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnAnswerPublishEvent>() {
                    @Override
                    public void call(OnAnswerPublishEvent onAnswerPublishEvent) {
                        handleAnswerPublished(onAnswerPublishEvent);
                    }

                    // isObjective is true only when the event's answer is my own (its uid is mine).
                    public void handleAnswerPublished(OnAnswerPublishEvent event) {
                        if (view != null) {
                            view.showStudentAnswer(
                                    event.getQuestionId(), event.getFlag(),
                                    event.getUid() == courseService.getMyUid(),
                                    event.getUserName(), event.getAnswer());
                        }
                    }
                });

        RxBus.getDefault().toObservable(OnSlideVisibilityChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnSlideVisibilityChangedEvent>() {
                    @Override
                    public void call(OnSlideVisibilityChangedEvent onSlideVisibilityChangedEvent) {
                        handleSlideVisibilityChanged(onSlideVisibilityChangedEvent);
                    }

                    public void handleSlideVisibilityChanged(OnSlideVisibilityChangedEvent event) {
                        // Stored before the view check so that a later attachView and layout still
                        // use the current visibility, read back through isSlideVisible.
                        slideVisible = event.isVisible();
                        if (view != null) {
                            view.updateLayout();
                        }
                    }
                });
    }

    @Override
    public boolean isSlideVisible() {
        return slideVisible;
    }

    @Override
    public void attachView(ExerciseContract.View view) {
        this.view = view;

        // A question id above zero means a question is open on the answer card. The checks run in
        // a fixed order, so a published right answer wins over a submitted one, and a submitted
        // one wins over an open question. For example, id 7 with an empty right answer and stored
        // answer "2" shows the submitted state.
        if (answerCard.getQuestionId() > 0) {
            // TextUtils.isEmpty treats null and empty alike as not yet published or not yet
            // submitted. A restored open question is shown with time limit 0 rather than the one
            // from its create event.
            if (!TextUtils.isEmpty(answerCard.getRightAnswer())) {
                // 已公布答案
                this.view.hideQuestion(0);
            } else if (!TextUtils.isEmpty(answerCard.getAnswer())) {
                // 上次已提交
                this.view.showMyAnswer(answerCard.getQuestionId(),
                        answerCard.getQuestionType(), answerCard.getAnswer());
            } else {
                // 未提交
                this.view.showQuestion(answerCard.getQuestionId(),
                        answerCard.getQuestionType(), 0);
            }
        } else {
            // 未发开问题
            this.view.hideQuestion(0);
        }
    }

    @Override
    public void detachView() {
        // Clearing the reference makes the still-running bus handlers skip the view until the next
        // attachView.
        this.view = null;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void submitAnswer(String answer) {
        // Hands the answer to the answer card; getAnswer later returns what the card holds, which
        // showAnswer compares with the correct answer.
        answerCard.commitAnswer(answer);
    }

    @Override
    public String getAnswer() {
        return answerCard.getAnswer();
    }
}
