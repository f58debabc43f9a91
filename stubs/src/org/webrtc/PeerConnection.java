// Stand-in for org.webrtc.PeerConnection of the native WebRTC library (the network side of a call
// is a device: no audio or video flows). Offers and answers are SDP built from the streams and data
// channels added; each description carries one host candidate, the port of this connection's own
// TCP listener. The offering side connects to the far end's candidate once it has the answer, which
// stands for ICE: both sides then report CONNECTED, data channels open, and what a channel sends
// reaches the channel of the same label at the far end. Observers are called back on one
// signalling thread, as libjingle does. Stats are counted on that link. Remote media described
// without ssrc lines arrives as libjingle's "default" stream.
package org.webrtc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        public String toString() {
            return uri + "[" + username + ":" + password + "]";
        }
    }

    private static final byte OPEN = 1, DATA = 2, PING = 3, PONG = 4;
    private static final Random RANDOM = new Random();
    private static final ExecutorService SIGNALLING = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "signaling_thread");
            t.setDaemon(true);
            return t;
        }
    });

    private final List<IceServer> iceServers;
    private final MediaConstraints constraints;
    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
    private final Map<String, DataChannel> channels = new LinkedHashMap<String, DataChannel>();
    private final List<InetSocketAddress> remoteCandidates = new LinkedList<InetSocketAddress>();
    private final String ufrag = token(4), pwd = token(24);
    private final long ssrcBase = 1000000 + RANDOM.nextInt(1000000000);
    private ServerSocket listener;
    private SessionDescription local, remote;
    private List<Section> remoteSections = new ArrayList<Section>();
    private Socket link;
    private DataOutputStream out;
    private boolean connecting, disposed;
    private long bytesSent, bytesReceived, packetsSent, packetsReceived, rttMs, lastStatsAt, lastStatsBytes;

    PeerConnection(List<IceServer> iceServers, MediaConstraints constraints, Observer observer) {
        this.iceServers = iceServers;
        this.constraints = constraints == null ? new MediaConstraints() : constraints;
        this.observer = observer;
    }

    /** One m= section of a description: kind, mid, direction, and the stream and tracks it carries. */
    private static class Section {
        String kind, mid, direction = "sendrecv", stream, track;
    }

    private static String token(int n) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return b.toString();
    }

    private static void post(Runnable r) {
        SIGNALLING.execute(r);
    }

    public boolean addStream(MediaStream stream) {
        synchronized (this) {
            if (localStreams.contains(stream)) return false;
            localStreams.add(stream);
        }
        post(new Runnable() {
            public void run() {
                observer.onRenegotiationNeeded();
            }
        });
        return true;
    }

    public synchronized void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        final DataChannel dc = new DataChannel(label, this);
        boolean open;
        synchronized (this) {
            channels.put(label, dc);
            open = link != null;
        }
        if (open) {
            write(OPEN, label, false, new byte[0]);
            post(new Runnable() {
                public void run() {
                    dc.setState(DataChannel.State.OPEN);
                }
            });
        }
        return dc;
    }

    public void createOffer(final SdpObserver sdpObserver, MediaConstraints offerConstraints) {
        final List<Section> sections = new ArrayList<Section>();
        synchronized (this) {
            boolean audio = want(offerConstraints, "OfferToReceiveAudio"), video = want(offerConstraints, "OfferToReceiveVideo");
            for (MediaStream s : localStreams) {
                audio |= !s.audioTracks.isEmpty();
                video |= !s.videoTracks.isEmpty();
            }
            if (audio) sections.add(section("audio", null));
            if (video) sections.add(section("video", null));
            if (!channels.isEmpty()) sections.add(section("application", null));
        }
        answerWith(sdpObserver, SessionDescription.Type.OFFER, sections);
    }

    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints answerConstraints) {
        final List<Section> sections = new ArrayList<Section>();
        synchronized (this) {
            if (remote == null || remote.type != SessionDescription.Type.OFFER) {
                post(new Runnable() {
                    public void run() {
                        sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
                    }
                });
                return;
            }
            for (Section r : remoteSections) sections.add(section(r.kind, r));
        }
        answerWith(sdpObserver, SessionDescription.Type.ANSWER, sections);
    }

    private static boolean want(MediaConstraints c, String key) {
        return c != null && "true".equals(c.get(key));
    }

    /** A local section of the given kind, answering the remote one when it is given. */
    private Section section(String kind, Section remoteSection) {
        Section s = new Section();
        s.kind = kind;
        s.mid = remoteSection != null ? remoteSection.mid : kind.equals("application") ? "data" : kind;
        boolean send = false;
        for (MediaStream m : localStreams) {
            List<? extends MediaStreamTrack> tracks = kind.equals("audio") ? m.audioTracks : kind.equals("video") ? m.videoTracks : null;
            if (tracks != null && !tracks.isEmpty()) {
                send = true;
                s.stream = m.label();
                s.track = tracks.get(0).id();
                break;
            }
        }
        boolean receive = remoteSection == null || remoteSection.direction.equals("sendrecv") || remoteSection.direction.equals("sendonly");
        s.direction = send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive");
        return s;
    }

    private void answerWith(final SdpObserver sdpObserver, final SessionDescription.Type type, final List<Section> sections) {
        final String sdp;
        try {
            sdp = build(type, sections);
        } catch (final IOException e) {
            post(new Runnable() {
                public void run() {
                    sdpObserver.onCreateFailure(e.getMessage());
                }
            });
            return;
        }
        post(new Runnable() {
            public void run() {
                sdpObserver.onCreateSuccess(new SessionDescription(type, sdp));
            }
        });
    }

    /**
     * This gives one loopback TCP host candidate from a listener on an ephemeral port, and the
     * IceServer list is never used. The real class instead gathers host, server-reflexive and
     * relay candidates over the network, using the configured STUN and TURN servers.
     */
    private synchronized String candidate() throws IOException {
        if (listener == null) {
            listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            final ServerSocket server = listener;
            daemon("pc-accept", new Runnable() {
                public void run() {
                    accept(server);
                }
            });
        }
        return "candidate:1 1 tcp 1518280447 " + listener.getInetAddress().getHostAddress() + " "
                + listener.getLocalPort() + " typ host tcptype passive generation 0";
    }

    private synchronized String build(SessionDescription.Type type, List<Section> sections) throws IOException {
        String candidate = candidate();
        StringBuilder b = new StringBuilder();
        b.append("v=0\r\no=- ").append(ssrcBase).append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        b.append("a=group:BUNDLE");
        for (Section s : sections) b.append(' ').append(s.mid);
        b.append("\r\na=msid-semantic: WMS");
        for (MediaStream m : localStreams) b.append(' ').append(m.label());
        b.append("\r\n");
        int index = 0;
        for (Section s : sections) {
            boolean data = s.kind.equals("application");
            b.append("m=").append(s.kind).append(data ? " 9 DTLS/SCTP 5000" : s.kind.equals("audio")
                    ? " 9 UDP/TLS/RTP/SAVPF 111 0" : " 9 UDP/TLS/RTP/SAVPF 100").append("\r\n");
            b.append("c=IN IP4 0.0.0.0\r\n");
            if (!data) b.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
            b.append("a=").append(candidate).append("\r\n");
            b.append("a=ice-ufrag:").append(ufrag).append("\r\na=ice-pwd:").append(pwd).append("\r\n");
            b.append("a=fingerprint:sha-256 ").append(fingerprint()).append("\r\n");
            b.append("a=setup:").append(type == SessionDescription.Type.OFFER ? "actpass" : "active").append("\r\n");
            b.append("a=mid:").append(s.mid).append("\r\n");
            if (data) {
                b.append("a=sctpmap:5000 webrtc-datachannel 1024\r\n");
            } else {
                b.append("a=").append(s.direction).append("\r\na=rtcp-mux\r\n");
                if (s.kind.equals("audio")) {
                    b.append("a=rtpmap:111 opus/48000/2\r\na=fmtp:111 minptime=10; useinbandfec=1\r\na=rtpmap:0 PCMU/8000\r\n");
                } else {
                    b.append("a=rtpmap:100 VP8/90000\r\na=rtcp-fb:100 ccm fir\r\na=rtcp-fb:100 nack\r\n"
                            + "a=rtcp-fb:100 nack pli\r\na=rtcp-fb:100 goog-remb\r\n");
                }
                if (s.track != null) {
                    long ssrc = ssrcBase + index;
                    b.append("a=ssrc:").append(ssrc).append(" cname:").append(ufrag).append("\r\n");
                    b.append("a=ssrc:").append(ssrc).append(" msid:").append(s.stream).append(' ').append(s.track).append("\r\n");
                    b.append("a=ssrc:").append(ssrc).append(" mslabel:").append(s.stream).append("\r\n");
                    b.append("a=ssrc:").append(ssrc).append(" label:").append(s.track).append("\r\n");
                }
            }
            index++;
        }
        return b.toString();
    }

    private String fingerprint() {
        StringBuilder b = new StringBuilder();
        Random r = new Random(ssrcBase);
        for (int i = 0; i < 32; i++) b.append(i == 0 ? "" : ":").append(String.format("%02X", r.nextInt(256)));
        return b.toString();
    }

    public SessionDescription getLocalDescription() {
        return local;
    }

    public SessionDescription getRemoteDescription() {
        return remote;
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        final List<Section> sections = parse(sdp.description, null);
        synchronized (this) {
            local = sdp;
        }
        post(new Runnable() {
            public void run() {
                sdpObserver.onSetSuccess();
                observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
                        ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                String line;
                try {
                    line = candidate();
                } catch (IOException e) {
                    line = null;
                }
                for (int i = 0; line != null && i < sections.size(); i++) {
                    observer.onIceCandidate(new IceCandidate(sections.get(i).mid, i, line));
                }
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            }
        });
        tryConnect();
    }

    /**
     * Parsing here never rejects input, so onSetFailure is never called. The real class reports a
     * malformed description, or one that arrives in the wrong signalling state, through
     * onSetFailure instead of applying it.
     */
    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        final List<InetSocketAddress> found = new ArrayList<InetSocketAddress>();
        final List<Section> sections = parse(sdp.description, found);
        final Map<String, MediaStream> streams = new LinkedHashMap<String, MediaStream>();
        for (Section s : sections) {
            boolean signalled = s.stream != null && s.track != null;
            // as in libjingle, media the far end sends with no ssrc lines (no msid) goes into a "default" stream
            if (!signalled && !(s.kind.matches("audio|video") && s.direction.matches("sendrecv|sendonly"))) continue;
            String label = signalled ? s.stream : "default", track = signalled ? s.track : "default" + s.kind.charAt(0) + "0";
            MediaStream m = streams.get(label);
            if (m == null) streams.put(label, m = new MediaStream(label));
            if (s.kind.equals("audio")) m.addTrack(new AudioTrack(track));
            else if (s.kind.equals("video")) m.addTrack(new VideoTrack(track));
        }
        synchronized (this) {
            remote = sdp;
            remoteSections = sections;
            remoteCandidates.addAll(found);
        }
        post(new Runnable() {
            public void run() {
                sdpObserver.onSetSuccess();
                observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
                        ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
                for (MediaStream m : streams.values()) observer.onAddStream(m);
            }
        });
        tryConnect();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        // Only the address and port of the candidate line are kept, and sdpMid and the line index
        // are not checked against any section. The real class feeds the candidate into ICE
        // connectivity checks.
        InetSocketAddress address = address(candidate.sdp);
        if (address == null) return false;
        synchronized (this) {
            remoteCandidates.add(address);
        }
        tryConnect();
        return true;
    }

    /** Reads m= sections, and the candidates when a list is given. */
    private static List<Section> parse(String sdp, List<InetSocketAddress> candidates) {
        List<Section> sections = new ArrayList<Section>();
        Section s = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                s = new Section();
                s.kind = line.substring(2).split(" ")[0];
                s.mid = s.kind;
                sections.add(s);
            } else if (s == null) {
                continue;
            } else if (line.startsWith("a=mid:")) {
                s.mid = line.substring(6).trim();
            } else if (line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                s.direction = line.substring(2);
            } else if (line.startsWith("a=ssrc:") && line.contains(" msid:")) {
                String[] ids = line.substring(line.indexOf(" msid:") + 6).trim().split(" ");
                s.stream = ids[0];
                s.track = ids.length > 1 ? ids[1] : ids[0];
            } else if (line.startsWith("a=ssrc:") && line.contains(" mslabel:") && s.stream == null) {
                s.stream = line.substring(line.indexOf(" mslabel:") + 9).trim();
            } else if (line.startsWith("a=ssrc:") && line.contains(" label:") && s.track == null) {
                s.track = line.substring(line.indexOf(" label:") + 7).trim();
            } else if (line.startsWith("a=candidate:") && candidates != null) {
                InetSocketAddress a = address(line.substring(2));
                if (a != null) candidates.add(a);
            }
        }
        return sections;
    }

    /** The address of a "candidate:foundation component protocol priority ip port typ ..." line ("a=" may lead, as in SDP). */
    private static InetSocketAddress address(String candidate) {
        String[] f = candidate.trim().replaceFirst("^a=", "").split("\\s+");
        if (f.length < 6 || !f[0].startsWith("candidate:")) return null;
        try {
            return new InetSocketAddress(f[4], Integer.parseInt(f[5]));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The offering side opens the link to the first remote candidate once both descriptions are set. */
    private void tryConnect() {
        final InetSocketAddress target;
        final String hello;
        synchronized (this) {
            // Only the offering side dials, and only remoteCandidates.get(0), with a 5000 ms
            // timeout. A failure reports FAILED at once and never tries later candidates, whereas
            // real ICE checks candidate pairs and keeps trying them.
            if (disposed || connecting || link != null || local == null || remote == null
                    || local.type != SessionDescription.Type.OFFER || remoteCandidates.isEmpty()) return;
            connecting = true;
            target = remoteCandidates.get(0);
            hello = ufragOf(remote.description) + ":" + ufrag;
        }
        daemon("pc-connect", new Runnable() {
            public void run() {
                try {
                    Socket s = new Socket();
                    s.connect(target, 5000);
                    DataOutputStream o = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                    o.writeUTF(hello);
                    o.flush();
                    linkUp(s, o);
                } catch (IOException e) {
                    post(new Runnable() {
                        public void run() {
                            observer.onIceConnectionChange(IceConnectionState.FAILED);
                        }
                    });
                }
            }
        });
    }

    private static String ufragOf(String sdp) {
        for (String line : sdp.split("\r?\n")) if (line.startsWith("a=ice-ufrag:")) return line.substring(12).trim();
        return "";
    }

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                String hello = in.readUTF();
                synchronized (this) {
                    if (link != null || !hello.startsWith(ufrag + ":")) {
                        s.close();
                        continue;
                    }
                }
                linkUp(s, new DataOutputStream(new BufferedOutputStream(s.getOutputStream())));
                read(s, in);
            } catch (IOException e) {
                return;
            }
        }
    }

    private void linkUp(final Socket s, DataOutputStream o) throws IOException {
        final List<DataChannel> open;
        final boolean offerer;
        synchronized (this) {
            if (disposed) {
                s.close();
                return;
            }
            link = s;
            out = o;
            offerer = local != null && local.type == SessionDescription.Type.OFFER;
            open = new ArrayList<DataChannel>(channels.values());
        }
        if (offerer) {
            for (DataChannel dc : open) write(OPEN, dc.label(), false, new byte[0]);
            daemon("pc-read", new Runnable() {
                public void run() {
                    try {
                        read(s, new DataInputStream(new BufferedInputStream(s.getInputStream())));
                    } catch (IOException e) {
                        // closed
                    }
                }
            });
        }
        ping();
        post(new Runnable() {
            public void run() {
                observer.onIceConnectionChange(IceConnectionState.CONNECTED);
                for (DataChannel dc : open) dc.setState(DataChannel.State.OPEN);
            }
        });
    }

    private void read(Socket s, DataInputStream in) {
        try {
            while (true) {
                // Each frame is a type byte, a UTF label, a binary flag, a length and the payload,
                // sent over a single TCP stream. The real library carries data channel messages
                // over SCTP on DTLS, and here pings and pongs share the stream with data.
                byte type = in.readByte();
                final String label = in.readUTF();
                final boolean binary = in.readBoolean();
                final byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                synchronized (this) {
                    bytesReceived += bytes.length;
                    packetsReceived++;
                }
                if (type == PING) {
                    write(PONG, label, false, bytes);
                } else if (type == PONG) {
                    synchronized (this) {
                        rttMs = System.currentTimeMillis() - Long.parseLong(label);
                    }
                } else if (type == OPEN) {
                    final DataChannel dc = new DataChannel(label, this);
                    synchronized (this) {
                        channels.put(label, dc);
                    }
                    post(new Runnable() {
                        public void run() {
                            observer.onDataChannel(dc);
                            dc.setState(DataChannel.State.OPEN);
                        }
                    });
                } else if (type == DATA) {
                    final DataChannel dc;
                    synchronized (this) {
                        dc = channels.get(label);
                    }
                    if (dc != null) post(new Runnable() {
                        public void run() {
                            dc.deliver(bytes, binary);
                        }
                    });
                }
            }
        } catch (IOException e) {
            boolean lost;
            synchronized (this) {
                lost = !disposed && link == s;
                link = null;
                out = null;
            }
            if (lost) post(new Runnable() {
                public void run() {
                    observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
                }
            });
        }
    }

    private void ping() {
        write(PING, Long.toString(System.currentTimeMillis()), false, new byte[0]);
    }

    boolean sendData(String label, boolean binary, byte[] bytes) {
        return write(DATA, label, binary, bytes);
    }

    private synchronized boolean write(byte type, String label, boolean binary, byte[] bytes) {
        if (out == null) return false;
        try {
            out.writeByte(type);
            out.writeUTF(label);
            out.writeBoolean(binary);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
            bytesSent += bytes.length;
            packetsSent++;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    /** Reports the link (candidate pair, bandwidth estimate) and one ssrc report per track. */
    public boolean getStats(final StatsObserver statsObserver, MediaStreamTrack track) {
        // The track argument is ignored, so the reports always cover the link, bandwidth and every
        // track. The real class limits the reports to the given track when one is passed. Audio
        // and video counters here are fixed at "0", and googTransmitBitrate is computed from link
        // bytes since the previous call, so the first call gives 0.
        final List<StatsReport> reports = new ArrayList<StatsReport>();
        synchronized (this) {
            if (disposed) return false;
            long now = System.currentTimeMillis();
            boolean up = link != null;
            String as = constraints.get("b");
            // A "b" constraint of the form "AS:n" sets the reported bandwidth to n kbps, so
            // "AS:500" gives "500000", and it defaults to 2000 kbps. A value after "AS:" that is
            // not a number makes Integer.parseInt throw from getStats.
            int kbps = as != null && as.startsWith("AS:") ? Integer.parseInt(as.substring(3)) : 2000;
            long bitrate = lastStatsAt == 0 || now == lastStatsAt ? 0 : (bytesSent - lastStatsBytes) * 8000 / (now - lastStatsAt);
            lastStatsAt = now;
            lastStatsBytes = bytesSent;
            String bandwidth = up ? Integer.toString(kbps * 1000) : "0";
            reports.add(report("bweforvideo", "VideoBwe", now, "googAvailableSendBandwidth", bandwidth,
                    "googAvailableReceiveBandwidth", bandwidth, "googTargetEncBitrate", bandwidth,
                    "googActualEncBitrate", "0", "googRetransmitBitrate", "0", "googTransmitBitrate", Long.toString(bitrate),
                    "googBucketDelay", "0"));
            String localAddress = listener == null ? "" : listener.getInetAddress().getHostAddress() + ":" + listener.getLocalPort();
            String remoteAddress = up ? link.getInetAddress().getHostAddress() + ":" + link.getPort() : "";
            reports.add(report("Conn-data-1-0", "googCandidatePair", now, "googActiveConnection", Boolean.toString(up),
                    "googLocalAddress", localAddress, "googRemoteAddress", remoteAddress, "googLocalCandidateType", "local",
                    "googRemoteCandidateType", "local", "googTransportType", "tcp", "googRtt", Long.toString(rttMs),
                    "bytesSent", Long.toString(bytesSent), "bytesReceived", Long.toString(bytesReceived),
                    "packetsSent", Long.toString(packetsSent), "googReadable", Boolean.toString(up), "googWritable", Boolean.toString(up)));
            int index = 0;
            for (Section s : parse(local == null ? "" : local.description, null)) {
                if (s.track != null && s.kind.equals("audio")) {
                    reports.add(report("ssrc_" + (ssrcBase + index) + "_send", "ssrc", now, "ssrc", Long.toString(ssrcBase + index),
                            "googTrackId", s.track, "googCodecName", "opus", "audioInputLevel", "0", "bytesSent", "0", "packetsSent", "0",
                            "packetsLost", "0", "googRtt", Long.toString(rttMs), "googJitterReceived", "0"));
                } else if (s.track != null && s.kind.equals("video")) {
                    reports.add(report("ssrc_" + (ssrcBase + index) + "_send", "ssrc", now, "ssrc", Long.toString(ssrcBase + index),
                            "googTrackId", s.track, "googCodecName", "VP8", "googFrameRateSent", "0", "googFrameWidthSent", "0",
                            "googFrameHeightSent", "0", "bytesSent", "0", "packetsSent", "0", "packetsLost", "0",
                            "googRtt", Long.toString(rttMs)));
                }
                index++;
            }
            for (Section s : remoteSections) {
                if (s.track != null && s.kind.equals("audio")) {
                    reports.add(report("ssrc_" + s.track + "_recv", "ssrc", now, "googTrackId", s.track, "googCodecName", "opus",
                            "audioOutputLevel", "0", "bytesReceived", "0", "packetsReceived", "0", "packetsLost", "0",
                            "googExpandRate", "0", "googJitterReceived", "0", "googJitterBufferMs", "0"));
                } else if (s.track != null && s.kind.equals("video")) {
                    reports.add(report("ssrc_" + s.track + "_recv", "ssrc", now, "googTrackId", s.track, "googCodecName", "VP8",
                            "googFrameRateReceived", "0", "googFrameWidthReceived", "0", "googFrameHeightReceived", "0",
                            "bytesReceived", "0", "packetsReceived", "0", "packetsLost", "0"));
                }
            }
        }
        ping();
        post(new Runnable() {
            public void run() {
                statsObserver.onComplete(reports.toArray(new StatsReport[0]));
            }
        });
        return true;
    }

    private static StatsReport report(String id, String type, long now, String... namesAndValues) {
        StatsReport.Value[] values = new StatsReport.Value[namesAndValues.length / 2];
        for (int i = 0; i < values.length; i++) values[i] = new StatsReport.Value(namesAndValues[2 * i], namesAndValues[2 * i + 1]);
        return new StatsReport(id, type, now, values);
    }

    /**
     * Closing here just disposes, and it fires no onSignalingChange(CLOSED) or
     * onIceConnectionChange(CLOSED) callbacks, unlike the real class. Data channels are set to
     * CLOSED through DataChannel.dispose, which calls no onStateChange.
     */
    public void close() {
        dispose();
    }

    public void dispose() {
        List<DataChannel> closed;
        synchronized (this) {
            if (disposed) return;
            disposed = true;
            closed = new ArrayList<DataChannel>(channels.values());
            try {
                if (link != null) link.close();
                if (listener != null) listener.close();
            } catch (IOException e) {
                // already closed
            }
            link = null;
            out = null;
        }
        for (DataChannel dc : closed) dc.dispose();
    }
}
