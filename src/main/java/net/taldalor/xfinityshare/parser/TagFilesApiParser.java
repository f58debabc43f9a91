package net.taldalor.xfinityshare.parser;

import net.taldalor.xfinityshare.common.http.JSONParserBase;
import net.taldalor.xfinityshare.utilities.Log;

import org.json.JSONObject;

/** Parser for parsing the tag files api response. */
public class TagFilesApiParser extends JSONParserBase {

	// region Member Variables
	private static final String TAG = TagFilesApiParser.class.getSimpleName();
	private static final String ATTR_FILE_GUIDS = "fileguids";
	// endregion

	// region Constructor
	/**
	 * Constructor.
	 */
	public TagFilesApiParser() {
		super(TAG);
	}
	// endregion

	/**
	 * Parse fileguids from Json String
	 * 
	 * @param tagsJson Json String to parse
	 * @return List of fileGuids as String, or null if missing or unparsable.
	 */
	public String parse(String tagsJson) {
		String fileGuids = null;

		try {
			JSONObject response = new JSONObject(tagsJson);
			// The null default keeps the documented null result when the key is missing.
			fileGuids = getStringValue(response, ATTR_FILE_GUIDS, null);
		} catch (Exception e) {
			// Malformed JSON, including a null input, is logged and gives null.
			Log.e(TAG, e.getMessage(),  e);
		}

		return fileGuids;
	}
}
