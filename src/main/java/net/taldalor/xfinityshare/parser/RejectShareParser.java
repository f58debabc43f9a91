package net.taldalor.xfinityshare.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.taldalor.xfinityshare.common.http.JSONParserBase;

/** Parser class for reading share guid value for the reject share api call. */
public class RejectShareParser extends JSONParserBase {

	// region Member Variables
	private static final String TAG = RejectShareParser.class.getSimpleName();
	private static final String ATTR_SHARE_GUID = "shareguid";
	// endregion

	// region Constructor
	public RejectShareParser() {
		super(TAG);
	}
	// endregion

	/**
	 * Parses the response of the reject share api and returns the share guid value.
	 * 
	 * @param inputStream Response of the reject share api.
	 * @return String value of share guid.
	 * @throws IOException Exception while reading the stream.
	 */
	public String parse(InputStream inputStream) throws IOException {
		// Stays null when the root is not an object or has no shareguid key.
		String shareGuid = null;

		JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
		try {
			/* START GET OBJECT */
			if (reader.peek() != JsonToken.BEGIN_OBJECT) {
				reader.skipValue();
			} else {
				reader.beginObject();

				while (reader.hasNext()) {

					String keyName = reader.nextName();

					// The key is matched ignoring case; if it repeats, the last value wins.
					if (ATTR_SHARE_GUID.equalsIgnoreCase(keyName)) {
						shareGuid = reader.nextString();
					} else {
						reader.skipValue();
					}
				}

				reader.endObject();
			}
		} finally {
			// Closing the reader also closes the caller's input stream.
			reader.close();
		}

		return shareGuid;
	}
}
