/*
 * Checks that webRTCLogger.flush sends a single POST that carries the password header and a JSON
 * body holding the meta, stream data and call log. A loopback HttpServer on a free port records
 * each request's method, password header and body in a queue. The test then idles Robolectric's
 * main looper until a record arrives, checks its contents, and confirms that no second post was
 * queued.
 */
package net.taldalor.webrtcloggingsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class webRTCLoggerTest {

    @Test
    public void flushPostsMetaStatsAndCallLogWithThePassword() throws Exception {
        final BlockingQueue<String[]> posts = new ArrayBlockingQueue<>(4);
        // Port 0 lets the system choose a free port; the test reads it back through getAddress to
        // build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/stats", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) body.write(b);
            posts.add(new String[]{ex.getRequestMethod(), ex.getRequestHeaders().getFirst("X-Stats-Password"), body.toString("UTF-8")});
            // A length of -1 sends a response with no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            webRTCLogger logger = new webRTCLogger("http://127.0.0.1:" + server.getAddress().getPort() + "/stats", "secret",
                    new JSONObject().put("device", "phone"));
            logger.putData(new JSONObject().put("rtt", 42), "streamInfo");
            logger.addCallLogEntry(new JSONObject().put("type", "offer"), "callLog");
            // The call-log entry is added before logging is enabled, yet it is still expected in
            // the flushed body.
            logger.setCallLogEnabled(true);
            logger.flush();

            String[] post = null;
            // Up to 500 rounds of idling the main looper and polling for 20 ms, about 10 seconds
            // in all. If nothing arrives, post stays null and reading post[0] throws.
            for (int i = 0; i < 500 && post == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                post = posts.poll(20, TimeUnit.MILLISECONDS);
            }
            assertEquals("POST", post[0]);
            assertEquals("secret", post[1]);
            JSONObject sent = new JSONObject(post[2]);
            assertEquals("phone", sent.getJSONObject("meta").getString("device"));
            assertEquals(42, sent.getJSONObject("streamInfo").getInt("rtt"));
            assertEquals("offer", sent.getJSONArray("callLog").getJSONObject(0).getString("type"));
            // An empty queue shows that a single flush produced only one post.
            assertTrue(posts.isEmpty());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
