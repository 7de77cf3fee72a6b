/*
 * Window positions; ViewLayout lays FixedMain out as Main and None as empty.
 */
package com.zaltenex.liveclass.view.app;

public enum AppSlot {
    None,
    Main,
    Second,
    Third,
    FixedMain,
}
