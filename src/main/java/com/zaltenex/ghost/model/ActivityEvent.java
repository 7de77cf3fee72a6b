package com.zaltenex.ghost.model;

/**
 * Activity lifecycle steps that the hosting activity reports to its views and presenters.
 */
public enum ActivityEvent {
    RESUME,
    PAUSE,
    STOP
}
