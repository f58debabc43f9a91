package net.taldalor.xfinitywebrtcsdk;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for collecting {@link StatGroup} objects for each session and 
 * generating the stats log.
 * <p>
 * Example:
 * <pre><code>
 * 
 * 	StatsCollector stats = new StatsCollector(jsonMetaData); 
 *  	stats.setOfflineStatAdapter(new OfflineStatAdapter() {
 *  	//do some stuff here
 *  	});
 *  	
 *  	stats.startMetric(session1, "time_to_post_message") 
 *       ... Time consuming action. 
 *  	stats.stopMetric(session1, "time_to_post_message") 
 *  
 *  	stats.storeReaccuring(session1, "time_invt_to_map", jsonInfo1)
 *  	stats.storeReaccuring(session1, "time_invt_to_map", jsonInfo2) 
 *  
 *  	//stats that belong to no session are stored in the setup group
 *  	stats.storeReaccuring("someKey", jsonObject);
 *  
 *  	stats.reportStats();
 * 
 *  </code></pre></p>
 *   
 *  <p>
 *  The report contains the "sessions", "setup" and "meta" objects, an "error" object if an
 *  error was stored and, unless omitted, the "callLog" array.
 * </p>
 */
public class StatsCollector {
	/**
	 * The tag is passed to every log call in this class.
	 */
	private final String TAG = "StatsCollector";

	/**
	 * The adapter to be used to sending live stats.
	 */
	private LiveStatAdapter liveStatAdapter;
	
	/**
	 * The adapter to be used to sending offline stats.
	 */
	private OfflineStatAdapter offlineStatAdapter;
	
	/**
	 * One formatter is shared by every call log entry. It gives local time with milliseconds and
	 * no zone offset. SimpleDateFormat keeps internal state, so it must be used from one thread at
	 * a time.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	/**
	 * The {@link StatGroup}s by client session id.
	 */
	private Map<String, StatGroup> sessions = new HashMap<String,StatGroup>();
	/**
	 * JSONObject returned from each session containing timing info
	 */
	public JSONObject timinginfo = new JSONObject();
	/**
	 * Determines if call log is included in stats report.
	 */
	private Boolean omitCallLogInReport = false;
	
	/**
	 * JSON array of the stored call log messages
	 */
	private JSONArray callLog;
	private JSONObject errorLog;
	
	public interface LiveStatAdapter {
		void sendLiveStat(JSONObject stat);
	}

	public interface OfflineStatAdapter {
		void sendOfflineStats(JSONObject stats);
		
	}

	/**
	 * The meta data included in the stats.
	 */
	private JSONObject metaData;
	/**
	 * The startup stat group.
	 */
	private StatGroup setup;
	
	/**
	 * Initializes a new instance of the {@link StatsCollector} class.
	 */
	public StatsCollector() {
		// The metadata starts empty here, so a "streamInfo" stat stored later finds no
		// "networkType" and only logs an error.
		metaData = new JSONObject();
		setup = new StatGroup();
		callLog = new JSONArray();
	}

	/**
	 * Initializes a new instance of the {@link StatsCollector} class.
	 *
	 * @param metaData the metadata
	 */
	public StatsCollector(JSONObject metaData) {
		// The caller's object is kept by reference, so later changes to it appear under "meta" in
		// every report.
		this.metaData = metaData;
		setup = new StatGroup();
		callLog = new JSONArray();
	}

	/**
	 * Starts the timer for the named metric for the default stat group..
	 *
	 * @param metricName the metric name.
	 */
	public void startMetric(String metricName) {
		setup.startMetric(metricName);
	}

	/**
	 * Stops the named metric and records the elapsed time for the default stat group
	 *
	 * @param metricName the metric name.
	 */
	public void stopMetric(String metricName) {
		setup.stopMetric(metricName);
	}
	
	/**
	 * Stores the reaccuring stat.
	 *
	 * @param groupName the group name to be stored as.
	 * @param elapsedTime the stat
	 */
	public void storeReaccuring(String groupName, JSONObject elapsedTime) {
		// Only "streamInfo" stats get the network type, and it is written into the caller's
		// object. If the metadata has no "networkType", the error is logged and the stat is still
		// stored without it.
		if(groupName.equals("streamInfo")){
			try {
				elapsedTime.put("networkType", metaData.getString("networkType").toString());
			} catch (JSONException e) {
				Log.e(TAG, "Problem creating meta data..." + e.getMessage());
			}
		}
		setup.storeReaccuring(groupName, elapsedTime);
		
	}

