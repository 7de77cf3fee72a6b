/*
 * Fieldless event; ConfirmQuitClassEvent is its separate, also fieldless, sibling.
 */
package com.zaltenex.liveclass.flow.message.activity;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * 退出课程事件
 */
public class QuitClassEvent extends BaseMessage {

    public QuitClassEvent() {
    }
}
