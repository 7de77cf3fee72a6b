/*
 * Reports a new app position count as a plain int; nothing checks its range, so zero or negative
 * values pass through unchanged.
 */
package com.zaltenex.liveclass.flow.message;

public class OnAppPositionCountChangedEvent extends BaseMessage {

    private int appPositionCount;

    public OnAppPositionCountChangedEvent(int appPositionCount) {
        this.appPositionCount = appPositionCount;
    }

    /**
     * @return 应用占屏数量
     */
    public int getAppPositionCount() {
        return appPositionCount;
    }
}
