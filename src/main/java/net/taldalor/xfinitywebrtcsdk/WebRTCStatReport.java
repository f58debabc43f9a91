/*
 * Turns the reports from the org.webrtc stats callback into JSON for four media streams and one
 * bandwidth group. On the first parseReport call, initIDForSSRC learns which ssrc report id is
 * sent video, received video, sent audio or received audio from the value names each report
 * carries. Each later call routes a report to getTxAudioStat, getTxVideoStat, getRxAudioStat,
 * getRxVideoStat or getGeneralStat by matching its id. Each parser returns a JSONObject that
 * parseReport appends to streamStatsGroup; it also appends the values to sa fields, stores them in
 * the object given to the constructor, and publishes that object in the static timeSeries map read
 * through stats(). parseReport also keeps packet totals, loss, round-trip time and an active relay
 * address for the getters, and timeSeries, timecounter and the TURN flag are static, so all
 * instances share them.
 */
package net.taldalor.xfinitywebrtcsdk;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.StatsReport;

/**
 * Keeps routing state per instance (learned ids, seen flags, totals, the group list) beside static
 * state every instance shares (timeSeries, timecounter, the TURN flag). A new instance learns ids
 * again from its own first batch, but it inherits the shared map and the flag left by earlier
 * instances.
 */
public class WebRTCStatReport {

    /**
     * Log tag passed to every log call in this class.
     */
    static final String TAG = "WebRTCStatReport";

    /**
     * Shared by all instances. It becomes true once getTurnServerIP finds an active relay pair,
     * and from then on parseReport on any instance stops looking up the address until
     * setTurnIPAvailabilityStatus(false) resets it.
     */
    private static boolean isTurnIPAvailable = false;

    /**
     * Shared by all instances. The parsers append to sa and to the constructor-supplied objects
     * only while this equals 0, and parseReport routes reports only while it equals 0; parseReport
     * sets it to 0 again at its end.
     */
    private static int timecounter = 0;

    /**
     * Stat response.
     */
    JSONObject statValues = null;

    /*
    *static JSONObject to store txVideo stat, txAudio stat etc..
    *
    * */

    private static JSONObject timeSeries = new JSONObject();
    /**
     * Send bandwidth.
     */
    private Integer sendBandwidth = 0;

    /**
     * Received bandwidth.
     */
    private Integer receivedBandwidth = 0;

    /**
     * txVideoID
     */
    private String txVideoID = null;

    /**
     * rxVideoID
     */
    private String rxVideoID = null;

    /**
     * txAudioID
     */
    private String txAudioID = null;

    /**
     * rxAudioID
     */
    private String rxAudioID = null;

    /**
     * Makes initIDForSSRC run only on the first parseReport call of this instance, so the stream
     * ids come from that first batch and are never learned again from later batches.
     */
    private boolean isInitDone = false;
    /**
     * StreamStatGroups
     */
    private JSONArray streamStatsGroup = null;

    // Store packet loss
    private int packetLossSent = 0;
    /**
     * Set from the sent-audio report's packetsLost, with a negative value replaced by 0; read
     * through getPacketLossForReceived.
     */
    private int packetLossForReceived = 0;
    /**
     * Round-trip time from the sent-video report's googRtt, with a negative value replaced by 0;
     * stays 0 until that report is parsed.
     */
    private int rtt = 0;
    /**
     * packetsSent plus packetsLost of the last sent-video report, never below 1 once one has been
     * parsed; it stays 0 before that.
     */
    private int totalPacketSent = 0;
    /**
     * packetsReceived plus packetsLost of the last received-video report, with the same floor of 1
     * once one has been parsed and 0 before.
     */
    private int totalPacketReceived = 0;

    /**
     * Holds whatever the last getTurnServerIP(StatsReport) call returned. Reports that are not an
     * active relay pair return "", so the field keeps an address only after the shared flag stops
     * further lookups.
     */
    private String turnServerIP;

    /**
     * Objects handed in by the caller that the parsers write into; each is also published in
     * timeSeries under General, txAudio, txVideo, rxAudio or rxVideo. The constructor does not
     * check them, so a null one throws NullPointerException the first time its parser stores a
     * value.
     */
    private JSONObject generalStat;
    private JSONObject txAudioStat;
    private JSONObject txVideoStat;
    private JSONObject rxAudioStat;
    private JSONObject rxVideoStat;

    /**
     * Supplied by the caller. The parsers append each parsed value to the sa field named after its
     * stream and metric, and parseReport appends the string "0" to each field of a stream it has
     * not yet seen.
     */
    private StatArray sa;

    /**
     * Each flag becomes true the first time parseReport routes a report of that kind and is never
     * cleared. After that, the zero padding for that stream is skipped on this instance, even in
     * batches where its report is absent.
     */
    private boolean generalFlag = false;
    private boolean rxAudioFlag = false;
    private boolean rxVideoFlag = false;
    private boolean txAudioFlag = false;
    private boolean txVideoFlag = false;

    /**
     * Ctr.
     */
    public WebRTCStatReport(JSONObject generalStat,
                            JSONObject txAudioStat,
                            JSONObject txVideoStat,
                            JSONObject rxAudioStat,
                            JSONObject rxVideoStat,
                            StatArray sa) {

        this.generalStat = generalStat;
        this.txAudioStat = txAudioStat;
        this.txVideoStat = txVideoStat;
        this.rxAudioStat = rxAudioStat;
        this.rxVideoStat = rxVideoStat;
        // Each instance starts with an empty group list, which parseReport then extends with one
        // entry per routed report.
        this.streamStatsGroup = new JSONArray();
        this.sa = sa;
        // Builds the shared map again after clearStatArray has set it to null. A map that already
        // exists is kept, so series published by earlier instances stay there until a parser
        // publishes under the same key.
        if (timeSeries == null) {
            timeSeries = new JSONObject();
        }
    }

    /**
     * Value names that tell initIDForSSRC which direction and media an ssrc report belongs to.
     * valueOf needs an exact, case-sensitive match with the value name, so each constant must keep
     * the spelling the reports use.
     */
    enum ValueNames {
        googFrameRateReceived,
        googFrameRateSent,
        audioOutputLevel,
        audioInputLevel
    }

    /**
     * Report types that parseReport and parseCompleteReport handle. valueOf needs an exact,
     * case-sensitive match with StatsReport.type; any other type throws, and the report is
     * skipped.
     */
    enum StatTypes {
        ssrc,
        VideoBwe,
        googCandidatePair
    }

