/*
 * Binds the camera window to the first student id in the platform student list, or to 0 when that
 * list is empty or its first id is the local user. Fallback is on, so a chosen student is shown
 * even before a stream arrives. Each show restarts a 300 ms tick that writes the elapsed time into
 * the view and asks GrowthService for user info, whose reply sets the name. Hiding stops the tick
 * and resets the start time.
 */
package com.zaltenex.liveclass.view.app.camera;

import com.zaltenex.edusdk.GrowthService;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.ghost.utils.TimeUtils;
import com.zaltenex.ghost.weak.WeakEventHandler;
import com.zaltenex.liveclass.flow.message.growth.OnUserInfoEvent;
import com.zaltenex.liveclass.flow.message.suite.OnPlatformStudentChangedEvent;
import com.zaltenex.liveclass.flow.service.course.CourseService;
import com.zaltenex.liveclass.flow.service.media.MediaService;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 学生摄像头
 */
public class StudentCameraPresenter extends CameraPresenter {

    private CourseService courseService;
    private GrowthService growthService;
    /**
     * getTarget may give null, which updateTimer checks before using the presenter.
     */
    private MyEventHandler timerHandler = (MyEventHandler) new MyEventHandler().attach(this);

    public StudentCameraPresenter(MediaService mediaService,
                                  CourseService courseService,
                                  GrowthService growthService) {
        super(mediaService);

        this.courseService = courseService;
        this.growthService = growthService;

        RxBus.getDefault().toObservable(OnUserInfoEvent.class)
                .takeUntil(destroySignal())
                .filter(new Func1<OnUserInfoEvent, Boolean>() {
                    @Override
                    public Boolean call(OnUserInfoEvent event) {
                        // Only info about the bound user updates the name.
                        return (event.getUser().uid == StudentCameraPresenter.this.userId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnUserInfoEvent>() {
                    void onEvent(OnUserInfoEvent event) {
                        view.setName(event.getUser().name);
                    }

                    @Override
                    public void call(OnUserInfoEvent event) {
                        onEvent(event);
                    }
                });


        RxBus.getDefault().toObservable(OnPlatformStudentChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    void onEvent(OnPlatformStudentChangedEvent event) {
                        List<Integer> ids = event.getStudentIds();

                        long uid = 0;
                        // Only the first listed student is shown; an empty or null list, or the
                        // local user's own id, leaves uid 0, which hides the window.
                        if (ids != null && ids.size() > 0) {
                            Integer id = ids.get(0);
                            if (id != StudentCameraPresenter.this.courseService.getMyUid()) {
                                uid = ids.get(0);
                            }
                        }
                        StudentCameraPresenter.this.setUserId(uid);
                    }

                    @Override
                    public void call(Object object) {
                        onEvent((OnPlatformStudentChangedEvent) object);
                    }
                });

        // Without fallback a student with no stream yet would stay hidden.
        this.setFallbackEnabled(true);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removes pending ticks so the timer stops after destroy.
        timerHandler.clear();
        courseService = null;
    }

    @Override
    protected void onVideoShown() {
        // Runs on every show, including repeat shows for the same user; startTime is only set
        // while it is negative, so the count goes on.
        timerHandler.updateTimer();

        // 获取用户信息
        growthService.queryUserInfo(this.userId);
    }

    @Override
    protected void onVideoHidden() {
        timerHandler.resetTimer();
    }

    private static class MyEventHandler
            extends WeakEventHandler<StudentCameraPresenter> {

        /**
         * -1 means not running; the first update after a reset takes the current time.
         */
        private long startTime = -1;

        void updateTimer() {
            StudentCameraPresenter presenter = this.getTarget();
            if (presenter == null) {
                return;
            }

            if (startTime < 0) {
                startTime = System.currentTimeMillis();
            }

            // Example: a start 65000 ms ago gives cost 65000, which TimeUtils formats for display.
            long cost = System.currentTimeMillis() - startTime;
            String timeStr = TimeUtils.formatDuration(cost);
            if (presenter.view != null) {
                presenter.view.setTime(timeStr);
                // Removing before sending keeps a single pending tick, so repeated shows do not
                // stack timers.
                removeMessages(104);
                sendEmptyMessageDelayed(104, 300);
            }
        }

        void resetTimer() {
            // A later show then counts again from zero.
            startTime = -1;
            removeMessages(104);
        }

        @Override
        public void onMessage(StudentCameraPresenter target, int msg) {
            switch (msg) {
                // 104 is the tick message sent by updateTimer.
                case 104:
                    updateTimer();
                    break;
                default:
                    break;
            }
        }

    }
}
