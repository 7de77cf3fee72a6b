/*
 * Exposes an int error code and a text error message for a failed room-info query through two
 * getters on this BaseMessage subtype.
 */
package com.zaltenex.liveclass.flow.message.im;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Message: 查询房间信息失败回调
 */

public class OnQueryRoomInfoFailEvent extends BaseMessage {
    private int errorCode;
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
