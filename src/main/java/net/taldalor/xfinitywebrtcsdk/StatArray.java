/*
 * Holds one growing series per call-quality statistic as public JSONArray fields, grouped as
 * general, transmitted audio, transmitted video, received video and received audio, plus four
 * codec-name strings. The class has no methods: callers read and append to the fields directly, so
 * any alignment between arrays is kept by that code, not here. Every field is created with the
 * instance, so a new StatArray starts with all series empty and no field null.
 */
package net.taldalor.xfinitywebrtcsdk;

import org.json.JSONArray;

/**
 * This class holds all the reoccuring call stats
 */
public class StatArray
{

	/**
	 * Connection-wide series; their names join the prefix general with the statistic name and,
	 * unlike the per-stream groups, have no trailing underscore.
	 */
	public  JSONArray generalgoogAvailableReceiveBandwidth = new JSONArray();
	public  JSONArray generalgoogAvailableSendBandwidth = new JSONArray();
	public  JSONArray generalgoogTransmitBitrate = new JSONArray();
	/**
	 * Timestamps are an ordinary array here; nothing in this class ties its entries to the entries
	 * of the other arrays.
	 */
	public 	JSONArray generaltimestamp = new JSONArray();
	public 	JSONArray generalpacketsLost = new JSONArray();
	public  JSONArray generalgoogTargetEncBitrateCorrected = new JSONArray();
	public JSONArray generalgoogActualEncBitrate = new JSONArray();
	public JSONArray generalgoogRetransmitBitrate = new JSONArray();
	
	/** Tx Audio **/

	public  JSONArray txaudioInputLevel_ = new  JSONArray();
	/**
	 * Per-stream names join the group prefix, the statistic name and an underscore, e.g. txAudio +
	 * bytesSent + _ gives txAudiobytesSent_; new fields should keep that pattern.
	 */
	public  JSONArray txAudiobytesSent_ =  new JSONArray();
	public  JSONArray txAudiopacketsLost_ =   new JSONArray();
	public  JSONArray txAudiopacketsSent_ = new JSONArray();
	public  JSONArray txAudiogoogEchoCancellationQualityMin_ = new  JSONArray();
	public  JSONArray txAudiogoogEchoCancellationEchoDelayMedian_ = new  JSONArray(); 
	public  JSONArray txAudiogoogEchoCancellationEchoDelayStdDev_ =  new JSONArray();
	public JSONArray txAudiogoogEchoCancellationReturnLoss_ =  new JSONArray();
	public JSONArray txAudiogoogEchoCancellationReturnLossEnhancement_ =  new JSONArray();
		public JSONArray txAudiogoogJitterReceived_ =  new JSONArray();
		public JSONArray txAudiogoogRtt_ =  new JSONArray();

/**Tx Video **/
		public JSONArray txVideobytesSent_ = new JSONArray();
		public JSONArray txVideogoogFrameHeightSent_ =  new JSONArray();
		public JSONArray txVideogoogFrameWidthSent_ =  new JSONArray();
		public JSONArray txVideogoogFrameRateSent_ =  new JSONArray();

		public JSONArray txVideogoogEncodeUsagePercent_ =  new JSONArray();
		public JSONArray txVideogoogRtt_ =  new JSONArray();
		public JSONArray txVideopacketsLost_ =    new JSONArray();
		public JSONArray txVideopacketsSent_ =  new JSONArray();
		
		/**
		 * Declaration order carries no meaning, since nothing here iterates over the fields.
		 */
		public  JSONArray txVideogoogAdaptationChanges_ =   new JSONArray();
		public  JSONArray txVideogoogAvgEncodeMs_ =   new JSONArray();
		public  JSONArray txVideogoogFirsReceived_ =   new JSONArray();
		public  JSONArray txVideogoogFrameHeightInput_ =    new JSONArray();
		public  JSONArray txVideogoogFrameRateInput_ =    new JSONArray();
		public  JSONArray txVideogoogFrameWidthInput_ =    new JSONArray();

		public  JSONArray txVideogoogNacksReceived_ =    new JSONArray();
		public  JSONArray txVideogoogPlisReceived_ =   new JSONArray();
		
/** Rx Video **/

		
		
