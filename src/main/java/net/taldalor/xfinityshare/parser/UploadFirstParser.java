package net.taldalor.xfinityshare.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.taldalor.xfinityshare.common.http.JSONParserBase;
import net.taldalor.xfinityshare.pojo.UploadFileMetaPojo;

/** Parser class for parsing the initiate file upload response. */
public class UploadFirstParser extends JSONParserBase {

	// region Member Variables
	private static final String TAG = UploadFirstParser.class.getSimpleName();
	private static final String ATTR_UPLOAD_URL = "uploadUrl";
	private static final String ATTR_FILEGUID = "fileguid";
	// endregion

	// region Constructor
	/**
	 * Constructor.
	 */
	public UploadFirstParser() {
		super(TAG);
	}
	// endregion

	/**
	 * Parses the given input stream and returns a {@linkplain UploadFileMetaPojo} object.
	 * 
	 * @param inputStream input stream to be parsed.
	 * @return Instance of {@linkplain UploadFileMetaPojo}.
	 * @throws IOException If the reader throws any exception while reading.
	 */
	public UploadFileMetaPojo parse(InputStream inputStream) throws IOException {
		// The result is returned even when neither key is found, so callers must check its fields.
		UploadFileMetaPojo uploadFileMetaPojo = new UploadFileMetaPojo();
		
		JsonReader rootReader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
		try {
			/*
			 * START GET ROOT OBJECT
			 */
			if (rootReader.peek() != JsonToken.BEGIN_OBJECT) {
				// A root that is not an object is skipped, leaving both fields unset.
				rootReader.skipValue();
			} else {
				rootReader.beginObject();

				while (rootReader.hasNext()) {
					String keyName = rootReader.nextName();

					// Keys are matched ignoring case; if one repeats, the last value wins.
					if (ATTR_UPLOAD_URL.equalsIgnoreCase(keyName)) {
						uploadFileMetaPojo.setUploadURL(rootReader.nextString());
					} else if (ATTR_FILEGUID.equalsIgnoreCase(keyName)) {
						// nextString throws on a null or boolean value; the exception propagates
						// after the reader is closed.
						uploadFileMetaPojo.setFileGuid(rootReader.nextString());
					} else {
						rootReader.skipValue();
					}
				}

				rootReader.endObject();
			}
		} finally {
			// Closing the reader also closes the caller's input stream.
			rootReader.close();
		}

		return uploadFileMetaPojo;
	}
}
