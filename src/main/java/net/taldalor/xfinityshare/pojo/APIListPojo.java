package net.taldalor.xfinityshare.pojo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.taldalor.xfinityshare.login.utilities.PolicyStub;

/**
 * XApi List - this represents the entire Xapi configuration
 */
public class APIListPojo {
	
	private String mVersion = "";
	
	/**
	 * List of api's that are defined in the configuration
	 * that represented as expanded apiMeta nodes
	 */
	private ArrayList<APIMetaPojo> mApiList = new ArrayList<APIMetaPojo>();
	
	/** 
	 * This the master error list, that is consisted of all the defined error list
	 */
	private ArrayList<APIErrorPojo> mErrorList = new ArrayList<APIErrorPojo>();

    private ArrayList<UserErrorPojo> mUserErrorList = new ArrayList<UserErrorPojo>();

    private ArrayList<ConfigConstantPojo> mConfigConstants;

    private ArrayList<ConfigPolicyPojo> mPolicies;

	/**
	 * This is a temporary cache where <br>
	 * the parser can insert errors independent of its service <br>
	 * and later commit the errors to the master list if it's okay. <br>
	 * This commit feature is needed for cases where we don't want to commit invalid errors as they were already <br>
	 * partially inserted into the mErrorList.
	 */
	private ArrayList<APIErrorPojo> mTempErrorListCache;
	
	/**
	 * Map to keep track of possible matching cases
	 */
	private HashMap<String, ArrayList<APIErrorPojo>> mErrorMap;
	
	/**
	 * Constructor
	 */
	public APIListPojo() {		
	}
	
	public String getVersion() {
		return mVersion == null ? "" : mVersion;
	}
	
	public void setVersion(String version) {
		mVersion = version;
	}
	
	public ArrayList<APIMetaPojo> getApiList() {
		return mApiList == null ? new ArrayList<APIMetaPojo>() : mApiList;
	}
	
	public void addToApiList(APIMetaPojo apiMeta) {
		if(mApiList == null) {
			mApiList = new ArrayList<APIMetaPojo>();
		}
		
		// add the api object to the existing list
		mApiList.add(apiMeta);
	}
	
	public ArrayList<APIErrorPojo> getErrorsList() {
		return mErrorList == null ? new ArrayList<APIErrorPojo>() : mErrorList;
	}
	
	/**
	 * Insert the error item into the master error list
	 * @param apiError
	 */
	public void addToErrorList(APIErrorPojo apiError) {
		if(mErrorList == null) {
			mErrorList = new ArrayList<APIErrorPojo>();
		}
		
		mErrorList.add(apiError);
	}

	/**
	 * Add to the temporary list where the error items can be verified first before being committed to the errorlist
	 * @param apiError
	 */
	public void addToTempErrorListCache(APIErrorPojo apiError) {
		if(mTempErrorListCache == null) {
			mTempErrorListCache = new ArrayList<APIErrorPojo>();
		}
		
		mTempErrorListCache.add(apiError);
	}
	
	/**
	 * Commit any existing cached error list and applies the error against the named service
	 * @param serviceName
	 */
	public void commitTempErrorListCache(String serviceName) {
		// Each cached error gets the service name before being moved. setServiceName turns a null
		// or empty name into DEFAULT_SVC, so such a commit makes the errors generic. Clearing
		// afterwards means a repeated commit adds nothing.
		if(mTempErrorListCache != null) {
			// get all the errors in the temp cached list and insert it into the master 
			// list applying the specified service name
			for(APIErrorPojo error : mTempErrorListCache) {
				error.setServiceName(serviceName);
				// add into the master list after required modification to the error item
				addToErrorList(error);
			}
			
			// clear the existing item if there is any
			mTempErrorListCache.clear();
		}
	}

    public ArrayList<UserErrorPojo> getUserErrorList() {
        return mUserErrorList == null ? new ArrayList<UserErrorPojo>() : mUserErrorList;
    }

    public void addToUserErrorList(UserErrorPojo apiError) {
        if(mUserErrorList == null) {
            mUserErrorList = new ArrayList<UserErrorPojo>();
        }

        mUserErrorList.add(apiError);
    }

    public ArrayList<ConfigConstantPojo> getConstantsList() {
        return mConfigConstants == null ? new ArrayList<ConfigConstantPojo>() : mConfigConstants;
    }

    public void addToConstantsList(ConfigConstantPojo configConstant) {
        if(mConfigConstants == null) {
            mConfigConstants = new ArrayList<ConfigConstantPojo>();
        }

        mConfigConstants.add(configConstant);
    }
	
