package com.zaltenex.liveclass.flow.message.im;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Event: 获取历史消息
 */

public class QueryHistoryMessageEvent extends BaseMessage {
}
