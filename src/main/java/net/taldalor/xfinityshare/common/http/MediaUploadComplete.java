/*
 * Completes a multipart upload. It POSTs a JSON array that pairs each part number with its ETag to
 * the upload URL, with "/complete" added to the path before any query string. It then turns the
 * reply into an ApiResponse that carries the returned ETag. The overridden hooks supply no cookies
 * or form parameters, only a JSON content-type header, the body and the URL. The constructor asks
 * for a streamed response, which handleSuccess reads through getResponseStream.
 */
package net.taldalor.xfinityshare.common.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.UploadFileParser;
import net.taldalor.xfinityshare.pojo.UploadResponsePojo;
import net.taldalor.xfinityshare.utilities.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaUploadComplete extends XCloudRequest<String> {

  private static final String TAG = MediaUploadComplete.class.getSimpleName();
  private Map<Integer, String> mPartTag;
  private String mUploadURL = null;

  public MediaUploadComplete(Context context, String uploadURL, Map<Integer, String> partTags, String uploadIdentifier) {
    super(context, TAG, APIStub.APIName.XCLOUD_MULTIPART_COMPLETE, uploadIdentifier);
    mUploadURL = uploadURL;
    mPartTag = partTags;

    setResponseAsStream();
  }

  @Override
  protected void setCookies(Context context) {
    // none
  }

  @Override
  protected void setFormParams(Context context) {
    // none
  }

  @Override
  protected void setHeaders(Context context) {
    addHeader("Content-Type", "application/json");
  }

  @Override
  protected void setRequestBody(Context context) {
    // Parts are written in the map's iteration order, since nothing here sorts them. If a put
    // fails, the exception is logged and the object is still added to the array.
    JSONArray json = new JSONArray();
    for (Map.Entry<Integer, String> entry : mPartTag.entrySet()) {
      JSONObject object = new JSONObject();
      try {
        object.put("partNumber", entry.getKey());
        object.put("partEtag", entry.getValue());
      } catch (JSONException e) {
        Log.e(TAG, e.getMessage(), e);
      }
      json.put(object);
    }

    setRequestXML(json.toString());
  }

  @Override
  protected void setURL(Context context) {
    // insert "/complete" before the query string, if any
    int pos = mUploadURL.indexOf('?');
    String url;
    if (pos != -1) {
      url = new StringBuilder(mUploadURL.substring(0, pos)).append("/complete").append(mUploadURL.substring(pos, mUploadURL.length())).toString();
    }
    else {
      url = mUploadURL + "/complete";
    }
    setHostURL(url, BaseRequest.Type.HTTP_POST);
  }

  @Override
  protected ApiResponse<String> handleSuccess(Context context, BaseRequest<String>.HTTPResponse response) throws IOException {
    int code = response.getHttpCode();
    UploadFileParser parser = new UploadFileParser();
    // The body is parsed before the status is checked, so its message code is available to every
    // error branch below.
    UploadResponsePojo pojo = parser.parse(response.getResponseStream());
    ApiResponse<String> apiResponse;
    // A 200 reply only counts as SUCCESS if it carries a non-empty ETag, which becomes the result
    // value. A 200 without one becomes API_ERROR with a mapped message. A 401 becomes
    // SESSION_INVALID with no message.
    if (code == HttpURLConnection.HTTP_OK) {
      String xmlResponse = pojo.getETag();
      if (TextUtils.isEmpty(xmlResponse)) {
        apiResponse = new ApiResponse<String>(ApiResponse.APIStatus.API_ERROR, getMappedAPIMessage(context, code, pojo.getMessageCode()), null);
      }
      else {
        apiResponse = new ApiResponse<String>(ApiResponse.APIStatus.SUCCESS, "", xmlResponse);
      }

    }
    else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
      apiResponse = new ApiResponse<String>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
    }
    else {
      // Any other status may mark the request for retry and is logged to analytics before an
      // API_ERROR is returned.
      if (checkHttpCodeForRequestRetry(context, code)) {
        markRequestForRetry();
      }

      logAnalyticsError(context, response);

      apiResponse = new ApiResponse<String>(ApiResponse.APIStatus.API_ERROR, getMappedAPIMessage(context, code, pojo.getMessageCode()), null);
    }
    return apiResponse;
  }
}
