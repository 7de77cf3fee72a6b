/*
 * Empty common parent type that most event classes in these packages extend.
 */
package com.zaltenex.liveclass.flow.message;

public class BaseMessage {

    public BaseMessage() {
    }
}
