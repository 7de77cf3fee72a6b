/*
 * Covers the DataFailType each failure gives and the requests that give no answer. Each test
 * starts its own server or socket, and tearDown clears the base URL property and stops any server.
 * A stopped server gives DATA_NO_NET, an empty list gives DATA_EMPTY, and an error answer gives
 * DATA_FAIL. A request cancelled by its environment's tag never calls its handler. A request with
 * a different tag fails when the silent socket closes.
 */
package com.android.tiku.architect.dataloader;

import android.os.Looper;

import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.net.HttpUtils;
import com.zaltenex.ghost.network.http.BaseUrlInterceptor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import apiserver.ApiServer;

import static com.android.tiku.architect.dataloader.LoaderTestSupport.ENV;
import static com.android.tiku.architect.dataloader.LoaderTestSupport.await;
import static com.android.tiku.architect.dataloader.LoaderTestSupport.context;
import static com.android.tiku.architect.dataloader.LoaderTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** How the loaders answer when there is no data to give. */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderFailureTest {

    private ApiServer server;

    /**
     * The server field stays null in the cancel test; stopServer still clears the property and
     * skips the stop.
     */
    @After
    public void tearDown() {
        LoaderTestSupport.stopServer(server);
    }

    @Test
    public void serverDownGivesNoNet() throws Exception {
        server = LoaderTestSupport.startServer();
        // The property still points at the stopped server's port, so the request cannot connect
        // and the loader reports no network.
        server.stop();
        assertEquals(DataFailType.DATA_NO_NET, await(h -> CommonDataLoader.getInstance()
                .getMaterials(context(), ENV, "111", h)).fail);
    }

    @Test
    public void emptyListGivesDataEmpty() throws Exception {
        server = LoaderTestSupport.startServer();
        // Category 999 has no materials on the server, so the loader answers DATA_EMPTY.
        assertEquals(DataFailType.DATA_EMPTY, await(h -> CommonDataLoader.getInstance()
                .getMaterials(context(), ENV, "999", h)).fail);
    }

    /** A call that needs the login token and has none gets an error answer. */
    @Test
    public void errorAnswerGivesDataFail() throws Exception {
        server = LoaderTestSupport.startServer();
        // No user is stored yet, so the request goes without a token and gets an error answer.
        assertEquals(DataFailType.DATA_FAIL, await(h -> CommonDataLoader.getInstance()
                .getRecordCourses(context(), ENV, h, null)).fail);
        login(12, "小周", "token-12");
        // Once logged in, the detail of a course id the server does not know also gives DATA_FAIL.
        assertEquals(DataFailType.DATA_FAIL, await(h -> CommonDataLoader.getInstance()
                .loadCourseDetail(context(), ENV, h, "404")).fail);
    }

    /**
     * Requests cancelled by their environment's tag answer nothing, while a request of another
     * environment still hears that the server went away.
     */
    @Test
    public void cancelledByTagAnswersNothing() throws Exception {
        LoaderTestSupport.Answer cancelled = new LoaderTestSupport.Answer();
        LoaderTestSupport.Answer other = new LoaderTestSupport.Answer();
        // A loopback socket that never accepts: the connect succeeds through the backlog, but no
        // reply ever comes, so both requests stay in flight until the socket closes.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty(BaseUrlInterceptor.PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
            CommonDataLoader.getInstance().getMaterials(context(), ENV, "111", cancelled);
            // A lambda works as the IEnvironment here because it only has to give a tag; this
            // request carries "other-screen" instead of ENV's tag, so the cancel below leaves it
            // running.
            CommonDataLoader.getInstance().getMaterials(context(), () -> "other-screen", "111", other);
            // Gives both requests time to start before the cancel, so the test covers requests
            // already in flight.
            Thread.sleep(200);
            HttpUtils.cancelByTag(HttpUtils.getClient(), ENV.getEnvironmentTag());
        }
        // Closing the socket at the end of the try ends the other request. This loop waits up to
        // 300 × 10 ms for its answer, idling the main looper so the posted callback can run.
        for (int i = 0; i < 300 && !other.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(DataFailType.DATA_NO_NET, other.fail);
        // The cancelled request's handler was never called, neither for data nor for a failure.
        assertFalse(cancelled.done);
    }
}
