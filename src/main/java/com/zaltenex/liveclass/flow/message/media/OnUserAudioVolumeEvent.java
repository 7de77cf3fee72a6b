/*
 * Carries one user's uid and audio volume as a plain pair; both values are set once in the
 * constructor and only read afterwards.
 */
package com.zaltenex.liveclass.flow.message.media;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Audio volume of one user.
 */
public class OnUserAudioVolumeEvent extends BaseMessage {

    private long uid;

    private int volume;

    public OnUserAudioVolumeEvent(long uid, int volume) {
        this.uid = uid;
        this.volume = volume;
    }

    public long getUid() {
        return uid;
    }

    public int getVolume() {
        return volume;
    }
}
