package com.galmeto.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// Statistics: events are queued, stored, and uploaded in a batch once the log server allows uploads.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatServiceTest {

    private HttpServer server;
    private final BlockingQueue<String> posted = new LinkedBlockingQueue<>();
    private volatile String allowAnswer = "1";

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/LS", ex -> reply(ex, allowAnswer));
        server.createContext("/post", ex -> {
            posted.add(URLDecoder.decode(read(ex.getRequestBody()), "UTF-8"));
            reply(ex, "1");
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void trackedEventIsStoredThenUploadedAndDeletedOnceTheServerAllows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        StatService service = StatService.getInstance();
        service.setServerUrls(base + "/LS", base + "/post");
        service.init(() -> true, 42, context, "session-1", 1, "work-1", "home", 15, 100);
        waitFor(() -> context.getSharedPreferences("StatService", Context.MODE_PRIVATE).getLong("request_result", -1) == 1);

        service.trackEvent("page7", "action8", "note");
        service.sendNow();

        String batch = posted.poll(10, TimeUnit.SECONDS);
        assertTrue(batch, batch.startsWith("postTimerData=42|session-1|work-1|1|page7||action8|note|"));
        waitFor(() -> StatDatabase.getInstance(context).countRecords(100) == 0);
        assertEquals(0, StatDatabase.getInstance(context).countRecords(100));
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
