/*
 * Runs a single-threaded, non-blocking TCP client loop for a push service on a Java NIO selector.
 * The request methods (connect, disconnect, cancelRequest, subscribe, unsubscribe, sendPacket)
 * queue work instead of touching the channel, and run() applies that work, writes queued bytes and
 * hands received bytes to MqttProtocolHandler. Each loop pass may report a lost connection, apply
 * for a token when none is stored, resend connect packets for pending contexts, ping after
 * keepAlive idle seconds, drain the change queue, select, and handle connect, read and write
 * readiness. Two state machines drive this: SOCKET_STATE for the channel and PUSHCONN_STATE for
 * the session above it, and resetConnection returns both to DISCONNECTED. The queues, context
 * maps, read buffer and message counter are static, so every instance shares them.
 */
package com.ibm.mqtt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class PushNioClient implements Runnable
{
    /**
     * Event codes carried by queued IOChangeRequest objects and matched in processChangeRequests;
     * most callers of enqueueChangeRequest pass the same numbers as literals (2, 3, 4, 5, 7, 8),
     * so changing a value here means changing those literals too.
     */
    private static final int EVENT_INEVENT = 1;
    private static final int EVENT_OUTEVENT = 2;
    private static final int EVENT_CONEVENT = 3;
    private static final int EVENT_DISCONEVENT = 4;
    private static final int EVENT_CANCEL = 5;
    private static final int EVENT_SUBSCRIBE = 7;
    private static final int EVENT_UNSUBSCRIBE = 8;
    
    /**
     * One handleRead call passes at most this many bytes to the protocol handler, so a longer
     * response arrives over several reads.
     */
    private static final int MAX_BUFFER_SIZE = 1024 * 32 * 128; // max 4M

    /**
     * Channel state: openSocket moves DISCONNECTED to CONNECTING, handleConnect moves it to
     * CONNECTED once finishConnect succeeds, and closeSocket sets DISCONNECTED from any state.
     */
    enum SOCKET_STATE
    {
        DISCONNECTED, CONNECTING, CONNECTED;
    }
    
    /**
     * Session state above the socket: applyTokenIfNeeded sets APPLYING, sendConnect sets
     * CONNECTING, only setPushConnState can set CONNECTED, and resetConnection or an expired
     * pushConnectTimeOut in getConnectTimeoutRemaining sets DISCONNECTED again.
     */
    enum PUSHCONN_STATE
    {
        DISCONNECTED, APPLYING, CONNECTING, CONNECTED;
    }

    /**
     * Static and reused by every read; handleRead clears it first and copies out just the bytes
     * read, so no data outlives one read.
     */
    private static ByteBuffer readBuffer = ByteBuffer.allocate(MAX_BUFFER_SIZE);
    /**
     * Cross-thread queue of IOChangeRequest objects; producers add under its lock, and
     * processChangeRequests handles and clears it once per loop pass.
     */
    private static java.util.List ioChangeRequests = new java.util.LinkedList();
    /**
     * FIFO of BytePacket objects; handleWrite writes only the head and removes it after its last
     * byte is sent, so packets never interleave on the wire.
     */
    private static java.util.List outgoingPackets = new java.util.LinkedList();
    private static java.util.Map registry = new java.util.HashMap();
    /**
     * Contexts whose connect packet has been sent, keyed by context.f(); resendPending resends
     * them while the session is not CONNECTING or CONNECTED, and closeSocket clears the map.
     */
    private static Map<Long, MqttContext> pendingContexts = new java.util.HashMap<Long, MqttContext>();
    /**
     * Staging map filled by EVENT_CONEVENT; processSubscribeRequests sends a connect for each
     * entry, moves it to pendingContexts and clears the map in the same pass.
     */
    private static Map<Long, MqttContext> subscribeContexts = new java.util.HashMap<Long, MqttContext>();
    /**
     * Staging map filled by EVENT_CANCEL; processUnsubscribeRequests drops each entry from
     * pendingContexts, sends a logout and persists it.
     */
    private static Map<Long, MqttContext> unsubscribeContexts = new java.util.HashMap<Long, MqttContext>();
    /**
     * Static counter; pre-incremented, so the first subscribe or unsubscribe packet gets id 1.
     */
    private static long messageId = 0;

    private int eventDefaultTimeOut = 60;
    /**
     * Longest select wait in seconds; computeSelectTimeout can only shorten it.
     */
    private int selectDefaultTimeOut = 5 * 60;
    private int dataReadTimeOut = 3 * 60;
    /**
     * Counts reconnect attempts that shouldRetryConnect has allowed; openSocket and a successful
     * handleConnect reset it to 0.
     */
    private int connectRetryCount = 0;
    private int connectRetryMax = 5;
    /**
     * Minimum seconds between two successful shouldRetryConnect checks.
     */
    private int connectionLostRetryTime = 60;
    /**
     * Set at construction, so the first retry cannot come sooner than connectionLostRetryTime
     * seconds after the object is created.
     */
    private Long lastConnectTryTime = System.currentTimeMillis();
    /**
     * Exclusive upper bound in seconds for the random wait after a disconnect; it must be
     * positive, because Random.nextInt throws on a zero or negative bound.
     */
    private int reconnectWaitTime = 6;
    private Random random = new Random();
    
    private boolean unusedFlag = false;
    /**
     * Idle seconds before a ping; also the keepalive sent in every connect packet built by the
     * loop.
     */
    private short keepAlive = 5 * 60;
    /**
     * Reset on every received response and every ping; both the ping check and the select timeout
     * measure from it.
     */
    private Long lastActivityTime = System.currentTimeMillis();

    /**
     * Seconds the session may stay in APPLYING or CONNECTING before getConnectTimeoutRemaining
     * resets it to DISCONNECTED.
     */
    private int pushConnectTimeOut = 30;
    /**
     * Start of the current apply-token or connect attempt; set when those packets are sent and
     * again when a timeout fires.
     */
    private Long connectStartTime = System.currentTimeMillis();
    private PUSHCONN_STATE pushConnState = PUSHCONN_STATE.DISCONNECTED;
    private SocketChannel socketChannel = null;
    private SOCKET_STATE socketState = SOCKET_STATE.DISCONNECTED;
    private MqttSimpleCallback callback = null;
    private String token = "";
    private String workPath = "";
    private PushTokenPersistence tokenPersistence = null;
    private MqttProtocolHandler protocolHandler = null;
    /**
     * Cleared only by stopSending; while true, run() keeps looping and the public request methods
     * accept work.
     */
    private boolean enabled = true;
    /**
     * Set by stopSending; makes computeSelectTimeout return 1 second and stops queued disconnects
     * from closing the socket.
     */
    private boolean stopped = false;

    private MqttRequestPersistence requestPersistence = null;

    private String host;
    private int port;
    private Selector selector;

    /**
     * Sets a JVM-wide system property so that address lookups prefer IPv4, then opens the selector
     * that the object keeps until shutdown; the socket is opened later by init.
     */
    public PushNioClient(String hostName, int portNumber) throws IOException
    {
        System.setProperty("java.net.preferIPv6Addresses", "false");
        this.host = hostName;
        this.port = portNumber;
        this.selector = openSelector2();
        this.protocolHandler = new MqttProtocolHandler(this);
    }

    /**
     * Stores the callback and workspace, opens the channel, loads the stored token and creates the
     * request persistence that run() replays at start. An empty or null workspace path is reported
     * as 10001 and nothing is opened, so the loop would start with no channel.
     */
    public void init(String workspacePath, MqttSimpleCallback simpleCallback)
    {
        this.callback = simpleCallback;
        this.workPath = workspacePath;
        this.enabled = true;
        this.stopped = false;

        Trace.a(2, "pushsdk init, workpath:" + workspacePath);
        if (null == workspacePath || "".equals(workspacePath))
        {
            notifyError(10001, "workspace path empty!!");
            return;
        }

        // Passing true makes openSocket queue the OP_CONNECT registration, which run() applies on
        // its first pass before selecting.
        openSocket(true);

        token = loadToken(workspacePath);
        Trace.a(2, "load token: " + token);
        
        requestPersistence = new MqttRequestPersistence(workspacePath);
        Trace.a(2, "load persistence request, rc:" + requestPersistence.c());

    }

    /**
     * Copies the seven tuning values from ctx over the defaults, traces them and then runs init; a
     * null ctx keeps the defaults.
     */
    public void initWithContext(String workspacePath, MqttSimpleCallback simpleCallback,
            PushClientCtx ctx)
    {
        if (null != ctx)
        {
            this.eventDefaultTimeOut = ctx.a;
            this.selectDefaultTimeOut = ctx.b;
            this.dataReadTimeOut = ctx.c;
            this.connectionLostRetryTime = ctx.d;
            this.reconnectWaitTime = ctx.e;
            this.keepAlive = ctx.f;
            this.pushConnectTimeOut = ctx.g;
        }
        
        Trace.a(2, "eventDefaultTimeOut:" + eventDefaultTimeOut);
        Trace.a(2, "selectDefaultTimeOut:" + selectDefaultTimeOut);
        Trace.a(2, "dataReadTimeOut:" + dataReadTimeOut);
        Trace.a(2, "connectionLostRetryTime:" + connectionLostRetryTime);
        Trace.a(2, "reconnectWaitTime:" + reconnectWaitTime);
        Trace.a(2, "keepAlive:" + keepAlive);
        Trace.a(2, "pushConnectTimeOut:" + pushConnectTimeOut);
        
        init(workspacePath, simpleCallback);
    }

    /**
     * Queues raw bytes only while the socket is CONNECTED; otherwise they are dropped without
     * notice. With signal true it queues an EVENT_OUTEVENT request but does not wake the selector,
     * so when called from another thread the write interest takes effect only after the current
     * select returns.
     */
    public void sendPacket(byte[] data, boolean signal, boolean persistent)
    {
        synchronized (socketState)
        {
            if (socketState != SOCKET_STATE.CONNECTED)
                return;
        }

        
        synchronized (outgoingPackets)
        {
            if (null != outgoingPackets)
            {
                outgoingPackets.add(new BytePacket(ByteBuffer.wrap(data), eventDefaultTimeOut, persistent));
            }
        }

        // Within the loop thread this request is handled by processChangeRequests in the same
        // pass, because resendPending and sendPingIfDue run before it.
        if (signal)
        {
            enqueueChangeRequest(2, SelectionKey.OP_WRITE, null);
        }
    }

    /**
     * Queues bytes with the third constructor argument true, without checking the socket state and
     * without requesting write interest, so they go out the next time handleWrite runs.
     */
    private void queuePacket(byte data[])
    {
        synchronized (outgoingPackets)
        {
            if (null != outgoingPackets)
            {
                outgoingPackets.add(new BytePacket(ByteBuffer.wrap(data), eventDefaultTimeOut, true));
            }
        }
    }

    /**
     * Pushes back the next ping: isPingDue and getRemainingKeepAlive both measure from this time.
     */
    public void updateLastActivity()
    {
        synchronized (lastActivityTime)
        {
            lastActivityTime = System.currentTimeMillis();
        }
    }

    /**
     * Hands a received publication to the callback; any exception thrown by it is logged and
     * reported as error 10009 rather than reaching the loop.
     */
    public void deliverPublish(String topic, byte[] payload)
    {
        if (callback != null)
        {
            try
            {
                callback.a(topic, payload, 2, false);
            }
            catch (Exception ex)
            {
                Trace.a(4, ex.getMessage());
                notifyError(10009, "publishArrived error, topic:" + topic);
            }
        }
    }

    /**
     * Ends the loop: hasPendingWork returns false on the next check, which clears both queues, and
     * run() then calls shutdown. The public request methods become no-ops.
     */
    public void stopSending()
    {
        enabled = false;
        stopped = true;
    }

    /**
     * Replaces the token and saves it through tokenPersistence; once it is non-empty,
     * resendPending and sendConnect can send connect packets for pending contexts.
     */
    public void setToken(String newToken)
    {
        synchronized (token)
        {
            this.token = newToken;
        }

        if (null != tokenPersistence)
        {
            tokenPersistence.a(newToken);
        }
    }

    /**
     * Queues an EVENT_DISCONEVENT and wakes the selector so the loop handles it at once;
     * enqueueChangeRequest keeps at most one such request in the queue.
     */
    public void disconnect()
    {
        if (enabled && null != selector)
        {
            Trace.a(2, "app call disconnect.");
            enqueueChangeRequest(4, -1, null);
            selector.wakeup();
        }
    }

    /**
     * Queues the context as EVENT_CANCEL; the loop stages it in unsubscribeContexts, opens the
     * socket if it is closed, and then sends a logout for it.
     */
    public void cancelRequest(MqttContext context)
    {
        if (enabled && null != selector)
        {
            enqueueChangeRequest(5, -1, context);
            selector.wakeup();
        }
    }
    
    /**
     * Builds a context from uid, appId and topics and queues it as EVENT_SUBSCRIBE; the loop turns
     * it into an MqttSubscribeEx carrying the current token.
     */
    public void subscribe(long uid, String appId, String[] topics)
    {
        if (enabled && null != selector)
        {
            MqttContext context = new MqttContext();
            context.a(uid);
            context.e(appId);
            context.a(topics);
            enqueueChangeRequest(7, -1, context);
            selector.wakeup();
        }
    }
    
    /**
     * Same as subscribe but queued as EVENT_UNSUBSCRIBE, which the loop turns into an
     * MqttUnsubscribeEx.
     */
    public void unsubscribe(long uid, String appId, String[] topics)
    {
        if (enabled && null != selector)
        {
            MqttContext context = new MqttContext();
            context.a(uid);
            context.e(appId);
            context.a(topics);
            enqueueChangeRequest(8, -1, context);
            selector.wakeup();
        }
    }

    /**
     * Checks the context, reporting 10007 for a negative context.f() or 10008 for an empty or null
     * context.e(), and returns that code; otherwise queues EVENT_CONEVENT and returns 0. A connect
     * that is already queued for the same context.f() is not queued again.
     */
    public int connect(MqttContext context, short keepalivetime)
    {
        int ret = 0;
        if (context.f() < 0)
        {
            Trace.a(4, "connect pushservice error, uid:" + context.f());
            notifyError(10007, "connect error, uid:" + context.f());
            ret = 10007;
        }
        else if (null == context.e() || "".equals(context.e()))        
        {
            Trace.a(4, "connect pushservice error, appid:" + context.e());
            notifyError(10008, "connect error, appid:" + context.e());
            ret = 10008;
        }
        else
        {
            if (null != selector)
            {
                enqueueChangeRequest(3, -1, context);
                selector.wakeup();
                Trace.a(2, "connect pushservice, uid: " + context.f());
            }

            ret = 0;
        }

        return ret;
    }

    /**
     * The only path that sets CONNECTED; resendPending stops resending connects once the session
     * is CONNECTING or CONNECTED.
     */
    public void setPushConnState(PUSHCONN_STATE state)
    {
        synchronized (pushConnState)
        {
            pushConnState = state;
        }
    }

    /**
     * Only queues a disconnect; the loop keeps running until stopSending clears enabled.
     */
    public void stop()
    {
        disconnect();
    }

    /**
     * Loop body of the worker thread: replays persisted requests once, then repeats the pass until
     * hasPendingWork returns false, and finally releases everything in shutdown.
     */
    @Override
    public void run()
    {
        redoPersistedRequests();
        
        // A timeout of 0 makes the first select block until the queued OP_CONNECT fires or another
        // thread calls wakeup.
        int timeout = 0;
        // While enabled, hasPendingWork is always true, so only stopSending ends this loop.
        while (hasPendingWork())
        {
            try
            {
                // resend pending request and reconnect
                resendPending();

                // ping if keepalive elapsed
                sendPingIfDue();

                // apply queued change requests
                processChangeRequests();

                // poll channel
                selectWithTimeout(timeout);

                processSelectedKeys();

                // The next wait is computed after handling keys so that it reflects the state
                // changes made in this pass.
                timeout = computeSelectTimeout();
            }
            catch (IOException e)
            {
                // Channel failures, cancelled keys and runtime errors close the socket and report
                // 10003, so later passes can reconnect; the previous timeout value is kept for the
                // next select.
                Trace.a(4, "push polling error, " + e.getMessage());
                notifyError(10003, "push polling error, IOException " + e.getMessage());
                resetConnection();
            }
            catch (java.nio.channels.CancelledKeyException e)
            {
                Trace.a(4, "push polling error," + e.getMessage());
                notifyError(10003, "push polling error, CancelledKeyException " + e.getMessage());
                resetConnection();
            }
            catch (RuntimeException e)
            {
                Trace.a(4, "push polling error," + e.getMessage());
                notifyError(10003, "push polling error, RuntimeException " + e.getMessage());
                resetConnection();
            }
            catch (Exception e)
            {
                // Any other exception is reported as 10004 and, unlike the cases above, leaves the
                // socket open.
                Trace.a(4, "push polling error," + e.getMessage());
                notifyError(10004, "push polling error, Exception " + e.getMessage());
            }
        }
        
        // cleanup thread
        shutdown();
    }

    /**
     * Order matters: the token store is handled first, then the socket is closed while the
     * selector is still open so its key can be cancelled, then the selector is closed under the
     * same lock processSelectedKeys holds, and finally the request store is backed up.
     */
    private void shutdown()
    {
        if (null != tokenPersistence)
        {
            tokenPersistence.b();
        }

        // stop thread signal, disconnect here
        resetConnection();

        if (null != this.selector)
        {
            synchronized (this.selector)
            {
                try
                {
                    this.selector.close();
                    Trace.a(2, "Thread exit, selector close.");
                    notifyError(10010, "Thread exit, selector close.");
                }
                catch (IOException e)
                {
                    Trace.a(4, "Thread exit IOException, " + e.getMessage());
                }
            }
        }
        
        if (null != requestPersistence)
            Trace.a(2, "request persistence backup rc:" + requestPersistence.b());
    }

    /**
     * Returns true whenever enabled, whatever the queue sizes; once enabled is false it empties
     * both queues and returns false, which ends run().
     */
    private boolean hasPendingWork()
    {
        boolean hasPending = false;
        if (enabled)
        {
            boolean hasOutgoing = false;
            if (outgoingPackets != null)
            {
                synchronized (outgoingPackets)
                {
                    hasOutgoing = outgoingPackets.size() > 0;
                }
            }

            boolean hasIORequest = false;
            if (ioChangeRequests != null)
            {
                synchronized (ioChangeRequests)
                {
                    hasIORequest = ioChangeRequests.size() > 0;
                }
            }

            hasPending = enabled || hasOutgoing || hasIORequest;
        }
        else
        {
            if (outgoingPackets != null)
            {
                synchronized (outgoingPackets)
                {
                    outgoingPackets.clear();
                }
            }

            if (ioChangeRequests != null)
            {
                synchronized (ioChangeRequests)
                {
                    ioChangeRequests.clear();
                }
            }
        }

        return hasPending;
    }

    /**
     * Converts seconds to the milliseconds select expects; a timeout of 0 or less blocks until a
     * key is ready or wakeup is called, and a disabled client waits at most 500 ms.
     */
    private void selectWithTimeout(int secondTimeout) throws IOException
    {
        Trace.a(1, "selectpoll timeout: " + secondTimeout + ".");

        if (null != selector)
        {
            if (enabled)
            {
                if (secondTimeout > 0)
                    selector.select(secondTimeout * 1000);
                else
                    selector.select();
            }
            else
            {
                selector.select(500);
            }
        }
    }

    /**
     * Picks the next select wait in seconds. Starting from selectDefaultTimeOut, it uses a short
     * random wait right after a disconnect, then clamps to the time left for a pending session
     * attempt and to the time left before a ping. Example: default 300, keepAlive 300 and 290 s
     * idle gives 10.
     */
    private int computeSelectTimeout()
    {
        int timeout = 1;
        if (!stopped)
        {
            timeout = selectDefaultTimeOut;
            if (SOCKET_STATE.DISCONNECTED == socketState)
            {
                if (0 == connectRetryCount)
                {
                    // With reconnectWaitTime 6 this draws 0 to 5; a 0 becomes 1 so that select is
                    // not given 0, which would block.
                    timeout = random.nextInt(reconnectWaitTime);
                    if (timeout <= 0)
                        timeout = 1;
                    Trace.a(1, "connectionlost timewait(" + timeout + ").");
                }
            }

            // Also has a side effect: an expired apply or connect attempt is reset here.
            int connectTimeSpan = getConnectTimeoutRemaining();
            if (connectTimeSpan != -1 && timeout > connectTimeSpan)
                timeout = connectTimeSpan;

            int pingTimeSpan = getRemainingKeepAlive();
            if (pingTimeSpan != -1 && timeout > pingTimeSpan)
                timeout = pingTimeSpan;
        }

        return timeout;
    }

    /**
     * Returns the seconds left for an APPLYING or CONNECTING session, or -1 in other states. On
     * expiry it sets the session to DISCONNECTED and returns 1, so that within about a second
     * resendPending or applyTokenIfNeeded sends the request again.
     */
    private int getConnectTimeoutRemaining()
    {
        int timeSpan = -1;

        // remove timeout client connect
        long now = System.currentTimeMillis();
        if (PUSHCONN_STATE.DISCONNECTED != pushConnState && PUSHCONN_STATE.CONNECTED != pushConnState)   
        {
            // The cast applies before the division; example: pushConnectTimeOut 30 and 12,500 ms
            // elapsed gives 30 - 12 = 18.
            timeSpan = (pushConnectTimeOut - (int)(now - connectStartTime) / 1000);
            if (timeSpan <= 0)
            {
                if (PUSHCONN_STATE.APPLYING == pushConnState)
                    pushConnState = PUSHCONN_STATE.DISCONNECTED;
                else if (PUSHCONN_STATE.CONNECTING == pushConnState)               
                    pushConnState = PUSHCONN_STATE.DISCONNECTED;

                timeSpan = 1;
                // Restarting the clock stops the same expiry from firing again on the next call.
                connectStartTime = now;
                Trace.a(1, "pushservice connect timeout, retry apply token or pushconnect.");
            }
        }

        return timeSpan;
    }

    /**
     * Handles every queued IOChangeRequest under the queue lock, dispatching on change.b, then
     * clears the queue and runs the two staging maps. Requests are handled in queue order, and a
     * disconnect is skipped when a connect was handled earlier in the same batch or the client is
     * stopped. Example: [connect, disconnect] keeps the socket, while [disconnect, connect] closes
     * it and reopens it.
     */
    private void processChangeRequests() throws IOException
    {
        if (null != ioChangeRequests)
        {
            synchronized (ioChangeRequests)
            {
                boolean isConnectQueued = false;
                for (int i = 0; i < ioChangeRequests.size(); i++)
                {
                    IOChangeRequest change = (IOChangeRequest) ioChangeRequests.get(i);
                    switch (change.b)
                    {
                        case EVENT_INEVENT:
                        {
                            if (null != socketChannel)
                                socketChannel.register(selector, change.c);
                        }
                            break;
                        case EVENT_OUTEVENT:
                        {
                            if (SOCKET_STATE.CONNECTED == socketState)
                                addInterestOps(change.c);
                        }
                            break;
                        case EVENT_CONEVENT:
                            // Recording the connect lets a later disconnect in this batch be
                            // skipped.
                            isConnectQueued = true;
                            synchronized (subscribeContexts)
                            {
                                // Only the first context staged for a given context.f() is kept
                                // until the map is cleared later in this call.
                                if (null == subscribeContexts.get(change.d.f()))
                                {
                                    subscribeContexts.put(change.d.f(), change.d);
                                }
                            }
                            
                            ensureConnecting();

                            break;
                        // Skipped when a connect came earlier in this batch or the client is
                        // stopped.
                        case EVENT_DISCONEVENT:
                        {
                            // disconnect socket channel
                            if (!isConnectQueued && !stopped)
                                resetConnection();
                        }
                            break;
                        case EVENT_CANCEL:
                        {
                            // cancel request
                            synchronized (unsubscribeContexts)
                            {
                                if (null == unsubscribeContexts.get(change.d.f()))
                                {                                
                                    unsubscribeContexts.put(change.d.f(), change.d);
                                }
                            }
                            
                            ensureConnecting();
                        }
                            break;
                        case EVENT_SUBSCRIBE:
                        {
                            sendSubscribe(change.d);
                        }
                            break;
                        case EVENT_UNSUBSCRIBE:
                        {
                            sendUnsubscribe(change.d);
                        }
                            break;
                    }
                }
                // Clearing inside the lock means requests added by other threads during this call
                // wait for the next pass.
                ioChangeRequests.clear();
            }
        }

        // Runs after the requests so that connects and cancels staged in this call are sent in the
        // same pass.
        processSubscribeRequests();
        processUnsubscribeRequests();
    }

    /**
     * For each staged context with a non-negative key, sends a connect (which sendConnect skips
     * unless the socket is CONNECTED and a token exists) and records it as pending so
     * resendPending can retry it. The map is empty afterwards.
     */
    private void processSubscribeRequests()
    {
        // add pending requests
        synchronized (subscribeContexts)
        {
            if (subscribeContexts.size() > 0)
            {
                Iterator uid_iter = subscribeContexts.keySet().iterator();
                while (uid_iter.hasNext())            
                {
                    Long uid = (Long) uid_iter.next();
                    if (uid >= 0)
                    {
                        MqttContext context = (MqttContext) subscribeContexts.get(uid);
                        if (null != context)
                        {
                            // Even when sendConnect sends nothing, the context becomes pending and
                            // is sent once the socket and token are ready.
                            sendConnect(context, this.keepAlive);

                            addPendingContext(context);
                        }
                    }
                }

                subscribeContexts.clear();
            }
        }
    }

    /**
     * Builds an MqttSubscribeEx from the context, the current token and the next message id, and
     * queues its bytes with queuePacket, so they survive a reconnect.
     */
    private void sendSubscribe(MqttContext context)
    {
        if (null != context)
        {
            MqttSubscribeEx subs = new MqttSubscribeEx();
            subs.d = context.e();
            synchronized (token)
            {
                subs.c = token;
            }
            subs.e = context.f();
            subs.b(++messageId);
            subs.a(context.h());

            // No write interest is requested here; the bytes go out when the key is next
            // write-ready.
            queuePacket(subs.a());
        }
    }

    /**
     * Mirrors sendSubscribe with an MqttUnsubscribeEx.
     */
    private void sendUnsubscribe(MqttContext context)
    {
        if (null != context)
        {
            MqttUnsubscribeEx unsubs = new MqttUnsubscribeEx();
            unsubs.c = context.e();
            synchronized (token)
            {
                unsubs.b = token;
            }
            unsubs.d = context.f();
            unsubs.b(++messageId);
            unsubs.a = context.h();

            queuePacket(unsubs.a());
        }
    }
    
    /**
     * Before the first pass, queues the bytes of every stored MqttLogOut again and records each
     * one once more through persistRequest.
     */
    private void redoPersistedRequests()
    {
        if (null != requestPersistence)
        {
            java.util.List<MqttPacket> list = requestPersistence.a();
            if (null != list)
            {
                for (int ii = 0; ii < list.size(); ii++)
                {
                    MqttLogOut logout = (MqttLogOut) list.get(ii);
                    if (null != logout)
                    {
                        Trace.a(1, "redo request uid:" + logout.b() + ", appid:" + logout.c() + ", platform:" + logout.d());
                        queuePacket(logout.a());
                        persistRequest(logout.b(), logout.c(), logout.d());
                    }
                }
            }
        }
    }
    
    /**
     * Builds an MqttLogOut from the three values and hands it to requestPersistence.a.
     */
    private void persistRequest(Long uid, String appid, byte platform)
    {
        if (null != requestPersistence)
        {
            MqttLogOut logout = new MqttLogOut();
            logout.a(uid.longValue());
            logout.a(appid);
            logout.a(platform);
            requestPersistence.a(logout);
        }
    }
    
    /**
     * Public hook that passes uid to requestPersistence.a; does nothing when init has not created
     * the store.
     */
    public void removePersistedRequest(Long uid)
    {
        if (null != requestPersistence)
        {
            requestPersistence.a(uid);
        }
    }
    
    /**
     * For each staged context with a non-negative key, drops it from pendingContexts so no connect
     * is resent, sends a logout if connected, and stores the logout; the map is empty afterwards.
     */
    private void processUnsubscribeRequests()
    {
        // remove pending requests
        synchronized (unsubscribeContexts)
        {
            if (unsubscribeContexts.size() > 0)
            {
                Iterator uid_iter = unsubscribeContexts.keySet().iterator();
                while (uid_iter.hasNext())            
                {
                    Long uid = (Long) uid_iter.next();
                    if (uid >= 0)
                    {
                        MqttContext context = (MqttContext) unsubscribeContexts.get(uid);
                        if (null != context)
                        {
                            removePendingContext(context);
                            
                            persistUnsubscribe(context);
                        }
                    }
                }

                unsubscribeContexts.clear();
            }
        }
    }
    
    /**
     * Builds an MqttLogOut from the context and hands it to requestPersistence.c.
     */
    private void persistUnsubscribe(MqttContext context)
    {
        if (null != requestPersistence)
        {
            MqttLogOut logout = new MqttLogOut();
            logout.a(context.f());
            logout.a(context.e());
            logout.a(context.g());
            requestPersistence.c(logout);
        }
    }
    
    /**
     * Opens a closed socket from the loop thread and registers it for OP_CONNECT right away, so
     * the connect is watched by the select later in this pass; a failed open leaves socketChannel
     * null and skips the registration.
     */
    private void ensureConnecting() throws IOException
    {
        if (SOCKET_STATE.DISCONNECTED == socketState)                
        {
            Trace.a(2, "socket not connect yet, connecting...");
            openSocket(false);

            if (null != socketChannel)
                socketChannel.register(selector, SelectionKey.OP_CONNECT);
        }
    }

    /**
     * ORs the bits into the current interest set; does nothing when the channel is not yet
     * registered or its key is invalid.
     */
    private void addInterestOps(int interestOps)
    {
        if (null != socketChannel)
        {
            SelectionKey key = socketChannel.keyFor(selector);
            if (null != key && key.isValid())
                key.interestOps(key.interestOps() | interestOps);
        }
    }

    /**
     * Keeps the first context seen for each context.f(); a duplicate neither replaces it nor
     * raises an error.
     */
    private void addPendingContext(MqttContext context)
    {
        synchronized (pendingContexts)
        {
            if (null != context && null == pendingContexts.get(context.f()))
            {
                pendingContexts.put(context.f(), context);
            }
        }
    }    
    
    /**
     * Takes each ready key and runs the connect, read and write handlers that apply, in that
     * order.
     */
    private void processSelectedKeys() throws IOException
    {
        synchronized (selector)
        {
            Iterator selectedKeys = selector.selectedKeys().iterator();
            while (selectedKeys.hasNext())
            {
                SelectionKey key = (SelectionKey) selectedKeys.next();
                // Removing the key from the selected set is required; otherwise select would
                // report it again on the next pass.
                selectedKeys.remove();
                if (null == key || !key.isValid())
                    continue;

                if (key.isConnectable())
                    handleConnect(key);
                if (key.isReadable())
                    handleRead(key);
                if (key.isWritable())
                    handleWrite(key);
            }
        }
    }

    /**
     * Reads at most one buffer of data per readiness event. End of stream (-1) or a read error
     * cancels the key and closes the connection; any other count, including 0, goes to
     * handleResponse.
     */
    private void handleRead(SelectionKey key) throws IOException
    {
        synchronized (socketState)
        {
            if (SOCKET_STATE.DISCONNECTED == socketState)
                return;
        }

        if (!key.isValid())
        {
            Trace.a(3, "read by selectionkey error, key invalid.");
        }
        else
        {
            SocketChannel socketChannel = (SocketChannel) key.channel();

            // clear before reading
            ((Buffer) readBuffer).clear();

            int numRead = -1;
            try
            {
                // Reading into the cleared buffer starts at index 0, which handleResponse relies
                // on when it copies from the array.
                numRead = socketChannel.read(readBuffer);
            }
            catch (java.net.SocketException se)
            {
                Trace.a(4, "socketchannel read error, " + se.getMessage());
                key.cancel();
                resetConnection();

                return;
            }
            catch (IOException e)
            {
                key.cancel();
                resetConnection();

                return;
            }

            if (numRead == -1)
            {
                Trace.a(3, "read error, numRead -1.");
                key.cancel();
                resetConnection();
            }
            else
            {
                // read ok and handle response
                ((Buffer) readBuffer).flip();

                handleResponse(socketChannel, readBuffer.array(), numRead);
            }
        }
    }

    /**
     * Copies exactly numRead bytes so the handler never sees stale bytes left in the shared
     * buffer, then passes them on and reports a non-zero result as 10011. Any received data counts
     * as activity, even when the handler fails.
     */
    private void handleResponse(SocketChannel socketChannel, byte[] receivedBuffer, int numRead) throws IOException
    {
        // make a correctly sized copy before handling
        byte[] rspBuffer = new byte[numRead];
        System.arraycopy(receivedBuffer, 0, rspBuffer, 0, numRead);
        if (null != protocolHandler)
        {
            int rc = protocolHandler.a(rspBuffer, numRead);
            if (0 != rc)
            {
                Trace.a(4, "handle response error, rc:" + rc);
                notifyError(10011, "handle response error, rc:" + rc);
            }
        }

        updateLastActivity();
    }

    /**
     * Writes queued packets head first while the socket accepts bytes. Example: a 10 KB head of
     * which 4 KB is written stays at the head with 6 KB remaining, and the next write-ready event
     * continues it.
     */
    private void handleWrite(SelectionKey key) throws IOException
    {
        synchronized (socketState)
        {
            if (SOCKET_STATE.DISCONNECTED == socketState)
                return;
        }
        
        if (key.isValid())
        {
            SocketChannel socketChannel = (SocketChannel) key.channel();
            synchronized (outgoingPackets)
            {
                while (!outgoingPackets.isEmpty())
                {
                    ByteBuffer buf = ((BytePacket) outgoingPackets.get(0)).a;
                    try
                    {
                      socketChannel.write(buf);
                    }
                    catch (IOException e)
                    {
                        key.cancel();
                        resetConnection();

                        return;
                    }

                    // A partial write means the socket buffer is full; stopping here keeps packet
                    // order.
                    if (buf.remaining() > 0)
                        break;

                    outgoingPackets.remove(0);
                }

                // Keeping OP_WRITE on a socket that is nearly always writable would make select
                // return at once; a signalled sendPacket or resendPending adds it back.
                if (outgoingPackets.isEmpty())
                    key.interestOps(SelectionKey.OP_READ);
            }
        }
        else
        {
            Trace.a(3, "write by selectionkey error, key invalid.");
        }
    }

    /**
     * Completes a pending non-blocking connect. A failure is reported as 10002 and closes the
     * connection; a false result leaves everything as it is for a later event.
     */
    private void handleConnect(SelectionKey key) throws IOException
    {
        SocketChannel socketChannel = (SocketChannel) key.channel();

        boolean isConnected = false;
        try
        {
            isConnected = socketChannel.finishConnect();
        }
        catch (IOException e)
        {
            Trace.a(4, e.getMessage());
            notifyError(10002, "push finish connect error, IOException " + e.getMessage());

            key.cancel();
            resetConnection();

            return;
        }
        catch (RuntimeException e)
        {
            Trace.a(4, e.getMessage());
            notifyError(10002, "push finish connect error, RuntimeException " + e.getMessage());

            key.cancel();
            resetConnection();

            return;
        }

        if (isConnected && socketChannel.isConnected())
        {
            // Adding write interest lets packets queued before the connect completed go out.
            key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
            synchronized (socketState)
            {
                socketState = SOCKET_STATE.CONNECTED;
            }
            
            connectRetryCount = 0;
        }
    }
    
    /**
     * Opens a non-blocking channel and starts connecting, but only from DISCONNECTED; in any other
     * state it returns the existing channel. On failure it reports 10002, resets, and returns
     * null. The flag only chooses whether the OP_CONNECT registration is queued for the loop
     * (true) or left to the caller (false).
     */
    private SocketChannel openSocket(boolean nonblock)
    {
        SocketChannel retValue = null;
        synchronized (socketState)
        {        
            if (SOCKET_STATE.DISCONNECTED != socketState)
            {
                return this.socketChannel;
            }
            else
            {
                // Setting CONNECTING under the lock before the slow open makes a second caller
                // return early instead of opening another channel.
                socketState = SOCKET_STATE.CONNECTING;
            }
        }

        try
        {
            Trace.a(1, "socket connecting ...");
            this.socketChannel = SocketChannel.open();
            if (null != this.socketChannel)
            {
                this.socketChannel.configureBlocking(false);
                this.socketChannel.connect(new InetSocketAddress(this.host, this.port));
            }
        }
        catch (IOException e)
        {
            Trace.a(4, "socketConnect IOException: " + e.getMessage());
            notifyError(10002, "push socket connect error, " + e.getMessage());
            resetConnection();
            
            return retValue;
        }
        catch (RuntimeException e)
        {
            Trace.a(4, "socketConnect RuntimeException: " + e.getMessage());
            notifyError(10002, "push socket connect error, " + e.getMessage());
            resetConnection();
            
            return retValue;
        }
        catch (Exception e)
        {
            Trace.a(4, "socketConnect Exception: " + e.getMessage());
            notifyError(10002, "push socket connect error, " + e.getMessage());
            resetConnection();
            
            return retValue;
        }

        if (nonblock)
        {
            enqueueChangeRequest(EVENT_INEVENT, SelectionKey.OP_CONNECT, null);
        }
        
        // Resetting here means computeSelectTimeout's random wait and shouldRetryConnect start
        // counting afresh after each successful open.
        connectRetryCount = 0;
        retValue = this.socketChannel;
        
        return retValue;
    }

    /**
     * Only while CONNECTED: when keepAlive seconds have passed without activity, queues a ping
     * that is dropped if the socket closes, and restarts the idle clock.
     */
    private void sendPingIfDue()
    {
        long now = System.currentTimeMillis();
        synchronized (socketState)
        {
            if (SOCKET_STATE.CONNECTED != socketState)
                return;
        }

        synchronized (lastActivityTime)
        {
            if (isPingDue())
            {
                Trace.a(1, "send ping...");
                sendPacket((new MqttPingreq()).a(), true, false);
                lastActivityTime = now;
            }
        }
    }

    /**
     * Compares whole seconds; with keepAlive 300, 299,999 ms idle gives 299 and no ping.
     */
    private boolean isPingDue()
    {
        return ((System.currentTimeMillis() - lastActivityTime) / 1000) >= keepAlive;
    }

    /**
     * Returns at least 1, never -1, so computeSelectTimeout always clamps to it. Example:
     * keepAlive 300 and 295 s idle gives 5; 310 s gives 1.
     */
    private int getRemainingKeepAlive()
    {
        int remainTime = -1;

        long now = System.currentTimeMillis();
        remainTime = keepAlive - (int) (now - lastActivityTime) / 1000;
        if (remainTime <= 0)
            remainTime = 1;

        return remainTime;
    }

    /**
     * Does nothing when the socket is already DISCONNECTED; otherwise sets the session to
     * DISCONNECTED and closes the socket. Always returns 0.
     */
    private int resetConnection()
    {
        int retValue = 0;
        if (SOCKET_STATE.DISCONNECTED == socketState)
        {
            retValue = 0;
        }
        else
        {
            synchronized (pushConnState)
            {
                pushConnState = PUSHCONN_STATE.DISCONNECTED;
            }
            
            retValue = closeSocket();
        }
        
        return retValue;
    }
    
    /**
     * Marks the socket DISCONNECTED first so the read and write handlers ignore it, cancels its
     * key, closes the streams, socket and channel, then forgets pending connects and drops queued
     * packets. Errors during closing are reported as 10005, but the state changes and the clearing
     * below still run.
     */
    private int closeSocket()
    {
        Trace.a(1, "closing socket...");
        synchronized (socketState)
        {
            socketState = SOCKET_STATE.DISCONNECTED;
        }
        
        if (null != socketChannel)
        {
            try
            {
                if (null != selector)
                {
                    SelectionKey key = socketChannel.keyFor(selector);
                    if (key != null)
                        key.cancel();
                }

                Socket socket = socketChannel.socket();
                if (null != socket)
                {
                    // Linger of 1 second bounds how long close waits for unsent data.
                    socket.setSoLinger(true, 1);

                    try
                    {                   
                        InputStream inStream = socket.getInputStream();            
                        socket.shutdownInput();
                        if (inStream != null)
                            inStream.close();
                    }
                    catch (Exception e)
                    {
                        Trace.a(4, "inputstream close exception: " + e.getMessage());
                    }
                    
                    try
                    {                   
                        OutputStream outStream = socket.getOutputStream();            
                        socket.shutdownOutput();
                        if (outStream != null)
                            outStream.close();
                    }
                    catch (Exception e)
                    {
                        Trace.a(4, "outputstream close exception: " + e.getMessage());
                    }
                    
                    try
                    {                   
                        socket.close();
                    }
                    catch (Exception e)
                    {
                        Trace.a(4, "socket close exception: " + e.getMessage());
                    }
                    
                }
                
                socketChannel.close();
                socketChannel = null;
            }
            catch (IOException e)
            {
                Trace.a(4, e.getMessage());
                notifyError(10005, "push disconnect IOException " + e.getMessage());
            }
            catch (Exception e)
            {
                Trace.a(4, e.getMessage());
                notifyError(10005, "push disconnect Exception " + e.getMessage());
            }
        }

        
        // After a reconnect, no connect is resent for these contexts until connect is called
        // again.
        if (null != pendingContexts)
        {
            synchronized (pendingContexts)
            {
                pendingContexts.clear();
            }            
        }

        
        if (null != outgoingPackets)
        {
            synchronized (outgoingPackets)
            {
                // drop packets that are not marked to survive a reconnect
                for(int ii = 0; ii < outgoingPackets.size(); ii++)
                {
                    BytePacket pk = (BytePacket) outgoingPackets.get(ii);
                    if (!pk.c)
                    {
                        // Stepping the index back after a removal keeps it on the next element:
                        // with [A dropped, B], A is removed at 0 and B is then checked at 0.
                        outgoingPackets.remove(ii);
                        ii--;
                    }
                }
            }            
        }
        
        return 0;
    }

    /**
     * Sends a connect only when the socket is CONNECTED and a non-empty token exists, and then
     * moves the session to CONNECTING; otherwise nothing happens. Always returns 0.
     */
    private int sendConnect(MqttContext context, short keepalivetime)
    {
        if (SOCKET_STATE.CONNECTED == socketState
                && null != token
                && !"".equals(token))
        {
            MqttConnect mqConnect = new MqttConnect();
            mqConnect.c = false;
            mqConnect.d = false;
            mqConnect.e = keepalivetime;
            mqConnect.f = false;

            // The current token is stored on the context, and the context becomes part of the
            // connect packet.
            context.a(this.token);
            mqConnect.k = context;

            sendPacket(mqConnect.a(), true, false);
            synchronized (pushConnState)
            {
                pushConnState = PUSHCONN_STATE.CONNECTING;
            }
        }

        return 0;
    }

    /**
     * Forgets the context so no connect is resent for it and, if connected, queues a logout that
     * survives a reconnect. Always returns 0.
     */
    private int removePendingContext(MqttContext context)
    {
        if (null != context)
        {
            synchronized (pendingContexts)
            {
                pendingContexts.remove(context.f());
            }

            //send logout request
            if (SOCKET_STATE.CONNECTED == socketState)
            {
                MqttLogOut mqLogout = new MqttLogOut();
                mqLogout.a(context.f());
                mqLogout.a(context.e());
                mqLogout.a(context.g());

                sendPacket(mqLogout.a(), true, true);
            }
        }

        return 0;
    }

    /**
     * Allows a retry when the socket is down, a callback exists, the retry count is still at most
     * connectRetryMax and connectionLostRetryTime seconds have passed since the last try. Example:
     * max 5 allows six retries, counts 0 to 5, at least 60 s apart by default.
     */
    private boolean shouldRetryConnect()
    {   
        boolean shouldRetry = false;                 
        if (SOCKET_STATE.DISCONNECTED == socketState  
                && null != callback
                && connectRetryCount <= connectRetryMax
                && ((System.currentTimeMillis() - lastConnectTryTime) / 1000) >= connectionLostRetryTime)
        {
            connectRetryCount++;
            shouldRetry = true;
            Trace.a(4, "connectlost, retry:" + connectRetryCount
                    + ", retryMax:" + connectRetryMax + ", lasttry:" + lastConnectTryTime);
            lastConnectTryTime = System.currentTimeMillis();
        }
        
        return shouldRetry; 
    }
    
    /**
     * First pass step: may invoke callback.a() for a lost connection, applies for a token if
     * needed, and, once connected with a token and no session in progress, resends a connect for
     * every pending context. sendConnect then sets CONNECTING, so the resend repeats only after
     * getConnectTimeoutRemaining expires it.
     */
    private void resendPending() throws Exception
    {
        // report connection lost when a retry is due
        if (shouldRetryConnect())
        {
            callback.a();
        }

        // Runs before the resend so that an empty token starts an apply request instead of skipped
        // connects.
        applyTokenIfNeeded();

        // resend pending connect request
        if ((SOCKET_STATE.CONNECTED == socketState)
                && (PUSHCONN_STATE.CONNECTING != pushConnState)
                && (PUSHCONN_STATE.CONNECTED != pushConnState)
                && null != token
                && !"".equals(token))
        {
            synchronized (pendingContexts)
            {
                boolean isPending = false;
                Iterator contexts = pendingContexts.keySet().iterator();
                while (contexts.hasNext())
                {
                    Long uid = (Long) contexts.next();
                    if (uid >= 0)
                    {
                        MqttContext ctx = (MqttContext) pendingContexts.get(uid);
                        if (null != ctx)
                        {
                            sendConnect(ctx, this.keepAlive);
                        }

                        isPending = true;
                    }
                }

                if (isPending)
                {
                    // Restarting the clock gives the new connect attempts a full
                    // pushConnectTimeOut.
                    connectStartTime = System.currentTimeMillis();

                    // send event mask for V_WRITE
                    addInterestOps(SelectionKey.OP_WRITE);
                }
            }
        }
    }

    /**
     * When connected without a token and with no session in progress, sends an MqttApplyToken
     * packet, sets APPLYING and starts the timeout clock; the APPLYING state stops this from
     * repeating until the timeout resets the session.
     */
    private void applyTokenIfNeeded()
    {
        // apply token if needed
        if (SOCKET_STATE.CONNECTED == socketState
                && (null == token || "".equals(token))
                && pushConnState == PUSHCONN_STATE.DISCONNECTED)
        {
            MqttApplyToken mqToken = new MqttApplyToken();
            sendPacket(mqToken.a(), true, false);
            pushConnState = PUSHCONN_STATE.APPLYING;
            connectStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Adds a change request recording the current channel, dropping duplicates: a disconnect (4)
     * when any disconnect is already queued, and a connect (3) when one with the same context.f()
     * is queued. Example: with a connect for key 7 queued, another for 7 is dropped and one for 8
     * is added.
     */
    private void enqueueChangeRequest(int type, int operation, MqttContext clientCtx)
    {
        synchronized (ioChangeRequests)
        {
            if (4 == type || 3 == type)
            {
                for (int ii = 0; ii < ioChangeRequests.size(); ii++)
                {
                    IOChangeRequest request = (IOChangeRequest) ioChangeRequests.get(ii);
                    if (request.b == type)
                    {
                        if (4 == type ||
                                (3 == type && request.d.f() == clientCtx.f()))
                            return;
                    }

                }
            }

            ioChangeRequests.add(new IOChangeRequest(this.socketChannel, type, operation, clientCtx));
        }     
    }

    /**
     * Opens a new selector from the default system provider.
     */
    private Selector openSelector2() throws IOException
    {
        Selector newSelector = SelectorProvider.provider().openSelector();
        return newSelector;
    }

    /**
     * Creates the token store for the workspace, which shutdown also uses, and returns the token
     * it holds.
     */
    private String loadToken(String workspacePath)
    {
        String retoken = "";

        this.tokenPersistence = new PushTokenPersistence(workspacePath);
        if (null != tokenPersistence)
            retoken = tokenPersistence.a();

        return retoken;
    }

    /**
     * Forwards an error code and message to the callback; does nothing before init sets one.
     */
    public void notifyError(int errorCode, String errorMsg)
    {
        if (null != callback)
            callback.a(errorCode, errorMsg);
    }
}
