package net.taldalor.webrtcloggingsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class webRTCLogger {
	private static String TAG = "webRTCLogger";
	private JSONObject logData;
	private JSONArray callLogs;
	private StatsListener listener;
	private boolean callLogEnabled = false;

	//Server Connection info would be sent here
	public webRTCLogger(String url, String password, JSONObject metaData) {
		logData = new JSONObject();
		try {
			// Metadata sits under "meta"; a later putData with that name replaces it.
			logData.put("meta", metaData);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		listener = new OfflineStatSender(url, password);
	}


	public final synchronized void putData(JSONObject statistics, String name) {
		try {
			if (logData == null)
				logData = new JSONObject();
			// An existing entry with the same name is replaced.
			logData.put(name, statistics);
		}
		catch (JSONException e) {
		}
	}

	public final synchronized void addCallLogEntry(JSONObject callLog, String name) {
		try {
			if (callLogs == null) {
				callLogs = new JSONArray();
			}
			// Entries under any other name are dropped, and a null name is ignored by the catch.
			if(name.equals("callLog"))
			{
				callLogs.put(callLog);
			}
		}
		catch(Exception e) {
		}
	}
	
	public final void setCallLogEnabled(Boolean enableCallLog) {
		this.callLogEnabled = enableCallLog;
	}

	// Submits the collected log data; nothing is submitted if adding the call log fails
	public final synchronized void flush() {
		JSONObject logInfo = new JSONObject();
		try {
			// "callLog" is written into the stored data and stays there for later flushes;
			// a separate copy of the stored data is submitted.
			logInfo = logData;
			if(callLogEnabled)
			logInfo.put("callLog", callLogs);
			logInfo = new JSONObject(logInfo.toString());
		}
		catch(Exception e) {
			e.printStackTrace();
			return;
		}
		listener.submit(logInfo);
	}
	
	public interface StatsListener {
		public void submit(JSONObject data);
	}
}
