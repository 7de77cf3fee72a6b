/*
 * Bundles three values from a failed IM login, an error code, a timestamp and a message, all set
 * together by the one constructor and exposed only through getters.
 */
package com.zaltenex.liveclass.flow.message.im;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Message: 登录IM失败回调
 */

public class OnLoginFailEvent extends BaseMessage {
    private int errorCode;
    /**
     * Stored exactly as the caller passes it; this class applies no unit or clock of its own.
     */
    private long timestamp;
    private String errorMessage;

    public OnLoginFailEvent(int errorCode, long timestamp, String errorMessage) {
        this.errorCode = errorCode;
        this.timestamp = timestamp;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
