/*
 * Fetches channel resources with an HTTP GET on an AsyncTask, in one of two modes. getResourceURLs
 * hands the response body to stack.cbGetResourceURLs, and getEligibilityToken hands it to
 * session.cbGetEligibilityToken. Both store their arguments in fields and set forToken before the
 * task starts, and reqResourcesURL reads those fields on the background thread. Only a 200
 * response reaches these callbacks, in onPostExecute on the main thread. Other statuses and I/O
 * failures go to the WebRTCHTTPObserver from the background thread.
 */
package net.taldalor.xfinitywebrtcsdk;

import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.util.EntityUtils;

public class RequestChannelResources {

	private String TAG = "RequestChannelResources";
	private String ChannelURL;
	private WebRTCSession session;
	private WebRTCStack stack;
	private String tokenString;
	private String toId, fromId;
	/**
	 * Set by reqResourcesURL on a 200 status and cleared after the callback; onPostExecute relies
	 * on it alone, since doInBackground returns a fixed string.
	 */
	private boolean responseReceived = false;
	private boolean forToken = false;// if true get ChannelToken else get
										// websocketUrl
	private WebRTCHTTPObserver observer;
	
	private HttpAsyncTask httpTask = null;
	private String responseStr;

	public RequestChannelResources(WebRTCHTTPObserver tempObserver) {
		this.observer = tempObserver;
	}


