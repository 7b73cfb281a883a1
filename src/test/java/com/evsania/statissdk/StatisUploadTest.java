/*
 * Checks the statistics SDK's uploads against a local HttpServer on a free port. Each request body
 * is URL-decoded and kept in uploads, and each reply carries the JSON code the test last put in
 * code. The test lowers the batch size to 10 and adds clicks to the one event already stored at
 * app start. It then follows the stored count: a batch answered 500 stays stored, and one answered
 * 200 is deleted.
 */
package com.evsania.statissdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evsania.industloan.platform.base.prefs.AppConfig;
import com.evsania.statissdk.db.event.EventStore;
import com.evsania.statissdk.tracking.StatisApi;
import com.evsania.statissdk.tracking.StatisCore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracked events are stored in SQLite, sent as one batch once the batch size is reached, and
 * deleted only when the upload answers code 200.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisUploadTest {
    private HttpServer server;
    /**
     * The server's handler adds to this list from the HttpServer's own thread while the test
     * thread reads it, so it is a thread-safe list, and code is volatile for the same reason.
     */
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    private volatile int code;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; it is read back from getAddress() when the
        // upload URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stats", exchange -> {
            uploads.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            byte[] out = ("{\"code\":" + code + ",\"msg\":\"\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * This polls for up to 30 seconds, idling the main looper every 20 ms so that work the SDK
     * posts to it can run. It then idles about another second, in 50 steps of 20 ms, so that the
     * handling of the last reply (the deletion or keeping of the batch) has finished before counts
     * are checked.
     */
    private void awaitUploads(int count) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (uploads.size() < count) {
            assertTrue("no upload", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void eventsAreBatchedAndDeletedOnlyAfterCode200() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StatisCore.resetUploading();
        // The app's start (LoanApplication) has initialised tracking and recorded its start event.
        StatisApi.setUploadConfig("http://127.0.0.1:" + server.getAddress().getPort() + "/stats", 10);
        EventStore store = EventStore.getInstance(context);
        // The start event, plus the nine clicks below, makes 10, the batch size set above, so the
        // ninth click triggers the first upload.
        assertEquals(1, store.count());

        code = 500;
        for (int i = 1; i < 10; i++) {
            StatisApi.clickEvent("LZ_click" + i);
        }
        awaitUploads(1);
        assertTrue(uploads.get(0), uploads.get(0).contains("\"currEvent\":\"LZ_click9\""));
        assertTrue(uploads.get(0).contains("productId=" + AppConfig.appName));
        // The server answered 500, so none of the 10 events are deleted.
        assertEquals("a refused batch stays stored", 10, store.count());

        code = 200;
        // The eleventh event triggers a second upload, now answered with 200.
        StatisApi.clickEvent("LZ_click10");
        awaitUploads(2);
        long end = System.currentTimeMillis() + 30000;
        // Deletion follows the 200 reply asynchronously, so this keeps idling until the count
        // drops from 11 to 1 or 30 seconds pass.
        while (store.count() != 1 && System.currentTimeMillis() < end) {
            awaitUploads(2);
        }
        assertEquals(1, store.count());
        StatisCore.resetUploading();
    }
}
