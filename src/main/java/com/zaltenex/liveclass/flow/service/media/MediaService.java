/*
 * Bridges the media video engine to the app. attachMediaVideo registers this object as the
 * engine's message handler, and handleMessage dispatches on msg.what to stream, decoder, render,
 * audio and mic handlers. Stream notifications fill a de-duplicated list of VideoStreamInfo
 * entries keyed by the pair (a, b); stop notifications remove from it, and findStream searches it.
 * Relevant events go to the MediaListener set, and decoder info, stream start and stream stop are
 * also posted on RxBus. Preview created and stopped callbacks are forwarded; detachMediaVideo may
 * only follow attachMediaVideo.
 */
package com.zaltenex.liveclass.flow.service.media;

import android.os.Handler;
import android.os.Message;

import com.duowan.mobile.mediaproxy.CameraStatusListener;
import com.duowan.mobile.mediaproxy.VideoPreview;
import com.zaltenex.ghost.utils.NumberUtils;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.AppId;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.flow.message.OnVideoDecoderEvent;
import com.zaltenex.liveclass.flow.message.OnVideoStopEvent;
import com.zaltenex.liveclass.flow.message.ShowVideoEvent;
import com.medialib.video.IVideoLiveCallback;
import com.medialib.video.MediaVideoMsg.AudioSpeakerInfo;
import com.medialib.video.MediaVideoMsg.AudioVolumeInfo;
import com.medialib.video.MediaVideoMsg.FirstFrameRenderNotify;
import com.medialib.video.MediaVideoMsg.MicStateInfo;
import com.medialib.video.MediaVideoMsg.VideoDecoderInfo;
import com.medialib.video.MediaVideoMsg.VideoDownlinkPlrInfo;
import com.medialib.video.MediaVideoMsg.VideoRenderInfo;
import com.medialib.video.MediaVideoMsg.VideoStreamInfo;
import com.medialib.video.MediaVideoMsg.VideoliveBroadcastInfo;
import com.yyproto.outlet.IMediaVideo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * No constructor is declared, so the implicit one calls Handler(), binding message delivery to the
 * looper of the thread that creates the service.
 */
public class MediaService extends Handler implements IVideoLiveCallback {
    private Set<MediaListener> listeners = new CopyOnWriteArraySet<>();
    private IMediaVideo mediaVideo;

    /**
     * Modified only under this object's monitor in addStream and removeStream; entries are unique
     * by the (a, b) pair.
     */
    private List<VideoStreamInfo> streams = new ArrayList<>();

    private boolean previewActive = false;
    private boolean liveActive = false;

    /**
     * The stored engine is used by stopLive and detachMediaVideo, so this must be called first.
     */
    public void attachMediaVideo(IMediaVideo mediaVideo) {
        this.mediaVideo = mediaVideo;
        this.mediaVideo.addMsgHandler(this);
    }

    /**
     * Unregisters this handler and clears listeners; the engine reference is kept.
     */
    public void detachMediaVideo() {
        mediaVideo.removeMsgHandler(this);
        listeners.clear();
    }

    public boolean addListener(MediaListener listener) {
        return listeners.add(listener);
    }

    public boolean removeListener(MediaListener listener) {
        return listeners.remove(listener);
    }

    @Override
    public void onPreviewStartSuccess() {

    }

    @Override
    public void onPreviewStartFailed() {

    }

    @Override
    public void onPreviewStopped() {
        CLog.info("LC:MediaService", "onPreviewStopped");
        for (MediaListener listener : listeners) {
            listener.onPreviewStopped();
        }
    }

    @Override
    public void onOpenCameraFailed(CameraStatusListener.FailReason failReason, String msg) {

    }

    @Override
    public void onVideoRecordStarted() {

    }

    @Override
    public void onVideoRecordStopped() {

    }

    @Override
    public void onPreviewCreated(VideoPreview videoPreview) {
        CLog.info("LC:MediaService", "onPreviewCreated");
        for (MediaListener listener : listeners) {
            listener.onPreviewCreated(videoPreview);
        }
    }

    /**
     * Stops the live video for the media app id, then closes it; the result is always true.
     */
    public boolean stopLive() {
        mediaVideo.videoLiveStop(AppId.MEDIA_VIDEO);
        mediaVideo.videoLiveClose();
        return true;
    }

