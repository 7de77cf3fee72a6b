/*
 * Carries the new value of myUid as a long, stored without checks.
 */
package com.zaltenex.liveclass.flow.message;

public class OnMyUidChangedEvent extends BaseMessage {

    long myUid;

    public OnMyUidChangedEvent(long myUid) {
        this.myUid = myUid;
    }

    public long getMyUid() {
        return myUid;
    }
}
