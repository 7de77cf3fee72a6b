// Stand-in for the sign-in SDK's refused login: a status code and, where the server sends one,
// a message for a dialog.
package com.tiku.user.exception;

import com.tiku.user.entity.MsgInfo;

public class LoginException extends Exception {

    private final int status;
    private final MsgInfo msgInfo;

    public LoginException(String message, int status, MsgInfo msgInfo) {
        super(message);
        this.status = status;
        this.msgInfo = msgInfo;
    }

    public int getStatus() {
        return status;
    }

    public MsgInfo getMsgInfo() {
        return msgInfo;
    }
}