	/**
	 * Starts the timer for the named metric for the specified WebRtcSession.
	 *
	 * @param session the session.
	 * @param metricName the metric name.
	 */
	public void startMetric(WebRTCSession session, String metricName) {
		// An unknown session gets a fresh group that is not yet registered. The saveStats call
		// after the change is what keeps it. Dropping that call would lose the first metric of
		// every new session.
		StatGroup statGroup = getSessionStats(session);
		if (statGroup == null) return;
		statGroup.startMetric(metricName);
		saveStats(session, statGroup);
	}

	
	/**
	 * Stops the named metric and records the elapsed time for the specified WebRtcSession.
	 *
	 * @param session the session.
	 * @param metricName the metric name.
	 */
	public void stopMetric(WebRTCSession session, String metricName) {
		StatGroup statGroup = getSessionStats(session);
		if (statGroup == null) return;
		statGroup.stopMetric(metricName);
		saveStats(session, statGroup);
	}
	
	/**
	 * Adds the key/value pair to the specified StatGroup for the specified WebRtcSession
	 *
	 * @param session the session.
	 * @param groupName the group name.
	 * @param elapsedTime the stat.
	 */
	public void storeReaccuring(WebRTCSession session, String groupName, JSONObject elapsedTime) {
		StatGroup statGroup = getSessionStats(session);
		if (statGroup == null) return;
		statGroup.storeReaccuring(groupName,elapsedTime);
		saveStats(session, statGroup);
	}
	
	/**
	 * Stores the stat error reason for debugging call log
	 * @param errorReason the error reason
	 */
	public JSONObject storeError(String errorReason){
		// Each call replaces the previous error, so a report carries only the last reason.
		errorLog = new JSONObject();
		try {
			errorLog.put("reason", errorReason);
		} catch (JSONException e) {
			log.Debug(TAG,"Exception in storing stat error");
		}
		
		return errorLog;
	}
	
	/**
	 * Stores the callLog message.
	 *
	 * @param message the contents of the message
	 * @param name the name of the message
	 */
	public JSONObject storeCallLogMessage(JSONObject message, String name){
		Date date = new Date();
		JSONObject callLogMessage = new JSONObject();
		
		try {
			// The time is taken when the message is stored, not when the report is built.
			callLogMessage.put("time", sdf.format(date));
			callLogMessage.put("name", name);
			callLogMessage.put("contents", message);		
			callLog.put(callLogMessage);
			
		} catch (JSONException e) {
			log.Debug(TAG,"storeCallLogMessage " +e.getMessage());
		}
		// The entry is returned even if one of the puts failed. In that case it may be partial and
		// not appended to the call log.
		return callLogMessage;
	}
	
	@Override
	public String toString() {
		// This uses toJSON(), so the call log is always left out of this string.
		return toJSON().toString();
	}
	
	public String toPrettyString() {
		String prettyString = null;
		
		try {
			// The output is indented by 4 spaces. It is null if serialising fails.
			prettyString = toJSON().toString(4);
		} catch (JSONException e) {
			log.Debug(TAG,"Exception converting json to string");
		}
		
		return prettyString;
	}
	
