/*
 * Reads one flat JSON object and copies its four recognised keys into a TOCPolicy supplied by the
 * caller, then returns that same instance. Keys compare case-insensitively, so "Version" and
 * "VERSION" both set the version. Unrecognised keys are skipped along with any nested value, and a
 * repeated key is applied each time, so its last value wins.
 */
package net.taldalor.xfinityshare.policies;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.taldalor.xfinityshare.common.http.JSONParserBase;

import org.apache.commons.io.IOUtils;

/**
 * Parses a TOCPolicy from the received JSON.
 */
public class TOCPolicyParser extends JSONParserBase
{
    private static final String TAG = TOCPolicyParser.class.getSimpleName();
    private static final String UTF_8_ENCODING = "UTF-8";
    
    private static final String ATTRIBUTE_FORCE_ACCEPTANCE = "shouldForceAcceptance";
    private static final String ATTRIBUTE_VERSION = "version";
    private static final String ATTRIBUTE_TITLE = "title";
    private static final String ATTRIBUTE_MESSAGE = "message";
    
    public TOCPolicyParser()
    {
        super(TAG);
    }
    
    public TOCPolicy parse(String jsonString, TOCPolicy policy) throws IOException
    {
        // The string is encoded to UTF-8 bytes and decoded with the same charset, so JsonReader
        // receives the text unchanged.
        InputStream in = IOUtils.toInputStream(jsonString, UTF_8_ENCODING);
        JsonReader reader = new JsonReader(new InputStreamReader(in, UTF_8_ENCODING));

        // The top level must be an object; a top-level array makes JsonReader throw an
        // IllegalStateException here.
        reader.beginObject();
        while (reader.hasNext())
        {
            String nextField = reader.nextName();
            if (nextField.equalsIgnoreCase(ATTRIBUTE_VERSION))
            {
                policy.setVersion(reader.nextString());
            }
            else if (nextField.equalsIgnoreCase(ATTRIBUTE_FORCE_ACCEPTANCE))
            {
                // shouldForceAcceptance must be a JSON boolean; a quoted "true" makes nextBoolean
                // throw, and keys read before it stay applied to the policy.
                policy.setForceAcceptance(reader.nextBoolean());
            }
            else if (nextField.equalsIgnoreCase(ATTRIBUTE_TITLE))
            {
                policy.setTitle(reader.nextString());
            }
            else if (nextField.equalsIgnoreCase(ATTRIBUTE_MESSAGE))
            {
                policy.setMessage(reader.nextString());
            }
            else 
            {
                reader.skipValue();
            }
        }
        // Nothing after the closing brace is read.
        reader.endObject();                                

        return policy;
    }
}
