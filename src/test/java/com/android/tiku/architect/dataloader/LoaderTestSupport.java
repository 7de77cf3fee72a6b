/*
 * Shared helpers for the loader tests. startServer runs the local API server on a free port and
 * sets BaseUrlInterceptor.PROPERTY to its base URL, which is where the loader tests' requests are
 * served. stopServer clears the property and stops the server. login stores a user through
 * UserHelper so that requests needing a token can get one. await runs a loader call with an Answer
 * handler and idles the main looper until the handler is called. The Answer handler asserts that
 * each callback arrives on the main looper.
 */
package com.android.tiku.architect.dataloader;

import android.content.Context;
import android.os.Looper;

import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.utils.UserHelper;
import com.zaltenex.ghost.network.http.BaseUrlInterceptor;

import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement API server for a loader test, points the app at it and waits for a
 * loader's answer on the main looper.
 */
final class LoaderTestSupport {

    /**
     * Every loader call in these tests carries this tag, so DataLoaderFailureTest can cancel them
     * by it.
     */
    static final IEnvironment ENV = new IEnvironment() {
        @Override
        public String getEnvironmentTag() {
            return "loader-test";
        }
    };

    /** What a handler was told. */
    static final class Answer implements IBaseLoadHandler {
        Object data;
        DataFailType fail;
        boolean done;

        @Override
        public void onDataBack(Object data) {
            // Fails the test if the loader calls back on any thread but the main looper's.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            this.data = data;
            // done is set only after data or fail is stored, and await and the cancel test poll
            // this flag.
            done = true;
        }

        @Override
        public void onDataFail(DataFailType failType) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            this.fail = failType;
            done = true;
        }
    }

    /**
     * Lets each test pass a loader call as a lambda that takes the handler to answer.
     */
    interface Call {
        void run(IBaseLoadHandler handler);
    }

    private LoaderTestSupport() {
    }

    static ApiServer startServer() throws Exception {
        // Port 0 lets the server take any free port, and getBaseUrl gives the address it actually
        // got.
        ApiServer server = ApiServer.start(0);
        System.setProperty(BaseUrlInterceptor.PROPERTY, server.getBaseUrl());
        return server;
    }

    static void stopServer(ApiServer server) {
        // The property is cleared before the stop and even when there is no server, so no later
        // test uses an old address.
        System.clearProperty(BaseUrlInterceptor.PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a logged-in user, as the login screen does. */
    static void login(int uid, String name, String token) {
        User user = new User();
        user.Id = uid;
        user.Name = name;
        user.nickName = name;
        user.Passport = token;
        // The login time is set to now, like a fresh login from the login screen.
        user.lastLoginTime = System.currentTimeMillis();
        UserHelper.saveUser(context(), user);
    }

    /** Runs the call and idles the main looper until its handler has been answered. */
    static Answer await(Call call) throws InterruptedException {
        Answer answer = new Answer();
        call.run(answer);
        // Polls up to 500 times, sleeping 10 ms each time, about five seconds. Idling the main
        // looper runs the callbacks the loader posted there, and without it the handler would
        // never be called.
        for (int i = 0; i < 500 && !answer.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with this message if the loader gave neither data nor a failure in time.
        assertTrue("no answer from the loader", answer.done);
        return answer;
    }
}