	public void getResourceURLs(String channelUrl, WebRTCStack sessionStack, String stoken) {
		// Each call overwrites these shared fields, and the task reads them only when it runs on
		// the background thread.
		ChannelURL = channelUrl;
		this.stack = sessionStack;
		tokenString = stoken;
		forToken = false;
		
		try {
			// sends httpRequest for websockets
			httpTask = new HttpAsyncTask();
			// executeOnExecutor exists from API 11; THREAD_POOL_EXECUTOR runs the request on the
			// shared pool rather than the default serial executor.
			if (Build.VERSION.SDK_INT >= 11)
				httpTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject[] {});
			else
				httpTask.execute(new JSONObject[] {});
		} catch (NullPointerException t) {
			log.Error(TAG, "Error executing Async task");
		}
	}

	public void getEligibilityToken(String channelUrl, WebRTCSession stackSession, String stoken,
			String tempToId, String tempFrmId, WebRTCStack sessionStack) {
		ChannelURL = channelUrl;
		this.session = stackSession;
		tokenString = stoken;
		forToken = true;
		toId = tempToId;
		fromId = tempFrmId;
		this.stack = sessionStack;
		
		try {
			httpTask = new HttpAsyncTask();
			if (Build.VERSION.SDK_INT >= 11)
				httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new JSONObject[] {});
			else
				httpTask.execute(new JSONObject[] {});
		} catch (NullPointerException t) {
			log.Error(TAG, "Error executing Async task");
		}
		
	}

	public void endHTTPRequestTask()
	{
		if (httpTask != null)
		{
			// cancel(true) may interrupt the running request, and a cancelled AsyncTask does not
			// call onPostExecute, so no success callback follows.
			httpTask.cancel(true);
		}
	}
	private class HttpAsyncTask extends
			AsyncTask<JSONObject, Void, String> {

		@Override
		protected String doInBackground(JSONObject... data) {
			responseReceived = false;
			reqResourcesURL();
			return "Sent HttpGet Request";
		}

		@Override
		protected void onPostExecute(String result) {
			if (responseReceived == true) {
				if (forToken == true) {
					// In token mode, a null session with a non-null response delivers and logs
					// nothing.
					if (session != null && responseStr != null) {
						log.Debug(TAG, "OnPostExecute");
						session.cbGetEligibilityToken(responseStr);
					} else if (responseStr == null) {
						log.Warning(TAG, "OnPostExecute responseStr null");
					}
				} else {
					stack.cbGetResourceURLs(responseStr);
				}
				responseReceived = false;
			}
		}
	}

	private void reqResourcesURL() {
		try {

			if (forToken == false)
				log.Debug(TAG, "Sending HttpRequest for websockets \n"
						+ ChannelURL);
			else
				log.Debug(TAG, "Sending HttpRequest for Channel Token \n"
						+ ChannelURL);

			HttpGet request = new HttpGet(ChannelURL);
			// Header values come from the stack options; "" + makes a missing device-id go out as
			// the text "null", and x-trace is sent as "trace-id=" followed by the option value.
			HashMap<String, String> options = stack.getOptions().getHeaders();
			String token_prefix = "Bearer ";
			String token = token_prefix + tokenString;
			request.setHeader("Content-Type", "application/x-www-form-urlencoded");
			request.setHeader("Authorization", token);
			request.setHeader("x-tracking-id", UUID.randomUUID().toString());
			request.setHeader("x-server-name", options.get("x-server-name"));
			request.setHeader("x-client-name", options.get("x-client-name"));
			request.setHeader("x-source-id", options.get("x-source-id"));
			request.setHeader("user-agent", options.get("user-agent"));
			request.setHeader("device-id",""+options.get("device-id"));
			request.setHeader("serviceId",options.get("serviceId"));
			request.setHeader("version",options.get("version"));
			request.setHeader("x-trace","trace-id="+options.get("trace-id"));
			

			// Timeouts come from the stack options, and with redirects off a 3xx status falls into
			// the generic failure branch.
			request.setConfig(RequestConfig
					.custom()
					.setConnectTimeout(
							stack.getOptions().getHttpConnectionTimeout())
							.setSocketTimeout(stack.getOptions().getSocketTimeout())
							.setRedirectsEnabled(false)
							.build());

			HttpResponse response = HttpClientFactory.getHttpClient().execute(request);

			if (response != null) {
				// The body is read before the status check, so responseStr also holds error
				// bodies, but they are never delivered because responseReceived stays false.
				responseStr = EntityUtils.toString(response.getEntity());
				log.Debug(TAG, "Response from URL received");

				if (response.getStatusLine().getStatusCode() == 200) {
					responseReceived = true;
					log.Info(TAG, "Request successful");

				} else if (response.getStatusLine().getStatusCode() == 401) {
					// 401 maps to ERR_INVALID_CREDENTIALS; every other non-200 status maps to
					// ERR_HTTP_CONNECTION_FAILED.
					log.Error(TAG, "Invalid credential for http connection");
					observer.onHTTPError("Invalid credential for http connection",
							WebRTCError.ErrorCode.ERR_INVALID_CREDENTIALS, null);
				} else {
					log.Error(TAG, "Get resources : failed with error code " + response.getStatusLine().getStatusCode());
					observer.onHTTPError("Get resources failed",
							WebRTCError.ErrorCode.ERR_HTTP_CONNECTION_FAILED, null);
				}
			} else {
				stack.logToAnalytics("SDK_Error");
				log.Warning(TAG, "HttpResponse not successful");
				observer.onHTTPError("Get resources failed",
						WebRTCError.ErrorCode.ERR_HTTP_CONNECTION_FAILED, null);
			}
		} catch (IOException e) {
			// Connection, timeout and read failures arrive here as IOException, are logged to
			// analytics and reported as ERR_HTTP_CONNECTION_FAILED.
			stack.logToAnalytics("SDK_Error");
			log.Error(TAG,"Error in httpRequest");
			observer.onHTTPError("Get resources failed",
					WebRTCError.ErrorCode.ERR_HTTP_CONNECTION_FAILED, null);
		}
	}
	
	/**
	 * This class calls it from the AsyncTask's background thread and always passes null as result.
	 */
	public interface WebRTCHTTPObserver {
        public void onHTTPError(String message, WebRTCError.ErrorCode errorcode, JSONObject result);

    }
}
