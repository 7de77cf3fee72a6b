/*
 * Wraps the new ClassState in a message fixed at construction; getClassState returns the same
 * reference that was passed in, without copying.
 */
package com.zaltenex.liveclass.flow.message.suite;

import com.zaltenex.liveclass.flow.message.BaseMessage;
import com.zaltenex.liveclass.model.ClassState;

/**
 * The class state has changed.
 */
public class OnClassStateChangedEvent extends BaseMessage {

    private ClassState classState;

    public OnClassStateChangedEvent(ClassState classState) {
        this.classState = classState;
    }

    public ClassState getClassState() {
        return classState;
    }
}
