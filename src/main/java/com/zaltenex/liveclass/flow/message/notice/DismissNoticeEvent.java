package com.zaltenex.liveclass.flow.message.notice;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Event: 关闭公告消息
 */

public class DismissNoticeEvent extends BaseMessage {
}
