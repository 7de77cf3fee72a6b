/*
 * Carries one edusdk Notice to be shown; the constructor stores the reference and getNotice
 * returns that same object.
 */
package com.zaltenex.liveclass.flow.message.notice;

import com.zaltenex.edusdk.Notice;
import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Event: 展示公告消息
 */

public class ShowNoticeEvent extends BaseMessage {
    private Notice notice;

    public ShowNoticeEvent(Notice notice) {
        this.notice = notice;
    }

    public Notice getNotice() {
        return notice;
    }

}