    /**
     * A second notify for an existing (a, b) pair returns before adding or notifying, so listeners
     * hear of each stream once until it is removed.
     */
    private synchronized void addStream(VideoStreamInfo streamInfo) {
        for (VideoStreamInfo stream : streams) {
            if (stream.a == streamInfo.a && stream.b == streamInfo.b) {
                return;
            }
        }
        streams.add(streamInfo);
        long strStreamInfoG = streamInfo.a;
        long strStreamInfoS = streamInfo.b;
        // a is split into the two 4-byte halves produced by NumberUtils.longToBytes: the first
        // half, widened by intToLong, becomes subSid and the second becomes appid; only the first
        // half of b is used, as streamNum.
        byte[] group = NumberUtils.longToBytes(strStreamInfoG);
        byte[] g1 = Arrays.copyOfRange(group, 0, 4);
        byte[] g2 = Arrays.copyOfRange(group, 4, 8);
        long subSid = NumberUtils.intToLong(NumberUtils.bytesToInt(g1));
        int appid = NumberUtils.bytesToInt(g2);
        byte[] sid = NumberUtils.longToBytes(strStreamInfoS);
        byte[] sid1 = Arrays.copyOfRange(sid, 0, 4);
        long streamNum = NumberUtils.intToLong(NumberUtils.bytesToInt(sid1));
        CLog.info("LC:MediaService", "onVideoStreamArrive groupId = " + strStreamInfoG + ", subSid = " + subSid + ", appid = " + appid);
        for (MediaListener listener : listeners) {
            // Listeners receive the decoded sub-sid, app id and stream number in the sid,
            // businessMap and infoType slots, the last narrowed back to int.
            listener.onVideoStreamArrived(strStreamInfoG, strStreamInfoS, subSid, appid, (int) streamNum);
        }
    }

    private void notifyDecoderInfo(VideoDecoderInfo videoDecoderInfo) {
        long groudId = videoDecoderInfo.a;
        long streamId = videoDecoderInfo.b;
        int decoderInfo = videoDecoderInfo.c;
        for (MediaListener listener : listeners) {
            listener.onVideoDecoderInfo(groudId, streamId, decoderInfo);
        }

        // The bus event follows the listener loop, carrying the same three fields.
        RxBus.getInstance().post(new OnVideoDecoderEvent(videoDecoderInfo.a, videoDecoderInfo.b, videoDecoderInfo.c));
    }

    /**
     * Only notifies: a stream start leaves the streams list unchanged, so findStream knows a
     * stream only after a type 1 notify.
     */
    private synchronized void notifyStreamStarted(VideoStreamInfo videoStreamInfo) {
        long group = videoStreamInfo.a;
        long stream = videoStreamInfo.b;
        for (MediaListener listener : listeners) {
            listener.onVideoStreamStarted(group, stream);
        }

    }

    public synchronized void removeStream(VideoStreamInfo streamInfo) {
        for (VideoStreamInfo stream : streams) {
            if (stream.a == streamInfo.a && stream.b == streamInfo.b) {
                // The break is required, because removing from an ArrayList inside a for-each loop
                // would throw ConcurrentModificationException on the next iteration.
                streams.remove(stream);
                break;
            }
        }

        // Listeners and the bus are notified whether or not a matching entry was found.
        long group = streamInfo.a;
        long stream = streamInfo.b;
        for (MediaListener listener : listeners) {
            listener.onVideoStreamStopped(group, stream);
        }
        RxBus.getInstance().post(new OnVideoStopEvent(streamInfo.a, streamInfo.b));
    }

