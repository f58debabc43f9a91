/*
 * Builds and interprets the CIMA token request, which trades one of three credentials for an
 * AccessTokenPojo. The constructor chosen sets the mode. Username and password, or an auth code,
 * mark a manual login, while the context-only form loads the stored user id and refresh token.
 * setURL and setRequestBody read those fields to pick the endpoint and the form-encoded grant.
 * handleSuccess parses the streamed reply into an ApiResponse status.
 */
package net.taldalor.xfinityshare.request;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.CIMARequest;
import net.taldalor.xfinityshare.common.http.ServiceRequestURL;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.parser.GetAccessTokenParser;
import net.taldalor.xfinityshare.pojo.AccessTokenPojo;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import cz.msebera.android.httpclient.util.TextUtils;

public class GetAccessTokenAPI extends CIMARequest<AccessTokenPojo> {
	
	private static final String TAG = GetAccessTokenAPI.class.getSimpleName();
			
	/**
	 * True for both manual-login constructors and false only for the refresh constructor;
	 * setRequestBody uses it to choose between a login grant and a refresh grant.
	 */
	private boolean mBIsManualLogin;
	private String mAuthCode;
	private String mRefreshToken;
	private String mUsername;
	private String mPassword;
	
	public GetAccessTokenAPI(Context context, String aUsername, String aPassword) {
		super(context, TAG, APIStub.APIName.CIMA_ACCESS_TOKEN, null);
		
		mUsername = aUsername;		
		mPassword = aPassword;
		mBIsManualLogin = true;
		setResponseAsStream();
	}
	
	public GetAccessTokenAPI(Context context, String aAuthCode) {
		super(context, TAG, APIStub.APIName.CIMA_ACCESS_TOKEN, null);
		
		Log.d(TAG, "inside manual login");
		mAuthCode = aAuthCode;
		mBIsManualLogin = true;
		setResponseAsStream();
	}

	public GetAccessTokenAPI(Context context) {
		super(context, TAG, APIStub.APIName.CIMA_ACCESS_TOKEN, null);
		
		mUsername = XSPrefManager.getUserID(context);
		mRefreshToken = EStub.getRefreshToken(context);
		
		mBIsManualLogin = false;
		setResponseAsStream();
	}

	@Override
	protected void setHeaders(Context context) {
		// Set Content Type
		addHeader("Content-Type", "application/x-www-form-urlencoded");
		
		// Set Authorization Header
        String strAuthKey = context.getString(R.string.cima_app_id) + ":" + context.getString(R.string.cima_app_key);        
		// The value comes from the app id and app key joined by a colon; the encoding itself is
		// done by generateLoginRequestSignature.
		String strAuthorization = generateLoginRequestSignature(strAuthKey);
		addHeader("Authorization", strAuthorization);
	}
	
	@Override
	protected void setCookies(Context context) {
		
	}

	@Override
	protected void setURL(Context context) {
		ServiceRequestURL requestURL;
		// A non-empty refresh token wins over an auth code; with neither, the plain access-token
		// endpoint serves the username and password login.
		if(!TextUtils.isEmpty(mRefreshToken)) {
			requestURL = APIStub.getURLBuilder(context, APIStub.APIName.CIMA_REFRESH_TOKEN).createNew();
		}
		else if(!TextUtils.isEmpty(mAuthCode)) {
			requestURL = APIStub.getURLBuilder(context, APIStub.APIName.CIMA_WEB_LOGIN_ACCESS_TOKEN).createNew();
		}
		else
			requestURL = APIStub.getURLBuilder(context, APIStub.APIName.CIMA_ACCESS_TOKEN).createNew();
		
		// If the config table yields no URL for the chosen API, the login URL resource is used
		// with HTTP POST, whatever the mode.
		if (TextUtils.isEmpty(requestURL.getUrl())) {
			Log.w(TAG, "No api mapping found in config table, should not happen");
			String sUrl = context.getString(R.string.cima_url_login);
			setHostURL(sUrl, BaseRequest.Type.HTTP_POST);
		} else {
			setHostURL(requestURL);
		}
	}

	@Override
	protected void setFormParams(Context context) {
		// do nothing, we are using setRequestXML to encode the param
	}
	
	/**
	 * Encodes the params for the post body.
	 * 
	 * @param context
	 */
	@Override
	protected void setRequestBody(Context context) {
		StringBuilder sb = new StringBuilder();
		
		Map<String, String> postParams = new HashMap<String, String>();

		if(mBIsManualLogin) {
			// With an auth code, the authorization_code grant is sent along with the configured
			// redirect URI; otherwise the password grant carries the username and password.
			if(!TextUtils.isEmpty(mAuthCode)){
				postParams.put("grant_type", "authorization_code");
				postParams.put("redirect_uri",
						context.getString(R.string.cima_redirect_uri));
				postParams.put("code", mAuthCode);
			}
			else
			{
				postParams.put("grant_type", "password");
				postParams.put("username", mUsername);
				postParams.put("password", mPassword);
			}	
		}
		else {
			postParams.put("grant_type", "refresh_token");
			postParams.put("refresh_token", mRefreshToken);
		}
		
		try {
			// HashMap has no fixed order, so the pairs may come out in any order. Each key and
			// value is UTF-8 URL-encoded, with pairs joined by '&', for example
			// grant_type=refresh_token&refresh_token=abc.
			for (Map.Entry<String, String> entry : postParams.entrySet()) {
				if (sb.length() != 0) {
					sb.append('&');
				}

				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(String.valueOf(entry.getValue()),
						"UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "Failed to created post body", e);
		}
		// The encoded form string goes in through setRequestXML, which is why setFormParams stays
		// empty.
		setRequestXML(sb.toString());
	}


	@Override
	protected ApiResponse<AccessTokenPojo> handleSuccess(Context context,
			BaseRequest<AccessTokenPojo>.HTTPResponse httpResponse) throws IOException {
		final ApiResponse<AccessTokenPojo> ret;
		
		final int iCode = httpResponse.getHttpCode();
    	final GetAccessTokenParser parser = new GetAccessTokenParser(context);
    	// The stream is parsed before the status code is checked, and the current refresh token is
    	// passed to the parser with it.
    	final AccessTokenPojo responsePojo = parser.parse(httpResponse.getResponseStream(), mRefreshToken);    	
    	
		// Success needs both HTTP 200 and a successful pojo, so a 200 whose pojo reports failure
		// falls through to API_ERROR. Codes 400, 401 and 403 map to SESSION_INVALID and any other
		// code maps to API_ERROR, both with no payload.
		if (iCode == HttpURLConnection.HTTP_OK && responsePojo.isSuccess()) {
			ret = new ApiResponse<AccessTokenPojo>(
					ApiResponse.APIStatus.SUCCESS,
					responsePojo.getStatusMessage(),
					responsePojo);
		} else if (iCode == HttpURLConnection.HTTP_BAD_REQUEST || iCode == HttpURLConnection.HTTP_UNAUTHORIZED || iCode == HttpURLConnection.HTTP_FORBIDDEN) {
			ret = new ApiResponse<AccessTokenPojo>(
					ApiResponse.APIStatus.SESSION_INVALID,
					APIStub.getErrorMessage(context, APIStub.APIName.CIMA_ACCESS_TOKEN, iCode, null),
					null);
		} else {
			// http layer error or others
			ret = new ApiResponse<AccessTokenPojo>(
					ApiResponse.APIStatus.API_ERROR,
					APIStub.getErrorMessage(context, APIStub.APIName.CIMA_ACCESS_TOKEN, iCode, null),
					null);
		}
		return ret;
	}
	
	
}
