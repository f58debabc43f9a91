/*
 * Holds WebRTC SDK settings as plain mutable fields with built-in defaults: DTLS and XMPP are on,
 * every other switch is off, and the timeouts, ping interval and retry count are small integers.
 * The constructor is private, so instances come only from the two static factories.
 * getParsedWebRTCSDKOptions starts from a default instance and passes it to
 * WebRTCSDKOptionsParser, which overwrites only the keys present in the JSON. The setters do no
 * range checks, so zero or negative values from JSON are stored as given. toString renders the
 * current values as key/value lines.
 */
package net.taldalor.xfinityshare.policies;

import android.content.Context;

import java.io.IOException;

public class WebRtcSDKOptions
{
    /**
     * The parser only calls setters, so any switch whose key is missing from the JSON keeps the
     * value written here.
     */
    private boolean mUseVideoBridge = false;
    private boolean mUseH264 = false;
    private boolean mUseCapability = false;
    private boolean mUseBandwidthLimit = false;
    private boolean mUseIPv6 = false;
    /**
     * These two default to true, so the JSON must carry an explicit false to turn them off.
     */
    private boolean mUseDTLS = true;
    private boolean mUseXMPP = true;
    private boolean mUseChannel = false;
    private boolean mUseNetworkSwitch = false;
    private boolean mForceRelay = false;
    
    /**
     * Without JSON overrides these give a ping response timeout of 4, a ping interval of 1, HTTP
     * connection and socket timeouts of 5 each, and 3 join retries.
     */
    private int mPingResponseTimeout = 4;
    private int mPingInterval = 1;
    private int mHttpConnectionTimeout = 5;
    private int mHttpSocketTimeout = 5;
    private int mJoinRoomRetries = 3;
    
    private boolean mDelaySendingCandidates = false;
    
    /**
     * The constructor is private, so code outside the class obtains instances only through
     * getDefaultSDKOptions or getParsedWebRTCSDKOptions.
     */
    private WebRtcSDKOptions()
    {
        
    }
    
    
    
    @Override
    public String toString()
    {
        // Arguments bind to the placeholders by position, so the getter order below must follow
        // the key order in the format. join-room-retries sits before the HTTP timeouts here,
        // unlike the field order. With defaults the output begins "use-h264": false, then
        // "use-video-bridge": false, each on its own line.
        return String.format
        (
            "\"use-h264\": %b,\n" +
            " \"use-video-bridge\": %b,\n" +
            " \"use-capability\": %b,\n" +
            " \"use-bandwidth-limit\": %b,\n" +
            " \"use-IPv6\": %b,\n" +
            " \"use-dtls\": %b,\n" +
            " \"use-xmpp\": %b,\n" +
            " \"use-channel\": %b,\n" +
            " \"use-network-switch\": %b,\n" +
            " \"force-relay\": %b,\n" +
            " \"ping-response-timeout\": %d,\n" +
            " \"ping-interval\": %d,\n" +
            " \"join-room-retries\": %d,\n" +
            " \"http-connection-timeout\": %d,\n" +
            " \"http-socket-timeout\": %d, \n" +
            " \"delay-sending-candidates\" : %b,\n"
            ,
            shouldUseH264(),
            shouldUseVideoBridge(),
            shouldUseCapability(),
            shouldUseBandwidthLimit(),
            shouldUseIPv6(),
            shouldUseDTLS(),
            shouldUseXMPP(),
            shouldUseChannel(),
            shouldUseNetworkSwitch(),
            shouldForceRelay(),
            getPingResponseTimeout(),
            getPingInterval(),
            getJoinRoomRetries(),
            getHttpConnectionTimeout(),
            getHttpSocketTimeout(),
            ismDelaySendingCandidates()
        );
    }
    
    /**
     * Each call builds a new instance holding the field defaults, so a caller can mutate it
     * without affecting any other holder.
     */
    public static WebRtcSDKOptions getDefaultSDKOptions(Context context)
    {
        return new WebRtcSDKOptions();
    }
    
