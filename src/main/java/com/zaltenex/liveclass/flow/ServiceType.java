/*
 * Enumerates the service kinds that components pass to getService.
 */
package com.zaltenex.liveclass.flow;

public enum ServiceType {
    YY,
    Chat,
    Media,
    IM,
    Suite,
    Growth,
    Course,
    Whiteboard,
}
