/*
 * Stand-in for the app's backend, which can't be had: sign-in (CIMA, a plain stand-in: any user
 * name and password, or a code from its own login page, gets tokens), config and entitlement,
 * device and profile registration, block lists, eligibility, share-and-notify and the set-top-box
 * list (SAS/XComm), WebRTC resources and the RTCG session manager's rooms, and the cloud library
 * (xCloud, in XCloud.java). One JDK HTTP server; all state is kept in memory while it runs. The
 * rooms are hosted by the XMPP stand-in (xmpp.XmppServer) it starts; a routing id is a JID there.
 *
 * Start: BackendServer.main(port), e.g. 8080, the port the app's resources and bundled config name.
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xmpp.XmppServer;


public final class BackendServer {

    static final String CONFIG_VERSION = "1";
    static final long TOKEN_LIFETIME_SECONDS = 3600;
    static final String[] SERVICES = {"broadcast", "personalbroadcast", "ugcshare", "ugcselfshare"};

    /** Every service/apiDescriptor the app looks up: service, descriptor, method, path under the service. */
    static final String[][] APIS = {
        {"cima", "cima-accesstoken", "POST", "/token"},
        {"cima", "cima-refreshtoken", "POST", "/token"},
        {"cima", "cima-web-login-access-token", "POST", "/token"},
        {"cima", "cima-web-login", "GET", "/login"},
        {"cima", "cima-web-logout", "GET", "/logout"},
        {"sas", "resources", "GET", "/{serviceId}/resources"},
        {"sas", "sas-subscription-getdevice", "GET", "/{serviceId}/devices/{deviceID}"},
        {"sas", "sas-subscription-updateDevice", "PUT", "/{serviceId}/devices/{deviceID}"},
        {"sas", "sas-subscription-deletedevice", "DELETE", "/{serviceId}/devices/{deviceID}"},
        {"sas", "sas-userEligibility", "POST", "/{serviceId}/eligibility"},
        {"sas", "sas-getblocklist", "GET", "/{serviceId}/blocklist"},
        {"sas", "sas-block", "POST", "/{serviceId}/block"},
        {"sas", "sas-unblock", "POST", "/{serviceId}/unblock"},
        {"sas", "sas-ConsolidatedAPI", "POST", "/{serviceId}/sharenotify"},
        {"sas", "sas-getstbinfo", "GET", "/{serviceId}/stbs"},
        {"rtcg-user", "rtcg-profile", "POST", "/{serviceId}/profile"},
        {"rtcg-sm", "rtcg-sm-createRoom", "PUT", ""},
        {"library-sdk", "lib-sdk", "GET", ""},
        {"logger-sdk", "logger-stats", "POST", "/stats"},
        {"xcloud", "xcloud-getalbums", "GET", "/albums"},
        {"xcloud", "xcloud-createalbum", "POST", "/albums"},
        {"xcloud", "xcloud-getalbumbyid", "GET", "/albums/{albumguid}"},
        {"xcloud", "xcloud-restorealbum", "POST", "/albums/{albumguid}"},
        {"xcloud", "xcloud-createnewfile", "POST", "/files"},
        {"xcloud", "xcloud-getfilebyid", "GET", "/files/{fileguid}"},
        {"xcloud", "xcloud-deletefilebyid", "DELETE", "/files/{fileguid}"},
        {"xcloud", "xcloud-getfilemediabyid", "GET", "/files/{fileguid}/media"},
        {"xcloud", "xcloud-linkverifier", "HEAD", "/files/{fileguid}/media"},
        {"xcloud", "xcloud-getthumbnailbyid", "GET", "/files/{fileguid}/thumbnail"},
        {"xcloud", "xcloud-uploadnewfile", "PUT", "/uploads/{fileguid}"},
        {"xcloud", "xcloud-getuploadedpartsfromserver", "GET", "/uploads/{fileguid}"},
        {"xcloud", "xcloud-multipartcomplete", "POST", "/uploads/{fileguid}/complete"},
        {"xcloud", "xcloud-getalltags", "GET", "/tags"},
        {"xcloud", "xcloud-createtag", "POST", "/tags"},
        {"xcloud", "xcloud-gettagbyid", "GET", "/tags/{tagguid}"},
        {"xcloud", "xcloud-deletetagbyid", "DELETE", "/tags"},
        {"xcloud", "xcloud-addtagtofiles", "PUT", "/tags/{tagguid}/files/{fileguids}"},
        {"xcloud", "xcloud-removetagfromfiles", "DELETE", "/tags/{tagguid}/files/{fileguids}"},
        {"xcloud", "xcloud-getallshares", "GET", "/shares"},
        {"xcloud", "xcloud-rejectsharefiles", "DELETE", "/shares/{fileguids}"},
        {"xcloud", "xcloud-getstorage", "GET", "/storage"},
    };
    static final Map<String, String> SERVICE_PATHS = Map.of("cima", "/cima", "sas", "/sas",
            "rtcg-user", "/rtcg", "rtcg-sm", "/rtcg/sm", "library-sdk", "/rtcg", "logger-sdk", "/logger",
            "xcloud", "/xcloud");

    static final class User {
        final String login;
        final String guid = UUID.randomUUID().toString();
        final String rid;
        /** Contact id to {share, stream} blocked. */
        final Map<String, boolean[]> blocks = new LinkedHashMap<>();
        Json.Obj profile;

        User(String login, String xmppDomain) {
            this.login = login;
            rid = UUID.randomUUID() + "@" + xmppDomain;
        }

        String displayName() {
            return login.contains("@") ? login.substring(0, login.indexOf('@')) : login;
        }
    }

    private static final class Token {
        final User user;
        final long expires;

        Token(User user) {
            this.user = user;
            expires = System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000;
        }
    }

    final Map<String, User> users = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, Json.Obj> devices = new HashMap<>();
    private final Map<String, List<String>> rooms = new HashMap<>();
    private final XCloud xcloud = new XCloud(this);
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final XmppServer xmpp = XmppServer.start(0);

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
            Call call = new Call(ex);
            try {
                synchronized (this) {
                    dispatch(call);
                }
            } catch (Call.Fail f) {
                call.fail(f);
            } catch (RuntimeException e) {
                call.fail(new Call.Fail(500, "SRV_1000", String.valueOf(e)));
            }
        });
        http.setExecutor(pool);
    }

    /** Starts a server on 127.0.0.1 and the given port (0 picks a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
        xmpp.stop();
    }

    public XmppServer xmpp() {
        return xmpp;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.port() + "/, XMPP on " + server.xmpp.domain());
    }

    private void dispatch(Call c) throws IOException {
        String area = c.seg(0);
        if (area.equals("cima")) {
            cima(c);
            return;
        }
        if (area.equals("sas") && c.seg(1).equals("config")) {
            c.send(200, config(c.base));
            return;
        }
        c.user = area.equals("xcloud") && xcloud.signedOwner(c) != null ? xcloud.signedOwner(c) : authorised(c);
        switch (area) {
            case "sas":
                sas(c);
                break;
            case "rtcg":
                rtcg(c);
                break;
            case "logger":
                c.send(200, new Json.Obj().put("received", c.body.length));
                break;
            case "xcloud":
                xcloud.handle(c);
                break;
            default:
                throw new Call.Fail(404, "REQ_1004", "No such resource");
        }
    }

    /** The user of a known, unexpired bearer token; else 401. */
    private User authorised(Call c) {
        String auth = c.header("Authorization");
        Token token = auth == null ? null : accessTokens.get(auth.substring(auth.lastIndexOf(' ') + 1));
        if (token == null || token.expires < System.currentTimeMillis()) {
            throw new Call.Fail(401, "AUTH_1001", "Invalid or expired access token");
        }
        return token.user;
    }

    User user(String login) {
        return users.computeIfAbsent(login.toLowerCase(), l -> new User(l, xmpp.domain()));
    }

    /** A known user by uid or phone number (the login it signed in with), or null. */
    User known(String id) {
        return id == null ? null : users.get(id.toLowerCase());
    }

    static Json.Obj config(String base) {
        Map<String, Json.Obj> services = new LinkedHashMap<>();
        for (String[] api : APIS) {
            String serviceUrl = base + SERVICE_PATHS.get(api[0]);
            services.computeIfAbsent(api[0], s -> new Json.Obj().put("service", s)
                    .put("url", serviceUrl).put("apis", new Json.Arr()))
                    .arr("apis").put(new Json.Obj().put("apiDescriptor", api[1])
                            .put("url", serviceUrl + api[3]).put("httpMethod", api[2]));
        }
        return new Json.Obj().put("version", CONFIG_VERSION)
                .put("services", new Json.Arr(services.values()));
    }

    // ---------------------------------------------------------------- sign-in (CIMA stand-in)

    private void cima(Call c) throws IOException {
        switch (c.seg(1)) {
            case "token":
                token(c);
                break;
            case "login":
                login(c);
                break;
            case "logout":
                String next = c.query.get("continue");
                if (next != null) {
                    c.redirect(next);
                } else {
                    c.send(200, "text/html", page("Signed out.", ""));
                }
                break;
            default:
                throw new Call.Fail(404, "REQ_1004", "No such resource");
        }
    }

    private void token(Call c) throws IOException {
        Map<String, String> form = Call.form(c.text());
        String grant = form.getOrDefault("grant_type", "");
        User user = null;
        if (grant.equals("password") && !form.getOrDefault("username", "").isEmpty()
                && !form.getOrDefault("password", "").isEmpty()) {
            user = user(form.get("username"));
        } else if (grant.equals("authorization_code")) {
            String[] issued = codes.remove(form.getOrDefault("code", ""));
            if (issued != null && issued[1].equals(form.get("redirect_uri"))) {
                user = user(issued[0]);
            }
        } else if (grant.equals("refresh_token")) {
            user = refreshTokens.remove(form.getOrDefault("refresh_token", ""));
        }
        if (user == null) {
            c.send(400, new Json.Obj().put("error", "invalid_grant")
                    .put("error_description", "Credentials, code or refresh token not accepted"));
            return;
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new Token(user));
        refreshTokens.put(refresh, user);
        Json.Obj claims = new Json.Obj().put("sub", user.guid).put("login_id", user.login);
        String idToken = base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(claims.toString()) + ".";
        c.send(200, new Json.Obj().put("access_token", access).put("refresh_token", refresh)
                .put("token_type", "Bearer").put("expires_in", TOKEN_LIFETIME_SECONDS)
                .put("scope", "openid").put("id_token", idToken));
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** GET shows the sign-in form; its POST sends the browser to redirect_uri with a one-time code. */
    private void login(Call c) throws IOException {
        Map<String, String> form = c.method.equals("POST") ? Call.form(c.text()) : c.query;
        String redirect = form.getOrDefault("redirect_uri", "");
        String userName = form.getOrDefault("username", "").trim();
        if (c.method.equals("POST") && !userName.isEmpty() && !form.getOrDefault("password", "").isEmpty()
                && !redirect.isEmpty()) {
            String code = UUID.randomUUID().toString();
            codes.put(code, new String[] {userName, redirect});
            c.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
            return;
        }
        String fields = "<form method=\"post\" action=\"/cima/login\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + redirect.replace("\"", "&quot;") + "\">"
                + "<p><input name=\"username\" placeholder=\"User name\"></p>"
                + "<p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form>";
        c.send(200, "text/html", page(c.method.equals("POST") ? "Enter a user name and password." : "Sign in", fields));
    }

    private static byte[] page(String title, String content) {
        return ("<!DOCTYPE html><html><head><title>Sign in</title></head><body><h1>" + title + "</h1>"
                + content + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- SAS / XComm

    private void sas(Call c) throws IOException {
        User u = c.user;
        switch (c.seg(1).equals("services") ? "services" : c.seg(2)) {
            case "services":
                c.send(200, entitlement(u));
                break;
            case "resources":
                c.send(200, resources(c));
                break;
            case "devices":
                device(c, u.login + "/" + c.seg(3));
                break;
            case "eligibility":
                eligibility(c);
                break;
            case "blocklist":
                Json.Obj list = new Json.Obj();
                u.blocks.forEach((id, b) -> list.put(id, new Json.Obj().put("share", b[0]).put("stream", b[1])));
                c.send(200, ok("UBL2_1000").put("blackList", list));
                break;
            case "block":
            case "unblock":
                block(c);
                break;
            case "sharenotify":
                c.send(200, ok("SNS_1000").put("sharesAndNotifyStatus", xcloud.shareAndNotify(u, c.json())));
                break;
            case "stbs":
                Json.Obj box = new Json.Obj().put("name", u.displayName() + "'s TV")
                        .put("deviceID", "stb-" + u.guid.substring(0, 8)).put("status", "ELIGIBLE-SHARECAST");
                c.send(200, new Json.Obj().put("devices", new Json.Arr().put(box)));
                break;
            default:
                throw new Call.Fail(404, "REQ_1004", "No such resource");
        }
    }

    static Json.Obj ok(String code) {
        return new Json.Obj().put("responseHeader", new Json.Obj().put("status",
                new Json.Obj().put("statusCode", code).put("statusMessage", "OK")));
    }

    private Json.Obj entitlement(User u) {
        Json.Arr services = new Json.Arr();
        Json.Arr aliases = new Json.Arr().put(new Json.Obj().put("alias", u.login)
                .put("displayName", u.displayName()));
        Json.Obj identities = new Json.Obj().put("uidList", new Json.Arr().put(u.login))
                .put("tnList", new Json.Arr()).put("routingIdList", new Json.Arr().put(u.rid));
        for (String name : SERVICES) {
            services.put(new Json.Obj().put("name", name).put("status", "Subscribed")
                    .put("servicedata", new Json.Arr()
                            .put(new Json.Obj().put("name", "authGUID").put("value", u.guid))
                            .put(new Json.Obj().put("name", "aliasList").put("value", aliases))
                            .put(new Json.Obj().put("name", "msg").put("value", ""))));
            services.put(new Json.Obj().put("name", name + "push").put("status", "Subscribed")
                    .put("servicedata", new Json.Arr()
                            .put(new Json.Obj().put("name", "topic").put("value", name))
                            .put(new Json.Obj().put("name", "eligibleIdentities").put("value", identities))));
        }
        return ok("SER_1000").put("config", new Json.Obj().put("currentVersion", CONFIG_VERSION))
                .put("mappedUid", u.login).put("mappedRid", u.rid)
                .put("services", new Json.Obj().put("comcastServices", new Json.Obj().put("hsd", true)
                        .put("cdv", true).put("video", true).put("rtc2tv", true)).put("service", services));
    }

    private Json.Obj resources(Call c) {
        String host = c.base.replaceFirst("^http://", "").replaceFirst(":\\d+$", "");
        String credential = UUID.nameUUIDFromBytes((c.user.guid + c.user.rid).getBytes(StandardCharsets.UTF_8)).toString();
        return new Json.Obj().put("hasErrors", false).put("status", 200)
                .put("sourceUID", c.query.getOrDefault("sourceUID", c.user.login))
                .put("iceServers", new Json.Obj().put("username", c.user.login).put("credential", credential)
                        .put("uris", new Json.Arr().put("turn:" + host + ":3478?transport=udp")))
                .put("webSocket", new Json.Obj().put("username", c.user.login).put("credential", credential)
                        .put("uris", new Json.Arr().put(c.base.replaceFirst("^http", "ws") + "/rtcg/ws")));
    }

    private void device(Call c, String key) throws IOException {
        Json.Obj device = devices.get(key);
        if (c.method.equals("PUT")) {
            Json.Obj in = c.json();
            device = new Json.Obj().put("appId", c.seg(1)).put("deviceId", c.seg(3))
                    .put("token", in.str("token")).put("type", in.str("type"))
                    .put("version", String.valueOf(device == null ? 1 : Integer.parseInt(device.str("version")) + 1))
                    .put("user", in.containsKey("user") ? in.str("user") : c.user.login).put("description", in.str("description"))
                    .put("subscriptions", in.arr("subscriptions") == null ? new Json.Arr()
                            : in.arr("subscriptions"));
            devices.put(key, device);
        } else if (device == null) {
            throw new Call.Fail(404, "NOT1_1002", "Device not registered");
        } else if (c.method.equals("DELETE")) {
            devices.remove(key);
        }
        c.send(200, ok("NOT1_1000").put("response", device));
    }

    private void eligibility(Call c) throws IOException {
        Json.Obj lookup = c.json().obj("userEligibilityLookup");
        Json.Obj out = new Json.Obj();
        for (String list : new String[] {"uidList", "tnList"}) {
            Json.Arr ids = lookup == null ? null : lookup.arr(list);
            Json.Arr results = new Json.Arr();
            for (int i = 0; ids != null && i < ids.size(); i++) {
                String id = ids.str(i);
                User target = known(id);
                Json.Obj r = new Json.Obj().put(list.equals("uidList") ? "uid" : "tn", id)
                        .put("displayName", target == null ? "" : target.displayName());
                if (list.equals("uidList")) {
                    r.put("mappedUid", target == null ? "" : target.login);
                }
                results.put(r.put("servicesEligibility", new Json.Obj()
                        .put("share", eligible(target, c.user, 0, "SHARE"))
                        .put("stream", eligible(target, c.user, 1, "STREAM"))));
            }
            out.put(list, results);
        }
        c.send(200, new Json.Obj().put("userEligibilityLookup", out));
    }

    /** Eligible when the target has signed in here and has not blocked the caller for this kind. */
    static Json.Obj eligible(User target, User caller, int kind, String what) {
        boolean[] blocked = target == null ? null : target.blocks.get(caller.login);
        String code = target == null ? "INELIGIBLE-" + what
                : blocked != null && blocked[kind] ? "OPTOUT-" + what : "ELIGIBLE-" + what;
        return new Json.Obj().put("status", code.startsWith("ELIGIBLE")).put("code", code);
    }

    /** Block or unblock: no tail changes both kinds, "/share" or "/stream" one of them. */
    private void block(Call c) throws IOException {
        boolean on = c.seg(2).equals("block");
        String tail = c.seg(3);
        Json.Arr ids = c.json().arr("idList");
        if (ids == null) {
            throw new Call.Fail(400, "UBL1_1001", "idList is required");
        }
        boolean found = false;
        for (int i = 0; i < ids.size(); i++) {
            Json.Obj entry = ids.get(i) instanceof Json.Obj ? (Json.Obj) ids.get(i) : null;
            String id = (entry != null ? entry.str("id") : ids.str(i)).toLowerCase();
            boolean[] flags = c.user.blocks.get(id);
            found |= flags != null;
            if (on && flags == null) {
                flags = new boolean[2];
                c.user.blocks.put(id, flags);
            } else if (flags == null) {
                continue;
            }
            if (!tail.equals("stream")) {
                flags[0] = on;
            }
            if (!tail.equals("share")) {
                flags[1] = on;
            }
            if (!flags[0] && !flags[1]) {
                c.user.blocks.remove(id);
            }
        }
        if (!on && !found) {
            throw new Call.Fail(404, "UBL3_1002", "Not on the block list");
        }
        c.send(200, ok(on ? "UBL1_1000" : "UBL3_1000"));
    }

    // ---------------------------------------------------------------- RTCG

    private void rtcg(Call c) throws IOException {
        if (c.seg(1).equals("sm")) {
            room(c, c.seg(3), c.seg(5));
        } else if (c.seg(2).equals("profile") && c.method.equals("POST")) {
            Json.Obj in = c.json();
            String alias = in.str("alias");
            Json.Obj info = in.obj("deviceInfo");
            if (alias.isEmpty() || info == null) {
                throw new Call.Fail(400, "RTCG_1001", "alias and deviceInfo are required");
            }
            c.user.profile = in;
            c.send(200, new Json.Obj().put("resource", "/rtcg/" + c.seg(1) + "/profile/" + alias
                    + "/" + info.str("instanceId")).put("status", "registered")
                    .put("hasErrors", false).put("alias", alias));
        } else {
            throw new Call.Fail(404, "REQ_1004", "No such resource");
        }
    }

    /** Session manager: /session/createroom, /session/joinroom/roomids/{id}, /session/closeroom/roomids/{id}. */
    private void room(Call c, String action, String roomId) throws IOException {
        List<String> members = rooms.get(roomId);
        String box = null;
        if (action.equals("createroom")) {
            roomId = UUID.randomUUID().toString();
            members = new ArrayList<>();
            rooms.put(roomId, members);
            Json.Obj in = c.json();
            Json.Arr to = in.arr("participantsInfo");
            box = !in.str("STBID").isEmpty() ? in.str("STBID") // a cast names the box; a stream to Home goes to the user's box
                    : to != null && to.contains(c.user.login) ? "stb-" + c.user.guid.substring(0, 8) : null;
        } else if (members == null || !(action.equals("joinroom") || action.equals("closeroom"))) {
            throw new Call.Fail(404, "RTCG_1004", "No such room");
        }
        if (action.equals("closeroom")) {
            rooms.remove(roomId);
            c.send(200, new Json.Obj().put("roomId", roomId).put("status", "closed"));
            return;
        }
        members.add(c.user.login);
        String token = UUID.randomUUID().toString();
        xmpp.open(roomId + "@" + xmpp.domain(), token, box);
        c.send(200, new Json.Obj().put("roomId", roomId).put("mucid", roomId + "@" + xmpp.domain())
                .put("timestamp", String.valueOf(System.currentTimeMillis()))
                .put("xmppToken", token).put("participants", new Json.Arr(members)));
    }
}
