/*
 * Builds JSON requests for a session manager's create-room, join-room and close-room endpoints and
 * sends each one as an HTTP PUT on a background AsyncTask. Each send method sets serverUrl and
 * httpPayload, plus the isJoinRoom or closeroomreq flag, and then calls startSendingRequest, which
 * starts an HttpAsyncTask that reads those fields. The task's doInBackground sends the request,
 * parses a 200 body into resJsonObject and reports most HTTP failures straight to the observer.
 * Its onPostExecute then retries a join, hands the room details to createXMPPConnection, signals
 * onCloseRoom, or reports an error. Because the URL, payload and flags are instance fields, a
 * request's fields must be set before its task reads them.
 */
package net.taldalor.xfinitywebrtcsdk;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import net.taldalor.xfinitywebrtcsdk.WebRTCError.ErrorCode;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.entity.BufferedHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.util.EntityUtils;

/*
 * An object of this class will be responsible for doing an;
 *   - HTTP connection with Session Manager
 *   - SUPPORT CREATE_ROOM, JOIN_ROOM AND CLOSE_ROOM
 *   - TRIGGER XMPP CONNECTION AFTER THE ROOM ACCEPTANCE
 *  */

public class XMPPSessionManager{


    /**
     * Rebuilt by each send method from the options' base URL plus an endpoint path; the task reads
     * whatever value it holds when it runs.
     */
    String serverUrl;
    /**
     * Holds the most recently started task, so endHTTPRequestTask can cancel only that one.
     */
    private HttpAsyncTask httpTask=null;
    WebRTCStackOptions stackoption = null;
    XMPPSessionManagerObserver observer;
    private CloseableHttpClient httpClient=null;
    private HttpResponse httpResponse;

    /**
     * JSON body of the next PUT, replaced by each send method and serialized in doInBackground.
     */
    JSONObject httpPayload=null;
    HttpPut httpHeader=null;

    /**
     * Parsed 200 response body that doInBackground returns; nothing is assigned when the body is
     * empty.
     */
    JSONObject resJsonObject=null;
    JSONObject resJsonObject1 = null;

    /**
     * Set to true when a request gets status 200, and read by onPostExecute to decide whether the
     * result counts as a success.
     */
    private boolean responseReceived = false;
    /**
     * Once a close request is sent this class never sets it back to false, so a non-empty 200
     * result goes to onCloseRoom instead of opening an XMPP connection.
     */
    private boolean closeroomreq = false;
    /**
     * Lets onPostExecute skip the error callback for a 202 reply once a join request has been
     * sent.
     */
    private boolean isJoinRoom = false;

    private static final String TAG = "XMPPSessionManager";
    private WebRTCStack stack;

    /**
     * Error callbacks raised inside doInBackground run on the task's background thread; the
     * callbacks made in onPostExecute run on the main thread.
     */
    public interface XMPPSessionManagerObserver{
        void onXMPPError(String msg, ErrorCode errorCode, JSONObject additionalData);
        void onHTTPError(String msg,ErrorCode errorCode, JSONObject additionalData);
        void createXMPPConnection(String xmppRoomId, String xmppServer, String xmppToken, String mucDomain);
        void onCloseRoom();
    }

    /**
     * Captures the base server URL, though each send method rebuilds serverUrl from the options
     * before sending.
     */
    XMPPSessionManager(WebRTCStackOptions options, XMPPSessionManagerObserver observer, WebRTCStack stack){
        this.serverUrl = options.getServerUrl();
        this.stackoption = options;
        this.observer = observer;
        this.stack = stack;
    }

