/*
 * Holds the state of one live class session and broadcasts changes to registered CourseListener
 * objects. init stores the session ids, titles and launcher, and registers a handler for
 * online-count events. release unregisters that handler and drops all listeners. Most setters
 * compare the new value with the stored one and notify listeners only on a real change. The
 * teacher-uid and local-chat setters also post an RxBus event after the listeners run. The online
 * count is private to this class and changes only through the registered handler.
 */
package com.zaltenex.liveclass.flow.service.course;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.zaltenex.ghost.utils.AppUtils;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.LiveClassLauncher;
import com.zaltenex.liveclass.flow.message.OnLocalChatEnableEvent;
import com.zaltenex.liveclass.flow.message.TeacherUidChangedEvent;
import com.yy.mobile.YYHandler;
import com.yy.mobile.YYHandlerMgr;
import com.yyproto.outlet.SessEvent;

import java.util.concurrent.CopyOnWriteArraySet;

public class CourseService {
    /**
     * Copy-on-write set: each setter loop iterates a snapshot, so a listener may add or remove
     * listeners inside a callback, and registering the same listener twice keeps one entry.
     */
    private CopyOnWriteArraySet<CourseListener> listeners = new CopyOnWriteArraySet<>();

    private int myUid;
    private long sid;
    private long ssid;
    private String courseName = "";
    private String appKey = "";
    private int teacherUid;
    private String teacherName = "";
    private String courseTitle = "";
    private boolean localChatEnabled = true;
    private boolean videoEnabled = true;
    private boolean recording = false;
    private int onlineCount = 0;  // 房间人数
    private long startTime;  //开始时间
    private long endTime; //结束时间
    private int appVersion;

    private YYHandlerMgr handlerMgr;
    private YYHandler handler;
    private LiveClassLauncher launcher;

    /**
     * Must run before any getStateUrl method, since those dereference the launcher stored here;
     * titles are assigned directly, so listeners are not told about these initial values.
     */
    public void init(
            Context ctx,
            LiveClassLauncher launcher,
            long sid,
            long ssid,
            String classTitle,
            String courseTitle,
            String appKey,
            YYHandlerMgr handlerMgr) {
        this.launcher = launcher;
        this.sid = sid;
        this.ssid = ssid;
        this.courseName = classTitle;
        this.courseTitle = courseTitle;
        this.appKey = appKey;
        appVersion = AppUtils.getVersionCode(ctx);
        registerHandler(handlerMgr);
    }

    /**
     * Removes the handler only if init registered one, then clears both references, so a second
     * call skips the removal and just empties the listener set.
     */
    public void release() {
        if (handlerMgr != null && handler != null) {
            handlerMgr.remove(handler);
            handlerMgr = null;
            handler = null;
        }
        listeners.clear();
    }

    /**
     * Returns false when the listener is already registered.
     */
    public boolean addListener(CourseListener listener) {
        return listeners.add(listener);
    }

    public boolean removeListener(CourseListener listener) {
        return listeners.remove(listener);
    }

    public long getSid() {
        return sid;
    }

    public long getSsid() {
        return ssid;
    }

    public void setMyUid(int myUid) {
        // Equal values return early, so listeners get one callback per distinct change; for
        // example, calling setMyUid(42) twice notifies only once.
        if (this.myUid != myUid) {
            this.myUid = myUid;
            for (CourseListener listener : listeners) {
                listener.onMyUidChanged(myUid);
            }
        }
    }

    public int getMyUid() {
        return myUid;
    }

    public void setCourseName(String courseName) {
        if (!this.courseName.equals(courseName)) {
            this.courseName = courseName;
            for (CourseListener listener : listeners) {
                listener.onCourseNameChanged(courseName);
            }
        }
    }

    public String getCourseName() {
        return courseName;
    }

    public void setTeacherUid(int teacherUid) {
        if (this.teacherUid != teacherUid) {
            this.teacherUid = teacherUid;
            for (CourseListener listener : listeners) {
                listener.onTeacherUidChanged(this.teacherUid);
            }
            // The bus event is posted after every listener has run, and only when the uid changed.
            RxBus.getInstance().post(new TeacherUidChangedEvent(teacherUid));
        }
    }

