package com.android.tiku.architect.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.android.tiku.architect.common.message.VideoUploadMessage;
import com.android.tiku.architect.common.ui.ijk.TimeKeeper;
import com.android.tiku.architect.dataloader.CommonDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.storage.TimeKeeperStorage;
import com.android.tiku.architect.storage.bean.TimeKeeperBean;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.UserHelper;

import de.greenrobot.event.EventBus;

/**
 * Keeps the study record of the lesson being played: the course screen binds it and hands it its
 * TimeKeeper (VideoUploadMessage VIDEO_ACTIVITY_PASS_DATA); while a lesson plays, the keeper's
 * record is stored every SAVE_INTERVAL, so the time counts even if the screen never pauses, and
 * the lesson and position are sent to the server, which offers them to resume the course.
 */
public class TimeKeeperService extends Service {

    private static final long SAVE_INTERVAL = 30 * 1000;

    private final IBinder binder = new KeeperInner();
    private final Handler handler = new Handler();
    private TimeKeeper timeKeeper;
    private int lessonId;

    private final Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            saveRecord();
            handler.postDelayed(this, SAVE_INTERVAL);
        }
    };

    public class KeeperInner extends Binder {
        public TimeKeeperService getService() {
            return TimeKeeperService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(saveTask);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(VideoUploadMessage message) {
        if (message.type == VideoUploadMessage.Type.VIDEO_ACTIVITY_PASS_DATA) {
            timeKeeper = (TimeKeeper) message.getData("timekeeper");
            lessonId = (Integer) message.getData("lid");
        }
    }

    /**
     * A lesson starts playing: its record is stored from now on.
     */
    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
        handler.removeCallbacks(saveTask);
        handler.postDelayed(saveTask, SAVE_INTERVAL);
    }

    /**
     * The screen went to the background and stored the record itself; storing stops until the
     * next lesson starts.
     */
    public void onActivityPause() {
        handler.removeCallbacks(saveTask);
        TimeKeeperBean bean = timeKeeper == null || lessonId == 0 ? null : timeKeeper.getTimeKeeperBean();
        if (bean != null) {
            uploadRecord(bean);
        }
    }

    private void saveRecord() {
        TimeKeeperBean bean = timeKeeper == null || lessonId == 0 ? null : timeKeeper.getTimeKeeperBean();
        if (bean != null) {
            TimeKeeperStorage.getInstance().saveTimeKeeperBean(bean, UserHelper.getUserId(this));
            uploadRecord(bean);
        }
    }

    /**
     * Sends the lesson and where in it the user is; the course screen resumes there next time.
     */
    private void uploadRecord(TimeKeeperBean bean) {
        CommonDataLoader.getInstance().uploadLessonProgress(this, null, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
            }

            @Override
            public void onDataFail(DataFailType failType) {
                LogUtils.w(TimeKeeperService.this, "lesson progress not sent: " + failType);
            }
        }, UserHelper.getUserPassport(this), bean.getCourse_id(), lessonId, bean.getCurrent_position());
    }
}