	/**
	 * Get the key for the specified service and api name
	 * @param service
	 * @param api
	 */
	private String getErrorMapKey(String service, String api) {
		// Example key: "DEFAULT_SVC:DEFAULT_API". Map lookups are case-sensitive, unlike the
		// ignore-case comparisons elsewhere in this class.
		return service + ":" + api;
	}
	
	/**
	 * Group the error list by service and api name
	 */
	private void constructErrorMap() {
		if(mErrorList != null) {
			mErrorMap = new HashMap<String, ArrayList<APIErrorPojo>>();
			
			for(APIErrorPojo item : mErrorList) {
				// get the service and api name
				String key = getErrorMapKey(item.getServiceName(), item.getAPIName());
				// find the current item from the map, if not available, create a new item
				if(mErrorMap.containsKey(key)) {
					mErrorMap.get(key).add(item);
				} else {
					ArrayList<APIErrorPojo> itemList = new ArrayList<APIErrorPojo>();
					itemList.add(item);
					
					mErrorMap.put(key, itemList);
				}
			}
		}
	}
	
	/**
	 * 
	 * @param key - SVC:API
	 * @param httpCode
	 * @param body
	 */
	private APIErrorPojo matchAPIErrorFromMap(String key, int httpCode, String body) {
		if(mErrorMap.containsKey(key)) {
			APIErrorPojo defaultMatch = null;
			APIErrorPojo nonConditionalMatch = null;
			
			// Priority: the first error matching both code and body wins at once. Otherwise the
			// last error matching on code alone wins, where it has an empty body list or an empty
			// item. Otherwise the last error typed "default" wins.
			for(APIErrorPojo item : mErrorMap.get(key)) {
				// check if both the conditions of match are matching
				if(item.compareCondition(httpCode, body)) {
					return item;
				}
				
				// remember the last item with a non-conditional match
				if(item.compareCondition(httpCode, null)) {
					nonConditionalMatch = item;
					// A code-only match is not also taken as a default candidate.
					continue;
				}
				
				// remember the last item with a default match
				if(item.isDefault()) {
					defaultMatch = item;
				}
			}
			
			// return the non-conditional match if there is any
			if(nonConditionalMatch != null) {
				return nonConditionalMatch;
			}
			
			// return the default match if there is any
			if(defaultMatch != null) {
				return defaultMatch;
			}
		}
		
		return null;
	}
	
