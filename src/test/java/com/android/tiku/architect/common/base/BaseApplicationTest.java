/*
 * Checks that the application named in the manifest has run its start-up, then sends a real HTTP
 * request through HttpUtils to a local HttpServer by setting the BaseUrlInterceptor property. The
 * callback saves the body with JsStorage in beforePostToUIThread and receives it in onStr on the
 * main looper. The test polls until onStr has run, then compares the path the server saw, the body
 * and the stored copy. The property is cleared and the server stopped in finally, even when an
 * assertion fails.
 */
package com.android.tiku.architect.common.base;

import android.os.Looper;

import com.android.tiku.architect.Constants;
import com.android.tiku.architect.net.HttpUtils;
import com.android.tiku.architect.net.callback.BaseStringCallback;
import com.android.tiku.architect.net.request.GetJsRequest;
import com.android.tiku.architect.storage.JsStorage;
import com.android.tiku.architect.storage.bean.Js;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tiku.user.DataApiFactory;
import com.zaltenex.ghost.network.http.BaseUrlInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    /**
     * The manifest's application has run its onCreate: the services are set up, and a request
     * made through HttpUtils goes to the replacement server named by tiku.api.base, while its
     * worker-thread hook can already use the database.
     */
    @Test
    public void startSetsUpHttpStorageAndSignIn() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.getInstance());
        assertEquals("wx0000tiku000000", Constants.wxAppId);
        assertNotNull(DataApiFactory.getInstance().getUserApi());
        assertNotNull(BaseApplication.getDbProxy());

        final AtomicReference<String> served = new AtomicReference<>();
        // Port 0 lets the system pick a free port, read back below for the property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Records path and query, so the test can check that only the host of the link was
                // replaced.
                served.set(exchange.getRequestURI().toString());
                byte[] body = "var q = 1;".getBytes(StandardCharsets.UTF_8);
                // The body length is known, so the response is sent with a fixed length.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.setProperty(BaseUrlInterceptor.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // The server must see this link's path and query unchanged, that is
            // "/question/7.js?v=2".
            final String link = "https://cdn.example/question/7.js?v=2";
            final AtomicReference<String> onMain = new AtomicReference<>();
            HttpUtils.execute(new GetJsRequest(link).setEnvironmentTag("test"), new BaseStringCallback() {
                @Override
                public void beforePostToUIThread(String s) {
                    // Runs on the request's worker thread before the post, so saving here shows
                    // the database can be used off the main thread.
                    JsStorage.getInstance().save(new Js(link, s));
                }

                @Override
                public void onStr(String s) {
                    // A failure here is thrown on the main looper while it is idled, not inside
                    // the request thread.
                    assertSame(Looper.getMainLooper(), Looper.myLooper());
                    onMain.set(s);
                }
            });
            // Waits for up to 250 × 20 ms = 5 s, idling the main looper so the posted onStr can
            // run.
            for (int i = 0; i < 250 && onMain.get() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("/question/7.js?v=2", served.get());
            assertEquals("var q = 1;", onMain.get());
            assertEquals("var q = 1;", JsStorage.getInstance().getByLink(link).getData());
        } finally {
            System.clearProperty(BaseUrlInterceptor.PROPERTY);
            server.stop(0);
        }
    }
}
