/*
 * Data-free counterpart of SetControlBarVisibleEvent; only its type carries meaning.
 */
package com.zaltenex.liveclass.flow.message;

public class SwitchControlBarVisibleEvent extends BaseMessage {

    public SwitchControlBarVisibleEvent() {
    }
}
