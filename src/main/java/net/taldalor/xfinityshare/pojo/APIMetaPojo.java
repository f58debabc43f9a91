package net.taldalor.xfinityshare.pojo;

/**
 * This represents the api node within the configuration
 */
public class APIMetaPojo {

	/**
	 * Name of the api. The name should be relatively unique. 
	 */
	private String mName;
	
	/**
	 * Name of the service to which the api is related to
	 * The name should be relatively unique.
	 */
	private String mService;
	
	/**
	 * Url that is associated to the api
	 */
	private String mUrl;
	
	/**
	 * HTTP method that is associated to the api
	 */
	private String mHttpMethod;
	
	/**
	 * URL of the service
	 */
	private String mServiceDomainUrl;
	
	/**
	 * Default Constructor
	 */
	public APIMetaPojo() {
		// Empty strings rather than null, so the getters and getAPIObject never see null from a
		// default instance.
		this("", "");
	}

	/**
	 * @param service
	 * @param name
	 */
	public APIMetaPojo(String service, String name) {
		// Takes the service first and the name second, the reverse of the field order.
		mName = name;
		mService = service;
		mUrl = "";
		mHttpMethod = "";
		mServiceDomainUrl = "";
	}
	
	/**
	 * @return the mName
	 */
	public String getName() {
		// Null is mapped to "", which APIListPojo.getAPIObject relies on when it calls
		// equalsIgnoreCase on the result.
		return mName == null ? "" : mName;
	}
	
	/**
	 * @param name the mName to set
	 */
	public void setName(String name) {
		// Null is stored as given, and getName turns it into "".
		mName = name;
	}
	
	/**
	 * @return the mService
	 */
	public String getService() {
		return mService == null ? "" : mService;
	}
	
	/**
	 * @param service the mService to set
	 */
	public void setService(String service) {
		// Null is stored as given, and getService turns it into "".
		mService = service;
	}
	
	/**
	 * @return the mUrl
	 */
	public String getUrl() {
		return mUrl == null ? "" : mUrl;
	}
	
	/**
	 * @param url the mUrl to set
	 */
	public void setUrl(String url) {
		mUrl = url;
	}
	
	/**
	 * @return the mHttpMethod
	 */
	public String getHttpMethod() {
		return mHttpMethod == null ? "" : mHttpMethod;
	}
	
	/**
	 * @param httpMethod the mHttpMethod to set
	 */
	public void setHttpMethod(String httpMethod) {
		mHttpMethod = httpMethod;
	}

	/**
	 * Get the url of the service for which this api belongs to
	 * @return the mServiceDomainUrl
	 */
	public String getServiceDomainUrl() {
		return mServiceDomainUrl == null ? "" : mServiceDomainUrl;
	}

	/**
	 * Set the domain url for the service that is associated with the api
	 * @param serviceDomainUrl the mServiceDomainUrl to set
	 */
	public void setServiceDomainUrl(String serviceDomainUrl) {
		mServiceDomainUrl = serviceDomainUrl;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("name:").append(mName);
		builder.append(",service:").append(mService);
		builder.append(",url:").append(mUrl);
		builder.append(",http:").append(mHttpMethod);
		builder.append(",service-url:").append(mServiceDomainUrl);
		builder.append("}");
		
		return builder.toString();
	}
	
}
