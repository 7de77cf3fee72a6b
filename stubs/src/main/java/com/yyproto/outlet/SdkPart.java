// Stand-in for the YY protocol SDK: the part of ILogin, ISvc and ISession that keeps the watching
// handler sets and sends them events on the main looper.
package com.yyproto.outlet;

import com.yy.mobile.YYHandlerMgr;

import java.util.concurrent.CopyOnWriteArrayList;

class SdkPart {

    final IProtoMgr mgr;
    final CopyOnWriteArrayList<YYHandlerMgr> watchers = new CopyOnWriteArrayList<>();

    SdkPart(IProtoMgr mgr) {
        this.mgr = mgr;
    }

    public void watch(YYHandlerMgr handlerMgr) {
        watchers.addIfAbsent(handlerMgr);
    }

    public void revoke(YYHandlerMgr handlerMgr) {
        watchers.remove(handlerMgr);
    }

    /**
     * Sends the event to the sets watching when it is delivered, so a watch right after the
     * request still gets its answer.
     */
    void fire(final int what, final Object event) {
        IProtoMgr.post(new Runnable() {
            @Override
            public void run() {
                for (YYHandlerMgr handlerMgr : watchers) {
                    handlerMgr.send(what, event);
                }
            }
        });
    }
}
