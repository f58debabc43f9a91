/*
 * Sends JSON stats to a configured URL over HTTP POST whenever the logger calls submit. Each
 * submission runs on a background AsyncTask that calls postStats, which attaches the stored
 * password as a header and turns the outcome into a status message. onPostExecute receives that
 * message and does nothing with it.
 */
package net.taldalor.webrtcloggingsdk;

import android.os.AsyncTask;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import org.json.JSONObject;

final public class OfflineStatSender implements webRTCLogger.StatsListener{
	private static String TAG = "OfflineStatSender";
	/**
	 * Each sender keeps its own URL and password.
	 */
	private String url;
	private String password;
	private boolean sending = false;
	
	public OfflineStatSender(String url,String password) {
		this.url = url;
		this.password = password;
	}
	
	@Override
	public final void submit(JSONObject stats){
		// A new task is needed for each submit, because an AsyncTask instance can be executed only
		// once.
		StatsPostTask StatPostTask = new StatsPostTask();
		StatPostTask.execute(stats);
		// Execute the POST
	}
	
	private final String postStats(JSONObject stats) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost request = new HttpPost(url);
        String response = "Stats did not succesfully post";
        try {
            String content = stats.toString();
            StringEntity entity = new StringEntity(content, "UTF8");
            request.setEntity(entity);
            request.setHeader("Content-type", "application/json");
            request.setHeader("X-Stats-Password", password);
            HttpResponse result = httpClient.execute(request);
            if(result!= null)
            {
            	// A 200 status counts as success and a 403 as an authentication failure; any other
            	// status, or a null result, returns the failure message.
            	if(result.getStatusLine().getStatusCode() == 200)
            		return "Stats posted succesfully";
            	else if(result.getStatusLine().getStatusCode() == 403)
            		return "Authentication Failed, Stats did not post";
            }
            response = "Stats did not succesfully post";
        } catch (Exception e) {
        	return response;
        } finally {
        	// This runs on every path, including the early returns, and releases the client
        	// created for this call.
        	httpClient.getConnectionManager().shutdown();
        }
        return response;
	}
	
	private final class StatsPostTask extends AsyncTask<JSONObject, Void, String> {

		@Override
		protected final String doInBackground(JSONObject... param) {
			// Only the first object is posted.
			return postStats(param[0]);
		}

		@Override
		protected final void onPostExecute(String result) {
		}

	}
}
