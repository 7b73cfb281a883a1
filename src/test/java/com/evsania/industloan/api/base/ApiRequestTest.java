/*
 * Tests the app's request classes against a JDK HttpServer on a free local port: /app/ records the
 * posted body and answers with whatever reply the test has set, and /files/ serves a fixed byte
 * array. Each test builds a request, executes it and polls, idling the Robolectric main looper,
 * until a finishing event arrives. It then checks the order of events, the parsed result and what
 * the server received.
 */
package com.evsania.industloan.api.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.api.base.dyna.DynaRequest;
import com.evsania.industloan.platform.base.manager.MessageBus;
import com.evsania.industloan.platform.net.base.DownloadResult;
import com.evsania.industloan.platform.net.base.ProtocolType.ResponseEvent;
import com.evsania.industloan.platform.net.base.ResponseListener;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.platform.net.http.loader.FileRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Requests as the app sends them, against a small HTTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads reply and writes lastBody while the test
     * thread sets and reads them.
     */
    private volatile String reply;
    private volatile String lastBody;
    /**
     * The download body, compared byte for byte with the saved file.
     */
    private final byte[] file = "apk-bytes-0123456789".getBytes(StandardCharsets.UTF_8);

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which base() reads back; backlog 0 takes the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/", exchange -> {
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each /app/ test sets reply before it sends, because the handler encodes it as it is.
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.createContext("/files/", exchange -> {
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(file);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Callbacks delivered through the main looper run only when the test idles it, so the loop
     * sleeps briefly and then drains the looper until done holds, failing after 30 seconds.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Collects every event and result pair the callback gets and returns once the latest event is
     * a finishing one; the tests expect START first and the outcome last.
     */
    private List<Object[]> send(String url) throws Exception {
        final List<Object[]> events = new ArrayList<>();
        DynaRequest request = new DynaRequest(this, new ApiCallback() {
            @Override
            public void onResponse(Object caller, ResponseEvent event, com.evsania.industloan.platform.api.base.CommonResult result) {
                events.add(new Object[]{event, result});
            }
        });
        request.setUrl(url);
        request.addParam("mobile", "13800000000");
        request.execute();
        await(() -> !events.isEmpty() && ResponseEvent.isFinish((ResponseEvent) events.get(events.size() - 1)[0]));
        return events;
    }

    @Test
    public void code200ReachesParseDataWithTheParamsPosted() throws Exception {
        reply = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"limit\":5000}}";
        List<Object[]> events = send(base() + "/app/loginByCode");
        assertEquals(ResponseEvent.START, events.get(0)[0]);
        Object[] last = events.get(events.size() - 1);
        assertEquals(ResponseEvent.SUCCESS, last[0]);
        DynaCommonResult result = (DynaCommonResult) last[1];
        assertEquals(200, result.retcode);
        // The JSON data object is parsed into a ResultItem stored under the key "data".
        assertEquals(5000, ((ResultItem) result.data.get("data")).getInt("limit"));
        // The caller's params come first in the posted body, followed by fields the request adds
        // itself, such as the app name.
        assertTrue(lastBody, lastBody.startsWith("mobile=13800000000&"));
        assertTrue(lastBody, lastBody.contains("mjbname=industloan"));
    }

    @Test
    public void code1000006SendsTheLogoutMessageAndSkipsParseData() throws Exception {
        final List<Integer> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        MessageBus.getInstance().addHandler(handler);
        try {
            reply = "{\"code\":1000006,\"msg\":\"登录已失效\"}";
            // The events are START and then the outcome, so index 1 is the last one.
            Object[] last = send(base() + "/app/userInfo").get(1);
            // One more idle delivers the bus message, which may still be queued after the callback
            // ran.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ResponseEvent.SUCCESS, last[0]);
            DynaCommonResult result = (DynaCommonResult) last[1];
            assertEquals(1000006, result.retcode);
            // With this code the event is still SUCCESS, but data is never parsed and stays null,
            // and the bus handler receives a message whose what equals the code.
            assertNull(result.data);
            assertTrue(messages.contains(1000006));
        } finally {
            MessageBus.getInstance().removeHandler(handler);
        }
    }

    @Test
    public void refusedConnectionGivesError() throws Exception {
        int port;
        // Binding a socket and then closing it gives a port that nothing listens on, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        Object[] last = send("http://127.0.0.1:" + port + "/app/init").get(1);
        assertEquals(ResponseEvent.ERROR, last[0]);
        assertNotNull(((DynaCommonResult) last[1]).error);
    }

    @Test
    public void fileRequestSavesTheDownload() throws Exception {
        final File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/AppUpdate_2.apk");
        final List<ResponseEvent> events = new ArrayList<>();
        final DownloadResult[] done = new DownloadResult[1];
        new FileRequest(base() + "/files/app.apk", target.getAbsolutePath(), new ResponseListener() {
            @Override
            public void onResponse(ResponseEvent event, DownloadResult result) {
                events.add(event);
                if (event == ResponseEvent.SUCCESS) {
                    done[0] = result;
                }
            }
        }).execute();
        await(() -> done[0] != null);
        // At least one PROGRESS event comes before success, and the completed size equals the
        // number of bytes served.
        assertTrue(events.contains(ResponseEvent.PROGRESS));
        assertEquals(file.length, done[0].getCompleteSize());
        assertArrayEquals(file, Files.readAllBytes(target.toPath()));
    }
}
