/*
 * Parses a JSON response listing tags, each with counts, dates, a thumbnail and a nested array of
 * active files, into a list of TagPojo. parse starts a fresh mTagsList, then for the top-level
 * "tags" array calls readTag per element. readTag appends each finished TagPojo to the list and
 * delegates "activeFiles" to readActiveFilesArray, which builds EventFilePojo entries through
 * readActiveFile. Date strings are converted by XSDateUtils, and durations by getDuration, which
 * falls back to 0.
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
import net.taldalor.xfinityshare.pojo.TagPojo;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSDateUtils;

public class GetTagsApiParser {

    private static final String TAG = GetTagsApiParser.class.getSimpleName();

    // Parent tags
    private static final String PARENT_TAG_LIST = "tags";
    private static final String PARENT_ACTIVE_FILE_LIST = "activeFiles";

    // Tags attributes
    private static final String ATTRIBUTE_TAG_GUID = "tagguid";
    private static final String ATTRIBUTE_TAG_NAME = "name";
    private static final String ATTRIBUTE_TAG_MODIFIED_DATE = "lastModifiedDate";
    private static final String ATTRIBUTE_FILE_COUNT = "fileCount";
    private static final String ATTRIBUTE_DEL_FILE_COUNT = "softDeletedFileCount";
    private static final String ATTRIBUTE_THUMBNAIL_URL = "thumbnailUrl";
    private static final String ATTRIBUTE_ACTIVE_FILE_COUNT = "activeFileCount";
    private static final String ATTRIBUTE_FILE_CREATED_DATE = "createdDate";

    // Active file attributes
    private static final String ATTRIBUTE_ALBUM_GUID = "albumguid";
    private static final String ATTRIBUTE_CREATED_DATE = "createdDate";
    private static final String ATTRIBUTE_FILE_GUID = "fileguid";
    private static final String ATTRIBUTE_FILE_NAME = "name";
    private static final String ATTRIBUTE_FILE_SIZE = "size";
    private static final String ATTRIBUTE_FILE_TYPE = "type";
    private static final String ATTRIBUTE_LAST_MODIFICATION_DATE = "lastModifiedDate";
    private static final String ATTRIBUTE_MEDIA_STATUS = "mediaStatus";
    private static final String ATTRIBUTE_MIME_TYPE = "mimeType";
    private static final String ATTRIBUTE_ETAG = "eTag";
    private static final String ATTRIBUTE_DURATION = "duration";
    private static final String ATTRIBUTE_FILE_THUMBNAIL_URL = "thumbnailUrl";
    private static final String ATTRIBUTE_MEDIA_URL = "mediaUrl";
    private static final String ATTRIBUTE_IMAGE_SIZE = "imageSize";
    private static final String ATTRIBUTE_IS_DELETED = "deleted";
    private static final String ATTRIBUTE_IS_NEW = "isNew";

    /**
     * Tag list filled by readTag during parse. It is replaced at the start of every parse call, so
     * results from a previous call are never mixed into a new one.
     */
    private ArrayList<TagPojo> mTagsList;

    public GetTagsApiParser() {
        mTagsList = new ArrayList<TagPojo>();
    }

    /**
     * Returns the tags in document order, or an empty list when the root is not an object or has
     * no "tags" key. The input stream is closed whether parsing succeeds or throws.
     */
    public ArrayList<TagPojo> parse(final InputStream in) throws IOException {
        mTagsList = new ArrayList<TagPojo>();
        // The response is decoded as UTF-8. Closing the JsonReader in finally also closes the
        // caller's stream.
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
                    // Only the "tags" array is read, and all other top-level keys are skipped
                    // whole.
                    if (PARENT_TAG_LIST.equalsIgnoreCase(tag)) {
                        readTagsArray(reader);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }

        } finally {
            reader.close();
        }
        return mTagsList;
    }

    /*
     * Reads all tags info from JSON file.
     */
    private void readTagsArray(final JsonReader reader) throws IOException {
        // Each element must be an object, because readTag begins with beginObject.
        reader.beginArray();
        while (reader.hasNext()) {
            readTag(reader);
        }
        reader.endArray();
    }

    /*
     * Reads a tag info from JSON file.
     */
    private void readTag(final JsonReader reader) throws IOException {
        reader.beginObject();
        final TagPojo tagPojo = new TagPojo();
        String tag = null;

        while (reader.hasNext()) {
            // There is no non-name token check here, unlike readActiveFile, so every member is
            // assumed to be a name and value pair.
            tag = reader.nextName();

            if (ATTRIBUTE_TAG_NAME.equalsIgnoreCase(tag)) {
                tagPojo.setTagName(reader.nextString());
            } else if (ATTRIBUTE_TAG_GUID.equalsIgnoreCase(tag)) {
                tagPojo.setTagGuid(reader.nextString());
            } else if (ATTRIBUTE_FILE_CREATED_DATE.equalsIgnoreCase(tag)) {
                // The tag's "createdDate" goes to setDate. In readActiveFile the same key goes to
                // the file's created date instead.
                tagPojo.setDate(XSDateUtils.getDateInLong(reader.nextString()));
            } else if (ATTRIBUTE_ACTIVE_FILE_COUNT.equalsIgnoreCase(tag)) {
                // nextInt throws when the value is not an integer that fits in an int. For
                // example, 2.5 fails, and that ends the whole parse.
                tagPojo.setActiveFileCount(reader.nextInt());
            } else if (ATTRIBUTE_TAG_MODIFIED_DATE.equalsIgnoreCase(tag)) {
                tagPojo.setLastModifiedDate(XSDateUtils.getDateInLong(reader.nextString()));
            } else if (ATTRIBUTE_FILE_COUNT.equalsIgnoreCase(tag)) {
                tagPojo.setFileCount(reader.nextInt());
            } else if (ATTRIBUTE_DEL_FILE_COUNT.equalsIgnoreCase(tag)) {
                tagPojo.setDeletedFileCount(reader.nextInt());
            } else if (ATTRIBUTE_THUMBNAIL_URL.equalsIgnoreCase(tag)) {
                tagPojo.setCoverUrl(reader.nextString());
            } else if (PARENT_ACTIVE_FILE_LIST.equalsIgnoreCase(tag)) {
                // The nested array is turned into a complete list and attached to this tag in one
                // step.
                readActiveFilesArray(reader, tagPojo);
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();
        // The tag joins the list only after its object is fully read.
        mTagsList.add(tagPojo);
    }

    /*
     * Reads all Active files from Tag object. A tag object will have a list of
     * active files.
     */
    private void readActiveFilesArray(final JsonReader reader, final TagPojo tagPojo) throws IOException {
        // The list is local, so each "activeFiles" key produces a new list.
        final ArrayList<EventFilePojo> activeFilesList = new ArrayList<EventFilePojo>();
        reader.beginArray();
        while (reader.hasNext()) {
            final EventFilePojo file = readActiveFile(reader);
            activeFilesList.add(file);
        }
        reader.endArray();
        // The list is set once, after the array closes. If the key repeats, the later array
        // replaces the earlier one. If the key is absent, setFiles is never called and the tag
        // keeps its default.
        tagPojo.setFiles(activeFilesList);
    }

    /*
     * Reads a file objects data from json file
     */
    private EventFilePojo readActiveFile(final JsonReader reader) throws IOException {
        final EventFilePojo filePojo = new EventFilePojo();

        reader.beginObject();
        while (reader.hasNext()) {
            final JsonToken token = reader.peek();
            // This skips any token that is not a name so that nextName is only called on a name.
            if (token != JsonToken.NAME) {
                reader.skipValue();
                continue;
            }
            final String tag = reader.nextName();

            if (ATTRIBUTE_ALBUM_GUID.equalsIgnoreCase(tag)) {
                filePojo.setAlbumGuid(reader.nextString());
            } else if (ATTRIBUTE_CREATED_DATE.equalsIgnoreCase(tag)) {
                filePojo.setCreatedDate(XSDateUtils.getDateInLong(reader.nextString()));
            } else if (ATTRIBUTE_IS_DELETED.equalsIgnoreCase(tag)) {
                filePojo.setIsDeleted(reader.nextBoolean());
            } else if (ATTRIBUTE_DURATION.equalsIgnoreCase(tag)) {
                // A missing, empty or unconvertible duration becomes 0 instead of stopping the
                // parse, because getDuration catches the conversion failure.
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
            } else if (ATTRIBUTE_FILE_THUMBNAIL_URL.equalsIgnoreCase(tag)) {
                // The file's thumbnailUrl is stored through setCoverUrl, the same setter used for
                // the tag's own thumbnail.
                filePojo.setCoverUrl(reader.nextString());
            } else if (ATTRIBUTE_FILE_TYPE.equalsIgnoreCase(tag)) {
                filePojo.setFileType(reader.nextString());
            } else if (ATTRIBUTE_IMAGE_SIZE.equalsIgnoreCase(tag)) {
                // imageSize is kept as the raw string. Unlike the size key, it is not read as a
                // number.
                filePojo.setImageSize(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return filePojo;
    }

    /**
     * Method to convert the values to milliseconds
     * 
     * @param value
     * @return returns the duration in long
     */
    private long getDuration(final String value) {
        // Starts at 0 and keeps it for a null or empty input. It also returns 0, with a logged
        // warning, if XSDateUtils.getTimeInMilliSeconds throws, so bad values never stop parsing.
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
