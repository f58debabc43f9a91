package net.taldalor.xfinityshare.pojo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class encapsulates 'apiError' nodes of an API Response Configuration.
 * 
 */
public class APIErrorPojo {

	/**
	 * Sentinel names given to errors that name no api or service. Lookups in APIListPojo fall back
	 * to keys built from these.
	 */
	public static final String DEFAULT_API = "DEFAULT_API";
	public static final String DEFAULT_SERVICE = "DEFAULT_SVC";
	
	private static final String DEFAULT_ERR_TYPE = "default";	
	
	/** Name of the API for this API Error */
	private String mAPIName;
	
	/** Name of the service which is to be used for the API */
	private String mServiceName;
	
	/** Type of this API Error */
	private String mType;

	/** Http response code of this API Error */
	private int mHttpCode;
	
	/** Array of response body items */
	private ArrayList<String> mResponseBody = new ArrayList<String>();
	
	/**
	 * Status, message, description or any other text associated to
	 * response body and response code that can be used to describe the error
	 */
	private String mMessage;
	
	/** Whether this instance has been marked as default */
	private boolean mIsDefault;
	
	/** 
	 * Default Constructor. default api, service and message is assigned.
	 */
	public APIErrorPojo() {
		this(null, null);
	}
	
	/**
	 * Construct API Error given the service and the api name
	 * @param service
	 * @param api
	 */
	public APIErrorPojo(String service, String api) {
		// fall back to the default names when none is given
		mAPIName = TextUtils.isEmpty(api) ? DEFAULT_API : api;
		// TextUtils.isEmpty treats null and "" alike, so either one falls back to the default
		// name.
		mServiceName = TextUtils.isEmpty(service) ? DEFAULT_SERVICE : service;
		
		mType = "";
		
		mHttpCode = 0;
		mResponseBody = new ArrayList<String>();
		
		mMessage = "";
		mIsDefault = false;
	}
	
	/**
	 * Get the associated APIName of this error
	 */
	public String getAPIName() {
		return mAPIName == null ? "" : mAPIName;
	}
	
	/**
	 * @param apiName
	 */
	public void setAPIName(String apiName) {
		mAPIName = TextUtils.isEmpty(apiName) ? DEFAULT_API : apiName;
	}
	
	/**
	 * Get the associated ServiceName of this error
	 */
	public String getServiceName() {
		return mServiceName == null ? "" : mServiceName;
	}
	
	/**
	 * @param serviceName
	 */
	public void setServiceName(String serviceName) {
		mServiceName = TextUtils.isEmpty(serviceName) ? DEFAULT_SERVICE : serviceName;
	}
	
	/**
	 * Get the type of this error associated to the error.
	 * @return type value
	 */
	public String getType() {
		return mType == null ? "" : mType;
	}
	
	/**
	 * Set the type of this error associated to the error
	 * @param type value of the type
	 */
	public void setType(String type) {
		mType = type;
	}
	
	/**
	 * Get the http response code for this error.
	 * @return http response value
	 */
	public int getHttpCode() {
		// return the absolute value
		return Math.abs(mHttpCode);
	}
	
	/**
	 * Set the http response code for this error
	 * @param code for the http response
	 */
	public void setHttpCode(int code) {
		// Stored as an absolute value, so setHttpCode(-404) and setHttpCode(404) match the same
		// responses.
		mHttpCode = Math.abs(code);
	}

	/**
	 * Get the array of response body items
	 * @return the response array collection
	 */
	public ArrayList<String> getResponseBody() {
		return mResponseBody == null ? new ArrayList<String>() : mResponseBody;
	}

	/**
	 * Set the array of response body items from a comma separated list.
	 * @param responseBody the comma separated response items
	 */
	public void setResponseBody(String responseBody) {
		if(TextUtils.isEmpty(responseBody)) {
			mResponseBody = new ArrayList<String>();
		} else {
			// replace existing item with a comma separated list of response body items
			mResponseBody = new ArrayList<String>(Arrays.asList(responseBody.split("\\s*,\\s*")));
		}
	}
	
	public void addToResponseBody(String responseItem) {
		if(mResponseBody == null) {
			mResponseBody = new ArrayList<String>();
		}
		// append to the response body list
		mResponseBody.add(responseItem);
	}

	/**
	 * Get the collection as comma separated list of response items in the body
	 * @return a comma separated values of response items if there is any
	 */
	public String getCommaSeparatedResponseBody() {
		String result = "";
		
		if(mResponseBody != null) {
			for(String item : mResponseBody) {
				// An empty first item adds no separator, so [ "", "a" ] comes back as "a". Joining
				// is not an exact inverse of setResponseBody.
				if(!TextUtils.isEmpty(result)) {
					result += ",";
				}
				
				result += item;
			}
		}
		
		return result;
	}
	
	/**
	 * Get the associated status/message of this error
	 */
	public String getMessage() {
		return mMessage == null ? "" : mMessage;
	}
	
	/**
	 * Set the overriding status/message of this error.
	 */
	public void setMessage(String desc) {
		mMessage = desc;
	}
	
	/**
	 * Returns true if this is a default xapi error config record
	 */
	public boolean isDefault() {
		// Decided by the type being "default" alone. The flag set by setIsDefault is not read here
		// and only shows up in toString.
		return DEFAULT_ERR_TYPE.equalsIgnoreCase(mType);
	}

	/**
	 * Mark or demote current instance as default or non default
	 * @param isDefault
	 */
	public void setIsDefault(boolean isDefault) {
		mIsDefault = isDefault;
	}
	
	/**
	 * @return true if this instance has a generic API Name
	 */
	public boolean isAPIGeneric() {
		return DEFAULT_API.equalsIgnoreCase(mAPIName);
	}
	
	/**
	 * @return true if this instance has a generic service name
	 */
	public boolean isServiceGeneric() {
		return DEFAULT_SERVICE.equalsIgnoreCase(mServiceName);
	}

	/**
	 * Compare the http code and the response body item with this error
	 * @param httpCode
	 * @param bodyItem
	 */
	public boolean compareCondition(int httpCode, String bodyItem) {
		// The codes must be equal in absolute value. If they are, an empty body matches an empty
		// item list, or any item equal to the body ignoring case. Example with items [A, B]: (404,
		// "b") is true, and (404, null) is false.
		if(Math.abs(mHttpCode) != Math.abs(httpCode)) {
			return false;
		} else if((mResponseBody == null || mResponseBody.size() == 0) && TextUtils.isEmpty(bodyItem)) {
			return true;
		}
		
		// return true if any of the item among the response body matches
		// what is passed as parameter of this function.
		if(mResponseBody != null) {
			for(String item : mResponseBody) {
				if(TextUtils.isEmpty(bodyItem)) {
					if(TextUtils.isEmpty(item)) {
						return true;
					}					
				} else if(bodyItem.equalsIgnoreCase(item)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("api:").append(mAPIName);
		builder.append(", svc:").append(mServiceName);
		builder.append(", type:").append(mType);
		builder.append(", code:").append(mHttpCode);
		builder.append(", message:").append(mMessage);
		builder.append(", default:").append(mIsDefault);
		builder.append(", responseBody:");
		{
			builder.append("{");
			if(mResponseBody != null) {
				String responseString = "";
				for(String item : mResponseBody) {
					if(!TextUtils.isEmpty(responseString)) {
						responseString += ",";
					}
					
					responseString += item;
				}				
				builder.append(responseString);
			}
		}
		builder.append(" } }");
		
		return builder.toString();
	}
	
}
