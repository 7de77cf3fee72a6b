/*
 * Carries one of the listed event constants, and optionally named data added through the base
 * class. Receivers tell events apart only by comparing the type field.
 */
package com.android.tiku.architect.common.message;

/**
 * App-wide notifications between screens.
 */
public class CommonMessage extends BaseMessage<CommonMessage.Type> {

    /**
     * The type names the event. Any payload goes through putData, not through the constant.
     */
    public enum Type {
        ON_SWITCH_CATEGORY,
        ON_SWITCH_BOX,
        START_RESELECT_BOX,
        ON_TO_LIVE_FRAGMENT,
        ON_FRESH_USER_HEADER,
        ON_REFRESH_BRUSH_INFO,
        ON_SHARE_COURSE_WX_SUCCESS,
        ON_UPDATE_SUCCESS,
        ON_UPDATE_FAIL,
        ON_QR_KNOWLEDGE_RESCAN_CLICK,
        ON_HOMEWORK_SUBMIT_SUCCESSFUL,
        SOLUTION_TO_ACTIVITY_POPUP_WINDOW_SHOW,
        SOLUTION_TO_ACTIVITY_POPUP_WINDOW_GONE,
        SOLUTION_TO_LAYOUT_POPUP_WINDOW_GONE,
        SOLUTION_TIP_ACTIVATION_AIDEO,
        TO_LAYOUT_STOP_AUDIO
    }

    public CommonMessage(Type type) {
        super(type);
    }
}
