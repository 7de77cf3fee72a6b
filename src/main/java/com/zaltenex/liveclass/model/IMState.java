package com.zaltenex.liveclass.model;

/**
 * State of the consultation IM: logging in, usable, not offered in this class, login failed.
 */
public enum IMState {
    Login,
    Enable,
    Disable,
    Fail,
}
