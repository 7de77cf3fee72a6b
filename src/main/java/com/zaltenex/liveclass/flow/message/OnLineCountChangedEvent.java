/*
 * Carries a new line count as an int, with no validation of its value.
 */
package com.zaltenex.liveclass.flow.message;

public class OnLineCountChangedEvent extends BaseMessage {

    int lineCount;

    public OnLineCountChangedEvent(int lineCount) {
        this.lineCount = lineCount;
    }

    public int getLineCount() {
        return lineCount;
    }
}
