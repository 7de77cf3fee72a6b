/*
 * Data-free event that, unlike its package siblings, does not extend BaseMessage.
 */
package com.zaltenex.liveclass.flow.message.activity;

public class ForceLoginEvent {

    public ForceLoginEvent() {
    }
}
