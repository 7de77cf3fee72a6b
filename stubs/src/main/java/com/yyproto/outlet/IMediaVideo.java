// Stand-in for the YY protocol SDK's media part. It draws and plays nothing. On joining a channel
// the terminal's message handlers get the channel's streams: the teacher's camera (uid 10000,
// app id 5) and the cameras other terminals publish (what 102, d 1 then 2), then the teacher's
// voice volume (204). openMic/closeMic report the mic state (203) and the user's volume to the
// channel (204). videoLivePrepareCustom + videoLiveStart open the camera: the VideoLive callback
// gets onPreviewCreated with a VideoPreview and onPreviewStartSuccess, and the other terminals
// get the new stream; videoLiveStop ends the stream (102, d 3), videoLiveClose the camera
// (onPreviewStopped).
package com.yyproto.outlet;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.duowan.mobile.Constant;
import com.duowan.mobile.YYApp;
import com.duowan.mobile.mediaproxy.CameraStatusListener;
import com.duowan.mobile.mediaproxy.VideoPreview;
import com.medialib.video.IVideoLiveCallback;
import com.medialib.video.MediaVideoMsg;
import com.medialib.video.VideoLive;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class IMediaVideo {

    /** The teacher of every class, the same uid as the classroom stand-in's. */
    static final int TEACHER_UID = 10000;
    /** The app id of camera streams. */
    static final int CAMERA_APP_ID = 5;
    static final int TEACHER_VOLUME = 50;
    static final int MIC_VOLUME = 50;

    private final IProtoMgr mgr;
    private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<>();
    private final VideoLive videoLive = new VideoLive();
    private final Map<Integer, Map<Integer, Integer>> configs = new HashMap<>();

    private boolean micOpen;
    private boolean prepared;
    private VideoPreview preview;
    /** The app id this terminal publishes its camera under, 0 while it does not. */
    private int liveAppId;

    IMediaVideo(IProtoMgr mgr) {
        this.mgr = mgr;
    }

    public void setConfigs(int appId, Map<Integer, Integer> values) {
        configs.put(appId, new HashMap<>(values));
    }

    public void addMsgHandler(Handler handler) {
        handlers.addIfAbsent(handler);
    }

    public void removeMsgHandler(Handler handler) {
        handlers.remove(handler);
    }

    public VideoLive getVideoLive() {
        return videoLive;
    }

    public void openMic() {
        micOpen = true;
        send(203, new MediaVideoMsg.MicStateInfo(1));
        sendVolume(mgr.uid, MIC_VOLUME);
    }

    public void closeMic() {
        micOpen = false;
        send(203, new MediaVideoMsg.MicStateInfo(0));
        sendVolume(mgr.uid, 0);
    }

    /**
     * Sets up the camera capture; the rest of the arguments are taken as given.
     */
    public void videoLivePrepareCustom(int width, int height, int frameRate, int bitRate, int encodeType,
                                       Constant.CameraType cameraType, Constant.RotationAngle rotation) {
        prepared = true;
    }

    public void videoLiveStart(final int appId) {
        if (!prepared) {
            callback(new CallbackCall() {
                @Override
                public void call(IVideoLiveCallback callback) {
                    callback.onOpenCameraFailed(CameraStatusListener.FailReason.NOT_PREPARED,
                            "videoLiveStart before videoLivePrepareCustom");
                    callback.onPreviewStartFailed();
                }
            });
            return;
        }
        if (liveAppId != 0) {
            return;
        }
        liveAppId = appId;
        final VideoPreview videoPreview = preview();
        callback(new CallbackCall() {
            @Override
            public void call(IVideoLiveCallback callback) {
                callback.onPreviewCreated(videoPreview);
                callback.onPreviewStartSuccess();
            }
        });
        for (IProtoMgr other : IProtoMgr.inChannel(mgr.topSid, mgr.subSid)) {
            if (other != mgr) {
                other.getMedia().sendStream(mgr.subSid, appId, mgr.uid, 1);
                other.getMedia().sendStream(mgr.subSid, appId, mgr.uid, 2);
            }
        }
    }

    public void videoLiveStop(int appId) {
        if (liveAppId != 0 && liveAppId == appId) {
            stopStream();
        }
    }

    public void videoLiveClose() {
        stopStream();
        if (prepared) {
            prepared = false;
            preview = null;
            callback(new CallbackCall() {
                @Override
                public void call(IVideoLiveCallback callback) {
                    callback.onPreviewStopped();
                }
            });
        }
    }

    /**
     * Leaves the channel's media: the own camera and mic stop.
     */
    public void leave() {
        videoLiveClose();
        if (micOpen) {
            closeMic();
        }
    }

    /**
     * The streams and voices of the channel just joined.
     */
    void joined() {
        final int subSid = mgr.subSid;
        IProtoMgr.post(new Runnable() {
            @Override
            public void run() {
                sendStream(subSid, CAMERA_APP_ID, TEACHER_UID, 1);
                sendStream(subSid, CAMERA_APP_ID, TEACHER_UID, 2);
                for (IProtoMgr other : IProtoMgr.inChannel(mgr.topSid, subSid)) {
                    IMediaVideo media = other.getMedia();
                    if (other != mgr && media.liveAppId != 0) {
                        sendStream(subSid, media.liveAppId, other.uid, 1);
                        sendStream(subSid, media.liveAppId, other.uid, 2);
                    }
                }
                send(204, new MediaVideoMsg.AudioVolumeInfo(TEACHER_UID, TEACHER_VOLUME));
            }
        });
    }

    void reset() {
        handlers.clear();
        videoLive.setVideoLiveCallback(null);
        micOpen = false;
        prepared = false;
        preview = null;
        liveAppId = 0;
    }

    private void stopStream() {
        if (liveAppId == 0) {
            return;
        }
        int appId = liveAppId;
        liveAppId = 0;
        for (IProtoMgr other : IProtoMgr.inChannel(mgr.topSid, mgr.subSid)) {
            if (other != mgr) {
                other.getMedia().sendStream(mgr.subSid, appId, mgr.uid, 3);
            }
        }
    }

    private VideoPreview preview() {
        if (preview == null) {
            Context context = mgr.context != null ? mgr.context : YYApp.gContext;
            preview = new VideoPreview(context);
        }
        return preview;
    }

    /**
     * A stream of the sub-channel: a = sub-channel id and app id, b = the publisher's uid in the
     * high 4 bytes.
     */
    private void sendStream(int subSid, int appId, int uid, int state) {
        long group = ((long) subSid << 32) | (appId & 0xFFFFFFFFL);
        long stream = (long) uid << 32;
        send(102, new MediaVideoMsg.VideoStreamInfo(group, stream, state));
    }

    /**
     * The user's voice volume to everyone in the channel, the user included.
     */
    private void sendVolume(int uid, int volume) {
        if (!IProtoMgr.JOINED.contains(mgr)) {
            send(204, new MediaVideoMsg.AudioVolumeInfo(uid, volume));
            return;
        }
        for (IProtoMgr terminal : IProtoMgr.inChannel(mgr.topSid, mgr.subSid)) {
            terminal.getMedia().send(204, new MediaVideoMsg.AudioVolumeInfo(uid, volume));
        }
    }

    private void send(int what, Object info) {
        for (Handler handler : handlers) {
            handler.sendMessage(Message.obtain(handler, what, info));
        }
    }

    private interface CallbackCall {
        void call(IVideoLiveCallback callback);
    }

    private void callback(final CallbackCall call) {
        IProtoMgr.post(new Runnable() {
            @Override
            public void run() {
                IVideoLiveCallback callback = videoLive.getVideoLiveCallback();
                if (callback != null) {
                    call.call(callback);
                }
            }
        });
    }
}
