/*
 * Extracts the tag guid from a create-tag response, either from a complete JSON string through
 * org.json or by streaming with JsonReader. The string form logs and swallows any failure and then
 * returns the empty string. The stream form matches the key ignoring case, skips all other fields,
 * and lets IO and format errors propagate.
 */
package net.taldalor.xfinityshare.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.taldalor.xfinityshare.common.http.JSONParserBase;
import net.taldalor.xfinityshare.utilities.Log;

import org.json.JSONObject;

/**
 *
 * Parser for the Create Tag Api Response
 *
 */
public class CreateTagApiParser extends JSONParserBase
{
    private static final String TAG = CreateTagApiParser.class.getSimpleName();

    private static final String ATTR_TAG_GUID = "tagguid";
    /**
     * Constructor
     */
    public CreateTagApiParser()
    {
        super(TAG);
    }

    /**
     * Parse The CreateTag Response JSON string
     *
     * @param json
     * @return
     */
    public String parse(final String json)
    {
        // Remains the empty string if the JSONObject constructor or the lookup throws, because the
        // exception is only logged.
        String tagGUID = "";

        try
        {
            JSONObject jsonObj = new JSONObject(json);

            // null is the fallback passed to the base helper when the key is absent.
            tagGUID = getStringValue(jsonObj, ATTR_TAG_GUID, null);
        }
        catch(Exception ex)
        {
            Log.e(TAG, ex.getMessage(), ex);
        }

        return tagGUID;
    }

    /**
     * Parse The CreateTag Response JSON stream
     */
    public String parse(InputStream jsonStream) throws IOException {
        String tagGUID = "";

        final JsonReader jsonReader = new JsonReader(new InputStreamReader(
                jsonStream, "UTF-8"));

        try {
            // A top-level value that is not an object is skipped whole, and the method returns the
            // empty string.
            if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                jsonReader.beginObject();

                while (jsonReader.hasNext()) {
                    final String name = jsonReader.nextName();

                    // Matched ignoring case. Every other value is skipped so that the reader stays
                    // on a name token for the next nextName call.
                    if (ATTR_TAG_GUID.equalsIgnoreCase(name)) {
                        tagGUID = jsonReader.nextString();
                    } else {
                        jsonReader.skipValue();
                    }

                }

                jsonReader.endObject();

            } else {
                jsonReader.skipValue();
            }
        } finally {
            // Closing the reader also closes the wrapped stream, and it happens even when parsing
            // throws.
            jsonReader.close();
        }

        return tagGUID;
    }
}
