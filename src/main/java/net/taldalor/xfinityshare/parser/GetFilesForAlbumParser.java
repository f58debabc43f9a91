/*
 * Streams an albums response and flattens the files of every album into one list of EventFilePojo.
 * parse walks the top-level activeAlbums array, then each album's activeFiles array, then each
 * file object in turn, skipping every other key. readActiveFile builds one EventFilePojo per file
 * object and appends it to mAlbumFileList, which parse returns. Album grouping is not kept, so a
 * file's album is known only from its own albumguid field.
 */
package net.taldalor.xfinityshare.parser;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSDateUtils;

public class GetFilesForAlbumParser {

  // ===========================================================================
  // Constants
  // ===========================================================================

  private static final String TAG = GetFilesForAlbumParser.class
      .getSimpleName();

  private static final String PARENT_TAG_ACTIVE_ALBUMS = "activeAlbums";
  private static final String PARENT_TAG_FILES_LIST = "activeFiles";

  private static final String ATTRIBUTE_FILE_GUID = "fileguid";
  private static final String ATTRIBUTE_FILE_NAME = "name";
  private static final String ATTRIBUTE_FILE_TYPE = "type";
  private static final String ATTRIBUTE_LAST_MODIFICATION_DATE = "lastModifiedDate";
  private static final String ATTRIBUTE_FILE_SIZE = "size";
  private static final String ATTRIBUTE_IS_DELETED = "deleted";
  private static final String ATTRIBUTE_MEDIA_STATUS = "mediaStatus";
  private static final String ATTRIBUTE_MEDIA_URL = "mediaUrl";
  private static final String ATTRIBUTE_MIME_TYPE = "mimeType";
  private static final String ATTRIBUTE_THUMBNAIL_URL = "thumbnailUrl";
  private static final String ATTRIBUTE_ALBUM_GUID = "albumguid";
  private static final String ATTRIBUTE_CREATED_DATE = "createdDate";
  private static final String ATTRIBUTE_ETAG = "eTag";
  private static final String ATTRIBUTE_DURATION = "duration";
  private static final String ATTRIBUTE_IS_NEW = "isNew";

  /**
   * Created once per parser instance and never cleared, so a second parse call on the same
   * instance appends to, and returns, the same list as the first.
   */
  private ArrayList<EventFilePojo> mAlbumFileList = new ArrayList<EventFilePojo>();

  public ArrayList<EventFilePojo> parse(final InputStream is)
      throws IOException {

    JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
    try {
      // A top level that is not an object is skipped, and the list is returned unchanged.
      if (reader.peek() != JsonToken.BEGIN_OBJECT) {
        reader.skipValue();
      } else {
        reader.beginObject(); /* parent tag */
        while (reader.hasNext()) {
          String tag = reader.nextName();
          if (PARENT_TAG_ACTIVE_ALBUMS.equalsIgnoreCase(tag)) {
            readActiveAlbumsArray(reader);
          } else {
            reader.skipValue();
          }
        }
        reader.endObject();
      }
    } finally {
      // Closing the reader closes the stream as well, also when an exception such as a type
      // mismatch ends parsing.
      reader.close();
    }
    return mAlbumFileList;
  }

  private void readActiveAlbumsArray(JsonReader reader) throws IOException {
    reader.beginArray(); /* activeAlbums array start */
    while (reader.hasNext()) {
      readAlbum(reader);
    }
    reader.endArray(); /* activeAlbums array end */
  }

  private void readAlbum(JsonReader reader) throws IOException {
    reader.beginObject(); /* album item start */
    while (reader.hasNext()) {
      String album = reader.nextName();
      if (PARENT_TAG_FILES_LIST.equalsIgnoreCase(album)) {
        readActiveFilesArray(reader);
      } else {
        reader.skipValue();
      }
    }
    reader.endObject(); /* album item end */
  }

  private void readActiveFilesArray(JsonReader reader) throws IOException {
    reader.beginArray(); /* file array start */
    while (reader.hasNext()) {
      readActiveFile(reader);
    }
    reader.endArray(); /* file array end */

  }

