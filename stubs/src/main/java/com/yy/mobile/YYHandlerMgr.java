// Stand-in for the YY SDK's handler set: the SDK parts a caller watches with it send their events
// to every YYHandler added here, each on its own looper.
package com.yy.mobile;

import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

public class YYHandlerMgr {

    private final CopyOnWriteArrayList<YYHandler> handlers = new CopyOnWriteArrayList<>();

    public void add(YYHandler handler) {
        handlers.addIfAbsent(handler);
    }

    public void remove(YYHandler handler) {
        handlers.remove(handler);
    }

    /**
     * Queues the event with this message id on each handler.
     */
    public void send(int what, Object event) {
        for (YYHandler handler : handlers) {
            handler.sendMessage(Message.obtain(handler, what, event));
        }
    }
}
