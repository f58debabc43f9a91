package net.taldalor.xfinityshare.common.http;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

import net.taldalor.xfinityshare.utilities.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONReaderBase {

    /**
     * Per instance and final, unlike the shared tag in JSONParserBase.
     */
    private final String TAG;

    public JSONReaderBase(String tagName) {
        super();

        TAG = tagName;
    }

    /**
     * Get a string value from the provided JSONReader.
     * @param reader            The JSONReader to get the String value from
     * @param defaultValue      The value to return if the reader is null or the next value is null
     * @return The String value from reader if present else the defaultValue
     */
    public final String getStringValue(JsonReader reader, String defaultValue) {
        String ret = defaultValue;
        try {
            // A JSON null is peeked but not consumed, so the reader still points at it on return
            // and the caller must skip it before reading on. A number token is returned as its
            // text; an object or array start throws IllegalStateException, which is not caught
            // here.
            if (null != reader && JsonToken.NULL != reader.peek()) {
                ret = reader.nextString();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return ret;
    }

    /**
     * Get a int value from the provided JSONReader. The value must be the actual
     * reference for the JSONReader, meaning the Reader must have not advanced since
     * it's use.
     *
     * @param reader            The JSONReader to get the int value from
     * @param defaultValue      The value to return if key does not exist in the JSONObject
     * @return The int value from reader if key exists else the defaultValue
     */
    protected final int getIntValue(JsonReader reader, int defaultValue) {

        int ret = defaultValue;

        try {
            if (null != reader) {
                // Only IOException is caught. A token of another type raises
                // IllegalStateException, and a number that does not fit an int raises
                // NumberFormatException; both reach the caller.
                ret = reader.nextInt();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return ret;
    }

    /**
     * Get a long value from the provided JSONReader. The value must be the actual
     * reference for the JSONReader, meaning the Reader must have not advanced since
     * it's use.
     *
     * @param reader            The JSONReader to get the long value from
     * @param defaultValue      The value to return if key does not exist in the JSONObject
     * @return The long value from reader if key exists else the defaultValue
     */
    protected final long getLongValue(JsonReader reader, long defaultValue) {

        long ret = defaultValue;

        try {
            if (null != reader){
                ret = reader.nextLong();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return ret;
    }

    /**
     * Get a double value from the provided {link android.util.JsonReader}. The value must be the actual
     * reference for the JSONReader, meaning the Reader must have not advanced since
     * it's use.
     *
     * @param reader            The JSONReader to get the double value from
     * @param defaultValue      The value to return if key does not exist in the JSONObject
     * @return The double value from reader if key exists else the defaultValue
     */
    protected final double getLongValue(JsonReader reader, double defaultValue) {

        double ret = defaultValue;

        try {
            if (null != reader){
                // The overload is picked by defaultValue's type: 0.0 selects this double reader,
                // while 0L selects the long one above.
                ret = reader.nextDouble();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return ret;
    }

    /**
     * Get a boolean value from the provided JSONReader. The value must be the actual
     * reference for the JSONReader, meaning the Reader must have not advanced since
     * it's use.
     *
     * @param reader            The JSONReader to get the boolean value from
     * @param defaultValue      The value to return if key does not exist in the JSONObject
     * @return The boolean value from reader if key exists else the defaultValue
     */
    protected final boolean getBooleanValue(JsonReader reader, boolean defaultValue) {

        boolean ret = defaultValue;

        try {
            if (null != reader) {
                // nextBoolean accepts only a boolean token; a JSON null or a string throws
                // IllegalStateException, which is not caught here.
                ret = reader.nextBoolean();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return ret;
    }

    /**
     * Parses the next object (or array) from the reader, converting all attributes to
     * a JSONObject and converting that back to a string.
     *
     * @param reader the reader containing the object in its next position
     * @param defaultValue the string to return if there is an issue parsing the object
     * @return a string representation of the object (or array) contained in the json, or defaultValue
     */
    public final String getRawObject(JsonReader reader, String defaultValue) {

        String ret;
        try {
            // The value is read into a holder object under a temporary name, so processRecursive
            // always has a named slot for the top-level value.
            JSONObject jsonObject = new JSONObject();

            String name = "tmp";

            processRecursive(reader, jsonObject, null, name);

            // optString returns a stored object or array as JSON text, e.g. a reader at {"a":1}
            // yields {"a":1}. A top-level number or string comes back as its text, and a top-level
            // null, which leaves no entry, gives "".
            ret = jsonObject.optString(name, "");

        } catch (Exception e) {
            android.util.Log.e(TAG, e.getMessage(), e);
            ret = defaultValue;
        }

        return ret;
    }

    //recursive method to read the next value (after any name) and add it to the object or array
    private void processRecursive(JsonReader reader, JSONObject jsonObject, JSONArray jsonArray,
                                  String name) throws IOException, JSONException {

        // Each call reads one optional member name and then exactly one value. Only NAME loops;
        // every other branch returns after that value.
        while (true) {
            JsonToken token = reader.peek();
            switch (token) {
                case BEGIN_ARRAY:
                    reader.beginArray();

                    JSONArray array = new JSONArray();
                    while (reader.hasNext()) {
                        processRecursive(reader, null, array, null);
                    }
                    reader.endArray();
                    // A value goes into jsonObject under name when both are set, otherwise it is
                    // appended to jsonArray; with neither set, it is read and dropped.
                    if (null != name && null != jsonObject) {
                        jsonObject.put(name, array);
                    } else if (null != jsonArray) {
                        jsonArray.put(array);
                    }
                    break;
                case BEGIN_OBJECT:

                    reader.beginObject();

                    JSONObject startObject = new JSONObject();
                    while (reader.hasNext()) {
                        processRecursive(reader, startObject, null, null);
                    }
                    reader.endObject();
                    if (null != name && null != jsonObject) {
                        jsonObject.put(name, startObject);
                    } else if (null != jsonArray) {
                        jsonArray.put(startObject);
                    }
                    break;
                // These consume a closing token only when a call starts on one. The hasNext loops
                // above stop before closing tokens, which endArray and endObject there then
                // consume.
                case END_ARRAY:
                    reader.endArray();
                    return;
                case END_OBJECT:
                    reader.endObject();
                    return;
                case NAME:
                    name = reader.nextName();
                    continue;
                case STRING:
                    String value = reader.nextString();
                    if (null != name && null != jsonObject) {
                        jsonObject.put(name, value);
                    } else if (null != jsonArray) {
                        jsonArray.put(value);
                    }
                    break;
                case NUMBER:
                    int intValue;
                    try {
                        // JsonReader consumes the number only when the conversion succeeds, so a
                        // failed nextInt leaves it for nextLong, then nextDouble. E.g. 3000000000
                        // overflows int and is read as a long; 2.5 fails both and is read as a
                        // double.
                        intValue = reader.nextInt();
                        if (null != name && null != jsonObject) {
                            jsonObject.put(name, intValue);
                        } else if (null != jsonArray) {
                            jsonArray.put(intValue);
                        }
                    } catch (NumberFormatException e) {
                        try {
                            long longValue = reader.nextLong();
                            if (null != name && null != jsonObject) {
                                jsonObject.put(name, longValue);
                            } else if (null != jsonArray) {
                                jsonArray.put(longValue);
                            }
                        } catch (NumberFormatException e1) {
                            double doubleValue = reader.nextDouble();
                            if (null != name && null != jsonObject) {
                                jsonObject.put(name, doubleValue);
                            } else if (null != jsonArray) {
                                jsonArray.put(doubleValue);
                            }
                        }
                    }
                    break;
                case BOOLEAN:
                    boolean booleanValue = reader.nextBoolean();
                    if (null != name && null != jsonObject) {
                        jsonObject.put(name, booleanValue);
                    } else if (null != jsonArray) {
                        jsonArray.put(booleanValue);
                    }
                    break;
                case NULL:
                    reader.nextNull();
                    if (null != name && null != jsonObject) {
                        // The cast selects the Object overloads. JSONObject.put with a null value
                        // removes the name, so a null member is absent from the result, while the
                        // array gets a null element.
                        jsonObject.put(name, (Object) null);
                    } else if (null != jsonArray) {
                        jsonArray.put((Object) null);
                    }
                    break;
                // END_DOCUMENT lands here and returns without reading.
                default:
                    return;
            }
            return;
        }
    }
}
