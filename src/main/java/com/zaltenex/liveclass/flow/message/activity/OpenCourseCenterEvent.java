/*
 * Has no fields, so the class itself is the entire payload.
 */
package com.zaltenex.liveclass.flow.message.activity;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * 打开课程中心事件
 */
public class OpenCourseCenterEvent extends BaseMessage {

    public OpenCourseCenterEvent() {
    }
}
