/*
 * Carries no data and is told apart from QuitClassEvent by its type alone.
 */
package com.zaltenex.liveclass.flow.message.activity;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * 退出课程前的确认对话框
 */
public class ConfirmQuitClassEvent extends BaseMessage {

    public ConfirmQuitClassEvent() {
    }
}
