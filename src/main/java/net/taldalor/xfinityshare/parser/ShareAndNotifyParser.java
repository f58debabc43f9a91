package net.taldalor.xfinityshare.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.taldalor.xfinityshare.common.http.JSONParserBase;
import net.taldalor.xfinityshare.pojo.ShareAndNotifyPojo;
import net.taldalor.xfinityshare.utilities.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser for parsing the share and notify response.
 */
public class ShareAndNotifyParser extends JSONParserBase {

	// region Member Variables
	private static final String TAG = ShareAndNotifyParser.class.getSimpleName();
	private static final String PARENT_TAG_RESP_HEADER = "responseHeader";
	private static final String PARENT_TAG_STATUS = "status";
	private static final String ATTR_STATUS_CODE = "statusCode";
	private static final String ATTR_STATUS_MESSAGE = "statusMessage";
	private static final String PARENT_TAG_SHARES_AND_NOTIFY_STATUS = "sharesAndNotifyStatus";
	private static final String PARENT_ARRAY_UIDLIST = "uidList";
	private static final String PARENT_ARRAY_TNLIST = "tnList";
	private static final String ATTR_TNLIST_STATUS = "status";
	private static final String ATTR_TNLIST_TN = "tn";
	private static final String ATTR_TNLIST_CODE = "code";
	private static final String ATTR_UIDLIST_STATUS = "status";
	private static final String ATTR_UIDLIST_UID = "uid";
	private static final String ATTR_UIDLIST_CODE = "code";
	/**
	 * The helpers fill this shared result. Each parse call replaces it, so concurrent parse calls
	 * on one instance overwrite each other's result.
	 */
	private ShareAndNotifyPojo mShareAndNotifyPojo;
	// endregion

	// region Constructor
	/**
	 * Constructor.
	 */
	public ShareAndNotifyParser() {
		super(TAG);
	}

	// endregion

	/**
	 * Parse the response of type {@linkplain String}.
	 * 
	 * @param responseFile
	 *            String to be parsed.
	 * @return Reference of {@link ShareAndNotifyPojo}
	 */
	public ShareAndNotifyPojo parse(String responseFile) {
		// A fresh result per call keeps entries from an earlier parse out of this one.
		mShareAndNotifyPojo = new ShareAndNotifyPojo();

		try {
			JSONObject respObj = new JSONObject(responseFile);

			// READ RESPONSE HEADER
			JSONObject responseHeaderObj = getJSONObject(respObj, PARENT_TAG_RESP_HEADER);
			// A missing header leaves the status code and message unset.
			if (responseHeaderObj != null) {
				readResponseHeader(responseHeaderObj);
			}

			// READ SHARES AND NOTIFY STATUS
			JSONObject sharesAndNotifyStatusObj = getJSONObject(respObj, PARENT_TAG_SHARES_AND_NOTIFY_STATUS);
			// A missing sharesAndNotifyStatus leaves both entry lists empty.
			if (sharesAndNotifyStatusObj != null) {
				readShareAndNotifyStatus(sharesAndNotifyStatusObj);
			}

		} catch (Exception e) {
			// Failures are logged, not thrown; the returned result holds whatever was filled
			// before the error.
			Log.e(TAG, e.getMessage(), e);
		}

		return mShareAndNotifyPojo;
	}

