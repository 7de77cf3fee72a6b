// Stand-in for the Xiaomi push SDK's logger interface, with the methods its implementers declare.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void a(String message, Throwable throwable);

    void a(String message);
}
