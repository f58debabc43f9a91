/*
 * Streams a device registration response into a DeviceRegistrationPojo. It reads the resource,
 * status, hasErrors and alias keys, matching names ignoring case and skipping all other values. A
 * top-level value that is not an object leaves the pojo as it was constructed. The reader is
 * closed in a finally block, and IO or format errors propagate to the caller.
 */
package net.taldalor.xfinityshare.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.taldalor.xfinityshare.common.http.JSONParserBase;
import net.taldalor.xfinityshare.pojo.DeviceRegistrationPojo;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * Parser for device registration api response
 *
 */
public class DeviceRegistrationParser extends JSONParserBase
{
    private static final String TAG = DeviceRegistrationParser.class.getSimpleName();

    //Device registration pojo attributes
    private static final String ATTR_RESOURCE = "resource";
    private static final String ATTR_STATUS = "status";
    private static final String ATTR_HAS_ERRORS = "hasErrors";
    private static final String ATTR_ALIAS = "alias";

    private static final String ATTR_ERROR = "error";
    private static final String ATTR_ERROR_DESCRIPTION = "error_description";

    /**
     * Constructor
     */
    public DeviceRegistrationParser()
    {
        super(TAG);
    }

    /**
     * The api response contains the status of our attempt.
     * @param jsonStream
     * @return pojo with the resource, status, error flag and alias from the response.
     */
    public DeviceRegistrationPojo parse(final InputStream jsonStream) throws IOException {
    		
    	// Created before reading, so any key missing from the response keeps the pojo's default
    	// value.
    	DeviceRegistrationPojo devPojo = new DeviceRegistrationPojo();
    	
        final JsonReader jsonReader = new JsonReader(new InputStreamReader(jsonStream, "UTF-8"));
        try {
            if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    final String name = jsonReader.nextName();
                        
                    if(ATTR_RESOURCE.equalsIgnoreCase(name)) {
                    	devPojo.setResource(jsonReader.nextString());
                    }
                    else if(ATTR_STATUS.equalsIgnoreCase(name)) {
                    	devPojo.setStatus(jsonReader.nextString());
                    }
                    else if(ATTR_HAS_ERRORS.equalsIgnoreCase(name)) {
                    	// hasErrors must be a JSON boolean, because nextBoolean throws
                    	// IllegalStateException on any other token.
                    	devPojo.setHasErrors(jsonReader.nextBoolean());
                    	
                    }
                    else if(ATTR_ALIAS.equalsIgnoreCase(name)) {
                    	devPojo.setAlias(jsonReader.nextString());
                    }
                    else {
                            // skipValue consumes nested objects and arrays whole, which keeps the
                            // loop on the next name.
                            jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
            } else {
                jsonReader.skipValue();
            }
        } finally {
            // Closing the reader also closes the input stream that was passed in.
            jsonReader.close();
        }

        // Logs the parsed pojo after the reader is closed, so only a successful parse reaches this
        // line.
        Log.d(TAG, "devPojo :: " + devPojo.toString());

        return devPojo;
    }
}
