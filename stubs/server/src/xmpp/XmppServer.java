/*
 * Stand-in for the XMPP side of a cast or stream (a server that commands devices, which can't be
 * had): a plain XMPP server on a local port. Its domain is its own address, "127.0.0.1:port", so the
 * room, conference and focus names the SDK derives from the session manager's mucid all reach it.
 * It speaks the client stream without TLS, SASL PLAIN (the password is an xmppToken the session
 * manager handed out), resource binding; routes stanzas between bound clients and set-top boxes
 * (an IQ to no one gets service-unavailable); hosts multi-user chat rooms (join, presence updates,
 * leave, occupant presences with their real JID, stanzas to an occupant passed on from the sender's
 * occupant JID); answers the focus's conference request; and holds the set-top boxes (SetTopBox),
 * which join the rooms the session manager invites them to.
 */
package xmpp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class XmppServer {

    static final String MUC = "http://jabber.org/protocol/muc";

    /** Whoever a stanza can be delivered to: a client connection or a set-top box. */
    interface Party {
        String jid();

        void deliver(String xml);
    }

    /** A room occupant: its party, its nick and the children of its last presence. */
    private static final class Occupant {
        final Party party;
        final String nick;
        final boolean owner;
        String children;

        Occupant(Party party, String nick, boolean owner, String children) {
            this.party = party;
            this.nick = nick;
            this.owner = owner;
            this.children = children;
        }
    }

    private final ServerSocket listener;
    private final String domain;
    private final Map<String, Party> parties = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Occupant>> rooms = new HashMap<>();
    private final Map<String, SetTopBox> boxes = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();

    private XmppServer(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        domain = "127.0.0.1:" + listener.getLocalPort();
        daemon("xmpp-accept", this::accept);
    }

    /** Starts a server on 127.0.0.1 and the given port (0 picks a free one). */
    public static XmppServer start(int port) throws IOException {
        return new XmppServer(port);
    }

    public String domain() {
        return domain;
    }

    /** Closes the port and every client connection, as a server that goes away. */
    public void stop() {
        try {
            listener.close();
            for (Socket s : sockets) {
                s.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    /** The set-top box with this device id. */
    public SetTopBox box(String id) {
        return boxes.computeIfAbsent(id, i -> new SetTopBox(this, i, i + "@" + domain + "/box"));
    }

    /** Session manager: the holder of token may sign in, and the box (if any) is told to join the room. */
    public synchronized void open(String roomJid, String token, String boxId) {
        tokens.add(token);
        if (boxId != null) {
            box(boxId).join(roomJid);
        }
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                sockets.add(s);
                daemon("xmpp-client", () -> new Client(s).run());
            } catch (IOException e) {
                return;
            }
        }
    }

    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- routing

    /** Handles a stanza from a bound party: to the server, to a room, or to another party. */
    synchronized void route(Party from, String raw) {
        Element e = parse(raw);
        String to = e.getAttribute("to");
        String bare = bare(to);
        if (to.isEmpty() || to.equalsIgnoreCase(domain) || to.equalsIgnoreCase(bare(from.jid()))) {
            server(from, e);
        } else if (rooms.containsKey(bare.toLowerCase()) || (e.getTagName().equals("presence")
                && !child(e, "x", MUC).isEmpty())) {
            room(from, e, raw, bare.toLowerCase(), to.length() > bare.length() ? to.substring(bare.length() + 1) : null);
        } else if (parties.containsKey(to.toLowerCase())) {
            parties.get(to.toLowerCase()).deliver(stamp(raw, from.jid()));
        } else {
            unavailable(from, e);
        }
    }

    /** An IQ to no one gets service-unavailable back. */
    private static void unavailable(Party from, Element e) {
        if (e.getTagName().equals("iq") && !e.getAttribute("type").matches("result|error")) {
            from.deliver("<iq from='" + esc(e.getAttribute("to")) + "' to='" + esc(from.jid()) + "' id='" + esc(e.getAttribute("id"))
                    + "' type='error'><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/>"
                    + "</error></iq>");
        }
    }

    /** IQs to the server get a result (the focus's conference request names the focus); presences to it are kept by no one. */
    private void server(Party from, Element e) {
        String type = e.getAttribute("type");
        if (!e.getTagName().equals("iq") || !type.matches("get|set")) {
            return;
        }
        List<Element> conference = child(e, "conference", "http://jitsi.org/protocol/focus");
        String head = "<iq from='" + esc(domain) + "' to='" + esc(from.jid()) + "' id='" + esc(e.getAttribute("id")) + "' type='result'";
        if (!conference.isEmpty()) {
            from.deliver(head + "><conference xmlns='http://jitsi.org/protocol/focus' focusjid='focus@" + esc(domain)
                    + "/focus' ready='true' room='" + esc(conference.get(0).getAttribute("room")) + "'/></iq>");
        } else if (type.equals("get") && e.getFirstChild() instanceof Element) {
            Element query = (Element) e.getFirstChild();
            from.deliver(head + "><" + query.getTagName() + " xmlns='" + esc(query.getAttribute("xmlns")) + "'/></iq>");
        } else {
            from.deliver(head + "/>");
        }
    }

    /** Multi-user chat: a presence to room/nick joins, updates or leaves; one to the bare room updates; others go to the occupant. */
    private void room(Party from, Element e, String raw, String room, String nick) {
        Map<String, Occupant> occupants = rooms.get(room);
        Occupant me = null;
        for (Occupant o : occupants == null ? new ArrayList<Occupant>() : occupants.values()) {
            me = o.party == from ? o : me;
        }
        if (!e.getTagName().equals("presence")) {
            Occupant to = nick == null || me == null ? null : occupants.get(nick.toLowerCase());
            if (to != null) {
                to.party.deliver(stamp(raw, room + "/" + me.nick));
            } else {
                unavailable(from, e);
            }
            return;
        }
        String children = inner(raw).replaceAll("<x xmlns=['\"]" + MUC + "['\"]\\s*(/>|>.*?</x>)", "");
        if (e.getAttribute("type").equals("unavailable")) {
            if (me != null) {
                for (Occupant o : occupants.values()) {
                    o.party.deliver(presence(room, me, o, "unavailable", o == me ? "<status code='110'/>" : ""));
                }
                occupants.remove(me.nick.toLowerCase());
                if (occupants.isEmpty()) {
                    rooms.remove(room);
                }
            }
            return;
        }
        if (me != null) {
            me.children = children;
            for (Occupant o : occupants.values()) {
                o.party.deliver(presence(room, me, o, null, o == me ? "<status code='110'/>" : ""));
            }
            return;
        }
        if (nick == null) {
            return;
        }
        boolean created = occupants == null;
        if (created) {
            rooms.put(room, occupants = new LinkedHashMap<>());
        }
        me = new Occupant(from, nick, created, children);
        for (Occupant o : occupants.values()) {
            from.deliver(presence(room, o, me, null, ""));
            o.party.deliver(presence(room, me, o, null, ""));
        }
        occupants.put(nick.toLowerCase(), me);
        from.deliver(presence(room, me, me, null, "<status code='110'/>" + (created ? "<status code='201'/>" : "")));
    }

    /** The presence of occupant about sent to occupant to, with about's real JID. */
    private static String presence(String room, Occupant about, Occupant to, String type, String status) {
        return "<presence from='" + esc(room + "/" + about.nick) + "' to='" + esc(to.party.jid()) + "'"
                + (type == null ? "" : " type='" + type + "'") + ">" + (type == null ? about.children : "")
                + "<x xmlns='" + MUC + "#user'><item jid='" + esc(about.party.jid()) + "' affiliation='"
                + (about.owner ? "owner" : "none") + "' role='" + (type != null ? "none" : about.owner ? "moderator" : "participant")
                + "'/>" + status + "</x></presence>";
    }

    void register(Party party) {
        parties.put(party.jid().toLowerCase(), party);
    }

    /** Takes a party off the server: it leaves its rooms, as a connection that is gone. */
    synchronized void unregister(Party party) {
        parties.remove(party.jid().toLowerCase());
        for (String room : new ArrayList<>(rooms.keySet())) {
            for (Occupant o : new ArrayList<>(rooms.get(room).values())) {
                if (o.party == party) {
                    route(party, "<presence to='" + esc(room + "/" + o.nick) + "' type='unavailable'/>");
                }
            }
        }
    }

    // ---------------------------------------------------------------- XML

    static String bare(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    static Element parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("not XML: " + xml, e);
        }
    }

    /** The child elements of e with this name and xmlns (any xmlns when null). */
    static List<Element> child(Element e, String name, String xmlns) {
        List<Element> found = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)
                    && (xmlns == null || xmlns.equals(((Element) n).getAttribute("xmlns")))) {
                found.add((Element) n);
            }
        }
        return found;
    }

    static String xml(Element e) {
        try {
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(e), new StreamResult(out));
            return out.toString();
        } catch (Exception x) {
            throw new IllegalStateException(x);
        }
    }

    /** What lies between the start tag and the end tag of a raw element. */
    private static String inner(String raw) {
        int start = raw.indexOf('>') + 1;
        return raw.charAt(start - 2) == '/' ? "" : raw.substring(start, raw.lastIndexOf("</"));
    }

    /** The raw stanza with its from attribute set to the sender, before its other attributes. */
    private static String stamp(String raw, String from) {
        int end = raw.indexOf('>');
        int name = raw.indexOf(' ');
        if (name < 0 || name > end) {
            name = raw.charAt(end - 1) == '/' ? end - 1 : end;
        }
        String attributes = raw.substring(name, end).replaceAll("\\sfrom=('[^']*'|\"[^\"]*\")", "");
        return raw.substring(0, name) + " from='" + esc(from) + "'" + attributes + raw.substring(end);
    }

    // ---------------------------------------------------------------- client connections

    /** One client's stream: SASL PLAIN, then binding, then its stanzas are routed. */
    private final class Client implements Party {
        private final Socket socket;
        private Reader in;
        private Writer out;
        private String user, service, jid;

        Client(Socket socket) {
            this.socket = socket;
        }

        public String jid() {
            return jid;
        }

        public synchronized void deliver(String xml) {
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                // the connection is gone; its reader ends it
            }
        }

        void run() {
            try {
                in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                StringBuilder element = new StringBuilder();
                int depth = 0;
                for (int c = in.read(); c != -1; c = in.read()) {
                    if (c != '<') {
                        if (depth > 0) element.append((char) c);
                        continue;
                    }
                    String tag = tag();
                    if (tag.startsWith("<?")) {
                        continue;
                    } else if (tag.startsWith("<stream:stream")) {
                        String to = tag.replaceAll("(?s).*\\sto=['\"]([^'\"]*)['\"].*", "$1");
                        service = to.equals(tag) ? domain : to;
                        open();
                        continue;
                    } else if (tag.startsWith("</stream:stream")) {
                        break;
                    }
                    element.append(tag);
                    depth += tag.startsWith("</") ? -1 : tag.endsWith("/>") ? 0 : 1;
                    if (depth == 0) {
                        handle(element.toString());
                        element.setLength(0);
                    }
                }
            } catch (IOException e) {
                // connection lost
            } finally {
                if (jid != null) {
                    unregister(this);
                }
                try {
                    socket.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }

        private String tag() throws IOException {
            StringBuilder tag = new StringBuilder("<");
            char quote = 0;
            for (int c = in.read(); c != -1; c = in.read()) {
                tag.append((char) c);
                if (quote != 0) {
                    quote = c == quote ? 0 : quote;
                } else if (c == '\'' || c == '"') {
                    quote = (char) c;
                } else if (c == '>') {
                    break;
                }
            }
            return tag.toString();
        }

        private void open() {
            deliver("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                    + " id='" + UUID.randomUUID() + "' from='" + esc(service) + "' version='1.0'><stream:features>"
                    + (user == null ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
                    : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>") + "</stream:features>");
        }

        private void handle(String raw) {
            Element e = parse(raw);
            if (e.getTagName().equals("auth")) {
                String[] plain = new String(Base64.getDecoder().decode(e.getTextContent().trim()), StandardCharsets.UTF_8).split("\0", -1);
                if (plain.length == 3 && !plain[1].isEmpty() && tokens.contains(plain[2])) {
                    user = plain[1];
                    deliver("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
                } else {
                    deliver("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
                }
            } else if (jid == null && user != null && e.getTagName().equals("iq") && !child(e, "bind", null).isEmpty()) {
                List<Element> resource = child(child(e, "bind", null).get(0), "resource", null);
                jid = user + "@" + service + "/" + (resource.isEmpty() ? UUID.randomUUID().toString().substring(0, 8)
                        : resource.get(0).getTextContent());
                register(this);
                deliver("<iq id='" + esc(e.getAttribute("id")) + "' type='result'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>"
                        + esc(jid) + "</jid></bind></iq>");
            } else if (jid != null) {
                route(this, raw);
            }
        }
    }
}
