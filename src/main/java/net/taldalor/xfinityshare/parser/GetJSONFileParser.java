/*
 * Reads one JSON document describing a single event and builds an EventPojo from it, including its
 * file entries, its share targets and the person it was shared from. parse is the only entry
 * point: it walks the top-level object and hands the "shareTargets", "shareSource" and "files"
 * values to private helpers. Those helpers consume their value from the same JsonReader and write
 * into the shared mEventPojo field, so they only work while parse is positioned on their key. Keys
 * are matched without regard to case, and unknown keys are skipped.
 */
package net.taldalor.xfinityshare.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.EventPojo;
import net.taldalor.xfinityshare.pojo.EventSharePojo;

/**
 * Parser class will parse a single event object from a downloaded JSON file, including its
 * files, share targets and share source.
 *
 */
public class GetJSONFileParser {

	private static final String TAG = GetJSONFileParser.class.getSimpleName();
	
    // Parent tags
    private static final String PARENT_TAG_FILES_LIST     = "files";
    private static final String PARENT_TAG_SHARE_SOURCE   = "shareSource";
    
    // Event attributes
    private static final String ATTRIBUTE_EVENT_NAME      = "eventName";
    private static final String ATTRIBUTE_EVENT_TYPE      = "eventType";
    private static final String ATTRIBUTE_DOC_VERSION     = "version";
    private static final String ATTRIBUTE_EVENT_DATE      = "eventDate";
    private static final String ATTRIBUTE_TAG_GUID        = "tagguid"; 
    private static final String ATTRIBUTE_LOCATION        = "location";
    private static final String ATTRIBUTE_MEDIA_SOURCE    = "mediaSource";
    private static final String ATTRIBUTE_SHARE_TARGET    = "shareTargets";
    
    // File attributes
    private static final String ATTRIBUTE_FILE_NAME       = "name";
    private static final String ATTRIBUTE_FILE_GUID       = "fileguid";
    private static final String ATTRIBUTE_ALBUM_GUID      = "albumguid";
    private static final String ATTRIBUTE_MIME_TYPE       = "mimeType";
    private static final String ATTRIBUTE_ETAG            = "eTag";
    private static final String ATTRIBUTE_DURATION        = "duration";
    private static final String ATTRIBUTE_THUMBNAIL_URL   = "thumbnailUrl";
    private static final String ATTRIBUTE_MEDIA_URL       = "mediaUrl";
    
    // Sharetarget and Shared From attributes
    private static final String ATTRIBUTE_SHARE_TARGET_DISPLAY_NAME  = "displayName";
    private static final String ATTRIBUTE_SHARE_TARGET_EMAIL         = "email";
    private static final String ATTRIBUTE_SHARE_TARGET_TN            = "tn";
    private static final String ATTRIBUTE_SHARE_TARGET_IS_HOME       = "isHome";
    // Special HOME ID for share targets
    private static final String CONTACT_ID_HOME                      = "HOME";
    // Source attributes
    private static final String ATTRIBUTE_SOURCE_DISPLAY_NAME  = "displayName";
    private static final String ATTRIBUTE_SOURCE_EMAIL         = "email";
    private static final String ATTRIBUTE_SOURCE_TN            = "tn";


	/**
	 * Event being filled by the current parse call. The helper methods write into it instead of
	 * returning values. parse replaces it at the start of every call, so an object returned
	 * earlier is not written to by later calls on the same parser.
	 */
	private EventPojo mEventPojo;
	
	public GetJSONFileParser() {
		mEventPojo = new EventPojo();
	}