	/**
	 * Parses the given input stream and returns a {@linkplain ShareAndNotifyPojo} object.
	 * 
	 * @param inputStream input stream to be parsed.
	 * @return Instance of {@linkplain ShareAndNotifyPojo}.
	 * @throws IOException If the reader throws any exception while reading.
	 */
	public ShareAndNotifyPojo parse(InputStream inputStream) throws IOException {
		mShareAndNotifyPojo = new ShareAndNotifyPojo();
		JsonReader rootReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));

		try {
			/*
			 * START GET ROOT OBJECT
			 */
			if (rootReader.peek() != JsonToken.BEGIN_OBJECT) {
				// A root that is not an object is skipped, returning an empty result.
				rootReader.skipValue();
			} else {
				rootReader.beginObject();

				while (rootReader.hasNext()) {
					String keyName = rootReader.nextName();

					// READ RESPONSE HEADER
					if (PARENT_TAG_RESP_HEADER.equalsIgnoreCase(keyName)) {
						// The helper consumes the whole header object, leaving the reader on the
						// next root key.
						readResponseHeader(rootReader);
					}
					// READ SHARES AND NOTIFY STATUS
					else if (PARENT_TAG_SHARES_AND_NOTIFY_STATUS.equalsIgnoreCase(keyName)) {
						readShareAndNotifyStatus(rootReader);
					} else {
						rootReader.skipValue();
					}
				}

				rootReader.endObject();
			}
		} finally {
			rootReader.close();
		}

		return mShareAndNotifyPojo;
	}

	/**
	 * Reads the response header {@linkplain JSONObject}.
	 * 
	 * @param responseHeader
	 *            {@linkplain JSONObject} of the response header.
	 */
	private void readResponseHeader(JSONObject responseHeader) {
		JSONObject statusObj = getJSONObject(responseHeader, PARENT_TAG_STATUS);

		if (statusObj != null) {
			// A missing code or message is stored as "".
			String statusCode = getStringValue(statusObj, ATTR_STATUS_CODE, "");
			String statusMessage = getStringValue(statusObj, ATTR_STATUS_MESSAGE, "");

			mShareAndNotifyPojo.setStatusCode(statusCode);
			mShareAndNotifyPojo.setStatusMessage(statusMessage);
		}
	}

	/**
	 * Reads {@linkplain JsonReader} and sets the status code returned from the server.
	 * 
	 * @param jsonReader {@linkplain JsonReader}.
	 * @throws IOException If the reader throws any exception while reading.
	 */
	private void readResponseHeader(JsonReader jsonReader) throws IOException {

		// The value must be an object; anything else makes beginObject throw.
		jsonReader.beginObject();

		while (jsonReader.hasNext()) {

			String keyName = jsonReader.nextName();

			// TAG STATUS
			if (PARENT_TAG_STATUS.equalsIgnoreCase(keyName)) {
				// START STATUS OBJECT
				jsonReader.beginObject();

				while (jsonReader.hasNext()) {
					String statusKey = jsonReader.nextName();

					if (ATTR_STATUS_CODE.equalsIgnoreCase(statusKey)) {
						// nextString also returns a number as text; a boolean or null value
						// throws.
						String statusCode = jsonReader.nextString();
						mShareAndNotifyPojo.setStatusCode(statusCode);
					} else if (ATTR_STATUS_MESSAGE.equalsIgnoreCase(statusKey)) {
						String statusMessage = jsonReader.nextString();
						mShareAndNotifyPojo.setStatusMessage(statusMessage);
					} else {
						jsonReader.skipValue();
					}
				}

				// END STATUS OBJECT
				jsonReader.endObject();

			} else {
				jsonReader.skipValue();
			}
		}
		jsonReader.endObject();
	}

	/**
	 * Reads the shares and notify status {@linkplain JSONObject}.
	 * 
	 * @param sharesAndNotifyStatus
	 *            {@linkplain JSONObject} of the shares and notify status.
	 */
	private void readShareAndNotifyStatus(JSONObject sharesAndNotifyStatus) {
		// GET LIST OF TNS
		JSONArray tnListArr = getJSONArray(sharesAndNotifyStatus, PARENT_ARRAY_TNLIST);
		// This overload always adds tn entries before uid entries. The stream overload adds them
		// in the order their keys appear.
		getTnListEntryValue(tnListArr);

		// GET LIST OF UIDS
		JSONArray uidListArr = getJSONArray(sharesAndNotifyStatus, PARENT_ARRAY_UIDLIST);
		getUidListEntries(uidListArr);
	}

	/**
	 * Reads the {@linkplain JsonReader} for the sharesAndNotifyStatus object.
	 * 
	 * @param jsonReader {@linkplain JsonReader} to be read.
	 * @throws IOException If the reader throws any exception while reading.
	 */
	private void readShareAndNotifyStatus(JsonReader jsonReader) throws IOException {

		jsonReader.beginObject();

		while (jsonReader.hasNext()) {

			String keyName = jsonReader.nextName();

			// GET LIST OF UIDS
			if (PARENT_ARRAY_UIDLIST.equalsIgnoreCase(keyName)) {
				// Each helper consumes its whole array, so the loop resumes at the next key.
				getUidListEntries(jsonReader);
			}
			// GET LIST OF TNS
			else if (PARENT_ARRAY_TNLIST.equalsIgnoreCase(keyName)) {
				getTnListEntryValue(jsonReader);
			} else {
				jsonReader.skipValue();
			}
		}
		jsonReader.endObject();
	}

	/**
	 * Gets JSON Array of entries into uidList array and adds them to {@linkplain ShareAndNotifyPojo}. If given jsonArray is null, it returns.
	 * 
	 * @param jsonArray Entries of the uidList array.
	 */
	private void getUidListEntries(JSONArray jsonArray) {

		if (jsonArray == null) {
			return;
		}
		int numEntries = jsonArray.length();

		for (int i = 0; i < numEntries; i++) {
			JSONObject entryObj = getJSONObject(jsonArray, i);

			// Status is passed as read here; the stream overload reads a boolean and passes its
			// text.
			String uidStatus = getStringValue(entryObj, ATTR_UIDLIST_STATUS, "");
			String uid = getStringValue(entryObj, ATTR_UIDLIST_UID, "");
			String uidCode = getStringValue(entryObj, ATTR_UIDLIST_CODE, "");
			// false marks a uid entry and true a tn entry. The arguments go in the order status,
			// code, value, not the order they were read.
			mShareAndNotifyPojo.addToList(false, uidStatus, uidCode, uid);

		}
	}

	/**
	 * Gets {@linkplain JsonReader} to each entry of uidList array and adds them to {@linkplain ShareAndNotifyPojo}.
	 * 
	 * @param jsonReader to be read.
	 * @throws IOException If the reader throws any exception while reading.
	 */
	private void getUidListEntries(JsonReader jsonReader) throws IOException {

		// START uidList
		jsonReader.beginArray();
		while (jsonReader.hasNext()) {

			String uid = "";
			String uidCode = "";
			// An entry without a status key is recorded as "false".
			boolean status = false;

			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String keyName = jsonReader.nextName();

				// UID
				if (ATTR_UIDLIST_UID.equalsIgnoreCase(keyName)) {
					uid = jsonReader.nextString();
				}
				// SUCCESS FLAG
				else if (ATTR_UIDLIST_STATUS.equalsIgnoreCase(keyName)) {
					// nextBoolean throws if status is not a JSON boolean, for example the quoted
					// string "true".
					status = jsonReader.nextBoolean();
				}
				// UIDCODE
				else if (ATTR_UIDLIST_CODE.equalsIgnoreCase(keyName)) {
					uidCode = jsonReader.nextString();
				} else {
					jsonReader.skipValue();
				}

			}

			jsonReader.endObject();

			// Boolean.toString gives "true" or "false", so both overloads hand the status over as
			// text.
			mShareAndNotifyPojo.addToList(false, Boolean.toString(status), uidCode, uid);
		}
		// END uidList
		jsonReader.endArray();
	}

	/**
	 * Gets JSON Array of entries into tnList array and adds them to {@linkplain ShareAndNotifyPojo}. If given jsonArray is null, it returns.
	 * 
	 * @param jsonArray Entries of the tnList array.
	 */
	private void getTnListEntryValue(JSONArray jsonArray) {
		if (jsonArray == null) {
			return;
		}
		int numEntries = jsonArray.length();

		for (int i = 0; i < numEntries; i++) {
			JSONObject entryObj = getJSONObject(jsonArray, i);

			String tnStatus = getStringValue(entryObj, ATTR_TNLIST_STATUS, "");
			String tn = getStringValue(entryObj, ATTR_TNLIST_TN, "");
			String tnCode = getStringValue(entryObj, ATTR_TNLIST_CODE, "");
			mShareAndNotifyPojo.addToList(true, tnStatus, tnCode, tn);

		}
	}

	/**
	 * Gets {@linkplain JsonReader} to each entry of tnList array and adds them to {@linkplain ShareAndNotifyPojo}.
	 * 
	 * @param jsonReader to be read.
	 * @throws IOException If the reader throws any exception while reading.
	 */
	private void getTnListEntryValue(JsonReader jsonReader) throws IOException {

		// START tnList
		jsonReader.beginArray();
		while (jsonReader.hasNext()) {

			String tn = "";
			String tnCode = "";
			// An entry without a status key is recorded as "false".
			boolean status = false;

			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String keyName = jsonReader.nextName();

				// TN
				if (ATTR_TNLIST_TN.equalsIgnoreCase(keyName)) {
					tn = jsonReader.nextString();
				}
				// SUCCESS FLAG
				else if (ATTR_TNLIST_STATUS.equalsIgnoreCase(keyName)) {
					// nextBoolean throws if status is a quoted string instead of a JSON boolean.
					status = jsonReader.nextBoolean();
				}
				// TNCODE
				else if (ATTR_TNLIST_CODE.equalsIgnoreCase(keyName)) {
					tnCode = jsonReader.nextString();
				} else {
					jsonReader.skipValue();
				}

			}

			jsonReader.endObject();

			// true marks a tn entry. The arguments go in the order status, code, value.
			mShareAndNotifyPojo.addToList(true, Boolean.toString(status), tnCode, tn);
		}
		// END tnList
		jsonReader.endArray();

	}
}
