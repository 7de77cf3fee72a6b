package com.zaltenex.liveclass.flow.message.im;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Event: 重新登录
 */

public class ReLoginEvent extends BaseMessage {
}
