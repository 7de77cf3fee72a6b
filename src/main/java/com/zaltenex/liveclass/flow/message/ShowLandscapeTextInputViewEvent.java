/*
 * Requests the landscape text input view, along with its initial text.
 */
package com.zaltenex.liveclass.flow.message;

public class ShowLandscapeTextInputViewEvent extends BaseMessage {

    private String text;

    public ShowLandscapeTextInputViewEvent(String text) {
        this.text = text;
    }
}