	/**
	 * Returns all stats with the call log omitted.
	 *
	 * @return a JSON representation of all stats.
	 */
	public JSONObject toJSON() {
		// This defaults to omitting the call log. reportStats uses omitCallLogInReport instead,
		// which defaults to false and so includes it.
		return toJSON(true);
	}

	
	/**
	 * Returns the specified stats in JSON format.
	 *
	 * @param omitCallLog specifies whether or not to omit call log in the response.
	 * @return a JSON representation of all stats.
	 */
	public JSONObject toJSON(Boolean omitCallLog) {
		
		JSONObject sessionsObj = new JSONObject();
		Set<String> sessionIds = sessions.keySet();
		
		// A failure for one session is logged and skipped, and the remaining sessions are still
		// added.
		for(String sessionId: sessionIds){
			StatGroup statGroup = sessions.get(sessionId);
			try {
				sessionsObj.put(sessionId, statGroup.getAllStats());
			} catch (JSONException e) {
				log.Debug(TAG,"Exception parsing JSON");
			}
		}
		JSONObject jsonObject = new JSONObject();
		// A failure here stops the remaining keys, and the partly filled object is still returned.
		try {
			jsonObject = new JSONObject();
			jsonObject.put("sessions", sessionsObj);
			jsonObject.put("setup", setup.getAllStats());
			jsonObject.put("meta", metaData);
			
			// The "error" key appears only after storeError has been called.
			if(errorLog != null)
				jsonObject.put("error", errorLog);
			// The call log is added only when the flag is exactly false.
			if(omitCallLog == false)
				jsonObject.put("callLog", callLog);
		} catch (JSONException e) {
			log.Error(TAG, e.getMessage());
		} 

		return jsonObject;
	}
	
	/**
	 * Gets the stats for the specified WebRTCSession
	 *
	 * @param session the WebRTC session object.
	 */
	public StatGroup getSessionStats(WebRTCSession session) {
		StatGroup statGroup = null;
		// A null id is logged and gives null. An unknown id gives a new group that is not put in
		// the map, so a plain lookup never registers a session.
		String clientSessionId = session.getClientSessionId();
		if(clientSessionId == null){
			log.Error(TAG,"Session does not have sessionId can not log stat");
		}else if(sessions.containsKey(clientSessionId)){
			statGroup = sessions.get(clientSessionId);
		}else{
			statGroup = new StatGroup();
		}
		
		return statGroup;
		
	}

	/**
	 * Gets all stats of the setup group; the name is not used.
	 *
	 * @param name the name
	 */
	public JSONObject getStats(String name) {
		return setup.getAllStats();
	}
	
	/**
	 * Saves the stats to the session.
	 *
	 * @param session the session
	 * @param statGroup the stat group
	 */
	private void saveStats(WebRTCSession session, StatGroup statGroup){
		// The map is keyed by client session id, so saving again for the same id replaces the
		// stored group.
		sessions.put(session.getClientSessionId(), statGroup);
	}
	
	/**
	 * Sends the stats offline using the adapter set by {@link StatsCollector#setOfflineStatAdapter(OfflineStatAdapter)}.
	 */
	public void reportStats() {

		// Without an offline adapter the report is dropped after a warning. Nothing is queued for
		// later.
		if (offlineStatAdapter == null)
		{
			log.Warning(TAG, "Offline stat adapter not set");
			return;
		}
		// With the default flag (false), the sent report includes the call log.
		offlineStatAdapter.sendOfflineStats(toJSON(omitCallLogInReport));
	}

	// ---------------------------------------------------------------------------------------------
	// Public Properties
	// ---------------------------------------------------------------------------------------------

	/**
	 * Sets the {@link LiveStatAdapter} for sending live stats.
	 *
	 * @param liveStatAdapter the object.
	 */
	public void setLiveStatAdapter(LiveStatAdapter liveStatAdapter) {
		this.liveStatAdapter = liveStatAdapter;
	}

	/**
	 * Sets the {@link OfflineStatAdapter} for sending offline stats.
	 *
	 * @param offlineStatAdapter the object.
	 */
	public void setOfflineStatAdapter(OfflineStatAdapter offlineStatAdapter) {
		this.offlineStatAdapter = offlineStatAdapter;
	}

	/**
	 * Sets whether or not to omit call log in the stat report.
	 *
	 * @param value specifies whether or not to omit call log in the stat report.
	 */
	public void setOmitCallLogInReport(Boolean value) {
		omitCallLogInReport = value;
	}
	
	/**
	 * Gets the timing info for the specified session.
	 * 
	 * @param session the session
	 * @return the timing info
	 */
	public JSONObject timeInfo(WebRTCSession session) {
		// An unknown session is not registered by this lookup. The result also overwrites the
		// public timinginfo field.
		StatGroup stats = getSessionStats(session);
		if (stats == null) return new JSONObject();
		timinginfo = stats.timegroup();
		return timinginfo;
	}
	
	
	
}
