package net.taldalor.xfinityshare.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.taldalor.xfinityshare.common.http.JSONParserBase;
import net.taldalor.xfinityshare.pojo.UploadResponsePojo;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * Utility Class for Parsing the Upload File response.
 */
public class UploadFileParser extends JSONParserBase {

	// region Member Variables
	private static final String TAG = UploadFileParser.class.getSimpleName();
	/**
	 * Keys are matched ignoring case, so "ETag", "etag" and "Etag" all match.
	 */
	private static final String ATTR_ETAG = "ETag";
	private static final String ATTR_MESSAGE_CODE = "messageCode";
	private static final String ATTR_MESSAGE = "message";
	// endregion

	// region Constructor
	/**
	 * Constructor.
	 */
	public UploadFileParser() {
		super(TAG);
	}
	// endregion

	/**
	 * Parses the given input stream and returns the {@linkplain UploadResponsePojo} object.
	 * 
	 * @param inputStream input stream to be parsed.
	 * @return Instance of {@linkplain UploadResponsePojo}.
	 * @throws IOException If the reader throws any exception while reading.
	 */
	public UploadResponsePojo parse(InputStream inputStream) throws IOException {

		UploadResponsePojo upRespPojo = new UploadResponsePojo();

		JsonReader rootReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
		try {
			/*
			 * START GET ROOT OBJECT
			 */
			if (rootReader.peek() != JsonToken.BEGIN_OBJECT) {
				// A root that is not an object is skipped, returning a result with nothing set.
				rootReader.skipValue();
			} else {
				rootReader.beginObject();

				while (rootReader.hasNext()) {

					String keyName = rootReader.nextName();

					if (ATTR_ETAG.equalsIgnoreCase(keyName)) {
						// nextString also accepts a number and returns its text; a null value
						// throws out of parse.
						String etag = rootReader.nextString();
						upRespPojo.setETag(etag);
					} else if (ATTR_MESSAGE_CODE.equalsIgnoreCase(keyName)) {
						String msgCode = rootReader.nextString();
						upRespPojo.setMessageCode(msgCode);
					} else if (ATTR_MESSAGE.equalsIgnoreCase(keyName)) {
						String message = rootReader.nextString();
						upRespPojo.setMessage(message);
					} else {
						rootReader.skipValue();
					}
				}

				rootReader.endObject();
			}
		} finally {
			// Closing the reader also closes the caller's input stream, even on failure.
			rootReader.close();
		}

		// The result is logged in full on every successful parse.
		Log.d(TAG, "upRespPojo :: " + upRespPojo.toString());

		return upRespPojo;
	}

}
