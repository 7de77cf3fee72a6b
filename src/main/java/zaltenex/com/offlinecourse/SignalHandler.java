/*
 * A main-thread Handler that keeps a serial counter per message what, so that for messages sent
 * through the serial methods only the latest one of each what reaches onSignal. It holds its owner
 * through a weak reference and passes it to onSignal. While paused, or once the owner is
 * collected, arriving messages are dropped rather than kept for later.
 */
package zaltenex.com.offlinecourse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 带序列号的消息处理器，只处理每种消息最新发送的一条
 */
public abstract class SignalHandler<T> extends Handler{
    /**
     * Maps msg.what to the last serial handed out; guarded by synchronizing on the map itself.
     */
    private HashMap<Integer, Integer> messageCounts = new HashMap<>();
    private boolean paused = false;
    private WeakReference<T> ref;

    public SignalHandler(T obj) {
        super(Looper.getMainLooper());

        ref = new WeakReference<>(obj);
    }

    /**
     * 带序列号发送msg，之前发送的同类msg不再处理
     */
    public void sendWithSerial(Message msg) {
        if (msg != null) {
            int count;
            synchronized (messageCounts) {
                if (messageCounts.get(msg.what) == null) {
                    count = 1;
                    messageCounts.put(msg.what, 1);
                } else {
                    count = messageCounts.get(msg.what) + 1;
                    messageCounts.put(msg.what, count);
                }
            }
            // The serial travels in arg1, overwriting any value the caller put there. E.g. three
            // sends of what 2 carry 1, 2 and 3, and only the third is passed on.
            msg.arg1 = count;
            sendMessage(msg);
        }
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void sendDelayedWithSerial(Message msg, long time) {
        if (msg != null) {
            int count;
            synchronized (messageCounts) {
                if (messageCounts.get(msg.what) == null) {
                    count = 1;
                    messageCounts.put(msg.what, 1);
                } else {
                    count = messageCounts.get(msg.what) + 1;
                    messageCounts.put(msg.what, count);
                }
            }
            msg.arg1 = count;
            sendMessageDelayed(msg, time);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (ref.get() != null && !paused) {
            super.handleMessage(msg);
            boolean msgEffect;
            synchronized (messageCounts) {
                if (messageCounts.containsKey(msg.what)) {
                    if (messageCounts.get(msg.what) == msg.arg1) {
                        msgEffect = true;
                    } else {
                        msgEffect = false;
                    }
                } else {
                    // A what never sent with a serial, such as one sent with plain sendMessage, is
                    // always delivered.
                    msgEffect = true;
                }
            }

            if (msgEffect) {
                onSignal(ref.get(), msg);
            }
        }
    }

    protected abstract void onSignal(T owner, Message msg);
}
