/*
 * Derives this student's hand-up state from three inputs: the class state, whether classroom
 * behavior of type 1 is active, and whether the hand-up list contains this student's uid. Each bus
 * handler updates one input and calls updateHandUpState, which picks Disable, Up or Down and posts
 * OnHandUpStateChangedEvent on a change. Raise and cancel requests go to SuiteService without
 * touching local state; the state moves only when a new list event arrives. Handlers run on the
 * main thread until destroy.
 */
package com.zaltenex.liveclass.flow.component;

import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.flow.ServiceType;
import com.zaltenex.liveclass.flow.message.handup.OnHandUpStateChangedEvent;
import com.zaltenex.liveclass.flow.message.handup.SetHandUpEvent;
import com.zaltenex.liveclass.flow.message.handup.SwitchHandUpEvent;
import com.zaltenex.liveclass.flow.message.suite.OnClassroomBehaviorBegin;
import com.zaltenex.liveclass.flow.message.suite.OnClassroomBehaviorEnd;
import com.zaltenex.liveclass.flow.message.suite.OnHandUpStudentChangedEvent;
import com.zaltenex.liveclass.model.ClassState;
import com.zaltenex.liveclass.model.HandUpState;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class HandUpComponent extends ClassStateComponent {

    /**
     * Set by begin and end events of behavior type 1; events of other types are ignored.
     */
    private boolean behaviorActive = false;

    /**
     * True when the latest hand-up list contains my uid; cleared whenever the class leaves On.
     */
    private boolean studentHandUp = false;

    /**
     * None until the first updateHandUpState, which always sets Disable, Up or Down.
     */
    private HandUpState handUpState = HandUpState.None;

    @Override
    protected void onInit() {
        super.onInit();

        // 监听举手学生列表变化
        RxBus.getDefault().toObservable(OnHandUpStudentChangedEvent.class)
                .takeUntil(getDestroyObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleHandUpStudentChanged((OnHandUpStudentChangedEvent)o);
                    }
                    public void handleHandUpStudentChanged(OnHandUpStudentChangedEvent event) {
                        long myUid;
                        // If the uid lookup throws, -1 is compared instead, so unless the list
                        // holds -1 the student counts as hand down.
                        try {
                            myUid = getMyUid();
                        } catch (Exception e) {
                            CLog.e("LC:HandUpComponent", "get my yy uid with exception: " + e.getMessage());
                            myUid = -1;
                        }
                        // Each int id is widened to long for the comparison, and the first match
                        // returns early. Example: list [12, 34] with my uid 34 sets studentHandUp
                        // true, and an empty list sets it false.
                        for (int uid : event.getStudentIds()) {
                            if (uid == myUid) {
                                studentHandUp = true;
                                updateHandUpState();
                                return;
                            }
                        }
                        studentHandUp = false;
                        updateHandUpState();
                    }
                });

        // 监听设置举手状态
        RxBus.getDefault().toObservable(SetHandUpEvent.class)
                .takeUntil(getDestroyObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleSetHandUp((SetHandUpEvent)o);
                    }
                    public void handleSetHandUp(SetHandUpEvent event) {
                        // Routed through raiseHandUp and cancelHandUp, so a request that matches
                        // the current state sends nothing.
                        if (event.getHandUp()) {
                            raiseHandUp();
                        } else {
                            cancelHandUp();
                        }
                    }
                });

        // 监听切换举手状态
        RxBus.getDefault().toObservable(SwitchHandUpEvent.class)
                .takeUntil(getDestroyObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleSwitchHandUp((SwitchHandUpEvent)o);
                    }
                    public void handleSwitchHandUp(SwitchHandUpEvent event) {
                        toggleHandUp();
                    }
                });

        // 课堂行为 - 开始
        RxBus.getDefault().toObservable(OnClassroomBehaviorBegin.class)
                .takeUntil(getDestroyObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleBehaviorBegin((OnClassroomBehaviorBegin)o);
                    }
                    public void handleBehaviorBegin(OnClassroomBehaviorBegin event) {
                        // Only behavior type 1 affects hand-up.
                        if (event.getBehaviorType() == 1) {
                            behaviorActive = true;
                            updateHandUpState();
                        }
                    }
                });

        // 课堂行为 - 结束
        RxBus.getDefault().toObservable(OnClassroomBehaviorEnd.class)
                .takeUntil(getDestroyObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleBehaviorEnd((OnClassroomBehaviorEnd)o);
                    }
                    public void handleBehaviorEnd(OnClassroomBehaviorEnd event) {
                        if (event.getBehaviorType() == 1) {
                            behaviorActive = false;
                            updateHandUpState();
                        }
                    }
                });
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

    @Override
    protected void onClassStateChanged(ClassState classState) {
        // 不在上课时，清除举手状态
        if (classState != ClassState.On) {
            // Clearing it means that when the class returns to On, the state is Down until a new
            // list arrives.
            studentHandUp = false;
        }
        updateHandUpState();
    }

    // -----------------------------------------------------------------------

    public boolean isHandUp() {
        // Only Up counts; Down, Disable and None all return false.
        return handUpState == HandUpState.Up;
    }

    public boolean isHandUpEnabled() {
        // None also counts as enabled, before the first update.
        return handUpState != HandUpState.Disable;
    }

    /**
     * Always returns true, even when the chosen request sent nothing.
     */
    public boolean toggleHandUp() {
        if (isHandUp()) {
            cancelHandUp();
        } else {
            raiseHandUp();
        }
        return true;
    }

    /**
     * Only sends the request; handUpState changes later, when the hand-up list event arrives.
     * Returns false when already Up.
     */
    public boolean raiseHandUp() {
        if (isHandUp()) {
            return false;
        }
        ((SuiteService)getService(ServiceType.Suite)).handup();
        return true;
    }

    /**
     * Cancels only from Up; from Down, Disable or None it returns false and sends nothing.
     */
    public boolean cancelHandUp() {
        if (!isHandUp()) {
            return false;
        }
        ((SuiteService)getService(ServiceType.Suite)).cancelHandup();
        return true;
    }

    // -----------------------------------------------------------------------

    private void updateHandUpState() {
        // Rule: a class that is not On, or an inactive behavior, gives Disable; otherwise the
        // state is Up if my uid was in the list, else Down. Example: class On, behavior active and
        // studentHandUp false give Down.
        HandUpState previousState = handUpState;
        ClassState currentClassState = getClassState();
        // 上课且行为有效，才为可以举手状态
        if (currentClassState != ClassState.On) {
            handUpState = HandUpState.Disable;
        } else {
            if (!behaviorActive) {
                handUpState = HandUpState.Disable;
            } else {
                handUpState = studentHandUp ? HandUpState.Up : HandUpState.Down;
            }
        }
        // Posts only on a change, so repeated identical inputs produce no event.
        if (previousState != handUpState) {
            RxBus.getDefault().post(new OnHandUpStateChangedEvent(handUpState));
        }
    }
}
