/*
 * Sends an XComm block request for a list of ids: the constructor stores the block type and ids,
 * and the overridden hooks supply a server-name header, a URL built from the SAS service id plus
 * the type's suffix, and a JSON body of the ids. handleSuccess maps the HTTP status to an
 * ApiResponse with no payload, parsing the streamed body only on error codes.
 */
package net.taldalor.xfinityshare.api;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.XCommRequest;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.GenericParser;
import net.taldalor.xfinityshare.parser.XCommErrorResponseParser;
import net.taldalor.xfinityshare.pojo.GenericPojo;
import net.taldalor.xfinityshare.pojo.XCommError;
import net.taldalor.xfinityshare.utilities.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockAPI extends XCommRequest<Void>
{	
	private static final String TAG = BlockAPI.class.getSimpleName();
	private BlockType mBlockType;	
	private ArrayList<String> mIdList;
	
	/**
	 * Each constant carries the path suffix that setURL appends: BLOCK_BOTH adds nothing, so the
	 * request goes to the base block URL, while BLOCK_SHARE turns it into base + /share.
	 */
	public enum BlockType
	{
		BLOCK_BOTH(""),
		BLOCK_SHARE("/share"),
		BLOCK_STREAM("/stream");
		
		private String urlAppend;
		
		private BlockType(String appendURL)
		{
			urlAppend = appendURL;
		}				
		
		public final String getUrlAppend() {
			return urlAppend;
		}
	}
	
	public BlockAPI(Context context, BlockType blockType, ArrayList<String> idList)
	{
		super(context, TAG, APIStub.APIName.XCOMM_BLOCK, null);
		mBlockType = blockType;
		mIdList = idList;
		// handleSuccess reads the body through getResponseStream, so the response is requested in
		// stream form here.
		setResponseAsStream();
	}

	@Override
	protected void setHeaders(Context context) 
	{				
		addHeader("x-server-name", context.getString(R.string.sas_server_name_header));
	}

	@Override
	protected void setCookies(Context context) {
		// No cookies required for this api
	}

	@Override
	protected void setFormParams(Context context) {
		// Form parameters not required for this api
	}

	@Override
	protected void setURL(Context context) {
		setHostURL(APIStub.getURLBuilder(context, API_TAG)
							 .substitute(APIStub.URLTag.UTAG_SAS_SERVICE_ID, context.getString(R.string.sas_service_id))
							 .append(mBlockType.getUrlAppend())
							 .createNew());		
	}

	@Override
	protected void setRequestBody(Context context) {		
		// For ids a and b this builds {"idList":[{"id":"a"},{"id":"b"}]}, and an empty list gives
		// {"idList":[]}. If the loop or a put throws, the error is only logged and the body is
		// sent as {}.
		JSONObject mainobj = new JSONObject();		
		JSONArray body = new JSONArray();
		try 
		{						
			for(String id : mIdList)
			{
				JSONObject obj = new JSONObject();
				obj.put("id", id);
				body.put(obj);
			}
			mainobj.put("idList", body);
		} 
		catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}				
		setRequestXML(mainobj.toString());
	}

	@Override
	protected ApiResponse<Void> handleSuccess(Context context, BaseRequest<Void>.HTTPResponse output) throws IOException 
	{
		ApiResponse<Void> response;
		int httpCode = output.getHttpCode();			
		if (httpCode == HttpURLConnection.HTTP_OK) // Success
		{
			response = new ApiResponse<Void>(ApiResponse.APIStatus.SUCCESS, "", null);			
		} 
		else if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) // Session error
		{
			response = new ApiResponse<Void>(ApiResponse.APIStatus.SESSION_INVALID, "", null);
		}
		else if ( httpCode == HttpURLConnection.HTTP_NOT_FOUND)
		{															
			GenericPojo errorResponse = new GenericParser().parse(output.getResponseStream());			
			response =
					new ApiResponse<Void>(ApiResponse.APIStatus.RESOURCE_NOT_FOUND,
							getMappedAPIMessage(context, httpCode, errorResponse.getStatusCode()), null);			
		}
		else 
		{
			XCommError errorResponse = new XCommErrorResponseParser().parse(output.getResponseStream());
			logAnalyticsError(context, output, errorResponse);
			response =
					new ApiResponse<Void>(ApiResponse.APIStatus.API_ERROR,
							getMappedAPIMessage(context, httpCode, errorResponse.getServerErrorCode()), null);			
		}
		return response;
	}	
}
