package net.taldalor.xfinityshare.common.http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSDateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class contains useful methods for parsing JSON objects
 */
public abstract class JSONParserBase {

    /**
     * Static and reassigned by every constructor call, so all parsers log under the tag of the
     * most recently constructed instance.
     */
    private static String TAG = JSONParserBase.class.getSimpleName();

    /**
     * Constructor
     *
     * @param tagName the class name to use for a tag, only used in logging
     */
    public JSONParserBase(String tagName) {
        TAG = tagName;
    }

    /**
     * Checks if key exists in a JSONObject
     * @param json the JSONobject to check
     * @param key the key name to look for
     * @return true if the key exists in the json object
     */
    protected final boolean has (JSONObject json, String key) {
        // A null json or an empty key gives a null lookup, so both report false here.
        String s = getActualCaseSensitiveKey(json, key);
        if (TextUtils.isEmpty(s)){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Get a string value for a given key in a JSONObject.  The actual key use to get the String
     * is case sensitive but can be searched in a case insensitive manner.
     * @param json              The JSONObject to get the String value from
     * @param key               The key name to get the String value for
     * @param defaultValue      The value to return if key does not exist in the JSONObject
     * @return The String value from json if key exists else the defaultValue
     */
    public final String getStringValue(JSONObject json, String key, String defaultValue) {
        String ret = defaultValue;
        try {
            String s = getActualCaseSensitiveKey(json, key);
            if (!TextUtils.isEmpty(s)) {
                ret = json.getString(s);
            }

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return ret;
    }

    /**
     * Get an int value for a given key in a JSONObject.  The actual key use to get the int value is
     * case sensitive but can be searched in a case insensitive manner.
     *
     * @param json              The JSONObject to get the int value from
     * @param key               The key name to get the int value for
     * @param defaultValue      The value to return if key does not exist in the JSONObject
     * @return The int value from json if key exists else the defaultValue
     */
    public final int getIntValue(JSONObject json, String key, int defaultValue) {

        int ret = defaultValue;
        try {
            String s = getActualCaseSensitiveKey(json, key);
            if (!TextUtils.isEmpty(s)) {
                // JSONObject.getInt coerces numeric strings and truncates fractions, e.g. "42"
                // gives 42 and 3.9 gives 3; anything else throws, is logged, and defaultValue is
                // kept.
                ret = json.getInt(s);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return ret;
    }

    /**
     * Get a long value for a given key in a JSONObject.  The actual key use to get the long value is
     * case sensitive but can be searched in a case insensitive manner.
     *
     * @param json              The JSONObject to get the long value from
     * @param key               The key name to get the long value for
     * @param defaultValue      The value to return if key does not exist in the JSONObject
     * @return The long value from json if key exists else the defaultValue
     */
    protected final Long getLongValue(JSONObject json, String key, Long defaultValue) {

        // Boxed so a caller can pass null as defaultValue and tell a missing or unreadable value
        // apart from any stored number.
        Long ret = defaultValue;
        try {
            String s = getActualCaseSensitiveKey(json, key);
            if (!TextUtils.isEmpty(s)) {
                ret = json.getLong(s);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return ret;
    }

    /**
     * Get a Double value for a given key in a JSONObject.  The actual key use to get the double value is
     * case sensitive but can be searched in a case insensitive manner.
     *
     * @param json              The JSONObject to get the double value from
     * @param key               The key name to get the double value for
     * @param defaultValue      The value to return if key does not exist in the JSONObject
     * @return The double value from json if key exists else the defaultValue
     */
    protected final Double getDoubleValue(JSONObject json, String key, Double defaultValue) {

        // As with getLongValue, a null defaultValue lets a caller spot a missing or unreadable
        // value.
        Double ret = defaultValue;
        try {
            String s = getActualCaseSensitiveKey(json, key);
            if (!TextUtils.isEmpty(s)) {
                ret = json.getDouble(s);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return ret;
    }

    /**
     * Get a boolean value for a given key in a JSONObject.  The actual key use to get the boolean
     * value is case sensitive but can be searched in a case insensitive manner.
     *
     * @param json              The JSONObject to get the boolean value from
     * @param key               The key name to get the boolean value for
     * @param defaultValue      The value to return if key does not exist in the JSONObject
     * @return The boolean value from json if key exists else the defaultValue
     */
    public final boolean getBooleanValue(JSONObject json, String key, boolean defaultValue) {

        boolean ret = defaultValue;
        try {
            String s = getActualCaseSensitiveKey(json, key);
            if (!TextUtils.isEmpty(s)) {
                // getBoolean also accepts the strings "true" and "false" in any case; other values
                // throw, are logged, and leave defaultValue.
                ret = json.getBoolean(s);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return ret;
    }

    /**
     * Get a JSONObject value for a given key in a JSONObject.  The actual key use to get the JSONObject
     * value is case sensitive but can be searched in a case insensitive manner.
     *
     * @param json              The JSONObject to get the JSONObject value from
     * @param key               The key name to get the JSONObject value for
     * @return The JSONObject value if key exists else null
     */
    public final JSONObject getJSONObject(JSONObject json, String key) {
        JSONObject ret = null;
        String s = getActualCaseSensitiveKey(json, key);

        if (!TextUtils.isEmpty(s)) {
            // optJSONObject returns null for a present key whose value is not an object, so unlike
            // the other getters this path never logs.
            ret = json.optJSONObject(s);
        }

        return ret;
    }

    /**
     * Get a JSONObject value from a JSONArray.
     *
     * @param json              The JSONArray to get the JSONObject value from
     * @param position          The position in the array to get the JSONObject from
     * @return The JSONObject value from json if position exists else null
     */
    public final JSONObject getJSONObject(JSONArray json, int position) {
        JSONObject jsonObject = null;
        // A negative position or a null array returns null at once. A position past the end, or an
        // element that is not an object, throws, is logged, and null is returned.
        if (position >= 0 && json != null) {
            try {
                jsonObject = json.getJSONObject(position);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return jsonObject;
    }

    /**
     * Get a JSONArray value for a given key in a JSONObject.  The actual key use to get the JSONArray
     * value is case sensitive but can be searched in a case insensitive manner.
     *
     * @param json              The JSONObject to get the JSONArray value from
     * @param key               The key name to get the JSONArray value for
     * @return The JSONArray value from json if key exists else null
     */
    public final JSONArray getJSONArray(JSONObject json, String key) {
        JSONArray jsonArray = null;

        try {
            String s = getActualCaseSensitiveKey(json, key);
            if (!TextUtils.isEmpty(s)) {
                // A present key holding a non-array value throws, is logged, and null is returned.
                jsonArray = json.getJSONArray(s);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return jsonArray;
    }

    /**
     * Get a String array value for a given key in a JSONObject. Each entry in the JSONArray is converted to a
     * String value.  The actual key use to get the String array is case sensitive but can be searched
     * in a case insensitive manner.
     *
     * @param json              The JSONObject to get the String array from
     * @param key               The key name to get the String array for
     * @return The String list from json if key exists else an empty list
     */
    protected final ArrayList<String> getStringArrayValue(JSONObject json, String key) {

        ArrayList<String> list = new ArrayList<String>();

        try {
            String s = getActualCaseSensitiveKey(json, key);
            if (!TextUtils.isEmpty(s)) {
                // A non-array value is logged and the list stays empty; the result is never null.
                JSONArray jsonArray = json.getJSONArray(s);

                // convert JSONArray to String ArrayList
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        // Each element is stored as its toString text, so 7 becomes "7" and a
                        // nested object becomes its JSON text.
                        list.add(jsonArray.get(i).toString());
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return list;
    }

    /**
     * Get a Integer array value for a given key in a JSONObject. Each entry in the JSONArray is converted to a
     * Integer value.  The actual key use to get the Integer array is case sensitive but can be searched
     * in a case insensitive manner.
     *
     * @param json              The JSONObject to get the Integer array from
     * @param key               The key name to get the Integer array for
     * @return The Integer list from json if key exists else an empty list
     */
    protected final ArrayList<Integer> getIntegerArrayValue(JSONObject json, String key) {

        ArrayList<Integer> list = new ArrayList<Integer>();

        try {
            String s = getActualCaseSensitiveKey(json, key);
            if (!TextUtils.isEmpty(s)) {
                JSONArray jsonArray = json.getJSONArray(s);

                // convert JSONArray to Integer ArrayList
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        // Elements are converted through their text, so 7 and "7" both give 7. An
                        // element like 1.5 makes parseInt throw NumberFormatException, which the
                        // JSONException catch below does not handle, so it reaches the caller.
                        list.add(Integer.parseInt(jsonArray.get(i).toString()));
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return list;
    }

    /**
     * Get a date value for a given key in a JSONObject.  The actual key use to get the date  is
     * case sensitive but can be searched in a case insensitive manner.
     *
     * @param json              The JSONObject to get the date from
     * @param key               The key name to get the date value for
     * @param defaultValue      The value to return if key does not exist in the JSONObject
     * @return The date in long milliseconds value from json if key exists else the defaultValue
     */
    public final long getDateValue(JSONObject json, String key, long defaultValue) {

        long ret = defaultValue;
        try {
            String s = getActualCaseSensitiveKey(json, key);

            if (!TextUtils.isEmpty(s)) {
                s = json.getString(s);
                // An empty date string keeps defaultValue instead of being passed to
                // getDateInLong.
                if (!TextUtils.isEmpty(s)) {
                    ret = XSDateUtils.getDateInLong(s);
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return ret;
    }

    /**
     * Convert a case insensitive key to a JSONObject case sensitive key.
     *
     * @param json  The JSONObject to search for the key
     * @param key   A case insensitive key to search for
     * @return The case sensitive key as it exists in the JSONObject, returns null if key is not found.
     */
    private String getActualCaseSensitiveKey(JSONObject json, String key) {

        // A null json or an empty key always gives null, which callers treat as not found.
        if (null == json || TextUtils.isEmpty(key)) {
            key = null;
        } else {
            // An exact match is returned unchanged and skips the scan over all keys.
            if (!json.has(key)) {
                // look for key name in a case-insensitive manner
                String found = null;
                @SuppressWarnings("unchecked")
                Iterator itr = json.keys();
                while (itr.hasNext()) {
                    String property = (String) itr.next();
                    // When several keys differ only in case, the first one the key iterator yields
                    // wins.
                    if (property.equalsIgnoreCase(key)) {
                        found = property;
                        break;
                    }
                }
                key = found;
            }
        }

        return key;
    }
}
