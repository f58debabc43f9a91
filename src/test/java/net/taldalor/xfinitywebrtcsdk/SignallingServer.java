/*
 * Runs an HttpServer on a loopback port picked by the OS, with one context speaking the socket.io
 * 0.9 polling protocol. A handshake queues a connect frame and returns the session line. POSTs
 * record "5:::" event frames in events. GETs long-poll toClient for up to one second and answer
 * "8::" when it is empty. Tests push frames with emit(), add fixed responses with answer(), read
 * traffic through sent() and requests, and call stop() when done.
 */
package net.taldalor.xfinitywebrtcsdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test helper: the far side of the SDK's signalling, a socket.io 0.9 server on the xhr-polling
 * transport (one client), plus any fixed HTTP answers a test registers (RTCG resources, stats).
 */
class SignallingServer {
    /**
     * Bound to port 0 so each instance gets a free port, and url() reads the real one back from
     * the server address.
     */
    final HttpServer http;
    /**
     * Frames wait here in FIFO order for the client's GETs, and each GET removes at most one
     * frame.
     */
    final BlockingQueue<String> toClient = new LinkedBlockingQueue<>();
    /** Events the client emitted: {"name":..., "args":[...]}. */
    final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /**
     * Each entry is "METHOD URI". Entries from answer() contexts also carry the stats password
     * header and the request body.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();

    SignallingServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool lets a GET blocked for up to a second in poll() run alongside the client's
        // POSTs.
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/socket.io/1/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
                // Only the exact base path is the handshake. "1::" is queued so the client's first
                // poll sees the connect frame, and the reply gives session id, heartbeat and close
                // timeouts, and the transport.
                if (path.equals("/socket.io/1/")) {
                    toClient.add("1::");
                    reply(ex, 200, "sid1:60:60:xhr-polling");
                } else if (ex.getRequestMethod().equals("POST")) {
                    String frame = read(ex.getRequestBody());
                    // Only event frames are recorded; any other POSTed frame is acknowledged with
                    // "1" and dropped. Event JSON that fails to parse becomes an IOException from
                    // the handler.
                    if (frame.startsWith("5:::")) {
                        try {
                            events.add(new JSONObject(frame.substring(4)));
                        } catch (Exception e) {
                            throw new IOException(e);
                        }
                    }
                    reply(ex, 200, "1");
                } else {
                    String frame;
                    try {
                        // Waits up to one second for a frame, so an idle client keeps polling and
                        // receives noop frames.
                        frame = toClient.poll(1, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // An interrupted wait is treated like an empty queue, so the reply is a
                        // noop.
                        frame = null;
                    }
                    reply(ex, 200, frame == null ? "8::" : frame);
                }
            }
        });
        http.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /**
     * The new context sits beside the socket.io one, and HttpServer routes each request to the
     * longest matching path prefix, so paths outside /socket.io/1/ reach these answers.
     */
    void answer(String path, final int status, final String body) {
        http.createContext(path, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                        + ex.getRequestHeaders().getFirst("X-Stats-Password") + " " + read(ex.getRequestBody()));
                reply(ex, status, body);
            }
        });
    }

    /** Sends an event to the client, as the gateway does. */
    void emit(String name, JSONObject arg) throws Exception {
        // For example, emit("x", {"a":1}) queues 5:::{"name":"x","args":[{"a":1}]} for the next
        // poll.
        toClient.add("5:::" + new JSONObject().put("name", name).put("args", new JSONArray().put(arg)));
    }

    /** The rtc_client_message payloads of the given type sent so far. */
    List<JSONObject> sent(String type) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : events) {
            // Every recorded event is read as having an args array whose first element is an
            // object; that object is the payload compared and returned.
            JSONObject m = e.getJSONArray("args").getJSONObject(0);
            if (e.getString("name").equals("rtc_client_message") && type.equals(m.optString("type"))) list.add(m);
        }
        return list;
    }

    void stop() {
        // A zero delay closes the server at once, without waiting for exchanges still in progress.
        http.stop(0);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads until end of stream, so the whole request body is decoded as UTF-8 at once.
        for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
        return out.toString("UTF-8");
    }

    static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // The exact byte length is sent, so the response goes out with a fixed Content-Length, and
        // closing the body stream ends the exchange.
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
