package com.zaltenex.liveclass.flow.message.im;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Event: 关闭会话
 */

public class CloseConversationEvent extends BaseMessage {
}
