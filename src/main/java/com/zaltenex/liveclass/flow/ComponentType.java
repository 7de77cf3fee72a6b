/*
 * Enumerates eight kinds of classroom feature component.
 */
package com.zaltenex.liveclass.flow;

public enum ComponentType {

    HandUp,

    Camera,

    Mic,

    AnswerCard,

    Whiteboard,

    Notice,

    IM,

    PortraitPage,
}