  private void readActiveFile(JsonReader reader) throws IOException {
    // One pojo per file object. It is added after the object ends, even if none of the known keys
    // were present, in which case it keeps its initial values.
    EventFilePojo tempPojo = new EventFilePojo();
    reader.beginObject(); /* file array item start */
    while (reader.hasNext()) {
      // values of names not handled below are skipped here
      if(reader.peek() != JsonToken.NAME)
      {
        reader.skipValue();
        continue;
      }
      // Each handled name reads its value in the same pass. Only an unhandled name leaves its
      // value pending, which the next pass sees as a non-NAME token and skips whole, nested
      // objects included.
      String activeFileValue = reader.nextName();
      if (ATTRIBUTE_ALBUM_GUID.equalsIgnoreCase(activeFileValue)) {
        tempPojo.setAlbumGuid(reader.nextString());

      } else if (ATTRIBUTE_CREATED_DATE.equalsIgnoreCase(activeFileValue)) {
        tempPojo.setCreatedDate(XSDateUtils.getDateInLong(reader.nextString()));

      } else if (ATTRIBUTE_IS_DELETED.equalsIgnoreCase(activeFileValue)) {
        // deleted and isNew must be JSON booleans; nextBoolean throws on a string such as "true",
        // and the exception leaves parse before this file is added.
        tempPojo.setIsDeleted(reader.nextBoolean());

      } else if (ATTRIBUTE_DURATION.equalsIgnoreCase(activeFileValue)) {
        final String duration = reader.nextString();
        tempPojo.setDuration(getDuration(duration));

      } else if (ATTRIBUTE_ETAG.equalsIgnoreCase(activeFileValue)) {
        tempPojo.setEtag(reader.nextString());

      } else if (ATTRIBUTE_FILE_GUID.equalsIgnoreCase(activeFileValue)) {
        tempPojo.setFileGuid(reader.nextString());

      } else if (ATTRIBUTE_IS_NEW.equalsIgnoreCase(activeFileValue)) {
        tempPojo.setIsNew(reader.nextBoolean());

      } else if (ATTRIBUTE_LAST_MODIFICATION_DATE
          .equalsIgnoreCase(activeFileValue)) {
        tempPojo.setLastModifiedDate(XSDateUtils.getDateInLong(reader.nextString()));

      } else if (ATTRIBUTE_MEDIA_STATUS.equalsIgnoreCase(activeFileValue)) {
        tempPojo.setMediaStatus(reader.nextString());

      } else if (ATTRIBUTE_MEDIA_URL.equalsIgnoreCase(activeFileValue)) {
        tempPojo.setMediaUrl(reader.nextString());

      } else if (ATTRIBUTE_MIME_TYPE.equalsIgnoreCase(activeFileValue)) {
        tempPojo.setMimeType(reader.nextString());

      } else if (ATTRIBUTE_FILE_NAME.equalsIgnoreCase(activeFileValue)) {
        tempPojo.setFileName(reader.nextString());

      } else if (ATTRIBUTE_FILE_SIZE.equalsIgnoreCase(activeFileValue)) {
        // nextLong also accepts a numeric string such as "1024", but "12.5" or non-numeric text
        // throws NumberFormatException out of parse.
        tempPojo.setFileSize(reader.nextLong());

      } else if (ATTRIBUTE_THUMBNAIL_URL.equalsIgnoreCase(activeFileValue)) {
        tempPojo.setCoverUrl(reader.nextString());

      } else if (ATTRIBUTE_FILE_TYPE.equalsIgnoreCase(activeFileValue)) {
        tempPojo.setFileType(reader.nextString());

      }

    }
    reader.endObject(); /* file array item end */
    mAlbumFileList.add(tempPojo);
  }

  /**
   * Returns 0 for a null or empty duration, and also for one XSDateUtils cannot convert, logging a
   * warning in that case, so a bad duration never stops the file from being added.
   */
  private long getDuration(String duration) {
    long durationInLong = 0;
    if (!TextUtils.isEmpty(duration)) {
      try {
        durationInLong = XSDateUtils.getTimeInMilliSeconds(duration);
      } catch (Exception e) {
        Log.w(TAG, "Unable to parse duration: " + duration);
      }
    }
    return durationInLong;
  }

}
