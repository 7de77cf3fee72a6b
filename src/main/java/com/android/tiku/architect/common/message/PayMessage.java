package com.android.tiku.architect.common.message;

/**
 * The result of a payment, and the permission update that follows a successful one.
 */
public class PayMessage extends BaseMessage<PayMessage.Type> {

    public enum Type {
        PAY_SUCCESS,
        PAY_FAIL,
        WX_PAY_SUCCESS,
        WX_PAY_FAIL,
        PAY_SUCCESS_PERMISSION_UPDATE_DONE
    }

    public PayMessage(Type type) {
        super(type);
    }
}
