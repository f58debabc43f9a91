package net.taldalor.xfinitywebrtcsdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

public class WebRTCSession implements XMPPTCPConnection.MyListener {

    public enum State
    {
        active,
        connecting,
        inactive,
        disconnected,
    }

    String mucId;
    String routingId;
    private WebRTCStack stack;
    private WebRTCSessionObserver observer;
    private PeerConnectionFactory factory;
    private String peerConnectionIdGen;
    private DataChannel dataChannel;
    private int arrayIndex;
    private Boolean isInitiator;
    private State state;
    private WebRTCSessionOptions options;
    private boolean xmppEnable;
    private boolean useChannel;
    private boolean usebandwidthlimit = true;
    /**
     * The flag is held in a final array so the anonymous stats classes can read a value that
     * changes later.
     */
    private final Boolean[] quit = {false};
    private int statsTimeCounter = 10;
    JSONObject streamInfo_ = new JSONObject();

    private int NETWORK_CHECK_VAL = 5;
    private static String turnAvailability;

    /**
     * These hold the cumulative loss and packet counts from the previous poll, so that each poll
     * can compute a per-interval difference.
     */
    private int offsetTotalPacket = 0;
    private int offsetPacketLoss = 0;

    // Connection management
    private PeerConnection peerConnection = null;
    private Map<String, Connection> pcs = new HashMap<String, Connection>();
    private final MediaConstraints pcConstraints = new MediaConstraints();

    /**
     * These arrays are sized from NETWORK_CHECK_VAL. That field is declared above them, so it is
     * already set when they are created. If it were moved below, they would be created with length
     * 0.
     */
    private int[] rttArray = new int[NETWORK_CHECK_VAL];
    private int[] packetLossArray = new int[NETWORK_CHECK_VAL];
    private int[] BandwidthArray = new int[NETWORK_CHECK_VAL];

    Boolean isCreateDataSession = false;
    Boolean isDataChannelOpened = false;
    Boolean keepSendingData = true;

    /**
     * Tracks one peer connection, which starts in the connecting state, together with its queue of
     * remote ICE candidates.
     */
    private class Connection {

        public PeerConnection pc;
        public State state;
        public LinkedList<IceCandidate> queuedRemoteCandidates = new LinkedList<IceCandidate>();

        public Connection(PeerConnection pc) {
            this.pc = pc;
            this.state = State.connecting;
            log.Info("WebRTCSession", "created connection ");
        }
    }

    private JSONObject generalStat,txAudioStat,txVideoStat,rxAudioStat,rxVideoStat;
    private StatArray statarray;

    private void createChannelAndWait(Runnable runnable) {
    }

    private void requestIceServersAndWait(Runnable runnable) {
        // The runnable is retried on the stack thread after a delay of 1000 ms.
        stack.getStackThread().postDelayed(runnable, 1000);
    }

    private void requestIceServers() {
        JSONObject request = new JSONObject();
        try {
            request.put("type", "requestIceServers");
        } catch (JSONException e) {
            log.Warning("WebRTCSession", e.getMessage());
            return;
        }
        sendToStack(request);
    }

    private void sendCapability() {
        JSONObject capability = new JSONObject();
        try {
            capability.put("type", "capability");
            JSONObject meta = new JSONObject();
            meta.put("deviceType", "android");
            meta.put("manufacturer", Build.MANUFACTURER);
            meta.put("version", "0.1.8");
            capability.put("meta", meta);
            capability.put("data", getCapabilityData());
        } catch (JSONException e) {
            log.Warning("WebRTCSession", e.getMessage());
        }
        // The capability message is always built but is sent only when the channel is in use.
        if (useChannel) {
            sendToChannel(capability);
        }
    }

    private JSONObject getCapabilityData() {
        boolean is_nexus = Build.MODEL.equals("Nexus 5");
        // For "Nexus 5", minBlocks is 1.5 * 18 * 1024000 = 27648000. For any other model it is 1.5
        // * 3 * 1024000 = 4608000. maxBlocks is always 27648000.
        int minBlocks = is_nexus ? (int)(1.5 * 18 * 1024000) : (int)(1.5 * 3 * 1024000);
        String secureProt = "none";
        if (stack.getOptions().getDtlsOn()) {
            secureProt = "srtpDtls";
        }
        JSONObject data = new JSONObject();
        try {

            data.put("minBlocks", minBlocks);
            data.put("maxBlocks", (int)(1.5 * 18 * 1024000));
            data.put("secureProtocol", secureProt);
            data.put("video", getOptions().getVideoAttribute());
            data.put("audio", getOptions().getAudioAttribute());
            data.put("data", getOptions().getDataAttribute());
            data.put("app", "PBApp");
            data.put("ipv6patch", "true");
        } catch (JSONException e) {
            log.Debug("WebRTCSession", e.getMessage());
        }
        return data;
    }



