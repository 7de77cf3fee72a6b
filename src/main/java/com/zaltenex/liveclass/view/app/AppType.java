package com.zaltenex.liveclass.view.app;

/**
 * 内部组件
 */
public enum AppType {
    /**
     * None marks an empty slot, e.g. in hasSecondApp.
     */
    None,
    Teacher,
    Student,
    Course,
    Other, // not removed from the layout when it is hidden
}
