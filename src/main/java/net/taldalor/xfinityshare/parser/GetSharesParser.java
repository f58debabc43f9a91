/*
 * Parses a JSON response listing files shared with the user and returns them as EventFilePojo
 * entries. parse looks only for the top-level "sharedFromFiles" array. readSharedFromFilesArray
 * calls readFile once per element, and readFile appends each finished entry to the
 * mSharedFilesList field, calling readSharedFromUser for the nested sender object. Date strings
 * are converted with XSDateUtils, and durations go through getDuration, which turns an unreadable
 * value into 0 instead of failing.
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

public class GetSharesParser {

    private static final String TAG = GetSharesParser.class.getSimpleName();

    // Parent tags
    private static final String PARENT_TAG_FILES_LIST            = "sharedFromFiles";
    private static final String PARENT_SHARED_FROM_USER          = "sharedFromUser";

    // File attributes
    private static final String ATTRIBUTE_ALBUM_GUID             = "albumguid";
    private static final String ATTRIBUTE_CREATED_DATE           = "createdDate";
    private static final String ATTRIBUTE_FILE_GUID              = "fileguid";
    private static final String ATTRIBUTE_FILE_NAME              = "name";
    private static final String ATTRIBUTE_FILE_SIZE              = "size";
    private static final String ATTRIBUTE_FILE_TYPE              = "type";
    private static final String ATTRIBUTE_LAST_MODIFICATION_DATE = "lastModifiedDate";
    private static final String ATTRIBUTE_MEDIA_STATUS           = "mediaStatus";
    private static final String ATTRIBUTE_MIME_TYPE              = "mimeType";
    private static final String ATTRIBUTE_ETAG                   = "eTag";
    private static final String ATTRIBUTE_DURATION               = "duration";
    private static final String ATTRIBUTE_THUMBNAIL_URL          = "thumbnailUrl";
    private static final String ATTRIBUTE_MEDIA_URL              = "mediaUrl";
    private static final String ATTRIBUTE_IS_DELETED             = "deleted";
    private static final String ATTRIBUTE_IS_NEW                 = "isNew";

    // Shared From attributes
    private static final String ATTRIBUTE_SHARE_NAME             = "displayName";
    private static final String ATTRIBUTE_SHARE_TN               = "tn";
    private static final String ATTRIBUTE_SHARE_UID              = "uid";

    /**
     * Result list filled by readFile. It is created only in the constructor and never cleared by
     * parse, so a second parse on the same instance appends to and returns the same list.
     */
    private ArrayList<EventFilePojo> mSharedFilesList;
    
    public GetSharesParser() {
        mSharedFilesList = new ArrayList<EventFilePojo>();
    }

    /**
     * Returns the accumulated list. When the root is not an object it is skipped and the list
     * comes back unchanged, which is empty on a fresh parser. The stream is closed on return or on
     * any exception.
     */
    public ArrayList<EventFilePojo> parse(final InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            JsonToken token = reader.peek();
            if (token != JsonToken.BEGIN_OBJECT) {
                reader.skipValue();
            } else {
                reader.beginObject();

                String tag = null;
                while (reader.hasNext()) {
                    tag = reader.nextName();

                    // Every other top-level key is skipped, so only the shared files array affects
                    // the result.
                    if (PARENT_TAG_FILES_LIST.equalsIgnoreCase(tag)) {
                        readSharedFromFilesArray(reader);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }

        }  finally {
            reader.close();
        }
        return mSharedFilesList;
    }

    /*
     * Reads all shared files objects from json file.
     */
    private void readSharedFromFilesArray(final JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            // readFile adds to mSharedFilesList itself, so nothing is returned here. Keeping the
            // loop bounded by hasNext lets endArray find the closing bracket.
            readFile(reader);
        }
        reader.endArray();
    }

    /*
     * Reads a shared file object from a json file
     */
    private void readFile(final JsonReader reader) throws IOException {
        final EventFilePojo filePojo = new EventFilePojo();

        reader.beginObject();
        // The guard skips any token that is not a name before nextName is called.
        while (reader.hasNext()) {
            final JsonToken token = reader.peek();
            if (token != JsonToken.NAME) {
                reader.skipValue();
                continue;
            }
            final String tag = reader.nextName();

            if (ATTRIBUTE_ALBUM_GUID.equalsIgnoreCase(tag)) {
                filePojo.setAlbumGuid(reader.nextString());
            } else if (ATTRIBUTE_CREATED_DATE.equalsIgnoreCase(tag)) {
                // The date arrives as a string and is turned into a long by
                // XSDateUtils.getDateInLong. Any exception that converter raises is not caught
                // here and ends the parse.
                filePojo.setCreatedDate(XSDateUtils.getDateInLong(reader.nextString()));
            } else if (ATTRIBUTE_IS_DELETED.equalsIgnoreCase(tag)) {
                // nextBoolean requires a JSON true or false. A string such as "true" throws.
                filePojo.setIsDeleted(reader.nextBoolean());
            } else if (ATTRIBUTE_DURATION.equalsIgnoreCase(tag)) {
                // Unlike the date fields, a duration that cannot be converted becomes 0 through
                // getDuration instead of aborting the parse.
                filePojo.setDuration(getDuration(reader.nextString()));
            } else if (ATTRIBUTE_ETAG.equalsIgnoreCase(tag)) {
                filePojo.setEtag(reader.nextString());
            } else if (ATTRIBUTE_FILE_GUID.equalsIgnoreCase(tag)) {
                filePojo.setFileGuid(reader.nextString());
            } else if (ATTRIBUTE_IS_NEW.equalsIgnoreCase(tag)) {
                filePojo.setIsNew(reader.nextBoolean());
            } else if (ATTRIBUTE_LAST_MODIFICATION_DATE.equalsIgnoreCase(tag)) {
                filePojo.setLastModifiedDate(XSDateUtils.getDateInLong(reader.nextString()));
            } else if (ATTRIBUTE_MEDIA_STATUS.equalsIgnoreCase(tag)) {
                filePojo.setMediaStatus(reader.nextString());
            } else if (ATTRIBUTE_MEDIA_URL.equalsIgnoreCase(tag)) {
                filePojo.setMediaUrl(reader.nextString());
            } else if (ATTRIBUTE_MIME_TYPE.equalsIgnoreCase(tag)) {
                filePojo.setMimeType(reader.nextString());
            } else if (ATTRIBUTE_FILE_NAME.equalsIgnoreCase(tag)) {
                filePojo.setFileName(reader.nextString());
            } else if (ATTRIBUTE_FILE_SIZE.equalsIgnoreCase(tag)) {
                filePojo.setFileSize(reader.nextLong());
            } else if (ATTRIBUTE_THUMBNAIL_URL.equalsIgnoreCase(tag)) {
                // The file's thumbnailUrl is stored as its cover URL.
                filePojo.setCoverUrl(reader.nextString());
            } else if (ATTRIBUTE_FILE_TYPE.equalsIgnoreCase(tag)) {
                filePojo.setFileType(reader.nextString());
            } else if (PARENT_SHARED_FROM_USER.equalsIgnoreCase(tag)) {
                // The nested object's fields are written onto this same file entry rather than
                // into a separate object.
                readSharedFromUser(reader, filePojo);
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();
        // The entry is added only after its closing brace is consumed, so an exception partway
        // through an object leaves that object out of the list.
        mSharedFilesList.add(filePojo);
    }

    /*
     * Reads Shared from user info
     */
    private void readSharedFromUser(final JsonReader reader, final EventFilePojo filePojo) throws IOException {
        // Unlike readFile, there is no token check before nextName, so this relies on every entry
        // in the object being a normal name and value pair.
        reader.beginObject();
        while (reader.hasNext()) {
            final String tag = reader.nextName();

            if (ATTRIBUTE_SHARE_NAME.equalsIgnoreCase(tag)) {
                filePojo.setShareSourceDisplayName(reader.nextString());
            } else if (ATTRIBUTE_SHARE_TN.equalsIgnoreCase(tag)) {
                filePojo.setShareSourceTN(reader.nextString());
            } else if (ATTRIBUTE_SHARE_UID.equalsIgnoreCase(tag)) {
                filePojo.setShareSourceUID(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Method to convert the values to milliseconds
     * 
     * @param value
     * @return returns the duration in long
     */
    private long getDuration(final String value) {
        // Yields 0 for a null or empty string without calling the converter. Any exception from
        // XSDateUtils.getTimeInMilliSeconds is logged as a warning and also yields 0, so a caller
        // cannot tell an unparseable duration from a missing one.
        long duration = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                duration = XSDateUtils.getTimeInMilliSeconds(value);
            } catch (Exception e) {
                Log.w(TAG, "Unable to parse duration: " + value);
            }
        }
        return duration;
    }
}