    private void startSession(LinkedList<PeerConnection.IceServer> iceServers) {
        // Each session started this way gets a random UUID as its peer connection id.
        startSession(iceServers, UUID.randomUUID().toString());
    }
    private void createDataChannel()
    {
        DataChannel.Init init = new DataChannel.Init();
        // Ordered delivery keeps the start message, the chunks and the stop message in the order
        // they were sent.
        init.ordered = true;

        if(peerConnection != null)
        {
            dataChannel = peerConnection.createDataChannel("datachannel", init);
            if(dataChannel != null)
            {
                log.Info("WebRTCSession", "createDataChannel isOrder = ");
                dataChannel.registerObserver(new DataChannelObserver());
            }
        }
    }

    public void sendDataChannelMessage(ByteBuffer dataBuffer)
    {
        // The message is silently dropped until the data channel is open. A failed send clears
        // keepSendingData, and that stops the chunk loop of a running image transfer.
        if(isDataChannelOpened && dataChannel != null)
        {
            // The buffer is flagged as binary, including for the JSON start and stop messages.
            DataChannel.Buffer buffer =  new DataChannel.Buffer(dataBuffer, true);

            if(!dataChannel.send(buffer))
            {
                keepSendingData = false;

                observer.onSessionError(WebRTCError.ErrorCode.ERR_DATA_SEND, null);
            }
        }
    }

