package com.zaltenex.liveclass.model;

/**
 * State of my hand: Up raised, Down lowered (can be raised), Disable while hand-up is off.
 */
public enum HandUpState {
    None,
    Up,
    Down,
    Disable,
}
