/*
 * Fetches the server's configuration list with an HTTP GET and parses the streamed reply into an
 * APIListPojo. setURL fills the URL template with the stored config version, the mapped user id,
 * the OS name, a two-valued language code and the service id. setHeaders adds the server-name
 * header. handleSuccess treats only HTTP 200 as success; any other code is logged to analytics and
 * returned as API_ERROR with a mapped message.
 */
package net.taldalor.xfinityshare.request;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.ServiceRequestURL;
import net.taldalor.xfinityshare.common.http.XCommRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.parser.GetConfigParser;
import net.taldalor.xfinityshare.parser.XCommErrorResponseParser;
import net.taldalor.xfinityshare.pojo.APIListPojo;

/**
 * This class is used to get configuration data from xcomm server. 
 * 
 */
public class GetConfigAPI extends XCommRequest<APIListPojo>{
	
	private static final String TAG = GetConfigAPI.class.getSimpleName();
	
	public GetConfigAPI(Context context) {
		super(context, TAG, APIStub.APIName.XCOMM_CONFIG, null);
		
		setResponseAsStream();
	}
	
	@Override
	protected void setHeaders(Context context) {
		addHeader("x-server-name", context.getString(R.string.sas_server_name_header));
	}
	
	@Override
	protected void setCookies(Context context) {
		
	}
		
	/** Get language setting.
	 * 		"es" for a Spanish locale.
	 * 		"en" otherwise.
	 * @param context
	 * @return
	 */
	public static String getLanguage(Context context) {
		Locale current = context.getResources().getConfiguration().locale;
		// A locale whose language is Spanish, such as es_MX, yields "es"; every other language,
		// such as fr, falls back to "en".
		return "es".equalsIgnoreCase(current.getLanguage()) ? "es" : "en";
	}

	@Override
	protected void setURL(Context context) {
		ServiceRequestURL urlRequest = APIStub.getURLBuilder(context, API_TAG)
				.substitute(APIStub.URLTag.UTAG_CONFIG_VERSION, EStub.getConfigVersion(context))
				.substitute(APIStub.URLTag.UTAG_USER_ID, EStub.getMappedUid(context))
				.substitute(APIStub.URLTag.UTAG_CLIENT_OS, "android")
				.substitute(APIStub.URLTag.UTAG_LANGUAGE, getLanguage(context))
				.substitute(APIStub.URLTag.UTAG_SAS_SERVICE_ID, context.getString(R.string.sas_service_id))
				.withAccessorMethod(BaseRequest.Type.HTTP_GET)
				.createNew();
		
		setHostURL(urlRequest);
	}

	@Override
	protected void setRequestBody(Context context) {
		setResponseAsStream();
	}

	@Override
	protected void setFormParams(Context context) {
	}

	@Override
	protected ApiResponse<APIListPojo> handleSuccess(Context context,
			BaseRequest<APIListPojo>.HTTPResponse httpResponse) throws IOException {
		ApiResponse<APIListPojo> oRet = null;
		
    	final int iCode = httpResponse.getHttpCode();
    	
    	if (iCode == HttpURLConnection.HTTP_OK) {
    		// success
    		GetConfigParser parser = new GetConfigParser();
    		// The parsed list is returned as the payload with an empty status message.
    		APIListPojo response = parser.parse(httpResponse.getResponseStream());
            oRet = new ApiResponse<APIListPojo>(ApiResponse.APIStatus.SUCCESS, "", response);
    	} else {
    		// handle error
    		logAnalyticsError(context, httpResponse,
    				new XCommErrorResponseParser().parse(httpResponse.getResponseStream()));
			oRet = new ApiResponse<APIListPojo>(ApiResponse.APIStatus.API_ERROR,
					getMappedAPIMessage(context, iCode, null), null);
    	}
		return oRet;
	}

	
}