    public void sendDataWithImage(final String filePath)
    {
        // Reads the whole file into memory, then sends it as a start message, a sequence of chunks
        // and a stop message.
        class shareImageTask extends AsyncTask
        {

            @Override
            protected Object doInBackground(Object[] params) {

                log.Info("WebRTCSession", "sendDataWithImage");
                byte[] imageBytes = null;
                try
                {
                    InputStream inputStream = new FileInputStream(new File(filePath));

                    //create a buffer
                    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                    //move the bytes from the input stream to the ByteArrayOutputStream
                    byte[] buffer = new byte[16384];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1)
                    {
                        byteBuffer.write(buffer, 0, bytesRead);
                    }

                    imageBytes = byteBuffer.toByteArray();
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                // If the file is missing or unreadable, nothing is sent, not even the start
                // message.
                if (imageBytes == null) {
                    return null;
                }
                log.Info("WebRTCSession", "sendDataWithImage :: Image size is = "+imageBytes.length);

                JSONObject startData = new JSONObject();
                String dataId = UUID.randomUUID().toString();
                try {
                    startData.put("action", "start");
                    startData.put("dataId", dataId);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                // getBytes uses the platform default charset.
                ByteBuffer startBuffer = ByteBuffer.wrap(startData.toString().getBytes());
                sendDataChannelMessage(startBuffer);
                startBuffer.clear();

                int dataChunkSize = options.getDataChunkSize();
                int sendDataOffset = 0;
                // Because this is a do-while, at least one chunk is always sent, even an empty one
                // for a zero-length file. For example, 40000 bytes with a chunk size of 16384 go
                // out as 16384, 16384 and 7232. The chunk size must be positive, or the offset
                // never advances.
                do {
                    int dataSize;
                    if (imageBytes.length - sendDataOffset > dataChunkSize)
                        dataSize = dataChunkSize;
                    else
                        dataSize = imageBytes.length - sendDataOffset;

                    byte[] slice = new byte[dataSize];
                    System.arraycopy(imageBytes, sendDataOffset, slice, 0, slice.length);
                    sendDataOffset += slice.length;

                    ByteBuffer dataBuffer = ByteBuffer.wrap(slice);
                    sendDataChannelMessage(dataBuffer);
                    dataBuffer.clear();

                    log.Info("WebRTCSession", "sendDataWithImage:: Sending data in chunk size = " + dataSize);
                }
                while ((sendDataOffset < imageBytes.length) && keepSendingData);

                JSONObject stopData = new JSONObject();
                try {
                    stopData.put("action", "stop");
                    stopData.put("dataId", dataId);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                ByteBuffer stopBuffer = ByteBuffer.wrap(stopData.toString().getBytes());
                // The stop message carries the same dataId as the start message and is sent even
                // when the loop ended early because of a failed send.
                sendDataChannelMessage(stopBuffer);
                stopBuffer.clear();

                return null;
            }
        }

        // The thread pool executor moves file reading and sending off the calling thread. Several
        // transfers can run at the same time and share keepSendingData.
        new shareImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );
    }

    private void startSession(LinkedList<PeerConnection.IceServer> iceServers, String peerConnectionIdGen) {

        state= State.connecting;
        log.Info("WebRTCSession", "Starting webrtc session peerConnectionIdGen = "+peerConnectionIdGen);
        this.peerConnectionIdGen = peerConnectionIdGen;

        factory = WebRTCFactory.getPeerConnectionFactory();
        log.Debug("WebRTCSession", "Peer connection factory created ");

        //Determine the peerconnection constraints
        log.Debug("WebRTCSession", "dtls value::"+ stack.getOptions().getDtlsOn().toString());
        // The DTLS option is passed through as the string "true" or "false".
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement",stack.getOptions().getDtlsOn().toString()));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googCpuOveruseDetection", "true"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googCpuUnderuseThreshold", "75"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googCpuOveruseThreshold", "150"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("b", "AS:4096"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        Context context = stack.getContext();
        String networkType= stack.getNetworkType(context);
        // The start bitrate depends on the network type: 1500 on Wifi, 800 on 4G and 500 on
        // anything else.
        if(networkType.equalsIgnoreCase(WebRTCStack.NetworkType.Wifi.toString()))
        {
            pcConstraints.optional.add(new MediaConstraints.KeyValuePair("googHighStartBitrate", "1500"));

        }
        else if(networkType.equalsIgnoreCase(WebRTCStack.NetworkType.cellular4g.toString()))
        {
            pcConstraints.optional.add(new MediaConstraints.KeyValuePair("googHighStartBitrate", "800"));

        }
        else
        {
            pcConstraints.optional.add(new MediaConstraints.KeyValuePair("googHighStartBitrate", "500"));
            log.Debug("WebRTCSession", "initialbitrate"+getOptions().getStreamOptions().getVideoInitialBitrate());
            log.Debug("WebRTCSession", "maxbitrate"+getOptions().getStreamOptions().getVideoMaxBitrate());

        }
        if (usebandwidthlimit)
        {
            log.Debug("WebRTCSession", "Adding constraint for Bandwidth Limit");
            pcConstraints.optional.add(new MediaConstraints.KeyValuePair("googSuspendBelowMinBitrate", "true"));
        }

        if (options.getIPv6())
        {
            log.Debug("WebRTCSession", "Adding constraint for IPv6");
            pcConstraints.optional.add(new MediaConstraints.KeyValuePair("googIPv6", "true"));
        }

        //Create peer connection
        //If the resources are not available

        if (iceServers==null || peerConnectionIdGen == null) {
            observer.onSessionError(WebRTCError.ErrorCode.ERR_GETRESOURCES_ERROR, null);
        } else {

            try {
                peerConnection = factory.createPeerConnection(iceServers, pcConstraints, new PCObserver(peerConnectionIdGen));
                log.Info("WebRTCSession", "PeerConnection created ");
                log.Debug("WebRTCSession", peerConnection.toString());

            // Connections are keyed by id, so reusing an id replaces the earlier entry.
            pcs.put(peerConnectionIdGen, new Connection(peerConnection));

            //Set the stream info to peer connection
            setLocalStream(peerConnection);

            // The data channel is created before the offer so that it is included in the
            // negotiated session description.
            if (isInitiator && !xmppEnable) {
                if(isCreateDataSession)
                {
                    createDataChannel();
                }
                createOfferAndSend(peerConnection, peerConnectionIdGen);
            }

            //If xmpp is enabled, and local SDK neither receives calls nor uses the videobridge
            if (xmppEnable && !stack.getOptions().isReceive_call() && !stack.getOptions().isVideobridge()) {
                if(isCreateDataSession)
                {
                    createDataChannel();
                }
                createOfferAndSend(peerConnection, peerConnectionIdGen);
            }

            //If I am the initiator
            if (isInitiator) {
                log.Debug("WebRTCSession", "Firing onSessionConnecting");
                observer.onSessionConnecting(this);
            }

            // A final copy is needed so the stats runnable can reference the peer connection.
            final PeerConnection finalPC = peerConnection;
            // Polls the stats every 10 seconds until the session quits
            Runnable getStatsRunnable = new Runnable() {
                WebRTCStatReport lastSr = null;

                @Override
                public void run() {
                    synchronized (quit[0]) {
                        // Once quit is true the runnable returns without posting itself again,
                        // which ends the polling chain.
                        if (quit[0])
                            return;
                        final Runnable runnableThis = this;
                        finalPC.getStats(new StatsObserver() {
                            @Override
                            public void onComplete(StatsReport[] statsReports) {
                                WebRTCStatReport sr = new WebRTCStatReport(generalStat,txAudioStat,txVideoStat,rxAudioStat,rxVideoStat,statarray);

                                sr.parseReport(statsReports);

                                try {
                                    JSONObject webRTCStat = new JSONObject();
                                    log.Debug("WebRTCSession", "Turn ip *******" + sr.getTurnServerIP());
                                    webRTCStat.put("turnIP", sr.getTurnServerIP());
                                    streamInfo_.put("turnIP",sr.getTurnServerIP());
                                    stack.statsCollector.storeReaccuring(getSelf(),"turnIP", webRTCStat);
                                    webRTCStat.put("turnUsed",WebRTCStatReport.isTurnIPAvailable());
                                    turnAvailability=WebRTCStatReport.isTurnIPAvailable();
                                    stack.statsCollector.storeReaccuring(getSelf(),"turnUsed", webRTCStat);
                                } catch (JSONException e) {
                                    log.Debug("WebRTCSession", e.getMessage());
                                }
                                try {
                                    streamInfo_.put("roomId",mucId);
                                    streamInfo_.put("routingId",routingId);
                                    streamInfo_.put("XMPPServer",stack.getXmppServerURL());
                                    streamInfo_.put("traceId",stack.getOptions().getTraceId());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The counter starts at 10, so the first poll sends the setup
                                // stats right away. After that it is reset to 0 and incremented to
                                // 1, so the setup stats go out again every tenth poll, about every
                                // 100 seconds.
                                if(statsTimeCounter == 10) {
                                    log.Debug("WebRTCSession", "Complete stats = " + sr.toString());
                                    stack.statsCollector.storeReaccuring("streamInfo", sr.toJSON());
                                    try {
                                        options.setBandwidth(sr.getSendBandwidth());
                                    }
                                    catch (NullPointerException e)
                                    {
                                        log.Debug("WebRTCSession", e.getMessage());

                                    }

                                    JSONObject data = stack.statsCollector.getStats("setup");
                                    stack.sendSessionStats("setup", data);
                                    statsTimeCounter = 0;
                                }
                                statsTimeCounter++;
                                // The next poll is scheduled only from inside this callback, so a
                                // new stats request never starts before the previous one has
                                // completed.
                                stack.getStackThread().postDelayed(runnableThis, 10000);

                                JSONObject netStats = sr.getAllStatValues();
                                observer.onReceiveStats(netStats);

                                int totalPktLoss;
                                int totalPacketReceived;
                                int bandwidth;
                                if(!isInitiator) {
                                    totalPktLoss = sr.getPacketLossForReceived();
                                    totalPacketReceived = sr.getTotalPacketReceived();
                                    bandwidth = sr.getReceivedBandwidth();
                                }
                                else
                                {

                                    totalPktLoss = sr.getPacketLoss();
                                    totalPacketReceived = sr.getTotalPacketSent();
                                    bandwidth = sr.getSendBandwidth();

                                    // RTT is recorded only for the initiator, so for a receiver
                                    // its slot keeps whatever it held before.
                                    rttArray[arrayIndex]= sr.getRtt();
                                }

                                // This converts to units of 1024. For example, 2048000 becomes
                                // 2000, truncated.
                                int bw = bandwidth/1024;
                                BandwidthArray[arrayIndex] = bw;

                                int packetLoss_temp = 0;
                                try {
                                    // Packet loss is a percentage over the interval since the
                                    // previous poll, not over the whole call. For example, loss
                                    // going from 10 to 15 while packets go from 1000 to 1500 gives
                                    // (5 * 100) / 500 = 1. Integer division truncates. If no new
                                    // packets were counted, the division by zero is caught and the
                                    // slot keeps its old value.
                                    packetLoss_temp = ((totalPktLoss - offsetPacketLoss) * 100) / (totalPacketReceived - offsetTotalPacket);
                                    packetLossArray[arrayIndex] = packetLoss_temp;

                                }catch (ArithmeticException e)
                                {
                                    log.Debug("WebRTCSession", e.getMessage());
                                }

                                // The three arrays form a ring of NETWORK_CHECK_VAL slots that
                                // share one index. With 5 slots, the sixth poll overwrites slot 0.
                                arrayIndex ++;
                                if(arrayIndex == NETWORK_CHECK_VAL)
                                {
                                    arrayIndex = 0;
                                }

                                // The offsets advance even when the percentage could not be
                                // computed, so the next poll measures only from this report
                                // onward.
                                offsetPacketLoss = totalPktLoss;
                                offsetTotalPacket = totalPacketReceived;
                                checkNetworkState();
                            }
                        }, null);
                    }
                }
            };
                // The first stats poll runs 10 seconds after the connection is set up.
                stack.getStackThread().postDelayed(getStatsRunnable, 10000);


            }
            catch(Exception e)
            {
                stack.logToAnalytics("SDK_ERROR");
                log.Error("WebRTCSession", "Problem creating peerconnection factory");
            }
        }
    }
}
