/*
 * Reads a configuration JSON object from a stream in one pass with Android's JsonReader and fills
 * one APIListPojo with the version, services and their APIs, general and per-service error
 * definitions, user error messages, constants and four policy blocks. parse creates the
 * APIListPojo in mAPIData and matches each top-level key case-insensitively, handing it to a
 * private reader. Those readers write straight into mAPIData, so they only work inside a parse
 * call. Errors found under a service or its APIs go into a temporary cache in mAPIData and are
 * committed under the service name once that service object is fully read. Unknown keys at every
 * level are skipped so the reader stays aligned.
 */
package net.taldalor.xfinityshare.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.taldalor.xfinityshare.common.http.JSONReaderBase;
import net.taldalor.xfinityshare.login.utilities.PolicyStub;
import net.taldalor.xfinityshare.pojo.APIErrorPojo;
import net.taldalor.xfinityshare.pojo.APIListPojo;
import net.taldalor.xfinityshare.pojo.APIMetaPojo;
import net.taldalor.xfinityshare.pojo.ConfigConstantPojo;
import net.taldalor.xfinityshare.pojo.UserErrorPojo;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * <code>GetConfigParser</code> takes care of parsing the contents of the
 * configuration JSON into meaningful pojo's.
 */
public class GetConfigParser extends JSONReaderBase {

    /**
     * Passed to the base constructor and used as the log tag.
     */
    private static final String TAG = GetConfigParser.class.getSimpleName();

    private static final String ATTRIBUTE_VERSION = "version";

    // list of services
    private static final String PARENT_TAG_SERVICE_LIST = "services";
    private static final String ATTRIBUTE_SERVICE_NAME = "service";
    private static final String ATTRIBUTE_SERVICE_URL = "url";
    private static final String PARENT_TAG_APIS_LIST = "apis";

    private static final String ATTRIBUTE_API_NAME = "apiDescriptor";
    /**
     * Same key text as ATTRIBUTE_SERVICE_URL; which one applies depends only on whether a service
     * object or an API entry is being read.
     */
    private static final String ATTRIBUTE_API_URL = "url";
    private static final String ATTRIBUTE_HTTP_METHOD = "httpMethod";
    private static final String PARENT_TAG_ERROR_LIST = "errors";

    private static final String ATTRIBUTE_ERROR_TYPE = "type";
    private static final String ATTRIBUTE_ERROR_MESSAGE = "msg";
    private static final String PARENT_TAG_SERVICE_ERRORS = "svcErrors";

    private static final String PARENT_TAG_GENERAL_ERRORS = "genErrors";
    private static final String PARENT_TAG_ERROR_CONDITIONS = "conditions";
    private static final String ATTRIBUTE_HTTP_CODE = "httpCode";
    private static final String ATTRIBUTE_RESP_BODY_LIST = "responseBody";

    private static final String PARENT_TAG_USER_ERRORS = "userErrors";
    private static final String ATTRIBUTE_UERROR_KEY = "key";
    /**
     * Same text as ATTRIBUTE_ERROR_MESSAGE, but used only for entries of the userErrors array.
     */
    private static final String ATTRIBUTE_UERROR_MESSAGE = "msg";

    private static final String PARENT_TAG_CONSTANTS = "constants";
    private static final String ATTRIBUTE_CONSTANT_KEY = "key";
    private static final String ATTRIBUTE_CONSTANT_VALUE = "value";

    /**
     * Each policy key maps to one PolicyStub.ConfigPolicyName, and its whole value goes to
     * getRawObject instead of being read field by field.
     */
    private static final String PARENT_TAG_POLICY_STORE_INFO = "storeInfo";
    private static final String PARENT_TAG_POLICY_APPIRATOR = "appiraterInfo";
    private static final String PARENT_TAG_POLICY_TOC = "sharingTerms";
    private static final String PARENT_TAG_POLICY_WEBRTC = "webrtcOptions";

    // global Api List pojo
    private APIListPojo mAPIData;

    public GetConfigParser() {
        super(TAG);
    }

