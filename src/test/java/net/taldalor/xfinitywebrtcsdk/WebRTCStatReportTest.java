/*
 * Feeds WebRTCStatReport.parseReport hand-built StatsReport values and checks that fractional
 * rates of received audio, and the send bandwidth, come out through toJSON and getSendBandwidth.
 */
package net.taldalor.xfinitywebrtcsdk;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.webrtc.StatsReport;

public class WebRTCStatReportTest {

    /**
     * Pairs consecutive strings into name and value. Integer division drops a trailing unpaired
     * name, so ("a","1","b") gives one value. Timestamps are 0.
     */
    private static StatsReport report(String id, String type, String... namesAndValues) {
        StatsReport.Value[] values = new StatsReport.Value[namesAndValues.length / 2];
        for (int i = 0; i < values.length; i++) values[i] = new StatsReport.Value(namesAndValues[2 * i], namesAndValues[2 * i + 1]);
        return new StatsReport(id, type, 0, values);
    }

    /** libjingle reports the received audio's rates as fractions; they must parse and not stop the stats loop. */
    @Test
    public void fractionalAudioRatesOfAReceivedStreamAreParsed() throws Exception {
        WebRTCStatReport sr = new WebRTCStatReport(new JSONObject(), new JSONObject(), new JSONObject(), new JSONObject(),
                new JSONObject(), new StatArray());
        sr.parseReport(new StatsReport[]{
                report("ssrc_1_recv", "ssrc", "audioOutputLevel", "120", "packetsReceived", "500", "googAccelerateRate", "0.0123",
                        "googPreemptiveExpandRate", "0.25", "googSecondaryDecodedRate", "0.5", "googSpeechExpandRate", "0.002"),
                report("bweforvideo", "VideoBwe", "googAvailableSendBandwidth", "2048000")});

        // The report's first group must hold the received audio ssrc values, so the four
        // fractional rates are read back from it.
        JSONObject rxAudio = sr.toJSON().getJSONArray("groups").getJSONObject(0);
        assertEquals(0.0123, rxAudio.getDouble("googAccelerateRate"), 1e-6);
        assertEquals(0.25, rxAudio.getDouble("googPreemptiveExpandRate"), 1e-6);
        assertEquals(0.5, rxAudio.getDouble("googSecondaryDecodedRate"), 1e-6);
        assertEquals(0.002, rxAudio.getDouble("googSpeechExpandRate"), 1e-6);
        // The send bandwidth comes from the VideoBwe report's googAvailableSendBandwidth and is
        // returned as an Integer.
        assertEquals(Integer.valueOf(2048000), sr.getSendBandwidth());
    }
}