    /**
     * Learns the ids of the four streams from one batch. An ssrc report carrying googFrameRateSent
     * becomes txVideoID, googFrameRateReceived gives rxVideoID, audioInputLevel txAudioID and
     * audioOutputLevel rxAudioID. If several reports carry the same marker, the later one in the
     * array wins; an id with no marker in the batch stays null, and no report is ever routed to
     * that parser.
     */
    public void initIDForSSRC(StatsReport[] reports) {
        StatTypes reportType;
        ValueNames valueType;
        JSONObject json = new JSONObject();
        for (StatsReport r : reports) {
            try {
                reportType = StatTypes.valueOf(r.type);
            } catch (IllegalArgumentException e) {
                // not an essential type. so ignore.
                continue;
            }
            // Only ssrc reports are examined. VideoBwe and googCandidatePair match no case and
            // pass through without effect.
            switch (reportType) {
                case ssrc:
                    for (StatsReport.Value sv : r.values) {
                        try {
                            json.put(sv.name, sv.value);
                        } catch (JSONException e) {
                            log.Debug(TAG, "Error parsing ssrc message");
                        }

                        // A name outside ValueNames throws here, and the loop moves on to the next
                        // value of the same report.
                        try {
                            valueType = ValueNames.valueOf(sv.name);
                        } catch (IllegalArgumentException e) {
                            // not an essential value. so ignore.
                            continue;
                        }
                        // Each matching value assigns the report's id, so one report can fill more
                        // than one id. For example, a report with both audioInputLevel and
                        // googFrameRateSent becomes both txAudioID and txVideoID.
                        switch (valueType) {
                            case googFrameRateSent:
                                txVideoID = r.id;
                                break;
                            case googFrameRateReceived:
                                rxVideoID = r.id;
                                break;
                            case audioInputLevel:
                                txAudioID = r.id;
                                break;
                            case audioOutputLevel:
                                rxAudioID = r.id;
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Builds the sent-audio result from one report. Each recognised value name is copied into
     * txAudioJson, integers through parseInt and googCodecName as text. While timecounter is 0,
     * the value is also appended to its sa field, and that field is stored in txAudioStat under
     * the same key. Unlisted names are skipped. A JSONException ends the loop and returns what was
     * gathered so far; text parseInt cannot read throws NumberFormatException, which this catch
     * does not handle, so the exception leaves the method.
     */
    public JSONObject getTxAudioStat(StatsReport report) {
        JSONObject txAudioJson = new JSONObject();

        try {
            // The id key labels this entry inside the groups array that toJSON returns.
            txAudioJson.put("id", "txAudio");
        } catch (JSONException ex) {
            return txAudioJson;
        }

        for (StatsReport.Value sv : report.values) {
            String name;
            try {
                name = sv.name;
            } catch (IllegalArgumentException e) {
                continue;
            }
            // Each branch follows one pattern. Adding a metric needs an sa field for it, and, if
            // the stream should be padded when missing, a line in parseReport's !txAudioFlag
            // block.
            if (name.equals("audioInputLevel")) {
                try {
                    // The text is parsed once for each destination, and both parses throw
                    // NumberFormatException on anything that is not a whole number in int range.
                    txAudioJson.put("audioInputLevel", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txaudioInputLevel_.put(Integer.parseInt(sv.value));
                        txAudioStat.put("audioInputLevel", sa.txaudioInputLevel_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("bytesSent")) {
                try {
                    // Byte counts above Integer.MAX_VALUE (2147483647) make parseInt throw
                    // NumberFormatException, which leaves the method.
                    txAudioJson.put("bytesSent", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txAudiobytesSent_.put(Integer.parseInt(sv.value));
                        txAudioStat.put("bytesSent", sa.txAudiobytesSent_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("packetsLost")) {
                try {
                    // The clamped value goes to txAudioJson and packetLossForReceived, while the
                    // sa field gets a new parse of the raw text. For example, a reported -1
                    // appears as 0 in the result and as -1 in the series.
                    packetLossForReceived = Integer.parseInt(sv.value);
                    if(packetLossForReceived < 0){
                        packetLossForReceived = 0;
                    }
                    txAudioJson.put("packetsLost", packetLossForReceived);
                    if(timecounter == 0) {
                        sa.txAudiopacketsLost_.put(Integer.parseInt(sv.value));
                        txAudioStat.put("packetsLost", sa.txAudiopacketsLost_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("packetsSent")) {
                try {
                    txAudioJson.put("packetsSent", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txAudiopacketsSent_.put(Integer.parseInt(sv.value));
                        txAudioStat.put("packetsSent", sa.txAudiopacketsSent_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googEchoCancellationQualityMin")) {
                try {
                    txAudioJson.put("googEchoCancellationQualityMin", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txAudiogoogEchoCancellationQualityMin_.put(Integer.parseInt(sv.value));
                        txAudioStat.put("googEchoCancellationQualityMin", sa.txAudiogoogEchoCancellationQualityMin_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googEchoCancellationEchoDelayMedian")) {
                try {
                    txAudioJson.put("googEchoCancellationEchoDelayMedian", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txAudiogoogEchoCancellationEchoDelayMedian_.put(Integer.parseInt(sv.value));
                        txAudioStat.put("googEchoCancellationEchoDelayMedian", sa.txAudiogoogEchoCancellationEchoDelayMedian_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googEchoCancellationEchoDelayStdDev")) {
                try {
                    txAudioJson.put("googEchoCancellationEchoDelayStdDev", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txAudiogoogEchoCancellationEchoDelayStdDev_.put(Integer.parseInt(sv.value));
                        txAudioStat.put("googEchoCancellationEchoDelayStdDev", sa.txAudiogoogEchoCancellationEchoDelayStdDev_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googEchoCancellationReturnLoss")) {
                try {
                    txAudioJson.put("googEchoCancellationReturnLoss", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txAudiogoogEchoCancellationReturnLoss_.put(Integer.parseInt(sv.value));
                        txAudioStat.put("googEchoCancellationReturnLoss", sa.txAudiogoogEchoCancellationReturnLoss_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googEchoCancellationReturnLossEnhancement")) {
                try {
                    txAudioJson.put("googEchoCancellationReturnLossEnhancement", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txAudiogoogEchoCancellationReturnLossEnhancement_.put(Integer.parseInt(sv.value));
                        txAudioStat.put("googEchoCancellationReturnLossEnhancement", sa.txAudiogoogEchoCancellationReturnLossEnhancement_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googJitterReceived")) {
                try {
                    txAudioJson.put("googJitterReceived", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txAudiogoogJitterReceived_.put(Integer.parseInt(sv.value));
                        txAudioStat.put("googJitterReceived", sa.txAudiogoogJitterReceived_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googRtt")) {
                try {
                    txAudioJson.put("googRtt", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txAudiogoogRtt_.put(Integer.parseInt(sv.value));
                        txAudioStat.put("googRtt", sa.txAudiogoogRtt_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googCodecName")) {
                try {
                    txAudioJson.put("googCodecName", sv.value);
                    if(timecounter == 0){
                        // The codec name replaces the earlier one in sa instead of being appended,
                        // so the series holds only the latest name.
                        sa.txAudiogoogCodecName_ = sv.value;
                        txAudioStat.put("googCodecName", sa.txAudiogoogCodecName_);
                    }
                } catch (JSONException e) {
                    break;
                }
                log.Debug(TAG, "googCodecName **** getTxAudioStat " + sv.value);
            }
            // Runs after every value, recognised or not, so txAudioStat is already published if a
            // later value breaks out of the loop. A report with no values leaves timeSeries
            // untouched, and while clearStatArray has set the map to null, nothing is published.
            try {
                if (timeSeries != null) {
                    timeSeries.put("txAudio", txAudioStat);
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        return txAudioJson;
    }

    /**
     * Follows the same pattern as getTxAudioStat for the sent-video report, with res as the result
     * and txVideoStat as the stored object. googRtt and packetsLost are also kept in rtt and
     * packetLossSent for the getters, and parseReport then reads packetsSent and packetsLost back
     * from res to compute totalPacketSent.
     */
    public JSONObject getTxVideoStat(StatsReport report) {
        JSONObject res = new JSONObject();

        try {
            res.put("id", "txVideo");
        } catch (JSONException ex) {
            return res;
        }

        for (StatsReport.Value sv : report.values) {
            String name;
            try {
                name = sv.name;
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (name.equals("bytesSent")) {
                try {
                    res.put("bytesSent", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txVideobytesSent_.put(Integer.parseInt(sv.value));
                        txVideoStat.put("bytesSent", sa.txVideobytesSent_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googEncodeUsagePercent")) {
                try {
                    // Frame sizes, rates and percentages must arrive as whole-number text. A
                    // fractional value such as 12.5 makes parseInt throw NumberFormatException out
                    // of this method.
                    res.put("googEncodeUsagePercent", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txVideogoogEncodeUsagePercent_.put(Integer.parseInt(sv.value));
                        txVideoStat.put("googEncodeUsagePercent", sa.txVideogoogEncodeUsagePercent_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googFrameHeightSent")) {
                try {
                    res.put("googFrameHeightSent", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txVideogoogFrameHeightSent_.put(Integer.parseInt(sv.value));
                        txVideoStat.put("googFrameHeightSent", sa.txVideogoogFrameHeightSent_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googFrameRateSent")) {
                try {
                    res.put("googFrameRateSent", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txVideogoogFrameRateSent_.put(Integer.parseInt(sv.value));
                        txVideoStat.put("googFrameRateSent", sa.txVideogoogFrameRateSent_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googFrameWidthSent")) {
                try {
                    res.put("googFrameWidthSent", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txVideogoogFrameWidthSent_.put(Integer.parseInt(sv.value));
                        txVideoStat.put("googFrameWidthSent", sa.txVideogoogFrameWidthSent_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googRtt")) {
                try {
                    // rtt is clamped before it goes into res, while the sa field gets the raw
                    // parse. Text -1 gives 0 in res and in getRtt, and -1 in the series.
                    rtt = Integer.parseInt(sv.value);
                    if (rtt < 0) {
                        rtt = 0;
                    }
                    res.put("googRtt", rtt);
                    if(timecounter == 0) {
                        sa.txVideogoogRtt_.put(Integer.parseInt(sv.value));
                        txVideoStat.put("googRtt", sa.txVideogoogRtt_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("packetsLost")) {
                try {
                    // parseReport later reads this clamped value from res, so a negative loss adds
                    // 0 to totalPacketSent; the sa field still receives the raw number.
                    packetLossSent = Integer.parseInt(sv.value);
                    if (packetLossSent < 0) {
                        packetLossSent = 0;
                    }
                    res.put("packetsLost", packetLossSent);
                    if(timecounter == 0) {
                        sa.txVideopacketsLost_.put(Integer.parseInt(sv.value));
                        txVideoStat.put("packetsLost", sa.txVideopacketsLost_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("packetsSent")) {
                try {
                    res.put("packetsSent", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txVideopacketsSent_.put(Integer.parseInt(sv.value));
                        txVideoStat.put("packetsSent", sa.txVideopacketsSent_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googAdaptationChanges")) {
                try {
                    res.put("googAdaptationChanges", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txVideogoogAdaptationChanges_.put(Integer.parseInt(sv.value));
                        txVideoStat.put("googAdaptationChanges", sa.txVideogoogAdaptationChanges_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googAvgEncodeMs")) {
                try {
                    res.put("googAvgEncodeMs", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txVideogoogAvgEncodeMs_.put(Integer.parseInt(sv.value));
                        txVideoStat.put("googAvgEncodeMs", sa.txVideogoogAvgEncodeMs_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googFirsReceived")) {
                try {
                    res.put("googFirsReceived", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txVideogoogFirsReceived_.put(Integer.parseInt(sv.value));
                        txVideoStat.put("googFirsReceived", sa.txVideogoogFirsReceived_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googFrameHeightInput")) {
                try {
                    res.put("googFrameHeightInput", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txVideogoogFrameHeightInput_.put(Integer.parseInt(sv.value));
                        txVideoStat.put("googFrameHeightInput", sa.txVideogoogFrameHeightInput_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googFrameRateInput")) {
                try {
                    res.put("googFrameRateInput", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txVideogoogFrameRateInput_.put(Integer.parseInt(sv.value));
                        txVideoStat.put("googFrameRateInput", sa.txVideogoogFrameRateInput_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googFrameWidthInput")) {
                try {
                    res.put("googFrameWidthInput", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txVideogoogFrameWidthInput_.put(Integer.parseInt(sv.value));
                        txVideoStat.put("googFrameWidthInput", sa.txVideogoogFrameWidthInput_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googNacksReceived")) {
                try {
                    res.put("googNacksReceived", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txVideogoogNacksReceived_.put(Integer.parseInt(sv.value));
                        txVideoStat.put("googNacksReceived", sa.txVideogoogNacksReceived_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googPlisReceived")) {
                try {
                    res.put("googPlisReceived", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.txVideogoogPlisReceived_.put(Integer.parseInt(sv.value));
                        txVideoStat.put("googPlisReceived", sa.txVideogoogPlisReceived_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googCodecName")) {
                try {
                    // As with audio, the stored codec name is replaced rather than appended, and a
                    // debug line logs each name seen.
                    res.put("googCodecName", sv.value);
                    if(timecounter == 0){
                        sa.txVideogoogCodecName_ = sv.value;
                        txVideoStat.put("googCodecName", sa.txVideogoogCodecName_);
                    }
                } catch (JSONException e) {
                    break;
                }
                log.Debug(TAG, "googCodecName **** getTxVideoStat " + sv.value);
            }
            // txVideoStat is published after each value, so its entry in timeSeries is current up
            // to the last value handled before any break.
            try {
                if (timeSeries != null) {
                    timeSeries.put("txVideo", txVideoStat);
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Received-audio version of the same pattern. Counts and delays go through parseInt, the rate
     * metrics through Float.valueOf, googCaptureStartNtpTimeMs through Long.valueOf, and
     * googCodecName stays text. It updates no instance fields, so nothing from it reaches the
     * getters, and packetsLost is stored as reported without clamping.
     */
    public JSONObject getRxAudioStat(StatsReport report) {
        JSONObject res = new JSONObject();

        try {
            res.put("id", "rxAudio");
        } catch (JSONException ex) {
            return res;
        }

        for (StatsReport.Value sv : report.values) {
            String name;
            try {
                name = sv.name;
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (name.equals("audioOutputLevel")) {
                try {
                    res.put("audioOutputLevel", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudioaudioOutputLevel_.put(Integer.parseInt(sv.value));
                        rxAudioStat.put("audioOutputLevel", sa.rxAudioaudioOutputLevel_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("bytesReceived")) {
                try {
                    res.put("bytesReceived", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiobytesReceived_.put(Integer.parseInt(sv.value));
                        rxAudioStat.put("bytesReceived", sa.rxAudiobytesReceived_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("packetsLost")) {
                try {
                    // Unlike the sent streams, a negative loss is kept as is in both res and the
                    // series.
                    res.put("packetsLost", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiopacketsLost_.put(Integer.parseInt(sv.value));
                        rxAudioStat.put("packetsLost", sa.rxAudiopacketsLost_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("packetsReceived")) {
                try {
                    res.put("packetsReceived", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiopacketsReceived_.put(Integer.parseInt(sv.value));
                        rxAudioStat.put("packetsReceived", sa.rxAudiopacketsReceived_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googAccelerateRate")) {
                try {
                    // Parsed as Float, so fractional text such as 0.25 is accepted where parseInt
                    // would throw; unreadable text still throws NumberFormatException, which is
                    // not caught here.
                    res.put("googAccelerateRate", Float.valueOf(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiogoogAccelerateRate_.put(Float.valueOf(sv.value));
                        rxAudioStat.put("googAccelerateRate", sa.rxAudiogoogAccelerateRate_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googCaptureStartNtpTimeMs")) {
                try {
                    // Parsed as a long because a millisecond clock value lies far beyond
                    // Integer.MAX_VALUE (2147483647), and parseInt would throw on it.
                    res.put("googCaptureStartNtpTimeMs", Long.valueOf(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiogoogCaptureStartNtpTimeMs_.put(Long.valueOf(sv.value));
                        rxAudioStat.put("googCaptureStartNtpTimeMs", sa.rxAudiogoogCaptureStartNtpTimeMs_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googCurrentDelayMs")) {
                try {
                    res.put("googCurrentDelayMs", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiogoogCurrentDelayMs_.put(Integer.parseInt(sv.value));
                        rxAudioStat.put("googCurrentDelayMs", sa.rxAudiogoogCurrentDelayMs_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googDecodingCNG")) {
                try {
                    res.put("googDecodingCNG", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiogoogDecodingCNG_.put(Integer.parseInt(sv.value));
                        rxAudioStat.put("googDecodingCNG", sa.rxAudiogoogDecodingCNG_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googDecodingCTN")) {
                try {
                    res.put("googDecodingCTN", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiogoogDecodingCTN_.put(Integer.parseInt(sv.value));
                        rxAudioStat.put("googDecodingCTN", sa.rxAudiogoogDecodingCTN_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googDecodingCTSG")) {
                try {
                    res.put("googDecodingCTSG", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiogoogDecodingCTSG_.put(Integer.parseInt(sv.value));
                        rxAudioStat.put("googDecodingCTSG", sa.rxAudiogoogDecodingCTSG_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googDecodingNormal")) {
                try {
                    res.put("googDecodingNormal", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiogoogDecodingNormal_.put(Integer.parseInt(sv.value));
                        rxAudioStat.put("googDecodingNormal", sa.rxAudiogoogDecodingNormal_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googDecodingPLC")) {
                try {
                    res.put("googDecodingPLC", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiogoogDecodingPLC_.put(Integer.parseInt(sv.value));
                        rxAudioStat.put("googDecodingPLC", sa.rxAudiogoogDecodingPLC_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googDecodingPLCCNG")) {
                try {
                    res.put("googDecodingPLCCNG", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiogoogDecodingPLCCNG_.put(Integer.parseInt(sv.value));
                        rxAudioStat.put("googDecodingPLCCNG", sa.rxAudiogoogDecodingPLCCNG_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googExpandRate")) {
                try {
                    res.put("googExpandRate", Float.valueOf(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiogoogExpandRate_.put(Float.valueOf(sv.value));
                        rxAudioStat.put("googExpandRate", sa.rxAudiogoogExpandRate_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googJitterBufferMs")) {
                try {
                    res.put("googJitterBufferMs", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiogoogJitterBufferMs_.put(Integer.parseInt(sv.value));
                        rxAudioStat.put("googJitterBufferMs", sa.rxAudiogoogJitterBufferMs_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googJitterReceived")) {
                try {
                    res.put("googJitterReceived", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiogoogJitterReceived_.put(Integer.parseInt(sv.value));
                        rxAudioStat.put("googJitterReceived", sa.rxAudiogoogJitterReceived_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googPreemptiveExpandRate")) {
                try {
                    res.put("googPreemptiveExpandRate", Float.valueOf(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiogoogPreemptiveExpandRate_.put(Float.valueOf(sv.value));
                        rxAudioStat.put("googPreemptiveExpandRate", sa.rxAudiogoogPreemptiveExpandRate_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googPreferredJitterBufferMs")) {
                try {
                    res.put("googPreferredJitterBufferMs", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiogoogPreferredJitterBufferMs_.put(Integer.parseInt(sv.value));
                        rxAudioStat.put("googPreferredJitterBufferMs", sa.rxAudiogoogPreferredJitterBufferMs_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googSecondaryDecodedRate")) {
                try {
                    res.put("googSecondaryDecodedRate", Float.valueOf(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiogoogSecondaryDecodedRate_.put(Float.valueOf(sv.value));
                        rxAudioStat.put("googSecondaryDecodedRate", sa.rxAudiogoogSecondaryDecodedRate_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googSpeechExpandRate")) {
                try {
                    res.put("googSpeechExpandRate", Float.valueOf(sv.value));
                    if(timecounter == 0) {
                        sa.rxAudiogoogSpeechExpandRate_.put(Float.valueOf(sv.value));
                        rxAudioStat.put("googSpeechExpandRate", sa.rxAudiogoogSpeechExpandRate_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googCodecName")) {
                try {
                    res.put("googCodecName", sv.value);
                    if(timecounter == 0){
                        sa.rxAudiogoogCodecName_ = sv.value;
                        rxAudioStat.put("googCodecName", sa.rxAudiogoogCodecName_);
                    }
                } catch (JSONException e) {
                    break;
                }
                log.Debug(TAG, "googCodecName **** getRxAudioStat " + sv.value);
            }
            // rxAudioStat is published after each value, and this is skipped while the shared map
            // is null.
            try {
                if (timeSeries != null) {
                    timeSeries.put("rxAudio", rxAudioStat);
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Received-video version of the same pattern. All metrics are integers except
     * googCaptureStartNtpTimeMs (long) and googCodecName (text). parseReport reads packetsReceived
     * and packetsLost back from res to compute totalPacketReceived, and packetsLost is not clamped
     * here.
     */
    public JSONObject getRxVideoStat(StatsReport report) {
        JSONObject res = new JSONObject();

        try {
            res.put("id", "rxVideo");
        } catch (JSONException ex) {
            return res;
        }

        for (StatsReport.Value sv : report.values) {
            String name;
            try {
                name = sv.name;
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (name.equals("bytesReceived")) {
                try {
                    res.put("bytesReceived", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideobytesReceived_.put(Integer.parseInt(sv.value));
                        rxVideoStat.put("bytesReceived", sa.rxVideobytesReceived_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googCurrentDelayMs")) {
                try {
                    res.put("googCurrentDelayMs", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideogoogCurrentDelayMs_.put(Integer.parseInt(sv.value));
                        rxVideoStat.put("googCurrentDelayMs", sa.rxVideogoogCurrentDelayMs_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googFrameHeightReceived")) {
                try {
                    res.put("googFrameHeightReceived", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideogoogFrameHeightReceived_.put(Integer.parseInt(sv.value));
                        rxVideoStat.put("googFrameHeightReceived", sa.rxVideogoogFrameHeightReceived_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googFrameRateReceived")) {
                try {
                    // Frame rates go through parseInt, so a fractional rate in the report throws
                    // NumberFormatException out of the method.
                    res.put("googFrameRateReceived", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideogoogFrameRateReceived_.put(Integer.parseInt(sv.value));
                        rxVideoStat.put("googFrameRateReceived", sa.rxVideogoogFrameRateReceived_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googFrameWidthReceived")) {
                try {
                    res.put("googFrameWidthReceived", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideogoogFrameWidthReceived_.put(Integer.parseInt(sv.value));
                        rxVideoStat.put("googFrameWidthReceived", sa.rxVideogoogFrameWidthReceived_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("packetsLost")) {
                try {
                    res.put("packetsLost", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideopacketsLost_.put(Integer.parseInt(sv.value));
                        rxVideoStat.put("packetsLost", sa.rxVideopacketsLost_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("packetsReceived")) {
                try {
                    res.put("packetsReceived", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideopacketsReceived_.put(Integer.parseInt(sv.value));
                        rxVideoStat.put("packetsReceived", sa.rxVideopacketsReceived_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googCaptureStartNtpTimeMs")) {
                try {
                    // Stored under CaptureStartNtpTimeMs, without the goog prefix, in both res and
                    // rxVideoStat. Readers must use that key for received video, while received
                    // audio uses googCaptureStartNtpTimeMs.
                    res.put("CaptureStartNtpTimeMs", Long.valueOf(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideogoogCaptureStartNtpTimeMs_.put(Long.valueOf(sv.value));
                        rxVideoStat.put("CaptureStartNtpTimeMs", sa.rxVideogoogCaptureStartNtpTimeMs_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googDecodeMs")) {
                try {
                    res.put("googDecodeMs", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideogoogDecodeMs_.put(Integer.parseInt(sv.value));
                        rxVideoStat.put("googDecodeMs", sa.rxVideogoogDecodeMs_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googFirsSent")) {
                try {
                    res.put("googFirsSent", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideogoogFirsSent_.put(Integer.parseInt(sv.value));
                        rxVideoStat.put("googFirsSent", sa.rxVideogoogFirsSent_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googFrameRateDecoded")) {
                try {
                    res.put("googFrameRateDecoded", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideogoogFrameRateDecoded_.put(Integer.parseInt(sv.value));
                        rxVideoStat.put("googFrameRateDecoded", sa.rxVideogoogFrameRateDecoded_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googFrameRateOutput")) {
                try {
                    res.put("googFrameRateOutput", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideogoogFrameRateOutput_.put(Integer.parseInt(sv.value));
                        rxVideoStat.put("googFrameRateOutput", sa.rxVideogoogFrameRateOutput_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googJitterBufferMs")) {
                try {
                    res.put("googJitterBufferMs", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideogoogJitterBufferMs_.put(Integer.parseInt(sv.value));
                        rxVideoStat.put("googJitterBufferMs", sa.rxVideogoogJitterBufferMs_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googMaxDecodeMs")) {
                try {
                    res.put("googMaxDecodeMs", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideogoogMaxDecodeMs_.put(Integer.parseInt(sv.value));
                        rxVideoStat.put("googMaxDecodeMs", sa.rxVideogoogMaxDecodeMs_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googMinPlayoutDelayMs")) {
                try {
                    res.put("googMinPlayoutDelayMs", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideogoogMinPlayoutDelayMs_.put(Integer.parseInt(sv.value));
                        rxVideoStat.put("googMinPlayoutDelayMs", sa.rxVideogoogMinPlayoutDelayMs_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googNacksSent")) {
                try {
                    res.put("googNacksSent", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideogoogNacksSent_.put(Integer.parseInt(sv.value));
                        rxVideoStat.put("googNacksSent", sa.rxVideogoogNacksSent_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googPlisSent")) {
                try {
                    res.put("googPlisSent", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideogoogPlisSent_.put(Integer.parseInt(sv.value));
                        rxVideoStat.put("googPlisSent", sa.rxVideogoogPlisSent_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googRenderDelayMs")) {
                try {
                    res.put("googRenderDelayMs", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideogoogRenderDelayMs_.put(Integer.parseInt(sv.value));
                        rxVideoStat.put("googRenderDelayMs", sa.rxVideogoogRenderDelayMs_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googTargetDelayMs")) {
                try {
                    res.put("googTargetDelayMs", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.rxVideogoogTargetDelayMs_.put(Integer.parseInt(sv.value));
                        rxVideoStat.put("googTargetDelayMs", sa.rxVideogoogTargetDelayMs_);
                    }
                } catch (JSONException e) {
                    break;
                }
            }
            else if (name.equals("googCodecName")) {
                try {
                    res.put("googCodecName", sv.value);
                    if(timecounter == 0){
                        sa.rxVideogoogCodecName_ = sv.value;
                        rxVideoStat.put("googCodecName", sa.rxVideogoogCodecName_);
                    }
                } catch (JSONException e) {
                    break;
                }
                log.Debug(TAG, "googCodecName **** getRxVideoStat " + sv.value);
            }
            // rxVideoStat is published after each value, including names this method does not
            // recognise.
            try {
                if (timeSeries != null) {
                    timeSeries.put("rxVideo", rxVideoStat);
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Handles the report whose id is bweforvideo. Bandwidth and bitrate values go into res and,
     * while timecounter is 0, into their sa fields and generalStat. After the loop, the current
     * local time is appended to sa.generaltimestamp, so each call adds one timestamp next to that
     * batch's values. receivedBandwidth and sendBandwidth keep the last values for the getters.
     */
    public JSONObject getGeneralStat(StatsReport report) {
        // Gives local time to the millisecond with no zone suffix, since SimpleDateFormat uses the
        // default time zone. A new formatter is built on each call, so no instance is shared
        // between threads.
        String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        SimpleDateFormat template = new SimpleDateFormat(pattern);
        JSONObject res = new JSONObject();
        log.Info(TAG, "General stats are = " + report.values);
        try {
            res.put("id", "General");
        } catch (JSONException ex) {
            return res;
        }
        for (StatsReport.Value sv: report.values) {
            String name;
            try {
                name = sv.name;
            } catch (IllegalArgumentException e) {
                continue;
            }
            // a JSON error ends the method without recording the timestamp
            if (name.equals("googAvailableReceiveBandwidth")) {
                try {
                    // receivedBandwidth keeps the parsed value even if the put below throws and
                    // the method returns early.
                    receivedBandwidth = Integer.parseInt(sv.value);
                    res.put("googAvailableReceiveBandwidth", receivedBandwidth);

                    if(timecounter == 0) {
                        sa.generalgoogAvailableReceiveBandwidth.put(Integer.parseInt(sv.value));
                        generalStat.put("googAvailableReceiveBandwidth", sa.generalgoogAvailableReceiveBandwidth);
                    }
                } catch (JSONException e) {
                    return res;
                }
            }
            else if (name.equals("googAvailableSendBandwidth")) {
                try {
                    sendBandwidth = Integer.parseInt(sv.value);
                    res.put("googAvailableSendBandwidth", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.generalgoogAvailableSendBandwidth.put(Integer.parseInt(sv.value));
                        generalStat.put("googAvailableSendBandwidth", sa.generalgoogAvailableSendBandwidth);
                    }
                } catch (JSONException e) {
                    return res;
                }
            }
            else if (name.equals("googTransmitBitrate")) {
                try {
                    res.put("googTransmitBitrate", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.generalgoogTransmitBitrate.put(Integer.parseInt(sv.value));
                        generalStat.put("googTransmitBitrate", sa.generalgoogTransmitBitrate);
                    }
                } catch (JSONException e) {
                    return res;
                }
            }
            else if (name.equals("packetsLost")) {
                try {
                    // packetsLost goes only into res. It has no general series, so generalStat
                    // never gets this key.
                    res.put("packetsLost", Integer.parseInt(sv.value));

                } catch (JSONException e) {
                    return res;
                }
            }
            else if (name.equals("googTargetEncBitrateCorrected")) {
                try {
                    res.put("googTargetEncBitrateCorrected", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.generalgoogTargetEncBitrateCorrected.put(Integer.parseInt(sv.value));
                        generalStat.put("googTargetEncBitrateCorrected", sa.generalgoogTargetEncBitrateCorrected);
                    }
                } catch (JSONException e) {
                    return res;
                }
            }
            else if (name.equals("googActualEncBitrate")) {
                try {
                    res.put("googActualEncBitrate", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.generalgoogActualEncBitrate.put(Integer.parseInt(sv.value));
                        generalStat.put("googActualEncBitrate", sa.generalgoogActualEncBitrate);
                    }
                } catch (JSONException e) {
                    return res;
                }
            }
            else if (name.equals("googRetransmitBitrate")) {
                try {
                    res.put("googRetransmitBitrate", Integer.parseInt(sv.value));
                    if(timecounter == 0) {
                        sa.generalgoogRetransmitBitrate.put(Integer.parseInt(sv.value));
                        generalStat.put("googRetransmitBitrate", sa.generalgoogRetransmitBitrate);
                    }
                } catch (JSONException e) {
                    return res;
                }
            }

        }
        // A report with no values still adds a timestamp entry, because the loop simply does not
        // run.
        try {
            Date date = new Date();
            if(timecounter == 0) {
                sa.generaltimestamp.put(template.format(date));
                generalStat.put("timestamp", sa.generaltimestamp);
            }
        } catch (JSONException e) {
            log.Debug(TAG, "Exception in adding timestamp");
        }
        // generalStat is published once per call, after the timestamp, not after every value as in
        // the stream parsers.
        try{
            if (timeSeries != null) {
                timeSeries.put("General", generalStat);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return res;
    }

    /**
     * Parse stats report.
     * @param reports the reports
     */
    public void parseReport(StatsReport[] reports) {
        StatTypes reportType;
        JSONObject streamStatInfo = null;
        // The ids come only from the first batch given to this instance. A stream that first
        // appears in a later batch keeps a null id and is never routed.
        if (!isInitDone) {
            initIDForSSRC(reports);
            isInitDone = true;
        }
        // Routing, the totals and the zero padding all happen only while timecounter is 0.
        if (timecounter == 0) {
            for (StatsReport report : reports) {

                try {
                    reportType = StatTypes.valueOf(report.type);
                } catch (IllegalArgumentException e) {
                    // not an essential type. so ignore
                    continue;
                }

                switch (reportType) {
                    case ssrc:
                    case VideoBwe:
                        // Ids are checked in the order rxVideo, txVideo, rxAudio, txAudio,
                        // bweforvideo, and the first match wins. A null learned id never matches,
                        // because equals(null) is false. A VideoBwe report is routed by its id in
                        // the same way as an ssrc report.
                        String id = report.id;
                        if (id.equals(rxVideoID)) {
                            streamStatInfo = getRxVideoStat(report);
                            log.Debug(TAG, "rxVideoID:: " + streamStatInfo.toString());
                            int packetsReceived = 0, packetsLost = 0;
                            try {
                                // If packetsReceived is missing, getInt throws before packetsLost
                                // is read, so both stay 0. If only packetsLost is missing,
                                // packetsReceived keeps its value. For example, 950 received and
                                // 50 lost give 1000.
                                packetsReceived = streamStatInfo.getInt("packetsReceived");
                                packetsLost = streamStatInfo.getInt("packetsLost");
                            } catch (JSONException e) {
                                log.Debug(TAG, "Error parsing rxVideoID");
                            }
                            totalPacketReceived = packetsReceived + packetsLost;
                            // Keeps the total at 1 or more. A report with no values gives 0 + 0 =
                            // 0, and 0 received with -2 lost (received video is not clamped) gives
                            // -2; both are stored as 1.
                            if (totalPacketReceived <= 0) {
                                totalPacketReceived = 1;
                            }
                            rxVideoFlag = true;
                        } else if (id.equals(txVideoID)) {
                            streamStatInfo = getTxVideoStat(report);
                            int packetsSent = 0, packetsLost = 0;
                            try {
                                // Reads back from res, where packetsLost has already been clamped
                                // to 0, so 400 sent with -3 lost gives 400.
                                packetsSent = streamStatInfo.getInt("packetsSent");
                                packetsLost = streamStatInfo.getInt("packetsLost");
                            } catch (JSONException e) {
                                log.Debug(TAG, "Error parsing txVideoID");
                            }
                            totalPacketSent = packetsSent + packetsLost;
                            // Same floor of 1 as the received total; a report with neither key
                            // gives 0, which is stored as 1.
                            if (totalPacketSent <= 0) {
                                totalPacketSent = 1;
                            }
                            txVideoFlag = true;
                        } else if (id.equals(rxAudioID)) {
                            streamStatInfo = getRxAudioStat(report);
                            rxAudioFlag = true;
                        } else if (id.equals(txAudioID)) {
                            streamStatInfo = getTxAudioStat(report);
                            txAudioFlag = true;
                        } else if (id.equals("bweforvideo")) {
                            streamStatInfo = getGeneralStat(report);
                            generalFlag = true;
                        }
                        // fall through: every handled report is checked for the TURN address
                    case googCandidatePair:
                        // Skipped once any instance has found a relay address. Until then every
                        // ssrc, VideoBwe and candidate-pair report is checked, and each result
                        // overwrites turnServerIP.
                        if (!isTurnIPAvailable) {
                            turnServerIP = getTurnServerIP(report);
                        }
                        break;
                }

                // Appends one entry per routed report to this instance's group list, which is
                // never cleared, so toJSON grows with each call. Setting streamStatInfo to null
                // stops a later unmatched report in the same batch from appending the previous
                // entry again.
                if (streamStatInfo != null) {
                    streamStatsGroup.put(streamStatInfo);
                    streamStatInfo = null;
                }
            }
            // Until a received-video report has been routed on this instance, each received-video
            // sa field gets the string "0" for this batch. The padding goes only to sa, not to
            // rxVideoStat, and it is a string where parsed values are numbers.
            if (!rxVideoFlag) {
                sa.rxVideobytesReceived_.put("0");
                sa.rxVideogoogCurrentDelayMs_.put("0");
                sa.rxVideogoogFrameHeightReceived_.put("0");
                sa.rxVideogoogFrameRateReceived_.put("0");
                sa.rxVideogoogFrameWidthReceived_.put("0");
                sa.rxVideopacketsLost_.put("0");
                sa.rxVideopacketsReceived_.put("0");
                sa.rxVideogoogCaptureStartNtpTimeMs_.put("0");
                sa.rxVideogoogDecodeMs_.put("0");
                sa.rxVideogoogFirsSent_.put("0");
                sa.rxVideogoogFrameRateDecoded_.put("0");
                sa.rxVideogoogFrameRateOutput_.put("0");
                sa.rxVideogoogJitterBufferMs_.put("0");
                sa.rxVideogoogMaxDecodeMs_.put("0");
                sa.rxVideogoogMinPlayoutDelayMs_.put("0");
                sa.rxVideogoogNacksSent_.put("0");
                sa.rxVideogoogPlisSent_.put("0");
                sa.rxVideogoogRenderDelayMs_.put("0");
                sa.rxVideogoogTargetDelayMs_.put("0");
            }

            // Same padding for sent video until its first report is routed. googCodecName gets no
            // padding because the parsers replace it rather than append to it.
            if (!txVideoFlag) {
                sa.txVideobytesSent_.put("0");
                sa.txVideogoogEncodeUsagePercent_.put("0");
                sa.txVideogoogFrameHeightSent_.put("0");
                sa.txVideogoogFrameRateSent_.put("0");
                sa.txVideogoogFrameWidthSent_.put("0");
                sa.txVideogoogRtt_.put("0");
                sa.txVideopacketsLost_.put("0");
                sa.txVideopacketsSent_.put("0");
                sa.txVideogoogAdaptationChanges_.put("0");
                sa.txVideogoogAvgEncodeMs_.put("0");
                sa.txVideogoogFirsReceived_.put("0");
                sa.txVideogoogFrameHeightInput_.put("0");
                sa.txVideogoogFrameRateInput_.put("0");
                sa.txVideogoogFrameWidthInput_.put("0");
                sa.txVideogoogNacksReceived_.put("0");
                sa.txVideogoogPlisReceived_.put("0");
            }

            // Same padding for the twenty received-audio metrics, including the float rates and
            // the long capture time, all as the string "0".
            if (!rxAudioFlag) {
                sa.rxAudioaudioOutputLevel_.put("0");
                sa.rxAudiobytesReceived_.put("0");
                sa.rxAudiopacketsLost_.put("0");
                sa.rxAudiopacketsReceived_.put("0");
                sa.rxAudiogoogAccelerateRate_.put("0");
                sa.rxAudiogoogCaptureStartNtpTimeMs_.put("0");
                sa.rxAudiogoogCurrentDelayMs_.put("0");
                sa.rxAudiogoogDecodingCNG_.put("0");
                sa.rxAudiogoogDecodingCTN_.put("0");
                sa.rxAudiogoogDecodingCTSG_.put("0");
                sa.rxAudiogoogDecodingNormal_.put("0");
                sa.rxAudiogoogDecodingPLC_.put("0");
                sa.rxAudiogoogDecodingPLCCNG_.put("0");
                sa.rxAudiogoogExpandRate_.put("0");
                sa.rxAudiogoogJitterBufferMs_.put("0");
                sa.rxAudiogoogJitterReceived_.put("0");
                sa.rxAudiogoogPreemptiveExpandRate_.put("0");
                sa.rxAudiogoogPreferredJitterBufferMs_.put("0");
                sa.rxAudiogoogSecondaryDecodedRate_.put("0");
                sa.rxAudiogoogSpeechExpandRate_.put("0");
            }

            // Same padding for the eleven sent-audio metrics; as in the other blocks, the codec
            // name is left out.
            if (!txAudioFlag) {
                sa.txaudioInputLevel_.put("0");
                sa.txAudiobytesSent_.put("0");
                sa.txAudiopacketsLost_.put("0");
                sa.txAudiopacketsSent_.put("0");
                sa.txAudiogoogEchoCancellationQualityMin_.put("0");
                sa.txAudiogoogEchoCancellationEchoDelayMedian_.put("0");
                sa.txAudiogoogEchoCancellationEchoDelayStdDev_.put("0");
                sa.txAudiogoogEchoCancellationReturnLoss_.put("0");
                sa.txAudiogoogEchoCancellationReturnLossEnhancement_.put("0");
                sa.txAudiogoogJitterReceived_.put("0");
                sa.txAudiogoogRtt_.put("0");
            }

        }

        // Both steps leave timecounter at 0 when the method returns.
        if(timecounter == 10){
            timecounter = 0;
        }

        timecounter = 0;

    }

    /**
     * Parse complete stats report.
     * @param reports the reports
     */
    public void parseCompleteReport(StatsReport[] reports) {
        StatTypes reportType;
        StatsReport.Value[] values;
        // Counts every report, unknown types included, for the debug line at the end.
        int loops = 0;
        for (StatsReport report : reports) {
            loops ++;
            try {
                reportType = StatTypes.valueOf(report.type);
            } catch (IllegalArgumentException e) {
                // not an essential type. so ignore
                continue;
            }

            switch (reportType) {
                case ssrc:
                    // statValues is created on first use and kept across calls. Values from every
                    // ssrc report are merged into this one object as raw text, so a name found in
                    // several reports keeps the last value; two ssrc reports that both have
                    // bytesSent leave only the second.
                    if (statValues == null) {
                        statValues = new JSONObject();
                    }
                    values = report.values;
                    for (StatsReport.Value v : values) {
                        try {
                            statValues.put(v.name, v.value);
                        } catch (JSONException e) {
                            log.Debug(TAG, "Error parsing ssrs for stats");
                        }
                    }
                    break;
                // VideoBwe and googCandidatePair reports are only logged here.
                default:
                    log.Info(TAG, "Received StatsReport is " + reportType.toString());
            }
        }
        log.Debug(TAG, "loops = " + loops);

    }

    /**
     * Gets send bandwidth.
     *
     * @return the send bandwidth
     */
    public Integer getSendBandwidth() {
        // Last googAvailableSendBandwidth parsed by getGeneralStat, or 0 before any.
        return sendBandwidth;
    }

    /**
     * Gets received bandwidth.
     *
     * @return the received bandwidth
     */
    public Integer getReceivedBandwidth() {
        // Last googAvailableReceiveBandwidth parsed by getGeneralStat, or 0 before any.
        return receivedBandwidth;
    }

    /**
     * To json json object.
     *
     * @return the json object
     */
    public JSONObject toJSON()
    {
        // Wraps this instance's collected entries as {"groups": [...]}. If put throws, the empty
        // object is returned instead.
        JSONObject obj = new JSONObject();
        try {
            obj.put("groups", streamStatsGroup);
        } catch (JSONException e) {
        }
        return obj;
    }

    /**
     * Gets all stat values.
     *
     * @return the all stat values
     */
    public JSONObject getAllStatValues()
    {
        // Builds the same {"groups": [...]} object as toJSON. The merged statValues from
        // parseCompleteReport are not part of it.
        JSONObject obj = new JSONObject();
        try {
            obj.put("groups", streamStatsGroup);
        } catch (JSONException e) {
        }
        return obj;
    }

    @Override
    public String toString()
    {
        // Serialises through toJSON, so the string grows with the group list.
        return this.toJSON().toString();
    }

    /**
     * Gets packet loss
     * @return the packet loss
     */
    public int getPacketLoss() {
        // Loss from the sent-video report, never negative, and 0 before that report is parsed.
        return packetLossSent;
    }

    /**
     * Comes from the sent-audio report's packetsLost, clamped at 0.
     */
    public int getPacketLossForReceived() {
        return packetLossForReceived;
    }

    /**
     * Gets round trip time
     * @return the rtt
     */
    public int getRtt() {
        // Reflects the latest sent-video report, and 0 until one with googRtt has been parsed.
        return rtt;
    }

    /**
     * Gets total sent packets
     * @return the total sent packets
     */
    public int getTotalPacketSent() {
        // 0 before the first sent-video report, then at least 1.
        return totalPacketSent;
    }

    /**
     * Gets total received packets
     * @return the total received packets
     */
    public int getTotalPacketReceived() {
        // 0 before the first received-video report, then at least 1.
        return totalPacketReceived;
    }


    /**
     * Gets Turn server IP
     * @return the turn server IP
     */
    public String getTurnServerIP() {
        // Returns null before parseReport has checked any report, "" while no active relay pair
        // has been found, and the remote address once one has.
        return turnServerIP;
    }
   
    /**
     * Gets Turn server IP from the report
     * @param: StatsReport report
     */
    public String getTurnServerIP(StatsReport report) {

        // Gathers three values from the report in any order and decides only after the loop, so
        // googRemoteAddress may come before or after the two flags.
        boolean activeConnection = false;        
        boolean isRelay = false; 
        String turnAdress = null;

        for (StatsReport.Value sv : report.values) {
            try {
                if (sv.name.equals("googActiveConnection")) {                    
                    try {
                        // Boolean.parseBoolean gives false for anything but a case-insensitive
                        // true, so only an explicit true marks the pair active.
                        activeConnection = Boolean.parseBoolean(sv.value);
                    } catch (IllegalArgumentException e) {
                        log.Debug(TAG, "Error parsing googActiveConnection");
                        return "";
                    }
                }
                else if (sv.name.equals("googRemoteCandidateType")) {
                    // Only the exact lowercase text relay counts; any other candidate type leaves
                    // isRelay false.
                    if(sv.value.equals("relay")){
                        isRelay = true;
                    }
                }

                else if (sv.name.equals("googRemoteAddress")) {
                    try {
                        turnAdress = sv.value;
                    } catch (IllegalArgumentException e) {
                        log.Debug(TAG, "Error parsing googRemoteAddress");
                        return "";
                    }
                }

            } catch (IllegalArgumentException e) {
                continue;
            }
        }
        // An active pair whose remote type is host returns "" and leaves the flag unchanged. An
        // active relay pair returns its remote address and sets the shared flag, which stops
        // parseReport from calling this method again. An active relay pair with no
        // googRemoteAddress returns null and still sets the flag.
        if(!activeConnection || !isRelay){
            turnAdress = "";
        } else {
            isTurnIPAvailable = true;
        }
        return turnAdress;
    }

    /**
     * Reports the shared flag as the text "true" or "false", not as a boolean.
     */
    public static String isTurnIPAvailable() {
        return (isTurnIPAvailable) ? "true":"false";
    }

    /**
     * Setting false makes the next parseReport, on any instance, check reports for the address
     * again.
     */
    public static void setTurnIPAvailabilityStatus(boolean status){
        isTurnIPAvailable = status;
    }

      /**
       * Returns the shared map itself, with keys among General, txAudio, txVideo, rxAudio and
       * rxVideo; each key appears only after its parser has published.
       */
      public static JSONObject stats(){
        return timeSeries;
    }

    /**
     * Only the shared map reference is dropped. The objects passed to constructors, and the sa
     * fields, keep their contents.
     */
    public static void clearStatArray(){
        // The next constructed instance recreates timeSeries. Until then every parser skips
        // publishing, and stats() returns null.
        timeSeries = null;
    }
}
