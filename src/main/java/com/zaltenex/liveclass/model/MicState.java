package com.zaltenex.liveclass.model;

/**
 * State of my microphone: None before the channel mode is known, Disable while not speakable.
 */
public enum MicState {
    None,
    Open,
    Close,
    Disable,
}