    /**
     * Posts the participant list, routing id, username and the room request map's fields to
     * /session/createroom.
     */
    void sendCreateRoomRequest(){
        serverUrl = stackoption.getServerUrl() + "/session/createroom";
        log.Debug(TAG, "Creating room using URL = " + serverUrl);
        HashMap<String, String> payload = new HashMap<>();
        // Keys missing from this map give null, and org.json's put with a null value removes the
        // key, so those fields are left out of the body.
        payload = stackoption.getPayLoadforRoomReq();
        JSONArray participantArray;
        try {
            participantArray = new JSONArray();
            String[] participantInfo = stackoption.getParticipantInfo();
            // A null participant array throws here; the catch below only prints it, so the request
            // still goes out with httpPayload as it was before this call.
            for(int i = 0; i < participantInfo.length ; i++) {
                // Concatenating with "" stores each entry as a string and turns a null entry into
                // "null".
                participantArray.put("" + participantInfo[i]);
                log.Debug(TAG, "participantArray[i] = " + participantInfo[i]);
            }

            httpPayload = new JSONObject();

            httpPayload.put("participantsInfo", participantArray);
            httpPayload.put("fromRID", stackoption.getRoutingId());
            httpPayload.put("callType", payload.get("callType"));
            httpPayload.put("instanceId", payload.get("instanceId"));
            httpPayload.put("fromUID",""+stackoption.getUsername());
            httpPayload.put("fromTN",payload.get("fromTN"));
            httpPayload.put("toTN",payload.get("toTN"));
            httpPayload.put("deviceType",payload.get("deviceType"));
            httpPayload.put("notificationRequired",payload.get("notificationRequired"));
            httpPayload.put("sType",payload.get("sType"));
            httpPayload.put("isOpenSipRequest", stackoption.isOpenSipRequest());
            httpPayload.put("displayName", stackoption.getDisplayName());
            // STBID is added only when the options supply one.
            if(stackoption.getStbId() != null)
                httpPayload.put("STBID", stackoption.getStbId());
            log.Debug(TAG, "Creating room httpPayload = " + httpPayload);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startSendingRequest();
    }

    /**
     * Marks the manager as joining, so a later 202 is not reported as an error, and puts the room
     * id in the URL path.
     */
    void sendJoinRoomRequest(String roomId){
        isJoinRoom = true;
        serverUrl= stackoption.getServerUrl() + "/session/joinroom/roomids/" + roomId;

        log.Debug(TAG, "Sending Join Room Request using = " + serverUrl);
        HashMap<String, String> payload = new HashMap<>();
        payload = stackoption.getPayLoadforRoomReq();
        try {
            httpPayload = new JSONObject();
            httpPayload.put("callType", payload.get("callType"));
            httpPayload.put("instanceId",payload.get("instanceId"));
            httpPayload.put("toRID", stackoption.getToRoutingId());
            // Takes the first participant as the sender; an empty participant array throws, and
            // the catch below leaves the payload half built.
            httpPayload.put("fromUID",""+stackoption.getParticipantInfo()[0]);
            httpPayload.put("toID",""+ stackoption.getUsername());
            httpPayload.put("fromTN",payload.get("fromTN"));
            httpPayload.put("toTN",payload.get("toTN"));
            httpPayload.put("deviceType",payload.get("deviceType"));
            httpPayload.put("topic","bc");
            httpPayload.put("displayName",stackoption.getDisplayName());
            httpPayload.put("notificationRequired",payload.get("notificationRequired"));
            httpPayload.put("sType",payload.get("sType"));
            httpPayload.put("originInstanceID",payload.get("originInstanceID"));
            log.Debug(TAG, "Join Room Request httpPayload = " + httpPayload);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startSendingRequest();
    }

    /**
     * Sets closeroomreq before sending, so the task's success result triggers onCloseRoom.
     */
    void sendCloseRoomRequest(String roomId){
        closeroomreq = true;
        serverUrl= stackoption.getServerUrl() + "/session/closeroom/roomids/" + roomId;
        log.Debug(TAG, "Sending Close Room Request using = " + serverUrl);
        HashMap<String, String> payload = new HashMap<>();
        payload = stackoption.getPayLoadforRoomReq();
        try {
            httpPayload = new JSONObject();
            httpPayload.put("callType", payload.get("callType"));
            httpPayload.put("instanceId",payload.get("instanceId"));
            httpPayload.put("RID", stackoption.getRoutingId());
            httpPayload.put("fromUID",""+stackoption.getUsername());
            httpPayload.put("fromTN",payload.get("fromTN"));
            httpPayload.put("toTN",payload.get("toTN"));
            httpPayload.put("deviceType",payload.get("deviceType"));
            httpPayload.put("topic","bc");
            httpPayload.put("displayName",stackoption.getDisplayName());
            httpPayload.put("notificationRequired",payload.get("notificationRequired"));
            log.Debug(TAG, "Close Room Request httpPayload = " + httpPayload);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startSendingRequest();

    }

    /**
     * Runs the request off the main thread, where Android does not allow network calls.
     */
    public void startSendingRequest() {
        try {
            httpTask=new HttpAsyncTask();
            // From Honeycomb on, plain execute runs tasks one after another, so the thread pool
            // executor lets this request run alongside other AsyncTasks.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                httpTask.execute();
        } catch (NullPointerException ne) {
            log.Error(TAG, "Error executing Async task");
        }
    }
    /**
     * cancel(true) interrupts the running request, and a cancelled AsyncTask calls onCancelled
     * instead of onPostExecute, so no callback from onPostExecute follows.
     */
    public void endHTTPRequestTask() {
        if(this.httpTask != null) {
            this.httpTask.cancel(true);
        }
    }

    /**
     * retryJoin tells onPostExecute to resend the join request, and errorReported stops it from
     * reporting a second error after doInBackground has already called the observer.
     */
    private class HttpAsyncTask extends AsyncTask< Void, Void, JSONObject> {
        private boolean retryJoin = false;
        private boolean errorReported = false;
        @Override
        protected JSONObject doInBackground(Void... params) {
            StringBuilder response = new StringBuilder();
            try {
                log.Debug(TAG, "doInBackground::HttpAsyncTask = " + serverUrl);

                // A missing "token" key throws a JSONException, which the generic catch reports as
                // ERR_CONNECTION_TIMEDOUT.
                String wsToken = "Bearer " + stackoption.getWsToken().getString("token");
                HashMap<String, String> headers = stackoption.getHeaders();
                httpHeader=new HttpPut(serverUrl);
                // Each request, retries included, gets a fresh random UUID as its tracking id.
                httpHeader.addHeader("x-tracking-id", UUID.randomUUID().toString());
                httpHeader.addHeader("x-server-name", headers.get("x-server-name"));
                httpHeader.addHeader("x-client-name", headers.get("x-client-name"));
                httpHeader.addHeader("x-source-id", headers.get("x-source-id"));
                httpHeader.addHeader("user-agent", headers.get("user-agent"));
                httpHeader.addHeader("device-id", headers.get("device-id"));
                httpHeader.addHeader("Authorization", wsToken);
                httpHeader.addHeader("serviceId", headers.get("serviceId"));
                httpHeader.addHeader("version", headers.get("version"));
                httpHeader.addHeader("x-trace", "trace-id=" + headers.get("trace-id"));

                // With redirects disabled, a 3xx response is not followed and falls through to the
                // error branches below.
                RequestConfig requestConfig = RequestConfig.custom()
                        .setConnectTimeout(stackoption.getHttpConnectionTimeout())
                        .setSocketTimeout(stackoption.getSocketTimeout())
                        .setRedirectsEnabled(false).build();
                httpHeader.setConfig(requestConfig);
                httpClient = HttpClientFactory.getHttpClient();
                StringEntity se = new StringEntity(httpPayload.toString());
                // Sets HTTP PUT entity.
                se.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpHeader.setEntity(se);
                httpResponse = httpClient.execute(httpHeader);
                if (httpResponse != null) {
                    log.Debug(TAG, "httpResponse.getStatusLine().getStatusCode() = " + httpResponse.getStatusLine().getStatusCode());
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        responseReceived = true;
                        HttpEntity httpEntity = httpResponse.getEntity();
                        InputStream content = null;
                        BufferedReader reader = null;
                        BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(httpEntity);
                        content = bufferedEntity.getContent();
                        reader = new BufferedReader(new InputStreamReader(content));
                        String line;
                        // Lines are joined without their line breaks, which still leaves valid
                        // JSON.
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }

                        if (response.length() > 0) {
                            // A body that is not a JSON object throws here, and the generic catch
                            // turns it into ERR_CONNECTION_TIMEDOUT even though the status was
                            // 200.
                            resJsonObject = new JSONObject(String.valueOf(response));
                        }
                        if (response.length() > 0) {
                            // Strip escaping backslashes and keep only the outermost JSON object
                            String jsonString = response.toString().replaceAll("\\\\","");
                            try {
                                // This parsed copy is only logged; onPostExecute receives
                                // resJsonObject.
                                resJsonObject1 = new JSONObject(jsonString.substring(response.indexOf("{"), response.toString().replaceAll("\\\\","").lastIndexOf("}") + 1));
                                log.Debug("Response From Session Manager ", "resJsonObject" + resJsonObject1);
                            } catch (Exception e) {
                                log.Debug("Response From Session Manager ", "response" + response);
                            }
                        }

                    } else if(httpResponse.getStatusLine().getStatusCode() == 202 && stackoption.getJoinRoomReqRetryCount()>0) {
                        log.Debug(TAG, "Received 202, hence retrying "+stackoption.getJoinRoomReqRetryCount()+" times");
                        stackoption.setJoinRoomReqRetryCount(stackoption.getJoinRoomReqRetryCount()-1);
                        retryJoin = true;
                    } else if(httpResponse.getStatusLine().getStatusCode() == 401){
                        JSONObject jsObj = new JSONObject();
                        jsObj.put("errorDescription","Invalid credentials");
                        log.Error(TAG, "Request Unsuccessful; Received "+httpResponse.getStatusLine().getStatusCode()+" from server");
                        errorReported = true;
                        // errorReported keeps onPostExecute from reporting the same failure again.
                        observer.onHTTPError("Session",ErrorCode.ERR_INVALID_CREDENTIALS,jsObj);
                    } else if (httpResponse.getStatusLine().getStatusCode() == 404) {
                        JSONObject jsObj = new JSONObject();
                        jsObj.put("errorDescription","Invalid URL");
                        log.Error(TAG, "Request Unsuccessful; Received "+httpResponse.getStatusLine().getStatusCode()+" from server");
                        errorReported = true;
                        observer.onHTTPError("Session",ErrorCode.ERR_ENDPOINT_URL,jsObj);
                    } else if ((httpResponse.getEntity() != null) && (httpResponse.getEntity().getContentType() != null)) {
                        if (httpResponse.getEntity().getContentType().getValue().equals("application/json")) {
                            JSONObject errorObject = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
                            log.Error(TAG, "WebRTC HTTP: Received error: Details are ::" +  errorObject);
                            errorReported = true;
                            observer.onHTTPError("SessionManager",ErrorCode.ERR_SESSION_MANAGER,errorObject);
                        }
                    } else {
                        JSONObject jsObj = new JSONObject();
                        jsObj.put("errorDescription","Error from session manager with code" + httpResponse.getStatusLine().getStatusCode() + "see additional data for more details");
                        log.Error(TAG, "Request Unsuccessful; Received "+httpResponse.getStatusLine().getStatusCode()+" from server");
                        errorReported = true;
                        observer.onHTTPError("Session",ErrorCode.ERR_HTTP_CONNECTION_FAILED,jsObj);
                    }
                } else {
                    // No observer call is made here; with errorReported still false, onPostExecute
                    // reports ERR_CONNECTION_TIMEDOUT.
                    stack.logToAnalytics("SDK_Error");
                    log.Warning(TAG, "XMPPSessionManager:HttpResponse not successful");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                errorReported = true;
                observer.onXMPPError(null,ErrorCode.ERR_CONNECTION_TIMEDOUT,null);
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                errorReported = true;
                observer.onXMPPError(null,ErrorCode.ERR_CONNECTION_TIMEDOUT,null);
            } catch (Exception e) {
                e.printStackTrace();
                errorReported = true;
                observer.onXMPPError(null,ErrorCode.ERR_CONNECTION_TIMEDOUT,null);
            } finally {
                // Consuming the entity releases the underlying connection even when the body was
                // never read.
                if (httpResponse != null)
                    EntityUtils.consumeQuietly(httpResponse.getEntity());
            }

            log.Debug(TAG, "XMPPSessionManager::HttpAsyncTask Execution Response = " + resJsonObject);
            // The field is not cleared before each request, so on a reply other than 200 this
            // returns whatever an earlier request stored.
            return resJsonObject;
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            log.Debug(TAG, "responseReceived " + responseReceived + " result ::-> "+result);
            // The retry count was already lowered in doInBackground; the resent join rebuilds the
            // payload from the options' room id and starts a new task.
            if (retryJoin) {
                sendJoinRoomRequest(stackoption.getRoomId());
                return;
            }
            try {

                // A non-empty 200 result from a create or join request should carry the XMPP room
                // details.
                if(responseReceived && (result != null) && (result.length() > 0) && !closeroomreq) {

                    String xmppRoomID = null;
                    String xmppServer = null;
                    String timestamp = null;
                    String xmppToken = null;

                    if (result.has("mucid"))
                    {
                        xmppRoomID = result.getString("mucid");
                        xmppServer = xmppRoomID.split("@")[1];
                        xmppRoomID = xmppRoomID.split("@")[0];
                    }
                    if(result.has("timestamp"))
                        timestamp = result.getString("timestamp");
                    if(result.has("xmppToken"))
                        xmppToken = result.getString("xmppToken");
                    // All four values must be present, and the server part must not be the literal
                    // text "null", before a connection is requested.
                    if ((xmppRoomID != null) && (timestamp != null) && (xmppToken != null) && (xmppServer != null && !xmppServer.equalsIgnoreCase("null"))) {
                        observer.createXMPPConnection(xmppRoomID,timestamp,xmppToken,xmppServer);
                    } else if (httpResponse.getStatusLine().getStatusCode() != 202 || !isJoinRoom){
                        observer.onXMPPError(null, ErrorCode.ERR_ENDPOINT_URL,null);
                    }
                } else if(responseReceived && (result != null) && (result.length() > 0) && closeroomreq) {
                    observer.onCloseRoom();
                }else if (!errorReported) {
                    log.Debug(TAG, "Some problem occured ");
                    observer.onXMPPError(null,ErrorCode.ERR_CONNECTION_TIMEDOUT,null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