    /**
     * Returns null when the top-level value is not a JSON object, and otherwise the filled
     * APIListPojo. An IOException, or a JsonReader exception from input with the wrong shape,
     * reaches the caller only after the finally block has closed the reader.
     */
    public APIListPojo parse(InputStream is) throws IOException {

        // global Data Object
        mAPIData = new APIListPojo();

        // Decodes the stream as UTF-8; closing the JsonReader in finally also closes this
        // InputStreamReader and the stream under it.
        JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
        try {
            JsonToken nextToken = reader.peek();
            if (JsonToken.BEGIN_OBJECT != nextToken) {
                // The non-object value is consumed before returning null, and the return still
                // passes through finally, so the stream is closed.
                reader.skipValue();
                Log.w(TAG, "Response is not in JSON format, skipping ... ");
                return null;
            }

            // Begin reader now ...
            reader.beginObject();
            while (reader.hasNext()) {

                String specAttribute = reader.nextName();

                // Keys may come in any order. A repeated key is read again, and a repeated version
                // replaces the earlier one through setVersion.
                if (ATTRIBUTE_VERSION.equalsIgnoreCase(specAttribute)) {
                    mAPIData.setVersion(getStringValue(reader, ""));
                } else if (PARENT_TAG_SERVICE_LIST
                        .equalsIgnoreCase(specAttribute)) {

                    // beginArray throws if the value under services is not an array, and
                    // readServiceAPIs expects each element to be an object.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        readServiceAPIs(reader);
                    }
                    reader.endArray();
                } else if (PARENT_TAG_GENERAL_ERRORS
                        .equalsIgnoreCase(specAttribute)) {

                    reader.beginArray();
                    while (reader.hasNext()) {
                        APIErrorPojo pojo = readErrorObject(reader);
                        mAPIData.addToErrorList(pojo);
                    }
                    reader.endArray();
                } else if (PARENT_TAG_USER_ERRORS
                        .equalsIgnoreCase(specAttribute)) {

                    reader.beginArray();
                    while (reader.hasNext()) {
                        readUserErrorList(reader);
                    }
                    reader.endArray();
                } else if (PARENT_TAG_CONSTANTS
                        .equalsIgnoreCase(specAttribute)) {

                    reader.beginArray();
                    while (reader.hasNext()) {
                        readConstantsList(reader);
                    }
                    reader.endArray();
                } else if (PARENT_TAG_POLICY_STORE_INFO
                        .equalsIgnoreCase(specAttribute)) {

                    mAPIData.addToPolicies(
                            PolicyStub.ConfigPolicyName.CP_STORE_INFO,
                            getRawObject(reader, ""));
                } else if (PARENT_TAG_POLICY_APPIRATOR
                           .equalsIgnoreCase(specAttribute)) {

                    mAPIData.addToPolicies(
                            PolicyStub.ConfigPolicyName.CP_APPIRATOR,
                            getRawObject(reader, ""));
                } else if (PARENT_TAG_POLICY_TOC
                        .equalsIgnoreCase(specAttribute)) {

                    mAPIData.addToPolicies(
                            PolicyStub.ConfigPolicyName.CP_TERMS_CONDITIONS,
                            getRawObject(reader, ""));
                } else if (PARENT_TAG_POLICY_WEBRTC
                        .equalsIgnoreCase(specAttribute)) {

                    mAPIData.addToPolicies(
                            PolicyStub.ConfigPolicyName.CP_WEBRTC_OPTIONS,
                            getRawObject(reader, ""));
                } else {
                    // skipValue consumes the whole value, nested objects included, so the next
                    // nextName lands on the following key.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } finally {
            reader.close();
        }

        return mAPIData;
    }

    /**
     * Service name, URL and API entries are held in locals and applied only after endObject, so
     * key order inside the service does not matter. For example, {"apis":[...],"service":"x"}
     * still gives every API entry the service name "x". A missing name or URL stays "".
     */
    private void readServiceAPIs(JsonReader reader) throws IOException {
        String serviceName = "", serviceUrl = "";
        List<APIMetaPojo> listItems = new ArrayList<APIMetaPojo>();

        reader.beginObject();
        while (reader.hasNext()) {
            String tag = reader.nextName();
            if (ATTRIBUTE_SERVICE_NAME.equalsIgnoreCase(tag)) {
                // nextString throws if the value is JSON null or an object.
                serviceName = reader.nextString();
            } else if (ATTRIBUTE_SERVICE_URL.equalsIgnoreCase(tag)) {
                serviceUrl = reader.nextString();
            } else if (PARENT_TAG_APIS_LIST.equalsIgnoreCase(tag)) {
                // to be returned and attached to particular service
                reader.beginArray();
                while (reader.hasNext()) {
                    listItems.add(readAPI(reader));
                }
                reader.endArray();
            } else if (PARENT_TAG_SERVICE_ERRORS.equalsIgnoreCase(tag)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    APIErrorPojo pojo = readErrorObject(reader);
                    // Service-level errors share the temporary cache with the per-API errors that
                    // readAPI adds.
                    mAPIData.addToTempErrorListCache(pojo);
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        // set generic details for all ENDPOINTS and attach it to the apiList
        for (APIMetaPojo a : listItems) {
            a.setService(serviceName);
            a.setServiceDomainUrl(serviceUrl);

            mAPIData.addToApiList(a);
            mAPIData.commitTempErrorListCache(serviceName);
        }
    }

    /**
     * Returns an APIMetaPojo with name, URL and HTTP method only; readServiceAPIs fills in the
     * service name and domain URL. Errors are tagged with apiName after the object ends, so they
     * get the descriptor even if errors comes first, and get "" if there is no descriptor.
     */
    private APIMetaPojo readAPI(JsonReader reader) throws IOException {
        APIMetaPojo pojo = new APIMetaPojo();
        String apiName = "";

        // error list maintained for a particular API
        List<APIErrorPojo> errorTypeList = new ArrayList<APIErrorPojo>();

        reader.beginObject();
        while (reader.hasNext()) {
            String specAttribute = reader.nextName();

            if (ATTRIBUTE_API_NAME.equalsIgnoreCase(specAttribute)) {
                apiName = getStringValue(reader, "");
                pojo.setName(apiName);
            } else if (ATTRIBUTE_API_URL.equalsIgnoreCase(specAttribute)) {
                pojo.setUrl(getStringValue(reader, ""));
            } else if (ATTRIBUTE_HTTP_METHOD.equalsIgnoreCase(specAttribute)) {
                pojo.setHttpMethod(getStringValue(reader, ""));
            } else if (PARENT_TAG_ERROR_LIST.equalsIgnoreCase(specAttribute)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    errorTypeList.add(readErrorObject(reader));
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        // Set API name and add it to cache
        for (APIErrorPojo e : errorTypeList) {
            e.setAPIName(apiName);
            mAPIData.addToTempErrorListCache(e);
        }

        return pojo;
    }

    /**
     * Shared by genErrors, svcErrors and per-API errors lists. It reads type and msg as strings,
     * plus a nested conditions object holding httpCode and a responseBody string array. Fields
     * that are absent are never set, so the APIErrorPojo keeps whatever its constructor gave it.
     */
    private APIErrorPojo readErrorObject(JsonReader reader) throws IOException {
        APIErrorPojo errorPojo = new APIErrorPojo();
        reader.beginObject();
        while (reader.hasNext()) {
            String specAttribute = reader.nextName();

            if (ATTRIBUTE_ERROR_TYPE.equalsIgnoreCase(specAttribute)) {
                errorPojo.setType(reader.nextString());
            } else if (ATTRIBUTE_ERROR_MESSAGE.equalsIgnoreCase(specAttribute)) {
                errorPojo.setMessage(reader.nextString());
            } else if (PARENT_TAG_ERROR_CONDITIONS.equalsIgnoreCase(specAttribute)) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String errorAttribute = reader.nextName();

                    if (ATTRIBUTE_HTTP_CODE.equalsIgnoreCase(errorAttribute)) {
                        // nextInt also parses a numeric string such as "404"; a value like 4.5
                        // throws NumberFormatException.
                        errorPojo.setHttpCode(reader.nextInt());
                    } else if (ATTRIBUTE_RESP_BODY_LIST.equalsIgnoreCase(errorAttribute)) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            errorPojo.addToResponseBody(reader.nextString());
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return errorPojo;
    }

    /**
     * Reads one userErrors element per call and always adds a UserErrorPojo, even when key or msg
     * is missing and left as "".
     */
    private void readUserErrorList(JsonReader reader) throws IOException {
        String userErrorKey = "", userErrorMessage = "";

        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();

            if (ATTRIBUTE_UERROR_KEY.equalsIgnoreCase(key)) {
                userErrorKey = getStringValue(reader, "");
            } else if (ATTRIBUTE_UERROR_MESSAGE.equalsIgnoreCase(key)) {
                userErrorMessage = getStringValue(reader, "");
            }
            else {
                reader.skipValue();
            }
        }
        reader.endObject();

        mAPIData.addToUserErrorList(new UserErrorPojo(userErrorKey, userErrorMessage));
    }

    /**
     * Reads one constants element per call. The key is read with getStringValue and the value with
     * getRawObject, and a missing field stays "". An entry is added even when both are empty.
     */
    private void readConstantsList(JsonReader reader) throws IOException {
        String key = "", value = "";

        reader.beginObject();
        while (reader.hasNext()) {
            String constSpecKey = reader.nextName();

            if (ATTRIBUTE_CONSTANT_KEY.equalsIgnoreCase(constSpecKey)) {
                key = getStringValue(reader, "");
            } else if (ATTRIBUTE_CONSTANT_VALUE.equalsIgnoreCase(constSpecKey)) {
                value = getRawObject(reader, "");
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        mAPIData.addToConstantsList(new ConfigConstantPojo(key, value));
    }
}
