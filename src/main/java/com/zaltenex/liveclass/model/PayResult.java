package com.zaltenex.liveclass.model;

/**
 * Outcome of a payment started from the goods view.
 */
public enum PayResult {
    Success,
    Fail,
    Cancel,
}
