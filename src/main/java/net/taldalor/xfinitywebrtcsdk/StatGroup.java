package net.taldalor.xfinitywebrtcsdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class writes call stat to a JSONObject 
 * 
 */
public class StatGroup {
	private JSONObject stats;
	private JSONObject time_;
	private String callTime;
	final String TAG = "SessionStats";
	
	SimpleDateFormat sdf = new SimpleDateFormat(
    "yyyy-MM-dd'T'HH:mm:ss.SSS");

	/**
	 * Constructor for StatGroup
	 */
	public StatGroup() {
		log.Debug(TAG, "Creating stat");
		stats = new JSONObject();
		time_ = new JSONObject();
	}

	/**
	 * Get all the stats and information from the object
	 * @return JSON object holding all stats
	 */
	public JSONObject getAllStats() {
		return stats;
	}

	/**
	 * Get all the stats from the object that matches the key
	 * @param key The key associated with stat
	 * @return the stat for the key, or null if there is none
	 */
	public JSONObject getStat(String key) {
		JSONObject stat = null;
		try {
			stat = stats.getJSONObject(key);
		} catch (JSONException e) {
		}
		return stat;
	}

	/**
	 * Start timer for the event
	 * @param key The key associated with stat
	 */
	public void startMetric(String key) {
		 		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));	
			  Date date = new Date();	
		writeStat(key, "startTime", sdf.format(date));
		try {
			time_.put("startTime", sdf.format(date));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stop timer for the event
	 * @param key The key associated with signaling event
	 */
	public void stopMetric(String key) {
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));	
		Date date = new Date();	
		writeStat(key, "stopTime", sdf.format(date));
		try {
			time_.put("stopTime",sdf.format(date));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (key.equals("CallDuration")) {
			callTime = getCallDuration();
			String duration = getCallDuration();
			writeStat(key, "duration", duration);
			try {
				time_.put("callDuration", duration);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private String getCallDuration() {
		SimpleDateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS");	
		Date date = new Date();
		SimpleDateFormat sdf2 = new SimpleDateFormat(
                "HH:mm:ss");
		long diffInMs = 0;
		try {
			JSONObject temp = getStat("CallDuration");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			String startTime = temp.getString("startTime");
			String endTime = temp.getString("stopTime");
			Date d1 = df.parse(endTime);
			Date d2 = df.parse(startTime);
			diffInMs = d1.getTime() - d2.getTime();

		} catch (JSONException e) {
			log.Debug(TAG, "JSON exception in calculating call duration");
		} catch (ParseException e1) {
			log.Debug(TAG, "Parse exception in calculating call duration");
		}
		int diffInSeconds = (int) (diffInMs / 1000);
		int hours = diffInSeconds / 3600;
		int remainder = diffInSeconds - hours * 3600;
		int minutes = remainder / 60;
		remainder = remainder - minutes * 60;
		int secondsInMilli = remainder;
		String duration = (hours < 10 ? "0" + hours : hours) + ":"
				+ (minutes < 10 ? "0" + minutes : minutes) + ":"
				+ (secondsInMilli < 10 ? "0" + secondsInMilli : secondsInMilli);
		return duration;
	}

	/**
	 * stores the stat in JSONObject
	 * @param key The key associated with signaling stat
	 * @param data JSONObject data
	 */
	public void storeReaccuring(String key, JSONObject data) {
		if (!key.equals("streamInfo")) {
			try {
				stats.put(key, data.getString(key));
			} catch (JSONException e) {
				log.Debug(TAG, "Exception in getting streamInfo");
			}
		} else {
			Date date = new Date();	
			try {
				data.put("timestamp", sdf.format(date));
			} catch (JSONException e) {
				log.Debug(TAG, "Exception in adding timestamp");
			}
			writeArrayStat(key, data);
		}
	}

	private void writeStat(String key, String key2, String value) {
		try {
			JSONObject obj;
			if (stats.has(key) == false) {
				obj = new JSONObject();
			} else {
				obj = stats.getJSONObject(key);
			}

			obj.put(key2, value);
			stats.put(key, obj);

		} catch (JSONException e) {
			log.Warning(TAG, "Problem writing key/value stat");
		}

	}

	private void writeArrayStat(String keyValue, JSONObject data) {
		try {
			JSONObject obj;
			if (stats.has(keyValue) == false) {
				obj = new JSONObject();
			} else {
				obj = stats.getJSONObject(keyValue);
			}
			JSONArray jarray;
			if (obj.has("timeseries") == false) {
				jarray = new JSONArray();
			} else {
				jarray = obj.getJSONArray("timeseries");
			}

			jarray.put(data);
			obj.put("timeseries", jarray);
			stats.put(keyValue, obj);
		} catch (JSONException e) {
			log.Warning(TAG, "Problem writing array stat");
		}

	}
	public JSONObject timegroup()
	{
		return time_;
	}
}
