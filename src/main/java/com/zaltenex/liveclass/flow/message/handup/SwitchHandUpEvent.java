package com.zaltenex.liveclass.flow.message.handup;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Event: 切换举手状态
 */

public class SwitchHandUpEvent extends BaseMessage {
}
