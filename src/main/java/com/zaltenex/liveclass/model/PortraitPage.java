package com.zaltenex.liveclass.model;

/**
 * Pages of the portrait tab bar.
 */
public enum PortraitPage {
    Discuss,
    Consultation,
}