    /**
     * Returns the event built from the stream, or an empty EventPojo when the root value is not an
     * object. For example, a root of "[1,2]" is skipped whole and nothing is set. IOException and
     * malformed JSON propagate to the caller after the reader is closed.
     */
    public EventPojo parse(final InputStream in) throws IOException {
	    // clear data from previous runs
		mEventPojo = new EventPojo();

        // The bytes are decoded as UTF-8 whatever the platform default is. Closing this reader in
        // the finally block also closes the InputStreamReader and the stream passed in, so the
        // caller gets the stream back closed.
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
        	JsonToken token = reader.peek();
    		if (token != JsonToken.BEGIN_OBJECT) {
    			reader.skipValue();
    		} else {
    			reader.beginObject();
    			
    			String tag = null;
    			// Each branch must consume exactly one value for its key, either by reading it, by
    			// handing it to a helper or by skipping it. Otherwise the next nextName call lands
    			// on a value instead of a name and throws.
    			while (reader.hasNext()) {
    				 tag = reader.nextName();
    			
    				if (ATTRIBUTE_EVENT_NAME.equalsIgnoreCase(tag)) {
    					mEventPojo.setTitle(reader.nextString());
    				} else if (ATTRIBUTE_EVENT_TYPE.equalsIgnoreCase(tag)) {
    					mEventPojo.setType(reader.nextString());
    				} else if (ATTRIBUTE_DOC_VERSION.equalsIgnoreCase(tag)) {
    					mEventPojo.setVersion(reader.nextString());
    				} else if (ATTRIBUTE_EVENT_DATE.equalsIgnoreCase(tag)) {
    					// nextLong accepts a JSON number or a numeric string that fits in a long.
    					// Anything else, such as a fraction or text, throws and aborts the whole
    					// parse.
    					mEventPojo.setEventDate(reader.nextLong());
    				} else if (ATTRIBUTE_TAG_GUID.equalsIgnoreCase(tag)) {
    					mEventPojo.setTagGuid(reader.nextString());
    				} else if (ATTRIBUTE_LOCATION.equalsIgnoreCase(tag)) {
    					mEventPojo.setLocation(reader.nextString());
    				} else if (ATTRIBUTE_SHARE_TARGET.equalsIgnoreCase(tag)) {
    					// The value must be an array of objects, because readShareTargets begins
    					// with beginArray and an object or null there throws.
    					readShareTargets(reader);
    				} else if (GetJSONFileParser.PARENT_TAG_SHARE_SOURCE.equalsIgnoreCase(tag)) {
    					readShareSource(reader);
    				} else if (PARENT_TAG_FILES_LIST.equalsIgnoreCase(tag)) {
    					readFilesArray(reader);
    				} else if (ATTRIBUTE_MEDIA_SOURCE.equalsIgnoreCase(tag)) {
    					mEventPojo.setMediaSource(reader.nextString());
    				} else {
    					// skipValue discards the whole value, including nested objects and arrays,
    					// so unknown or unsupported keys never desynchronise the reader.
    					reader.skipValue();
    				}
    			
    			}
    			reader.endObject();
    		}

        }  finally {
            reader.close();
        }
        return mEventPojo;
    }
	
    /*
     * Reads all file objects from json file.
     */
    private void readFilesArray(final JsonReader reader) throws IOException {
    	// Each element is parsed by readFile and appended in document order. An empty array adds
    	// nothing, but the EventPojo list is still whatever its own default is.
    	reader.beginArray();
    	while (reader.hasNext()) {
    		mEventPojo.addToFilesList(readFile(reader));
    	}
    	reader.endArray();
	}

    /*
     * Reads a file object from a json file
     */
	private EventFilePojo readFile(final JsonReader reader) throws IOException {
		EventFilePojo filePojo = new EventFilePojo();

		reader.beginObject();
		while(reader.hasNext()) {
			JsonToken token = reader.peek();
			// Inside an object the reader normally yields names here. The guard skips anything
			// else rather than calling nextName on it.
			if (token != JsonToken.NAME) {
				reader.skipValue();
				continue;
			}
			final String tag = reader.nextName();
			
			// Only these four keys are stored on the file entry. Keys such as name, duration,
			// thumbnailUrl and mediaUrl fall through to skipValue.
			if (ATTRIBUTE_FILE_GUID.equalsIgnoreCase(tag)) {
				filePojo.setFileGuid(reader.nextString());
			} else if (ATTRIBUTE_ALBUM_GUID.equalsIgnoreCase(tag)) {
				filePojo.setAlbumGuid(reader.nextString());
			} else if (ATTRIBUTE_MIME_TYPE.equalsIgnoreCase(tag)) {
				filePojo.setMimeType(reader.nextString());
			} else if (ATTRIBUTE_ETAG.equalsIgnoreCase(tag)) {
				filePojo.setEtag(reader.nextString());
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();
		return filePojo;
	}
	
    /*
     * Reads shareSource information from the JSON file
     */
    private void readShareSource(final JsonReader reader) throws IOException {

		reader.beginObject();
		while(reader.hasNext()) {
			JsonToken token = reader.peek();
			if (token != JsonToken.NAME) {
				reader.skipValue();
				continue;
			}

			final String tag = reader.nextName();
			
			// Both email and tn set the source identifier and its type, and each overwrites the
			// other. When both keys appear, the one later in the document wins, for example tn
			// after email leaves a phone identifier.
			if (ATTRIBUTE_SOURCE_EMAIL.equalsIgnoreCase(tag)) {
				mEventPojo.setSourceIDType(ContactModeType.SHARE_EMAIL);
				mEventPojo.setShareSource(reader.nextString());
			} else if (ATTRIBUTE_SOURCE_TN.equalsIgnoreCase(tag)) {
				mEventPojo.setSourceIDType(ContactModeType.SHARE_PHONE);
				mEventPojo.setShareSource(reader.nextString());
			}else if (ATTRIBUTE_SOURCE_DISPLAY_NAME.equalsIgnoreCase(tag)) {
				mEventPojo.setSourceDisplayName(reader.nextString());
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
    	
    	
	}

	/*
     * Read sharetargets information from the JSON
     */
	private void readShareTargets(final JsonReader reader) throws IOException {
    	
    	// Every element is turned into a new EventSharePojo by readTarget and appended in document
    	// order.
    	reader.beginArray();
    	while (reader.hasNext()) {
    		mEventPojo.addToShareTargets(readTarget(reader));
    	}
    	reader.endArray();
    }
    
    /*
     * Parse a sharetarget object from the JSON
     */
    private EventSharePojo readTarget(final JsonReader reader) throws IOException {
    	
		EventSharePojo sharePojo = new EventSharePojo();

		reader.beginObject();
		while(reader.hasNext()) {
			JsonToken token = reader.peek();
			if (token != JsonToken.NAME) {
				reader.skipValue();
				continue;
			}
			final String tag = reader.nextName(); 
			
			// isHome only sets the identifier when true, and it never sets the ID type, so key
			// order decides the result. With {"email":"a","isHome":true} the ID becomes HOME while
			// the type stays SHARE_EMAIL. With isHome first, the later email value replaces HOME.
			if (ATTRIBUTE_SHARE_TARGET_IS_HOME.equalsIgnoreCase(tag)) {
				if (reader.nextBoolean()) {
					sharePojo.setShareID(CONTACT_ID_HOME);
				}
			} else if (ATTRIBUTE_SHARE_TARGET_EMAIL.equalsIgnoreCase(tag)) {
				// Identifier and type are set together here and for tn. A later email or tn key in
				// the same object overwrites both.
				sharePojo.setShareID(reader.nextString());
				sharePojo.setIDType(ContactModeType.SHARE_EMAIL);
			} else if (ATTRIBUTE_SHARE_TARGET_TN.equalsIgnoreCase(tag)) {
				sharePojo.setShareID(reader.nextString());
				sharePojo.setIDType(ContactModeType.SHARE_PHONE);
			} else if (ATTRIBUTE_SHARE_TARGET_DISPLAY_NAME.equalsIgnoreCase(tag)) {
				sharePojo.setDisplayName(reader.nextString());
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();
		return sharePojo;
	}

}
