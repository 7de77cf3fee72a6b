// Stand-in for the media SDK's message objects, the Message.obj of the messages the handlers added
// with IMediaVideo.addMsgHandler get (what: 102 VideoStreamInfo, 103 VideoRenderInfo, 104
// VideoDownlinkPlrInfo, 105 VideoliveBroadcastInfo, 118 VideoDecoderInfo, 126
// FirstFrameRenderNotify, 202 AudioSpeakerInfo, 203 MicStateInfo, 204 AudioVolumeInfo). The
// stand-in media sends 102, 203 and 204; the others only carry the fields their readers use.
package com.medialib.video;

public class MediaVideoMsg {

    /**
     * a: the stream group, sub-channel id in the high 4 bytes and app id in the low 4 bytes; b: the
     * stream id, the publisher's uid in the high 4 bytes; d: 1 stream announced, 2 started,
     * 3 stopped.
     */
    public static class VideoStreamInfo {
        public long a;
        public long b;
        public int d;

        public VideoStreamInfo(long a, long b, int d) {
            this.a = a;
            this.b = b;
            this.d = d;
        }
    }

    /** a: group, b: stream, c: decoded bit rate in kbit/s. */
    public static class VideoDecoderInfo {
        public long a;
        public long b;
        public int c;
    }

    /** a: group, b: stream of the first frame drawn. */
    public static class FirstFrameRenderNotify {
        public long a;
        public long b;
    }

    /** a: render state. */
    public static class VideoRenderInfo {
        public int a;
    }

    /** a: group, b: stream, c: downlink packet loss rate. */
    public static class VideoDownlinkPlrInfo {
        public long a;
        public long b;
        public float c;
    }

    /** a: app id, b: uid, c: broadcast state. */
    public static class VideoliveBroadcastInfo {
        public int a;
        public int b;
        public int c;
    }

    /** a: uid, b: 1 speaking, 0 silent. */
    public static class AudioSpeakerInfo {
        public int a;
        public int b;
    }

    /** a: uid, b: volume 0 to 100. */
    public static class AudioVolumeInfo {
        public int a;
        public int b;

        public AudioVolumeInfo(int a, int b) {
            this.a = a;
            this.b = b;
        }
    }

    /** a: 1 the own mic is open, 0 closed. */
    public static class MicStateInfo {
        public int a;

        public MicStateInfo(int a) {
            this.a = a;
        }
    }
}
