package com.zaltenex.liveclass.model;

/**
 * State of the lesson: not started, in class, ended.
 */
public enum ClassState {
    Before,
    On,
    After,
}
