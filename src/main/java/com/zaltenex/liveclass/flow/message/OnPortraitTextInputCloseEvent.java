/*
 * Reports that portrait text input closed, with the page it belonged to, whether it was confirmed
 * or cancelled, and the text content at that point.
 */
package com.zaltenex.liveclass.flow.message;

import com.zaltenex.liveclass.model.PortraitPage;

public class OnPortraitTextInputCloseEvent extends BaseMessage {

    /**
     * Only two outcomes exist, so code that switches on a Reason must handle both.
     */
    public enum Reason {
        Confirm,
        Cancel;
    }

    private Reason reason;
    private PortraitPage portraitPage;
    private String content;

    public OnPortraitTextInputCloseEvent(PortraitPage portraitPage, Reason reason, String content) {
        this.portraitPage = portraitPage;
        this.reason = reason;
        this.content = content;
    }

    public PortraitPage getPortraitPage() {
        return portraitPage;
    }

    public Reason getReason() {
        return reason;
    }

    public String getContent() {
        return content;
    }
}
