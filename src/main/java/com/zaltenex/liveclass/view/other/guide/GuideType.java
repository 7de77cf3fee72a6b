/*
 * Identifies each guide; None matches no guide and is never shown.
 */
package com.zaltenex.liveclass.view.other.guide;

public enum GuideType {
    None,
    MoreAction,
    HandUp,
    Microphone,
    Camera,
    Switch,
    NewMessage
}
