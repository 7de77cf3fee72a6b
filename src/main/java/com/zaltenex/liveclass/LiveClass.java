package com.zaltenex.liveclass;

import com.yyproto.outlet.IMediaVideo;
import com.yyproto.outlet.IProtoMgr;

/**
 * The live class of the process: the launcher of the class being shown and the SDK's media.
 */
public enum LiveClass {
    INSTANCE;

    private volatile LiveClassLauncher launcher;

    public void setLauncher(LiveClassLauncher launcher) {
        this.launcher = launcher;
    }

    /**
     * The launcher of the last launch, null before any.
     */
    public LiveClassLauncher getLauncher() {
        return launcher;
    }

    public IMediaVideo getMedia() {
        return IProtoMgr.instance().getMedia();
    }
}
