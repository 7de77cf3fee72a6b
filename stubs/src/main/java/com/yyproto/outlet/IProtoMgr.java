// Stand-in for the YY protocol SDK's entry point: one terminal with its login, channel, service
// and media parts. All terminals of the process share one in-process server (the channel
// registry below), so what one sends to a channel reaches the others in it. Events come on the
// main looper.
package com.yyproto.outlet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class IProtoMgr {

    /** The terminals in a channel. */
    static final CopyOnWriteArrayList<IProtoMgr> JOINED = new CopyOnWriteArrayList<>();
    /** Uids given to accounts that are not numbers. */
    private static final Map<String, Integer> ACCOUNT_UIDS = new HashMap<>();

    private static IProtoMgr instance;

    private final ILogin login = new ILogin(this);
    private final ISvc svc = new ISvc(this);
    private final ISession sess = new ISession(this);
    private final IMediaVideo media = new IMediaVideo(this);

    Context context;
    int uid;
    int topSid;
    int subSid;

    public static synchronized IProtoMgr instance() {
        if (instance == null) {
            instance = new IProtoMgr();
        }
        return instance;
    }

    /**
     * A further terminal in this process, e.g. a second user of the same channel.
     */
    public IProtoMgr() {
    }

    /**
     * Starts a new SDK session: leaves any channel, logs out and forgets the watching handlers.
     * Events are always delivered on the main looper, whatever looper is given.
     */
    public void init(Context context, SDKParam.AppInfo appInfo, Looper looper) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sess.leave();
        uid = 0;
        login.watchers.clear();
        svc.watchers.clear();
        svc.subscribed.clear();
        sess.watchers.clear();
        media.reset();
    }

    public ILogin getLogin() {
        return login;
    }

    public ISvc getSvc() {
        return svc;
    }

    public ISession getSess() {
        return sess;
    }

    public IMediaVideo getMedia() {
        return media;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static synchronized int uidOf(String account) {
        try {
            return Integer.parseInt(account);
        } catch (NumberFormatException e) {
            Integer uid = ACCOUNT_UIDS.get(account);
            if (uid == null) {
                uid = 50000001 + ACCOUNT_UIDS.size();
                ACCOUNT_UIDS.put(account, uid);
            }
            return uid;
        }
    }

    /**
     * The terminals in the channel topSid, in its sub-channel subSid (0: any sub-channel).
     */
    static List<IProtoMgr> inChannel(int topSid, int subSid) {
        List<IProtoMgr> terminals = new ArrayList<>();
        for (IProtoMgr terminal : JOINED) {
            if (terminal.topSid == topSid && (subSid == 0 || terminal.subSid == subSid)) {
                terminals.add(terminal);
            }
        }
        return terminals;
    }
}
