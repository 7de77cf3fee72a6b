/*
 * Wraps one ActivityEvent from the ghost model so it can travel as a BaseMessage; the reference is
 * returned as given, null included.
 */
package com.zaltenex.liveclass.flow.message;

import com.zaltenex.ghost.model.ActivityEvent;

public class OnLiveClassActivityEvent extends BaseMessage {

    private ActivityEvent activityEvent;

    public OnLiveClassActivityEvent(ActivityEvent activityEvent) {
        this.activityEvent = activityEvent;
    }

    public ActivityEvent getActivityEvent() {
        return activityEvent;
    }
}
