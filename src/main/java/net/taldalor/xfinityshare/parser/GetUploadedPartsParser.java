/*
 * Turns a JSON response string into a list of UploadedFileInfo, one for each object in the
 * top-level uploads array. Each entry carries its GUIDs, its status and the parts already
 * uploaded, as etag and part number. Field lookups go through the JSONParserBase helpers with
 * explicit defaults. Any error ends the parse early rather than propagating, so the returned list
 * holds the uploads read before the failure.
 */
package net.taldalor.xfinityshare.parser;

import java.util.ArrayList;

import net.taldalor.xfinityshare.common.http.JSONParserBase;
import net.taldalor.xfinityshare.pojo.UploadedFileInfo;
import net.taldalor.xfinityshare.pojo.UploadedPart;
import net.taldalor.xfinityshare.utilities.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser for parsing the uploaded parts response.
 */
public class GetUploadedPartsParser extends JSONParserBase {

	// region Member Variables
	private static final String TAG = GetUploadedPartsParser.class.getSimpleName();
	private static final String ATTR_FILEGUID = "fileguid";
	private static final String ATTR_UPLOADS = "uploads";
	private static final String ATTR_MEDIA_GUID = "mediaguid";
	private static final String ATTR_OWNER_GUID = "ownerguid";
	private static final String ATTR_STATUS = "status";
	private static final String ATTR_FILE_PARTS = "fileParts";
	private static final String ATTR_PART_NUM = "partNumber";
	private static final String ATTR_PART_ETAG = "partEtag";
	private static final String ATTR_LAST_MOD_DATE = "lastModDate";
	// endregion

	// region Constructor
	public GetUploadedPartsParser() {
		super(TAG);
	}
	// endregion

	/**
	 * Parses the response Json String and returns the array of {@linkplain UploadedFileInfo}.
	 * 
	 * @param fileGUIDsJson Json response String.
	 * @return Array of {@linkplain UploadedFileInfo}.
	 */
	public ArrayList<UploadedFileInfo> parse(String fileGUIDsJson) {
		ArrayList<UploadedFileInfo> uploadedFiles = new ArrayList<>();

		try {
			JSONObject response = new JSONObject(fileGUIDsJson);
			JSONArray uploadsArray = getJSONArray(response, ATTR_UPLOADS);

			if (uploadsArray != null) {
				int uploadsCount = uploadsArray.length();
				for (int i = 0; i < uploadsCount; i++) {
					// optJSONObject gives null for entries that are not objects, so such entries
					// are skipped instead of aborting the loop.
					JSONObject fileJsonObject = uploadsArray.optJSONObject(i);
					if (fileJsonObject != null) {
						String fileGUID = getStringValue(fileJsonObject, ATTR_FILEGUID, "");

						String mediaGUID = getStringValue(fileJsonObject, ATTR_MEDIA_GUID, "");
						String ownerGUID = getStringValue(fileJsonObject, ATTR_OWNER_GUID, "");
						String status = getStringValue(fileJsonObject, ATTR_STATUS, "");

						UploadedFileInfo uploadedFileInfo = new UploadedFileInfo();
						uploadedFileInfo.setFileGUID(fileGUID);
						uploadedFileInfo.setMediaGUID(mediaGUID);
						uploadedFileInfo.setOwnerGUID(ownerGUID);
						uploadedFileInfo.setUploadStatus(status);

						// org.json's getJSONArray throws if fileParts is absent or not an array.
						// The outer catch then stops the whole parse, dropping this upload and all
						// later ones.
						JSONArray fileParts = fileJsonObject.getJSONArray(ATTR_FILE_PARTS);
						ArrayList<UploadedPart> arrayList = new ArrayList<UploadedPart>();
						for (int p = 0; p < fileParts.length(); p++) {
							UploadedPart uploadedPart = new UploadedPart();
							// A part that is not a JSON object throws ClassCastException here,
							// with the same early-stop effect.
							JSONObject part = (JSONObject) fileParts.get(p);
							uploadedPart.setPartETag(getStringValue(part, ATTR_PART_ETAG, ""));
							// A part without a partNumber is stored with -1.
							uploadedPart.setPartNum(getIntValue(part, ATTR_PART_NUM, -1));
							arrayList.add(uploadedPart);
						}
						uploadedFileInfo.setUploadedParts(arrayList);

						uploadedFiles.add(uploadedFileInfo);
					}
				}

			}
		} catch (Exception e) {
			// Malformed input from the constructor also lands here, so callers get an empty or
			// partial list, never null or an exception.
			Log.e(TAG, e.getMessage(), e);
		}

		return uploadedFiles;
	}
}