    /**
     * Decodes each entry the same way addStream does and returns the first whose app id equals bs
     * and whose stream number, cast to int, equals userid; returns null when none matches or the
     * list is empty.
     */
    public VideoStreamInfo findStream(int bs, long userid) {
        for (VideoStreamInfo stream : streams) {
            long group = stream.a;
            long streamId = stream.b;

            byte[] strStreamInfoG = NumberUtils.longToBytes(group);
            byte[] g1 = Arrays.copyOfRange(strStreamInfoG, 0, 4);
            byte[] g2 = Arrays.copyOfRange(strStreamInfoG, 4, 8);
            long subSid = NumberUtils.intToLong(NumberUtils.bytesToInt(g1));
            int appId = NumberUtils.bytesToInt(g2);

            long s2 = streamId;
            byte[] sid = NumberUtils.longToBytes(s2);
            byte[] sid1 = Arrays.copyOfRange(sid, 0, 4);
            long strStreamInfoS = NumberUtils.intToLong(NumberUtils.bytesToInt(sid1));

            // userid is compared as a long against an int value, so a userid such as 3000000000,
            // above Integer.MAX_VALUE, can never match.
            if (bs == appId && userid == (int) strStreamInfoS) {
                return stream;
            }
        }

        return null;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case 102:
                VideoStreamInfo info = (VideoStreamInfo) msg.obj;
                // For stream messages the d field selects the action: 1 records the stream, 2
                // announces a start, 3 removes it, and any other value is ignored.
                switch (info.d) {
                    case 1:
                        onStreamNotify(info);
                        break;
                    case 2:
                        onStreamStart(info);
                        break;
                    case 3:
                        onStreamStop(info);
                        break;
                    default:
                        break;
                }
                break;
            case 118:
                onDecoderInfoNotify((VideoDecoderInfo) msg.obj);
                break;
            case 126:
                onFirstFrameRender((FirstFrameRenderNotify) msg.obj);
                break;
            // Render, downlink, broadcast and mic messages are only logged.
            case 103:
                VideoRenderInfo vri = (VideoRenderInfo) msg.obj;
                CLog.info("LC:MediaService", "videoRederInfo,state:%d", vri.a);
                break;
            case 104:
                VideoDownlinkPlrInfo dpi = (VideoDownlinkPlrInfo) msg.obj;
                CLog.info("LC:MediaService", "videoDownlinkPlrInfo,%d %d %f", dpi.a, dpi.b, dpi.c);
                break;
            case 105:
                VideoliveBroadcastInfo vbi = (VideoliveBroadcastInfo) msg.obj;
                CLog.info("LC:MediaService", "ideoliveBroadcast,%d %d %d", vbi.a, vbi.b, vbi.c);
                break;
            case 202:
                onAudioSpeaker((AudioSpeakerInfo) msg.obj);
                break;
            case 204:
                onAudioVolume((AudioVolumeInfo) msg.obj);
                break;
            case 203:
                MicStateInfo info1 = (MicStateInfo) msg.obj;
                CLog.debug("LC:MediaService", "MicStateInfo state: %d ", info1.a);
                break;
            // Unlisted what codes fall through to Handler.handleMessage.
            default:
                super.handleMessage(msg);
        }
    }

    private void onStreamNotify(VideoStreamInfo info) {
        CLog.info("LC:MediaService", "videoViewControler streamNotify recv userGroup:%d,streamId:%d", info.a, info.b);
        addStream(info);
    }

    private void onStreamStart(VideoStreamInfo info) {
        CLog.info("LC:MediaService", "onVideoSteamStart userGroup:%d,streamId:%d", info.a, info.b);
        notifyStreamStarted(info);

        // ShowVideoEvent goes on the bus after listeners are told the stream started.
        RxBus.getInstance().post(new ShowVideoEvent(info.a, info.b));
    }

    private void onStreamStop(VideoStreamInfo info) {
        CLog.info("LC:MediaService", "onVideoStreamStop userGroup:%d,streamId:%d", info.a, info.b);
        removeStream(info);
    }

    private void onDecoderInfoNotify(VideoDecoderInfo videoDecoderInfo) {
        CLog.info("LC:MediaService", "onVideoDecoderInfoNotify groupId = " + videoDecoderInfo.a + ", streamId = " + videoDecoderInfo.b);
        notifyDecoderInfo(videoDecoderInfo);
    }

    private void onFirstFrameRender(FirstFrameRenderNotify frameRenderNotify) {
        CLog.info("LC:MediaService", "onFirstFrameRenderNotify groupId = " + frameRenderNotify.a + ", streamId = " + frameRenderNotify.b);
    }

    /**
     * Speaker and volume messages pass uid and the b field straight to every listener without
     * filtering.
     */
    private void onAudioSpeaker(AudioSpeakerInfo info) {
        int uid = info.a;
        int volume = info.b;
        CLog.info("LC:MediaService", "onAudioSpeakerInfoNotity uid = " + uid + ", status = " + volume);
        for (MediaListener listener : listeners) {
            listener.onAudioSpeakerChanged(uid, volume);
        }
    }

    private void onAudioVolume(AudioVolumeInfo info) {
        int uid = info.a;
        int volume = info.b;
        CLog.info("LC:MediaService", "onAudioStreamVolume uid = " + uid + ", volume = " + volume);
        for (MediaListener listener : listeners) {
            listener.onAudioVolumeChanged(uid, volume);
        }
    }
}
