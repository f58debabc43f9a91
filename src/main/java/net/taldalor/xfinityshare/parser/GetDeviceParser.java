/*
 * Parses a device lookup response into a GetDevicePojo held in mGetDevicePojo, which parse creates
 * anew each time and the private readers fill. The top-level responseHeader.status object supplies
 * the status code and message. The response object supplies the device fields and a subscriptions
 * string array. Keys are matched case-insensitively and any other keys are skipped. When the
 * top-level value is not an object, parse returns an empty pojo, whereas the config parser returns
 * null in that case.
 */
package net.taldalor.xfinityshare.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.taldalor.xfinityshare.common.http.JSONParserBase;
import net.taldalor.xfinityshare.pojo.GetDevicePojo;
import net.taldalor.xfinityshare.utilities.Log;

public class GetDeviceParser extends JSONParserBase {
    private static final String TAG = GetDeviceParser.class.getSimpleName();

    private static final String PARENT_TAG_RESPONSE = "response";
    private static final String PARENT_TAG_RESP_HEADER = "responseHeader";
    private static final String PARENT_TAG_STATUS = "status";

    private static final String ATTR_APPID = "appId";
    private static final String ATTR_DEVICEID = "deviceId";
    private static final String ATTR_TOKEN = "token";
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_VERSION = "version";
    private static final String ATTR_USER = "user";
    private static final String ATTR_SUBSCRIPTIONS = "subscriptions";
    private static final String ATTR_DESCRIPTION = "description";

    private static final String ATTR_STATUS_CODE = "statusCode";
    private static final String ATTR_STATUS_MESSAGE = "statusMessage";

    private GetDevicePojo mGetDevicePojo;

    public GetDeviceParser() {
        super(TAG);
    }

    /**
     * Returns a non-null GetDevicePojo on normal return; fields absent from the JSON are never
     * set. The reader is closed in finally even when an exception escapes.
     */
    public GetDevicePojo parse(InputStream is) throws IOException {

        mGetDevicePojo = new GetDevicePojo();

        JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
        try {
            JsonToken nextToken = reader.peek();

            if (JsonToken.BEGIN_OBJECT != nextToken) {
                // Consumes the non-object value and falls through to return the fresh, unfilled
                // pojo without logging a warning.
                reader.skipValue();
            } else {
                reader.beginObject();
                while (reader.hasNext()) {
                    String specAttribute = reader.nextName();
                    if (PARENT_TAG_RESP_HEADER.equalsIgnoreCase(specAttribute)) {
                        readResponseHeader(reader);
                    } else if (PARENT_TAG_RESPONSE.equalsIgnoreCase(specAttribute)) {
                        readResponse(reader);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } finally {
            reader.close();
        }
        // Logs the pojo's toString at debug level, so whatever that method prints, token included,
        // reaches the log.
        Log.d(TAG, "mGetDevicePojo :: " + mGetDevicePojo.toString());
        return mGetDevicePojo;
    }

    private void readResponseHeader(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String specAttribute = reader.nextName();
            if (PARENT_TAG_STATUS.equalsIgnoreCase(specAttribute)) {
                readStatusCodeMessage(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Values go through nextString, so a numeric statusCode such as 200 is stored as the text
     * "200". A JSON null or nested object there throws IllegalStateException.
     */
    private void readStatusCodeMessage(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String specAttribute = reader.nextName();
            // Logs every key seen inside status, including skipped ones.
            Log.d(TAG, "GetDevice :: " + specAttribute);

            if (ATTR_STATUS_CODE.equalsIgnoreCase(specAttribute)) {
                mGetDevicePojo.setStatusCode(reader.nextString());
            } else if (ATTR_STATUS_MESSAGE.equalsIgnoreCase(specAttribute)) {
                mGetDevicePojo.setStatusMessage(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Every scalar field is read with nextString; if a key repeats, the later value replaces the
     * earlier one through its setter.
     */
    private void readResponse(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String specAttribute = reader.nextName();

            if (ATTR_APPID.equalsIgnoreCase(specAttribute)) {
                mGetDevicePojo.setAppId(reader.nextString());
            } else if (ATTR_DEVICEID.equalsIgnoreCase(specAttribute)) {
                mGetDevicePojo.setDeviceId(reader.nextString());
            } else if (ATTR_TOKEN.equalsIgnoreCase(specAttribute)) {
                mGetDevicePojo.setToken(reader.nextString());
            } else if (ATTR_TYPE.equalsIgnoreCase(specAttribute)) {
                mGetDevicePojo.setType(reader.nextString());
            } else if (ATTR_VERSION.equalsIgnoreCase(specAttribute)) {
                mGetDevicePojo.setVersion(reader.nextString());
            } else if (ATTR_USER.equalsIgnoreCase(specAttribute)) {
                mGetDevicePojo.setUser(reader.nextString());
            } else if (ATTR_DESCRIPTION.equalsIgnoreCase(specAttribute)) {
                mGetDevicePojo.setDescription(reader.nextString());
            } else if (ATTR_SUBSCRIPTIONS.equalsIgnoreCase(specAttribute)) {
                // readSubscriptions drains the whole array on its first call, so this loop runs
                // once for a non-empty array. For ["a","b"], the first pass returns [a, b],
                // hasNext is then false and endArray follows. For an empty array the loop never
                // runs and setSubscriptions is not called.
                reader.beginArray();
                while (reader.hasNext()) {
                    mGetDevicePojo.setSubscriptions(readSubscriptions(reader));
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Reads strings until the end of the array the caller has already opened; it neither begins
     * nor ends the array itself. Numbers come back as their text, while an object or null element
     * makes nextString throw.
     */
    private ArrayList<String> readSubscriptions(JsonReader reader) throws IOException {
        String subscription;
        ArrayList<String> subscriptions = new ArrayList<String>();
        while (reader.hasNext()) {
            subscription = reader.nextString();
            Log.d(TAG, " String :: " + subscription);
            subscriptions.add(subscription);
        }
        return subscriptions;
    }
}
