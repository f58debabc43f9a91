/*
 * Reads responseHeader.status.statusCode and statusMessage from a POST response into a
 * GenericPojo, either from a stream with JsonReader or from a string with org.json. Each parse
 * call first replaces mPojo, and the nested helper methods fill that shared field, so one instance
 * must not run overlapping parses. Missing levels leave the pojo's fields unset. In the string
 * form, errors are logged and swallowed.
 */
package net.taldalor.xfinityshare.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.taldalor.xfinityshare.common.http.JSONParserBase;
import net.taldalor.xfinityshare.pojo.GenericPojo;
import net.taldalor.xfinityshare.utilities.Log;

import org.json.JSONObject;

/**
 * Generic parser for parsing the status while HTTP POST
 * 
 */

public class GenericParser extends JSONParserBase {

	private static final String TAG = GenericParser.class.getSimpleName();
	/**
	 * Holds the result of the current parse. It is written by the private reader methods and
	 * replaced at the start of each parse call.
	 */
	private GenericPojo mPojo;

	// API Constants
	private static final String PARENT_TAG_RESP_HEADER = "responseHeader";
	private static final String PARENT_TAG_STATUS = "status";
	private static final String ATTR_STATUS_CODE = "statusCode";
	private static final String ATTR_STATUS_MESSAGE = "statusMessage";

	public GenericParser() {
		super(TAG);
	}

	/**
	 * Parser for simple Response api stream
	 * 
	 * @param statusStream Response { "responseHeader": { "status": { "statusCode":
	 * "STATUS_OK", "statusMessage": "Ok" } } }
	 * 
	 * @return Status Pojo with code and message
	 */
	public GenericPojo parse(InputStream statusStream) throws IOException {
		mPojo = new GenericPojo();

		final JsonReader jsonReader = new JsonReader(new InputStreamReader(
				statusStream, "UTF-8"));

		try {
			if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
				jsonReader.beginObject();

				while (jsonReader.hasNext()) {
					final String name = jsonReader.nextName();

					// Only responseHeader is descended into, and every other top-level value is
					// skipped.
					if (PARENT_TAG_RESP_HEADER.equalsIgnoreCase(name)) {
						readResponseHeader(jsonReader);
					} else {
						jsonReader.skipValue();
					}

				}

				jsonReader.endObject();

			} else {
				jsonReader.skipValue();
			}
		} finally {
			jsonReader.close();
		}

		Log.d(TAG, "Streamed POJO :: " + mPojo.toString());

		return mPojo;
	}

	/**
	 * The reader must be positioned at the responseHeader value, which has to be an object, or
	 * beginObject throws.
	 */
	private void readResponseHeader(final JsonReader jsonReader)
			throws IOException {

		jsonReader.beginObject();

		while (jsonReader.hasNext()) {
			jsonReader.peek();
			final String name = jsonReader.nextName();

			if (PARENT_TAG_STATUS.equalsIgnoreCase(name)) {
				readStatusCodeMessage(jsonReader);
			} else {
				jsonReader.skipValue();
			}
		}

		jsonReader.endObject();
	}

	/**
	 * Entered at the status value. It sets code and message as strings and skips other keys, then
	 * closes the object so the caller's loop can continue.
	 */
	private void readStatusCodeMessage(final JsonReader jsonReader)
			throws IOException {
		jsonReader.beginObject();

		while (jsonReader.hasNext()) {
			jsonReader.peek();
			final String name = jsonReader.nextName();

			if (ATTR_STATUS_CODE.equalsIgnoreCase(name)) {
				mPojo.setStatusCode(jsonReader.nextString());
			} else if (ATTR_STATUS_MESSAGE.equalsIgnoreCase(name)) {
				mPojo.setStatusMessage(jsonReader.nextString());
			} else {
				jsonReader.skipValue();
			}
		}

		jsonReader.endObject();
	}

	/**
	 * Parser for simple Response api
	 * 
	 * @param json
	 *            Response { "responseHeader": { "status": { "statusCode":
	 *            "STATUS_OK", "statusMessage": "Ok" } } }
	 * 
	 * @return Status Pojo with code and message
	 */
	public GenericPojo parse(final String json) {
		// Any parse error is logged, and the pojo is returned holding whatever had been set before
		// the failure.
		mPojo = new GenericPojo();

		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONObject responseHeaderNode = getJSONObject(jsonObj,
					PARENT_TAG_RESP_HEADER);

			// With no responseHeader node, the returned pojo keeps its fields unset.
			if (responseHeaderNode != null) {
				readResponseHeader(responseHeaderNode);
			}

		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}

		return mPojo;
	}

	/**
	 * Read responseHeader object
	 * 
	 * @param jsonObj
	 *            The responseHeader Node
	 */
	private void readResponseHeader(final JSONObject jsonObj) {
		// Missing statusCode or statusMessage keys are given the empty string as their fallback.
		JSONObject statusNode = getJSONObject(jsonObj, PARENT_TAG_STATUS);
		// check if status node exists
		if (null != statusNode) {
			mPojo.setStatusCode(getStringValue(statusNode, ATTR_STATUS_CODE, ""));

			mPojo.setStatusMessage(getStringValue(statusNode,ATTR_STATUS_MESSAGE, ""));
		}

	}

}
