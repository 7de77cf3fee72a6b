/*
 * Carries one boolean giving the new multi-talk state, stored by the constructor and read through
 * getMultiTalk.
 */
package com.zaltenex.liveclass.flow.message.im;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Message: 多人连麦状态改变
 */

public class OnMultiTalkChangedEvent extends BaseMessage {
    private boolean multiTalk;

    public OnMultiTalkChangedEvent(boolean multiTalk) {
        this.multiTalk = multiTalk;
    }

    public boolean getMultiTalk() {
        return multiTalk;
    }
}
