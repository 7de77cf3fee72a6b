/*
 * Signal-only event with no fields; its type is the whole message.
 */
package com.zaltenex.liveclass.flow.message.activity;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * 登出IM
 */
public class LogoutIMEvent extends BaseMessage {

    public LogoutIMEvent() {
    }
}