    public void setTeacherName(String teacherName) {
        if (!this.teacherName.equals(teacherName)) {
            this.teacherName = teacherName;
            for (CourseListener listener : listeners) {
                listener.onTeacherNameChanged(teacherName);
            }
        }
    }

    public void setCourseTitle(String courseTitle) {
        if (!this.courseTitle.equals(courseTitle)) {
            this.courseTitle = courseTitle;
            for (CourseListener listener : listeners) {
                listener.onCourseTitleChanged(courseTitle);
            }
        }
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    /**
     * Start and end times, like the recording flag, are stored without change checks or listener
     * callbacks.
     */
    public void setStartTime(long time) {
        this.startTime = time;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setEndTime(long time) {
        this.endTime = time;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setLocalChatEnabled(boolean localChatEnabled) {
        if (this.localChatEnabled != localChatEnabled) {
            this.localChatEnabled = localChatEnabled;
            for (CourseListener listener : listeners) {
                listener.onLocalChatEnabledChanged(localChatEnabled);
            }
            // As with the teacher uid, the bus post follows the listener loop and is skipped when
            // the flag is unchanged.
            RxBus.getInstance().post(new OnLocalChatEnableEvent(localChatEnabled));
        }
    }

    public boolean isLocalChatEnabled() {
        return localChatEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        if (this.videoEnabled != videoEnabled) {
            this.videoEnabled = videoEnabled;
            for (CourseListener listener : listeners) {
                listener.onVideoEnabledChanged(videoEnabled);
            }
        }
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * The three state URLs differ only in classstate: 0 here, 1 for started, 2 for ended; with sid
     * 5, ssid 7 and org id 3 this yields sid=5&ssid=7&classstate=0&orgid=3&token= followed by the
     * Uri-encoded launcher token.
     */
    public String getStateUrlNotStarted() {
        return "http://liveapi.example/live/state?" + String.format(
                "sid=%d&ssid=%d&classstate=%d&orgid=%d&token=%s",
                sid, ssid, 0, launcher.getOrgId(),
                Uri.encode(launcher.getToken()));
    }

    public String getStateUrlStarted() {
        return "http://liveapi.example/live/state?" + String.format(
                "sid=%d&ssid=%d&classstate=%d&orgid=%d&token=%s",
                sid, ssid, 1, launcher.getOrgId(),
                Uri.encode(launcher.getToken()));
    }

    public String getStateUrlEnded() {
        return "http://liveapi.example/live/state?" + String.format(
                "sid=%d&ssid=%d&classstate=%d&orgid=%d&token=%s",
                sid, ssid, 2, launcher.getOrgId(),
                Uri.encode(launcher.getToken()));
    }

    /**
     * Private, so only the session-event handler changes the count; like the other setters it
     * notifies listeners only on a change.
     */
    private void setOnlineCount(int onlineCount) {
        if (this.onlineCount != onlineCount) {
            this.onlineCount = onlineCount;
            for (CourseListener listener : listeners) {
                listener.onOnlineCountChanged(onlineCount);
            }
        }
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    private void registerHandler(YYHandlerMgr handlerMgr) {
        // The handler is built with the main looper, and its annotated method receives
        // online-count session events tagged with message id 20006.
        handler = new YYHandler(Looper.getMainLooper()) {
            @MessageHandler(message = 20006)
            public void onLineStat(SessEvent.ETSessOnlineCount event) {
                CLog.debug("CourseService", "ChannelMessage onLineStat totalCnt="
                        + event.mTotalCnt + " context" + event.getCtx()
                        + " success = " + event.mSuccess);
                // The event maps channel ids to counts with int keys, so ssid is narrowed to its
                // low 32 bits (ssid 0x100000005 looks up key 5); the key check keeps failed events
                // and events lacking this channel from changing the count.
                if (event.mSuccess && event.mSidAndOnLineCntArray != null && event.mSidAndOnLineCntArray
                        .indexOfKey((int) ssid) >= 0) {
                    int onlineCount = event.mSidAndOnLineCntArray.get((int) ssid);
                    setOnlineCount(onlineCount);
                }
            }
        };
        // Stored so release can remove this same handler from this same manager.
        this.handlerMgr = handlerMgr;
        this.handlerMgr.add(handler);
    }
}
