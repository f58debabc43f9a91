/*
 * Turns a JSON response string into one EventFilePojo describing the first element of its
 * activeFiles array, reading each field through the JSONParserBase helpers with a fallback value.
 * parse never throws: any failure is logged, and whatever was filled so far is returned.
 */
package net.taldalor.xfinityshare.parser;

import net.taldalor.xfinityshare.common.http.JSONParserBase;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.utilities.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extracts the first active file of a JSON response into an
 * {@link EventFilePojo}.
 */
public class GetFileParser extends JSONParserBase {

  // ===========================================================================
  // Constants
  // ===========================================================================

  private static final String TAG = GetFileParser.class.getSimpleName();

  private static final String PARENT_TAG_FILES_LIST = "activeFiles";

  private static final String ATTRIBUTE_FILE_GUID = "fileguid";
  private static final String ATTRIBUTE_FILE_NAME = "name";
  private static final String ATTRIBUTE_FILE_TYPE = "type";
  private static final String ATTRIBUTE_IS_NEW = "isNew";

  private static final String ATTRIBUTE_FILE_SIZE = "size";
  private static final String ATTRIBUTE_IMAGE_SIZE = "imageSize";
  private static final String ATTRIBUTE_IS_DELETED = "deleted";
  private static final String ATTRIBUTE_MEDIA_STATUS = "mediaStatus";
  private static final String ATTRIBUTE_MEDIA_URL = "mediaUrl";
  private static final String ATTRIBUTE_MIME_TYPE = "mimeType";
  private static final String ATTRIBUTE_THUMBNAIL_URL = "thumbnailUrl";
  private static final String ATTRIBUTE_ALBUM_GUID = "albumguid";
  private static final String ATTRIBUTE_CREATED_DATE = "createdDate";
  private static final String ATTRIBUTE_ETAG = "eTag";
  private static final String ATTRIBUTE_LAST_MODIFICATION_DATE = "lastModifiedDate";

  // ===========================================================================
  // Constructors
  // ===========================================================================

  /**
   * Instantiates a new file parser.
   */
  public GetFileParser() {
    super(TAG);
  }

  // ===========================================================================
  // Public Methods
  // ===========================================================================

  /**
   * Extract the first active file from the JSON response text.
   * 
   * @param responseText
   *          The JSON text that is parsed into {@link EventFilePojo}.
   * @return The {@link EventFilePojo} extracted from the response text; left
   *         empty if no file is found or parsing fails
   */
  public EventFilePojo parse(final String responseText) {

    JSONArray fileArray = null;
    JSONObject fileObject = null;
    // Created before the try, so the caller always gets a non-null object, even for malformed
    // text.
    EventFilePojo eventFilePojo = new EventFilePojo();

    try {
      JSONObject responseJsonObj = new JSONObject(responseText);
      fileArray = getJSONArray(responseJsonObj, PARENT_TAG_FILES_LIST);
      // Only element 0 is read. When the array is null or empty, no field is set and the object
      // keeps its initial values.
      if (fileArray != null && fileArray.length() > 0) {
        fileObject = getJSONObject(fileArray, 0);

        // Fields are set one at a time in this order, so if anything throws partway, the fields
        // already set keep their values and the rest keep their initial ones.
        eventFilePojo.setAlbumGuid(getStringValue(fileObject,
            ATTRIBUTE_ALBUM_GUID, ""));
        eventFilePojo.setCreatedDate(getDateValue(fileObject,
            ATTRIBUTE_CREATED_DATE, 0L));

        eventFilePojo.setEtag(getStringValue(fileObject, ATTRIBUTE_ETAG, ""));
        eventFilePojo.setFileGuid(getStringValue(fileObject, ATTRIBUTE_FILE_GUID,
            ""));
        eventFilePojo.setFileName(getStringValue(fileObject, ATTRIBUTE_FILE_NAME,
            ""));
        // Size must be decimal text that fits a long. "12.5" makes parseLong throw, and the size
        // keeps its default while the remaining fields are still read.
        try {
          eventFilePojo.setFileSize(Long.parseLong(getStringValue(fileObject,
              ATTRIBUTE_FILE_SIZE, "0")));
        } catch (NumberFormatException e) {
          Log.e(TAG, e.getMessage(), e);
        }
        eventFilePojo.setFileType(getStringValue(fileObject, ATTRIBUTE_FILE_TYPE,
            ""));
        eventFilePojo.setImageSize(getStringValue(fileObject,
            ATTRIBUTE_IMAGE_SIZE, ""));
        // Only the text true, in any letter case, gives true; "1", "yes" or the "" fallback all
        // give false. The same rule applies to isNew below.
        eventFilePojo.setIsDeleted(getStringValue(fileObject,
            ATTRIBUTE_IS_DELETED, "").equalsIgnoreCase("true"));
        eventFilePojo.setIsNew(getStringValue(fileObject, ATTRIBUTE_IS_NEW, "")
            .equalsIgnoreCase("true"));
        eventFilePojo.setLastModifiedDate(getDateValue(fileObject,
            ATTRIBUTE_LAST_MODIFICATION_DATE, 0L));
        eventFilePojo.setMediaStatus(getStringValue(fileObject,
            ATTRIBUTE_MEDIA_STATUS, ""));
        eventFilePojo.setMediaUrl(getStringValue(fileObject, ATTRIBUTE_MEDIA_URL,
            ""));
        eventFilePojo.setMimeType(getStringValue(fileObject, ATTRIBUTE_MIME_TYPE,
            ""));
        // The thumbnail URL is stored as the cover URL.
        eventFilePojo.setCoverUrl(getStringValue(fileObject,
            ATTRIBUTE_THUMBNAIL_URL, ""));

      }
    } catch (Exception e) {
      Log.e(TAG, e.getMessage(), e);
    }

    return eventFilePojo;
  }
}
