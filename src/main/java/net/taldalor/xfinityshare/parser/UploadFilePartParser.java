package net.taldalor.xfinityshare.parser;

import android.text.TextUtils;

import net.taldalor.xfinityshare.common.http.JSONParserBase;
import net.taldalor.xfinityshare.pojo.UploadResponsePojo;
import net.taldalor.xfinityshare.utilities.Log;

import org.json.JSONObject;

/**
 * Utility Class for Parsing the Upload File Part response.
 */
public class UploadFilePartParser extends JSONParserBase {

	// region Member Variables
	private static final String TAG = UploadFilePartParser.class.getSimpleName();
	/**
	 * This response uses "partETag", unlike the whole-file response's "ETag"; both end up in
	 * setETag.
	 */
	private static final String ATTR_PART_ETAG = "partETag";
	private static final String ATTR_MESSAGE_CODE = "messageCode";
	private static final String ATTR_MESSAGE = "message";
	// endregion

	// region Constructor
	public UploadFilePartParser() {
		super(TAG);
	}
	// endregion

	/**
	 * Parse the content of the Json response file and set the values in {@linkplain UploadResponsePojo} object.
	 * 
	 * @param responseFile String response
	 * @return All the response attributes.
	 */
	public UploadResponsePojo parse(String responseFile) {

		UploadResponsePojo upRespPojo = new UploadResponsePojo();

		try {
			// A null or empty response skips parsing without logging and gives a result with
			// nothing set.
			if (!TextUtils.isEmpty(responseFile)) {

				JSONObject respObj = new JSONObject(responseFile);

				// The null defaults leave a field null when its key is missing.
				upRespPojo.setETag(getStringValue(respObj, ATTR_PART_ETAG, null));
				upRespPojo.setMessageCode(getStringValue(respObj, ATTR_MESSAGE_CODE, null));
				upRespPojo.setMessage(getStringValue(respObj, ATTR_MESSAGE, null));

			}
		} catch (Exception e) {
			// Malformed JSON is logged; fields set before the error stay set.
			Log.e(TAG, e.getMessage(),  e);
		}

		return upRespPojo;
	}

}