		public JSONArray rxVideobytesReceived_ =    new JSONArray();
		/**
		 * Received video series are kept apart from their transmit counterparts, so sent and
		 * received counts never share an array.
		 */
		public JSONArray rxVideogoogCurrentDelayMs_ =    new JSONArray();
		public  JSONArray rxVideogoogFrameHeightReceived_   =    new JSONArray();
		public  JSONArray rxVideogoogFrameRateReceived_    =   new JSONArray();
		public  JSONArray rxVideogoogFrameWidthReceived_     =    new JSONArray();
		public JSONArray rxVideopacketsLost_ =   new JSONArray();
		public  JSONArray rxVideopacketsReceived_    =    new JSONArray();

		public  JSONArray rxVideogoogCaptureStartNtpTimeMs_     =    new JSONArray();
		public  JSONArray rxVideogoogDecodeMs_     =    new JSONArray();
		public  JSONArray rxVideogoogFirsSent_     =    new JSONArray();
		public  JSONArray rxVideogoogFrameRateDecoded_     =    new JSONArray();
		public JSONArray rxVideogoogFrameRateOutput_     =   new  JSONArray();
		public JSONArray rxVideogoogJitterBufferMs_     =    new  JSONArray();
		public  JSONArray rxVideogoogMaxDecodeMs_     =   new  JSONArray();
		public  JSONArray rxVideogoogMinPlayoutDelayMs_     =  new   JSONArray();
		public  JSONArray rxVideogoogNacksSent_     =    new  JSONArray();
		public  JSONArray rxVideogoogPlisSent_    =  new   JSONArray();
		public  JSONArray rxVideogoogRenderDelayMs_     =   new  JSONArray();
		public  JSONArray rxVideogoogTargetDelayMs_     =    new  JSONArray();
		
/** Rx Audio **/

		public  JSONArray rxAudioaudioOutputLevel_    = new JSONArray();
		/**
		 * Largest group; each of the Decoding series has its own array rather than one combined
		 * object.
		 */
		public  JSONArray rxAudiobytesReceived_    = new JSONArray();
		public JSONArray rxAudiopacketsLost_    = new JSONArray();
		public JSONArray rxAudiopacketsReceived_     = new JSONArray();
		public  JSONArray rxAudiogoogAccelerateRate_    =  new  JSONArray();
		public  JSONArray rxAudiogoogCaptureStartNtpTimeMs_     =   new JSONArray();
		public JSONArray rxAudiogoogCurrentDelayMs_    =  new JSONArray();
		public JSONArray rxAudiogoogDecodingCNG_     = new JSONArray();
		public  JSONArray rxAudiogoogDecodingCTN_    =  new JSONArray();
		public  JSONArray rxAudiogoogDecodingCTSG_    =  new JSONArray();
		public JSONArray rxAudiogoogDecodingNormal_     = new JSONArray();
		public JSONArray rxAudiogoogDecodingPLC_   =   new JSONArray();
		public JSONArray rxAudiogoogDecodingPLCCNG_    =  new JSONArray();
		public JSONArray rxAudiogoogExpandRate_    =  new JSONArray();
		public JSONArray rxAudiogoogJitterBufferMs_     = new JSONArray();
		public JSONArray rxAudiogoogJitterReceived_    =  new JSONArray();
		public  JSONArray rxAudiogoogPreemptiveExpandRate_     = new  JSONArray();
		public  JSONArray rxAudiogoogPreferredJitterBufferMs_     = new  JSONArray();
		public JSONArray rxAudiogoogSecondaryDecodedRate_    =  new JSONArray();
		public JSONArray rxAudiogoogSpeechExpandRate_    = new JSONArray();
		/**
		 * Codec names are single strings, not arrays, so each holds one current value per
		 * direction and media type; they start non-null, so string methods can be called before a
		 * codec is recorded.
		 */
		public String   txAudiogoogCodecName_    = new String();
		public String   txVideogoogCodecName_    = new String();
		public String   rxVideogoogCodecName_    = new String();
		public String   rxAudiogoogCodecName_    = new String();

		
	/**
	 * Static, so shared by all instances, unlike the per-instance series above.
	 */
	static String TAG = "StatArray";

}
