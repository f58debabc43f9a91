// Stand-in for io.socket.SocketIO of the maker's fork of a socket.io 0.9 Java client (not served by
// any registry), with the fork's query parameters, default TLS settings and debug switch. It speaks
// the socket.io 0.9 protocol over its xhr-polling transport: a handshake GET /socket.io/1/ gives
// the session id, a long-polling GET receives frames, a POST sends them. Frames are
// "type:id:endpoint:data" (0 disconnect, 1 connect, 2 heartbeat, 3 message, 4 json, 5 event,
// 6 ack, 7 error, 8 noop); several in one body are framed as \ufffdlength\ufffdframe.
package io.socket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketIO {
    public static boolean ENABLE_DEBUG = false;
    private static SSLContext sslContext;
    private static HostnameVerifier hostnameVerifier;
    private static final Logger LOG = Logger.getLogger("io.socket");

    private final Map<String, String> query = new LinkedHashMap<String, String>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private URL url;
    private String sessionId;
    private IOCallback callback;
    private volatile boolean connected;
    private volatile boolean closed;

    public SocketIO() {
    }

    public static void setDefaultSSLSocketFactory(SSLContext context) {
        sslContext = context;
    }

    public static void setDefaultHostnameVerifier(HostnameVerifier verifier) {
        hostnameVerifier = verifier;
    }

    public void addQueryParam(String key, String value) {
        query.put(key, value);
    }

    public void connect(String url, IOCallback callback) throws MalformedURLException {
        this.url = new URL(url);
        this.callback = callback;
        Thread t = new Thread(new Runnable() {
            public void run() {
                poll();
            }
        }, "socket.io-polling");
        t.setDaemon(true);
        t.start();
    }

    public boolean isConnected() {
        return connected;
    }

    public void emit(String event, Object... args) {
        JSONObject frame = new JSONObject();
        try {
            frame.put("name", event);
            JSONArray array = new JSONArray();
            for (Object arg : args) array.put(arg);
            frame.put("args", array);
        } catch (JSONException e) {
            return;
        }
        send("5:::" + frame);
    }

    public void disconnect() {
        if (closed) return;
        send("0::");
        closed = true;
        connected = false;
        sender.shutdown();
        callback.onDisconnect();
    }

    private void send(final String frame) {
        if (closed || sender.isShutdown()) return;
        sender.execute(new Runnable() {
            public void run() {
                try {
                    request("POST", transportPath(), frame);
                } catch (IOException e) {
                    fail("Error while sending message", e);
                }
            }
        });
    }

    private String transportPath() {
        return "/socket.io/1/xhr-polling/" + sessionId;
    }

    private void poll() {
        try {
            String handshake = request("GET", "/socket.io/1/", null);
            String[] parts = handshake.split(":");
            // Only the xhr-polling transport is built into this stub, so a server that offers only
            // websocket fails here, whereas the library's client can also talk over websocket.
            if (parts.length < 4 || !parts[3].contains("xhr-polling")) {
                fail("Server does not offer xhr-polling: " + handshake, null);
                return;
            }
            sessionId = parts[0];
        } catch (IOException e) {
            fail("Error while handshaking", e);
            return;
        }
        while (!closed) {
            try {
                for (String frame : frames(request("GET", transportPath(), null))) dispatch(frame);
            } catch (IOException e) {
                if (!closed) {
                    connected = false;
                    closed = true;
                    callback.onDisconnect();
                }
                return;
            }
        }
    }

    private static List<String> frames(String body) {
        List<String> list = new ArrayList<String>();
        if (body.startsWith("\ufffd")) {
            int i = 0;
            while (i < body.length() && body.charAt(i) == '\ufffd') {
                int end = body.indexOf('\ufffd', i + 1);
                int length = Integer.parseInt(body.substring(i + 1, end));
                list.add(body.substring(end + 1, end + 1 + length));
                i = end + 1 + length;
            }
        } else if (body.length() > 0) {
            list.add(body);
        }
        return list;
    }

    private void dispatch(String frame) {
        if (ENABLE_DEBUG) LOG.info("< " + frame);
        // The endpoint field is never read, so every frame reaches the one callback whatever its
        // namespace, unlike the library, which routes frames to the SocketIO of their endpoint.
        String[] f = frame.split(":", 4);
        String data = f.length > 3 ? f[3] : "";
        final String id = f.length > 1 ? f[1] : "";
        IOAcknowledge ack = new IOAcknowledge() {
            public void ack(Object... args) {
                JSONArray array = new JSONArray();
                for (Object arg : args) array.put(arg);
                send("6:::" + id.replace("+", "") + (args.length > 0 ? "+" + array : ""));
            }
        };
        try {
            switch (f[0].charAt(0)) {
                case '0':
                    closed = true;
                    connected = false;
                    callback.onDisconnect();
                    break;
                case '1':
                    connected = true;
                    callback.onConnect();
                    break;
                case '2':
                    send("2::");
                    break;
                case '3':
                    callback.onMessage(data, ack);
                    break;
                case '4':
                    callback.onMessage(new JSONObject(data), ack);
                    break;
                case '5':
                    JSONObject event = new JSONObject(data);
                    JSONArray array = event.optJSONArray("args");
                    Object[] args = new Object[array == null ? 0 : array.length()];
                    for (int i = 0; i < args.length; i++) args[i] = array.get(i);
                    callback.on(event.getString("name"), ack, args);
                    break;
                case '7':
                    callback.onError(new SocketIOException(data));
                    break;
                // Ack frames (type 6) land here and are dropped: this stub has no emit overload
                // taking an IOAcknowledge, while the library calls that acknowledge when the
                // server's ack arrives.
                default:
                    break;
            }
        } catch (JSONException e) {
            callback.onError(new SocketIOException("Garbage from server: " + frame, e));
        }
    }

    private void fail(String message, Exception e) {
        closed = true;
        connected = false;
        sender.shutdown();
        callback.onError(new SocketIOException(message, e));
    }

    private String request(String method, String path, String body) throws IOException {
        StringBuilder q = new StringBuilder("t=" + System.currentTimeMillis());
        for (Map.Entry<String, String> e : query.entrySet()) {
            q.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        URL target = new URL(url.getProtocol(), url.getHost(), url.getPort(), path + "?" + q);
        HttpURLConnection c = (HttpURLConnection) target.openConnection();
        if (c instanceof HttpsURLConnection) {
            if (sslContext != null) ((HttpsURLConnection) c).setSSLSocketFactory(sslContext.getSocketFactory());
            if (hostnameVerifier != null) ((HttpsURLConnection) c).setHostnameVerifier(hostnameVerifier);
        }
        c.setRequestMethod(method);
        c.setConnectTimeout(10000);
        c.setReadTimeout(60000);
        if (body != null) {
            if (ENABLE_DEBUG) LOG.info("> " + body);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        if (c.getResponseCode() != 200) {
            throw new IOException(method + " " + path + " answered " + c.getResponseCode());
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) buffer.write(chunk, 0, n);
        in.close();
        return buffer.toString("UTF-8");
    }
}