    /**
     * Defaults are built first, then overwritten by the parser. If parsing throws, nothing is
     * returned, so a caller that wants to fall back can catch the exception and call
     * getDefaultSDKOptions.
     */
    public static WebRtcSDKOptions getParsedWebRTCSDKOptions(Context context, String jsonString) throws IOException
    {
        WebRtcSDKOptions sdkOptions = WebRtcSDKOptions.getDefaultSDKOptions(context);
        return new WebRTCSDKOptionsParser().parse(jsonString, sdkOptions);
    }

    public boolean shouldUseVideoBridge()
    {
        return mUseVideoBridge;
    }

    public void setUseVideoBridge(boolean useVideoBridge)
    {
        this.mUseVideoBridge = useVideoBridge;
    }

    public boolean shouldUseH264()
    {
        return mUseH264;
    }

    public void setUseH264(boolean useH264)
    {
        this.mUseH264 = useH264;
    }

    public boolean shouldUseCapability()
    {
        return mUseCapability;
    }

    public void setUseCapability(boolean useCapability)
    {
        this.mUseCapability = useCapability;
    }

    public boolean shouldUseBandwidthLimit()
    {
        return mUseBandwidthLimit;
    }

    public void setUseBandwidthLimit(boolean useBandwidthLimit)
    {
        this.mUseBandwidthLimit = useBandwidthLimit;
    }

    public boolean shouldUseIPv6()
    {
        return mUseIPv6;
    }

    public void setUseIPv6(boolean useIPv6)
    {
        this.mUseIPv6 = useIPv6;
    }

    public boolean shouldUseDTLS()
    {
        return mUseDTLS;
    }

    public void setUseDTLS(boolean useDTLS)
    {
        this.mUseDTLS = useDTLS;
    }

    public boolean shouldUseXMPP()
    {
        return mUseXMPP;
    }

    public void setUseXMPP(boolean useXMPP)
    {
        this.mUseXMPP = useXMPP;
    }

    public boolean shouldUseChannel()
    {
        return mUseChannel;
    }

    public void setUseChannel(boolean useChannel)
    {
        this.mUseChannel = useChannel;
    }

    public boolean shouldUseNetworkSwitch()
    {
        return mUseNetworkSwitch;
    }

    public void setUseNetworkSwitch(boolean useNetworkSwitch)
    {
        this.mUseNetworkSwitch = useNetworkSwitch;
    }

    public boolean shouldForceRelay()
    {
        return mForceRelay;
    }

    public void setForceRelay(boolean forceRelay)
    {
        this.mForceRelay = forceRelay;
    }

    /**
     * The int getters return the stored value unchanged, whether it is a default or came from
     * JSON.
     */
    public int getPingResponseTimeout()
    {
        return mPingResponseTimeout;
    }

    public void setPingResponseTimeout(int pingResponseTimeout)
    {
        this.mPingResponseTimeout = pingResponseTimeout;
    }

    public int getPingInterval()
    {
        return mPingInterval;
    }

    public void setPingInterval(int pingInterval)
    {
        this.mPingInterval = pingInterval;
    }

    public int getHttpConnectionTimeout()
    {
        return mHttpConnectionTimeout;
    }

    public void setHttpConnectionTimeout(int httpConnectionTimeout)
    {
        this.mHttpConnectionTimeout = httpConnectionTimeout;
    }

    public int getHttpSocketTimeout()
    {
        return mHttpSocketTimeout;
    }

    public void setHttpSocketTimeout(int httpSocketTimeout)
    {
        this.mHttpSocketTimeout = httpSocketTimeout;
    }

    public int getJoinRoomRetries()
    {
        return mJoinRoomRetries;
    }

    public void setJoinRoomRetries(int joinRoomRetries)
    {
        this.mJoinRoomRetries = joinRoomRetries;
    }

    /**
     * This accessor pair holds the candidate-delay flag, which the parser sets from the
     * "delay-sending-candidate" key and which defaults to false.
     */
    public boolean ismDelaySendingCandidates()
    {
        return mDelaySendingCandidates;
    }

    public void setmDelaySendingCandidates(boolean mDelaySendingCandidates)
    {
        this.mDelaySendingCandidates = mDelaySendingCandidates;
    }
}