	/**
	 * 
	 * @param key
	 * @param errorCode
	 */
	private APIErrorPojo matchAPIErrorFromMap(String key, String errorCode) {
		// The errorCode is compared to each error's type ignoring case, and the first in list
		// order wins.
		if(mErrorMap.containsKey(key)) {
			for(APIErrorPojo error : mErrorMap.get(key)) {
				if(error.getType().equalsIgnoreCase(errorCode)) {
					return error;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Retrieves the corresponding APIErrorPojo object from the parsed Error List that has 
	 * matching service name, api name
	 * @param serviceName - the name of the service
	 * @param apiName
	 * @param httpCode
	 * @param body
	 * @return the api error that matches the criteria
	 */
	public APIErrorPojo getAPIErrorObject(String serviceName, String apiName, int httpCode, String body) {	
		// check if the error map is empty
		if(mErrorMap == null || mErrorMap.size() == 0) {
			// compute the error map
			constructErrorMap();
		}
		
		// first check for include match for specified svc, api
		APIErrorPojo apiError = matchAPIErrorFromMap(
				getErrorMapKey(serviceName, apiName), 
				httpCode, 
				body);
		
		// Fallback order is svc:api, then svc:DEFAULT_API, then DEFAULT_SVC:DEFAULT_API. The first
		// level that yields any match stops the search, even if that match is only by default
		// type.
		if(apiError == null) {
			// next check for include match for specified svc, default api
			apiError = matchAPIErrorFromMap(
					getErrorMapKey(serviceName, APIErrorPojo.DEFAULT_API), 
					httpCode, 
					body);
			
			if(apiError == null) {
				// next check for include match for default svc, default api
				apiError = matchAPIErrorFromMap(
						getErrorMapKey(APIErrorPojo.DEFAULT_SERVICE, APIErrorPojo.DEFAULT_API), 
						httpCode, 
						body);
			}
		}
		
		return apiError;
	}
	
	/**
	 * Retrieves the corresponding APIErrorPojo object from the parsed Error List that has 
	 * matching service name, api name, error code
	 * @param serviceName - the name of the service
	 * @param apiName
	 * @param errorCode
	 * @return the api error that matches the criteria
	 */
	public APIErrorPojo getAPIErrorObject(String serviceName, String apiName, String errorCode) {	
		// check if the error map is empty
		if(mErrorMap == null || mErrorMap.size() == 0) {
			// compute the error map
			constructErrorMap();
		}
		
		// first check for include match for specified svc, api
		APIErrorPojo apiError = matchAPIErrorFromMap(
				getErrorMapKey(serviceName, apiName), 
				errorCode);
		
		// Same three-level fallback as the http-code lookup, matching on type instead.
		if(apiError == null) {
			// next check for include match for specified svc, default api
			apiError = matchAPIErrorFromMap(
					getErrorMapKey(serviceName, APIErrorPojo.DEFAULT_API), 
					errorCode);
			
			if(apiError == null) {
				// next check for include match for default svc, default api
				apiError = matchAPIErrorFromMap(
						getErrorMapKey(APIErrorPojo.DEFAULT_SERVICE, APIErrorPojo.DEFAULT_API), 
						errorCode);
			}
		}
		
		return apiError;
	}
	
	/**
	 * Get the ApiMetaPojo Object from the parsed API List that has
	 * matching service name, api name
	 * @param serviceName
	 * @param apiName
	 */
	public APIMetaPojo getAPIObject(String serviceName, String apiName) {
		// check each api item
		if(mApiList != null) {
			// Linear scan with case-insensitive names; the first match wins. A null serviceName or
			// apiName never matches, so the result is null.
			for(APIMetaPojo apiMetaItem : mApiList) {				
				// check for matching service and api name
				if(apiMetaItem.getService().equalsIgnoreCase(serviceName) &&
						apiMetaItem.getName().equalsIgnoreCase(apiName)) {
					return apiMetaItem;
				}
			}
		}
		
		return null;
	}

    /**
     * A null or empty key gives null without scanning. Otherwise the first item whose key matches
     * ignoring case is returned.
     */
    public UserErrorPojo getUserErrorObject(String key) {
        if(mUserErrorList != null && !TextUtils.isEmpty(key)) {
            // check each user error item
            for(UserErrorPojo userErrorPojo : mUserErrorList) {
                // check for matching key
                if(userErrorPojo.getKey().equalsIgnoreCase(key)) {
                    return userErrorPojo;
                }
            }
        }

        return null;
    }

    public ConfigConstantPojo getConstantObject(String key) {
        if(mConfigConstants != null && !TextUtils.isEmpty(key)) {
            // check each constant item
            for(ConfigConstantPojo constantPojo : mConfigConstants) {
                // check for matching key
                if(constantPojo.getKey().equalsIgnoreCase(key)) {
                    return constantPojo;
                }
            }
        }

        return null;
    }

    public void addToPolicies(PolicyStub.ConfigPolicyName policyName, String policyValue) {
        if(mPolicies == null) {
            mPolicies = new ArrayList<ConfigPolicyPojo>();
        }

        ConfigPolicyPojo configPolicyPojo = new ConfigPolicyPojo(policyName, policyValue);
        mPolicies.add(configPolicyPojo);
    }

    public void addToPolicies(String policyName, String policyValue) {
        if(mPolicies == null) {
            mPolicies = new ArrayList<ConfigPolicyPojo>();
        }

        ConfigPolicyPojo configPolicyPojo = new ConfigPolicyPojo(policyName, policyValue);
        mPolicies.add(configPolicyPojo);
    }

    public ArrayList<ConfigPolicyPojo> getPolicies() {
        return mPolicies == null ? new ArrayList<ConfigPolicyPojo>() : mPolicies;
    }

    public ConfigPolicyPojo getPolicy(PolicyStub.ConfigPolicyName policyName) {
        if(policyName != null && mPolicies != null) {
            // check each policy item
            for(ConfigPolicyPojo configPolicyPojo : mPolicies) {
                // check for matching policy name
                if(configPolicyPojo.getPolicy() == policyName) {
                    return configPolicyPojo;
                }
            }
        }

        return null;
    }
	
	/**
	 * Get string
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append(", apis:");
		{
			// append all the api objects
			builder.append("{");
			if(mApiList != null) {
				for(APIMetaPojo item : mApiList) {
					builder.append(item.toString());
				}				
			}
			builder.append("}");
	
			// append all the error objects
			if(mErrorList != null) {
				for(APIErrorPojo item : mErrorList) {
					builder.append(item.toString());
				}				
			}
		}
		builder.append("}");
		builder.append("}");
		
		return builder.toString();
	}
	
}
