/*
 * Parses a JSON error response body into an XCommError, copying "status" and "messageId" and
 * turning each element of the "messages" array into an XCommError.Message appended to it. parse
 * returns null when the body does not begin with an object. The reader, and with it the caller's
 * stream, is closed on every path, including that early return. Keys match case-insensitively, and
 * any other key's value is skipped.
 */
package net.taldalor.xfinityshare.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.taldalor.xfinityshare.common.http.JSONReaderBase;
import net.taldalor.xfinityshare.pojo.XCommError;
import net.taldalor.xfinityshare.utilities.Log;

public class XCommErrorResponseParser extends JSONReaderBase  {
    private static final String TAG = XCommErrorResponseParser.class.getSimpleName();
    private static final String ATTRIBUTE_STATUS = "status";
    private static final String ATTRIBUTE_MESSAGE_ID = "messageId";
    private static final String ATTRIBUTE_MESSAGES = "messages";
    private static final String ATTRIBUTE_MESSAGE = "message";
    private static final String ATTRIBUTE_CODE = "code";
    private static final String ATTRIBUTE_TYPE = "type";

    private String mSeverCode;

    public XCommErrorResponseParser() {
        super(TAG);
    }

    /**
     * Parses the error response input stream. This looks something like
     *
     * {
     "status": "error",
     "messages": [
     {
     "code": "400",
     "message": "Outbound Beta user Trying to try=false for login",
     "type": "Fatal"
     }
     ],
     "messageId": "123456"
     }
     */
    public XCommError parse(InputStream in) throws IOException {
        // Created before the format check, so a valid object that has none of the known keys still
        // yields an XCommError holding only its defaults.
        XCommError error = new XCommError();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            // If it's not JSON parsable, then return null
            // A sort of very rudimentary check
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                reader.skipValue();
                Log.w(TAG, "Response is not in JSON format, skipping ... ");
                // The finally block still closes the reader on this return. Callers must tell this
                // null apart from an error that merely has empty fields.
                return null;
            }

            // This is the first opening brace '{'
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (ATTRIBUTE_STATUS.equalsIgnoreCase(name)) {
                    error.setmStatus(reader.nextString());
                } else if (ATTRIBUTE_MESSAGE_ID.equalsIgnoreCase(name)) {
                    error.setmMessageId(reader.nextString());
                } else if (ATTRIBUTE_MESSAGES.equalsIgnoreCase(name)) {
                    // The "messages" value must be an array of objects; otherwise beginArray or
                    // beginObject throws IllegalStateException, which propagates out of parse.
                    readMessageList(error, reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } finally {
            reader.close();
        }

        return error;
    }

    /**
     * Each array element yields one Message in array order, even when it has none of "code",
     * "type" or "message".
     */
    private void readMessageList(XCommError error, JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();

            XCommError.Message message = new XCommError.Message();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (ATTRIBUTE_CODE.equalsIgnoreCase(name)) {
                    message.setCode(reader.nextString());
                } else if (ATTRIBUTE_TYPE.equalsIgnoreCase(name)) {
                    message.setType(reader.nextString());
                } else if (ATTRIBUTE_MESSAGE.equalsIgnoreCase(name)) {
                    message.setMessage(reader.nextString());
                } else {
                    reader.skipValue();
                }
            }

            // The message is attached before its closing brace is consumed, so it is already on
            // the error if endObject then throws.
            error.addMessage(message);
            reader.endObject();
        }

        reader.endArray();
    }
}
