/*
 * Carries one boolean, read through getHandUp, as a BaseMessage subtype.
 */
package com.zaltenex.liveclass.flow.message.handup;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Event: 设置举手状态
 */

public class SetHandUpEvent extends BaseMessage {
    private boolean handUp;

    public boolean getHandUp() {
        return handUp;
    }
}
