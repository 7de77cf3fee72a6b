package com.zaltenex.liveclass.flow.message.mic;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Event: 切换上/下麦状态
 */

public class SwitchMicEvent extends BaseMessage {
}
