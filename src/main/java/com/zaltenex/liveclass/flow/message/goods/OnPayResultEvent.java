/*
 * Wraps a PayResult as a BaseMessage subtype; the value is stored by the constructor and
 * afterwards only read back through getPayResult.
 */
package com.zaltenex.liveclass.flow.message.goods;

import com.zaltenex.liveclass.flow.message.BaseMessage;
import com.zaltenex.liveclass.model.PayResult;

/**
 * Message: 支付结果回调
 */

public class OnPayResultEvent extends BaseMessage {
    private PayResult payResult;

    public OnPayResultEvent(PayResult payResult) {
        this.payResult = payResult;
    }

    public PayResult getPayResult() {
        return payResult;
    }
}
