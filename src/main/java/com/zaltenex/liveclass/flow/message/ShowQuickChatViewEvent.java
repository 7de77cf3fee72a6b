/*
 * Signal-only event: the class carries no data, so its type is the whole message.
 */
package com.zaltenex.liveclass.flow.message;

/**
 * 显示快捷聊天界面的广播事件
 */
public class ShowQuickChatViewEvent extends BaseMessage {

    public ShowQuickChatViewEvent() {
    }
}
