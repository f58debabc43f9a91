// Stand-in for org.jivesoftware.smack.tcp.XMPPTCPConnection of the maker's customised Smack (the
// smack-tcp jar lacks its custom members). It is built on the real smack-core 4.1.9
// AbstractXMPPConnection, so the real smackx managers work on it, over a plain XMPP stream on TCP
// (no TLS, no compression): stream open with the room's routing, trace and muc ids and timestamp
// as attributes, SASL and resource binding by smack-core. The host may end in ":port". Custom
// members: MyListener gets onWebSocketConnected() after connecting, the raw XML of every stanza
// received (onJingleMsg) and read errors, a connection lost mid-stream among them (onSmackException),
// as Smack's reader reports them; the DataExtension is added to every
// presence sent; the static token is the SASL password when the configured one is empty; once
// setDisconnectBeforeRoomJoining(true), no further room join presence is sent.
package org.jivesoftware.smack.tcp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.DataExtension;
import org.jivesoftware.smack.packet.PlainStreamElement;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.sasl.packet.SaslStreamElements;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class XMPPTCPConnection extends AbstractXMPPConnection {

    public interface MyListener {
        void onJingleMsg(String jingleMsg);

        void onWebSocketConnected();

        void onSmackException(Exception e);
    }

    private static final String STREAM_NS = "http://etherx.jabber.org/streams";
    private static String routingId, traceId, mucId, timestamp, token;

    private final XMPPTCPConnectionConfiguration configuration;
    private final List<MyListener> listeners = new CopyOnWriteArrayList<MyListener>();
    private Socket socket;
    private volatile boolean disconnectBeforeRoomJoining;
    private volatile boolean closing;

    public XMPPTCPConnection(XMPPTCPConnectionConfiguration config) {
        super(config);
        this.configuration = config;
    }

    public static void setRoutingId(String id) {
        routingId = id;
    }

    public static void setTraceId(String id) {
        traceId = id;
    }

    public static void setMucId(String id) {
        mucId = id;
    }

    public static void setTimestamp(String time) {
        timestamp = time;
    }

    public static void setToken(String value) {
        token = value;
    }

    public void addDataExtension(final DataExtension extension) {
        addPacketInterceptor(new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) {
                if (stanza.getExtension(DataExtension.ELEMENT_NAME, DataExtension.NAMESPACE) == null) {
                    stanza.addExtension(extension);
                }
            }
        }, StanzaTypeFilter.PRESENCE);
    }

    public void addListener(MyListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public String getMyJID() {
        return getUser();
    }

    public void setDisconnectBeforeRoomJoining(boolean disconnect) {
        disconnectBeforeRoomJoining = disconnect;
    }

    @Override
    public boolean isSecureConnection() {
        return false;
    }

    @Override
    public boolean isUsingCompression() {
        return false;
    }

    @Override
    protected void connectInternal() throws SmackException, IOException, XMPPException {
        // Unlike smack-tcp, which looks up the service's SRV records when no host is set and tries
        // each address found, this connects only to the configured host, so the builder must be
        // given one.
        String host = configuration.host();
        int port = configuration.port();
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.substring(colon + 1).matches("\\d+")) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        this.host = host;
        this.port = port;
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), (int) getPacketReplyTimeout());
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
        closing = false;
        final Socket readSocket = socket;
        Thread readerThread = new Thread(new Runnable() {
            public void run() {
                readStream(readSocket);
            }
        }, "Smack Packet Reader (" + getConnectionCounter() + ")");
        readerThread.setDaemon(true);
        readerThread.start();
        // The configured security mode is not consulted here, whereas smack-tcp would negotiate
        // TLS, or fail when TLS is required and not offered.
        openStream();
        saslFeatureReceived.checkIfSuccessOrWaitOrThrow();
        connected = true;
        callConnectionConnectedListener();
        for (MyListener l : listeners) {
            l.onWebSocketConnected();
        }
    }

    private void openStream() throws SmackException.NotConnectedException {
        StringBuilder open = new StringBuilder("<stream:stream xmlns='jabber:client' to='")
                .append(getServiceName()).append("' xmlns:stream='").append(STREAM_NS).append("' version='1.0'");
        attribute(open, "routingid", routingId);
        attribute(open, "traceid", traceId);
        attribute(open, "mucid", mucId);
        attribute(open, "timestamp", timestamp);
        write(open.append('>').toString());
    }

    private static void attribute(StringBuilder b, String name, String value) {
        if (value != null) {
            b.append(' ').append(name).append("='").append(value.replace("'", "&apos;")).append('\'');
        }
    }

    @Override
    protected void loginNonAnonymously(String username, String password, String resource)
            throws XMPPException, SmackException, IOException {
        saslAuthentication.authenticate(username, (password == null || password.isEmpty()) && token != null ? token : password, resource);
        bindResourceAndEstablishSession(resource);
        afterSuccessfulLogin(false);
    }

    @Override
    protected void loginAnonymously() throws XMPPException, SmackException, IOException {
        saslAuthentication.authenticateAnonymously();
        bindResourceAndEstablishSession(null);
        afterSuccessfulLogin(false);
    }

    @Override
    protected void sendStanzaInternal(Stanza stanza) throws SmackException.NotConnectedException {
        if (disconnectBeforeRoomJoining && stanza instanceof Presence
                && stanza.getExtension("x", "http://jabber.org/protocol/muc") != null) {
            return;
        }
        // The stanza is written at once on the sending thread under the write lock, not queued for
        // a writer thread as in smack-tcp, so a slow socket blocks the caller.
        write(stanza.toXML().toString());
        firePacketSendingListeners(stanza);
    }

    @Override
    public void send(PlainStreamElement element) throws SmackException.NotConnectedException {
        write(element.toXML().toString());
    }

    /** Writes under its own lock, not the connection's, which connect() and login() hold while the reader answers SASL. */
    private void write(String xml) throws SmackException.NotConnectedException {
        synchronized (listeners) {
            if (writer == null) {
                throw new SmackException.NotConnectedException();
            }
            try {
                writer.write(xml);
                writer.flush();
            } catch (IOException e) {
                throw new SmackException.NotConnectedException();
            }
        }
    }

    @Override
    protected void shutdown() {
        closing = true;
        try {
            if (writer != null) {
                write("</stream:stream>");
            }
        } catch (SmackException.NotConnectedException e) {
            // already gone
        }
        // The socket is closed straight after the closing tag is sent, without waiting for the
        // server's own closing tag as smack-tcp does.
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
        writer = null;
        connected = false;
        authenticated = false;
    }

    /** Splits the stream into its top-level elements and hands each to smack-core and the listeners. */
    private void readStream(Socket readSocket) {
        try {
            StringBuilder element = new StringBuilder();
            int depth = 0;
            int c;
            while ((c = reader.read()) != -1) {
                if (c != '<') {
                    if (depth > 0) element.append((char) c);
                    continue;
                }
                String tag = readTag();
                if (tag.startsWith("<?") || tag.startsWith("<!--")) {
                    continue;
                }
                if (tag.startsWith("<stream:stream")) {
                    int id = tag.indexOf(" id=");
                    if (id > 0) {
                        char q = tag.charAt(id + 4);
                        streamId = tag.substring(id + 5, tag.indexOf(q, id + 5));
                    }
                    continue;
                }
                if (tag.startsWith("</stream:stream")) {
                    break;
                }
                element.append(tag);
                if (tag.startsWith("</")) {
                    depth--;
                } else if (!tag.endsWith("/>")) {
                    depth++;
                }
                if (depth == 0) {
                    handle(element.toString());
                    element.setLength(0);
                }
            }
            if (c == -1) {
                throw new java.io.EOFException("the server closed the connection without closing the stream");
            }
            if (!closing) {
                callConnectionClosedOnErrorListener(new IOException("stream closed by server"));
            }
        } catch (Exception e) {
            if (!closing && readSocket == socket) {
                for (MyListener l : listeners) {
                    l.onSmackException(e);
                }
                callConnectionClosedOnErrorListener(e);
            }
        }
    }

    /** Reads the rest of a tag whose '<' was read, minding quoted attribute values. */
    private String readTag() throws IOException {
        StringBuilder tag = new StringBuilder("<");
        char quote = 0;
        int c;
        while ((c = reader.read()) != -1) {
            tag.append((char) c);
            if (quote != 0) {
                if (c == quote) quote = 0;
            } else if (c == '\'' || c == '"') {
                quote = (char) c;
            } else if (c == '>') {
                break;
            }
        }
        return tag.toString();
    }

    private void handle(String xml) throws Exception {
        // Each element gets a fresh parser inside a bare stream tag declaring only the client and
        // stream namespaces, so other prefixes declared on the server's stream tag are unknown to
        // it, unlike smack-tcp's single parser over the whole stream.
        XmlPullParser parser = PacketParserUtils.newXmppParser(new StringReader(
                "<stream:stream xmlns='jabber:client' xmlns:stream='" + STREAM_NS + "'>" + xml + "</stream:stream>"));
        while (parser.next() != XmlPullParser.START_TAG || parser.getDepth() < 2) {
            // skip to the element inside the wrapping stream
        }
        String name = parser.getName();
        switch (name) {
            case "message":
            case "iq":
            case "presence":
                parseAndProcessStanza(parser);
                for (MyListener l : listeners) {
                    l.onJingleMsg(xml);
                }
                break;
            case "features":
                parseFeatures(parser);
                break;
            case "challenge":
                saslAuthentication.challengeReceived(parser.nextText());
                break;
            case "success":
                SaslStreamElements.Success success = new SaslStreamElements.Success(parser.nextText());
                openStream();
                saslAuthentication.authenticated(success);
                break;
            case "failure":
                saslAuthentication.authenticationFailed(PacketParserUtils.parseSASLFailure(parser));
                break;
            case "error":
                throw new XMPPException.StreamErrorException(PacketParserUtils.parseStreamError(parser));
            default:
                break;
        }
    }
}
