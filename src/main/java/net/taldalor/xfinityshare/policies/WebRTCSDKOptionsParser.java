/*
 * Fills a WebRtcSDKOptions supplied by the caller from a flat JSON object, with one setter per
 * recognised key, and returns that same instance. Eleven keys take JSON booleans and five take
 * integers. Unknown keys are skipped. Keys absent from the JSON leave the object's existing
 * values, which are the class defaults when the call comes from getParsedWebRTCSDKOptions. Names
 * compare case-insensitively, and a repeated key is applied again, so its last value wins.
 */
package net.taldalor.xfinityshare.policies;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.taldalor.xfinityshare.common.http.JSONParserBase;

import org.apache.commons.io.IOUtils;

/**
 * Parses WebRtcSDKOptions from the received JSON.
 */
public class WebRTCSDKOptionsParser extends JSONParserBase
{
    private static final String TAG = WebRTCSDKOptionsParser.class.getSimpleName();
    private static final String UTF_8_ENCODING = "UTF-8";
    
    /**
     * These are the hyphenated wire names; because of equalsIgnoreCase, "USE-H264" matches as well
     * as "use-h264".
     */
    private static final String ATTRIBUTE_USE_VIDEO_BRIDGE = "use-video-bridge";
    private static final String ATTRIBUTE_USE_H264 = "use-h264";
    private static final String ATTRIBUTE_USE_CAPABILITY = "use-capability";
    private static final String ATTRIBUTE_USE_BANDWIDTH_LIMIT = "use-bandwidth-limit";
    private static final String ATTRIBUTE_USE_IPv6 = "use-IPv6";
    private static final String ATTRIBUTE_USE_DTLS = "use-dtls";
    private static final String ATTRIBUTE_USE_XMPP = "use-xmpp";
    private static final String ATTRIBUTE_USE_CHANNEL = "use-channel";
    private static final String ATTRIBUTE_USE_NETWORK_SWITCH = "use-network-switch";
    private static final String ATTRIBUTE_FORCE_RELAY = "force-relay";
    private static final String ATTRIBUTE_PING_RESPONSE_TIMEOUT = "ping-response-timeout";
    private static final String ATTRIBUTE_PING_INTERVAL = "ping-interval";
    private static final String ATTRIBUTE_HTTP_CONNECTION_TIMEOUT = "http-connection-timeout";
    private static final String ATTRIBUTE_HTTP_SOCKET_TIMEOUT = "http-socket-timeout";
    /**
     * This key feeds setJoinRoomRetries.
     */
    private static final String ATTRIBUTE_JOIN_REQUEST_RETRIES = "join-request-retries";
    /**
     * This key is matched exactly as written, in the singular; any other spelling falls through to
     * skipValue.
     */
    private static final String ATTRIBUTE_DELAY_SENDING_CANDIDATES = "delay-sending-candidate";
    
    public WebRTCSDKOptionsParser()
    {
        super(TAG);
    }
    
    public WebRtcSDKOptions parse(String jsonString, WebRtcSDKOptions sdkOptions) throws IOException
    {
        // A UTF-8 round trip, so the characters of jsonString reach JsonReader unchanged.
        InputStream in = IOUtils.toInputStream(jsonString, UTF_8_ENCODING);
        JsonReader reader = new JsonReader(new InputStreamReader(in, UTF_8_ENCODING));

        // The input must open with an object; a top-level array makes JsonReader throw an
        // IllegalStateException here.
        reader.beginObject();
        while (reader.hasNext())
        {
            String nextField = reader.nextName();
            if (nextField.equalsIgnoreCase(ATTRIBUTE_USE_VIDEO_BRIDGE))
            {
                // nextBoolean accepts only JSON true or false. A quoted "true" or a number throws
                // and ends the parse, and keys already read stay applied to sdkOptions, so the
                // object can be left partly updated.
                sdkOptions.setUseVideoBridge(reader.nextBoolean());
            }
            else if (nextField.equalsIgnoreCase(ATTRIBUTE_USE_H264))
            {
                sdkOptions.setUseH264(reader.nextBoolean());
            }
            else if (nextField.equalsIgnoreCase(ATTRIBUTE_USE_CAPABILITY))
            {
                sdkOptions.setUseCapability(reader.nextBoolean());
            }
            else if (nextField.equalsIgnoreCase(ATTRIBUTE_USE_BANDWIDTH_LIMIT))
            {
                sdkOptions.setUseBandwidthLimit(reader.nextBoolean());
            }
            else if (nextField.equalsIgnoreCase(ATTRIBUTE_USE_IPv6))
            {
                sdkOptions.setUseIPv6(reader.nextBoolean());
            }
            else if (nextField.equalsIgnoreCase(ATTRIBUTE_USE_DTLS))
            {
                sdkOptions.setUseDTLS(reader.nextBoolean());
            }
            else if (nextField.equalsIgnoreCase(ATTRIBUTE_USE_XMPP))
            {
                sdkOptions.setUseXMPP(reader.nextBoolean());
            }
            else if (nextField.equalsIgnoreCase(ATTRIBUTE_USE_CHANNEL))
            {
                sdkOptions.setUseChannel(reader.nextBoolean());
            }
            else if (nextField.equalsIgnoreCase(ATTRIBUTE_USE_NETWORK_SWITCH))
            {
                sdkOptions.setUseNetworkSwitch(reader.nextBoolean());
            }
            else if (nextField.equalsIgnoreCase(ATTRIBUTE_FORCE_RELAY))
            {
                sdkOptions.setForceRelay(reader.nextBoolean());
            }
            else if (nextField.equalsIgnoreCase(ATTRIBUTE_PING_RESPONSE_TIMEOUT))
            {
                // nextInt also accepts a quoted integer such as "4" and a whole-valued number such
                // as 4.0. A value such as 4.5, or one outside the int range, throws
                // NumberFormatException.
                sdkOptions.setPingResponseTimeout(reader.nextInt());
            }
            else if (nextField.equalsIgnoreCase(ATTRIBUTE_PING_INTERVAL))
            {
                sdkOptions.setPingInterval(reader.nextInt());
            }
            else if (nextField.equalsIgnoreCase(ATTRIBUTE_HTTP_CONNECTION_TIMEOUT))
            {
                sdkOptions.setHttpConnectionTimeout(reader.nextInt());
            }
            else if (nextField.equalsIgnoreCase(ATTRIBUTE_HTTP_SOCKET_TIMEOUT))
            {
                sdkOptions.setHttpSocketTimeout(reader.nextInt());
            }
            else if (nextField.equalsIgnoreCase(ATTRIBUTE_JOIN_REQUEST_RETRIES))
            {
                // The join-request-retries key ends up as the join-room retry count read by
                // getJoinRoomRetries.
                sdkOptions.setJoinRoomRetries(reader.nextInt());
            }
            else if (nextField.equalsIgnoreCase(ATTRIBUTE_DELAY_SENDING_CANDIDATES))
            {
                sdkOptions.setmDelaySendingCandidates(reader.nextBoolean());
            }
            else 
            {
                // skipValue discards the whole value, so a nested object or array under an unknown
                // key is passed over and the loop resumes at the next name.
                reader.skipValue();
            }
        }
        // endObject consumes the closing brace; anything after it is left unread.
        reader.endObject();                                

        // This is the argument itself, now mutated, and not a copy.
        return sdkOptions;
    }
}
