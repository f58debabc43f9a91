/*
 * Stand-in backend (see BackendServer): one HTTP request as the handlers see it, and the ways to
 * answer it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;


final class Call {

    /** An answer other than 200, thrown by a handler; always sent with a JSON error body. */
    static final class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    final HttpExchange ex;
    final String method;
    final String[] seg;
    final Map<String, String> query;
    final byte[] body;
    final String base;
    BackendServer.User user;

    Call(HttpExchange ex) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getRawPath();
        seg = path.replaceAll("^/+|/+$", "").split("/+");
        for (int i = 0; i < seg.length; i++) {
            seg[i] = decode(seg[i]);
        }
        query = form(ex.getRequestURI().getRawQuery());
        body = ex.getRequestBody().readAllBytes();
        String host = header("Host");
        base = "http://" + (host != null ? host
                : "127.0.0.1:" + ex.getLocalAddress().getPort());
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** Path segment i, or "" past the end. */
    String seg(int i) {
        return i < seg.length ? seg[i] : "";
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    Json.Obj json() {
        return parsed(Json.Obj.class);
    }

    Json.Arr jsonArray() {
        return parsed(Json.Arr.class);
    }

    private <T> T parsed(Class<T> type) {
        try {
            return type.cast(Json.parse(text()));
        } catch (IllegalArgumentException | ClassCastException e) {
            throw new Fail(400, "REQ_1001", "Body is not a JSON " + (type == Json.Obj.class ? "object" : "array"));
        }
    }

    Multipart parts() {
        return new Multipart(header("Content-Type"), body);
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Parses "a=1&b=2" (a query or a form body); a null or empty text gives an empty map. */
    static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)),
                        eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    void send(int status, Json.Obj reply) throws IOException {
        send(status, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    void fail(Fail f) throws IOException {
        Json.Obj status = new Json.Obj().put("statusCode", f.code).put("statusMessage", f.getMessage());
        Json.Obj message = new Json.Obj().put("code", f.code).put("message", f.getMessage())
                .put("type", "Error");
        send(f.status, new Json.Obj().put("status", "error")
                .put("messageId", UUID.randomUUID().toString())
                .put("messages", new Json.Arr().put(message))
                .put("responseHeader", new Json.Obj().put("status", status))
                .put("messageCode", f.code).put("message", f.getMessage()));
    }

    /** Sends a body; HEAD requests and 304 get the headers only. */
    void send(int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean empty = method.equals("HEAD") || status == 304 || bytes.length == 0;
        ex.sendResponseHeaders(status, empty ? -1 : bytes.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    void redirect(String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(302, "text/html", new byte[0]);
    }
}
