package com.zaltenex.liveclass.flow.service.media;

import com.duowan.mobile.mediaproxy.VideoPreview;

public interface MediaListener {

    /**
     * 视频流加入
     *
     * @param s1 稳定串
     * @param s2 不稳定串
     */
    void onVideoStreamStarted(long s1, long s2);

    /**
     * 视频流停止
     * @param s1 稳定串
     * @param s2 不稳定串
     */
    void onVideoStreamStopped(long s1, long s2);

    void onAudioSpeakerChanged(int uid, int volume);

    void onAudioVolumeChanged(int uid, int volume);

    /**
     * 视频流到达
     *
     * @param s1          稳定串
     * @param s2          不稳定串
     * @param sid         业务
     * @param businessMap 业务map
     * @param infoType    类型
     */
    void onVideoStreamArrived(long s1, long s2, long sid, int businessMap, int infoType);

    /**
     * 上报码率
     *
     * @param s1      稳定串
     * @param s2      不稳定串
     * @param decoder 码率
     */
    void onVideoDecoderInfo(long s1, long s2, int decoder);

    void onPreviewCreated(VideoPreview videoPreview);

    void onPreviewStopped();
}
