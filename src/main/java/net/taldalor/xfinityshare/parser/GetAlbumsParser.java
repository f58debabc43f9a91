/*
 * Turns an albums response into a list of AlbumPojo, each holding its EventFilePojo active files.
 * It can stream an InputStream through android.util.JsonReader or load a whole String into
 * org.json objects. Both entry points reset the shared mAlbumDetails list, then fill it from the
 * activeAlbums and softDeletedAlbums arrays as one flat list. The parser records nothing about
 * which array an album came from beyond that album's own deleted value. The streaming path matches
 * keys case-insensitively and lets errors propagate, while the String path catches any exception
 * and returns what it had built.
 */
package net.taldalor.xfinityshare.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.taldalor.xfinityshare.common.http.JSONParserBase;
import net.taldalor.xfinityshare.pojo.AlbumPojo;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSDateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAlbumsParser extends JSONParserBase{

	private static final String TAG = GetAlbumsParser.class.getSimpleName();
	
	//For Parent
	private static final String PARENT_ALBUMS = "activeAlbums";

	private static final String PARENT_DELETED_ALBUMS = "softDeletedAlbums";

	private static final String PARENT_ACTIVE_FILES_LIST = "activeFiles";

	//For album
	private static final String ATTRIBUTE_ALBUM_GUID = "albumguid";

	private static final String ATTRIBUTE_ALBUM_NAME = "name";

	private static final String ATTRIBUTE_FILE_COUNT = "fileCount";

	private static final String ATTRIBUTE_LAST_MOD_DATE = "lastModifiedDate";

	private static final String ATTRIBUTE_ALBUM_IS_DELETED = "deleted";

    //For active files.
	private static final String ATTRIBUTE_FILE_ALBUM_GUID = "albumguid";
	
	private static final String ATTRIBUTE_FILE_CREATED_DATE = "createdDate";
	
	private static final String ATTRIBUTE_FILE_ETAG = "eTag";
	
	private static final String ATTRIBUTE_FILE_GUID = "fileguid";
	
	private static final String ATTRIBUTE_FILE_NAME = "name";
	
	private static final String ATTRIBUTE_FILE_SIZE = "size";
	
	private static final String ATTRIBUTE_FILE_TYPE = "type";
	
	private static final String ATTRIBUTE_FILE_IS_DELETED = "deleted";
	
	private static final String ATTRIBUTE_FILE_IS_NEW = "isNew";
	
	private static final String ATTRIBUTE_FILE_LAST_MOD_DATE = "lastModifiedDate";
	
	private static final String ATTRIBUTE_FILE_MEDIA_STATUS = "mediaStatus";
	
	private static final String ATTRIBUTE_FILE_MEDIA_URL = "mediaUrl";
	
	private static final String ATTRIBUTE_FILE_MIME_TYPE = "mimeType";
	
	private static final String ATTRIBUTE_FILE_THUMBNAIL_URL = "thumbnailUrl";
	
	/**
	 * Result list for the current parse call. readAlbumsArray and readAllAlbums append to it
	 * instead of returning lists, so it must be assigned before either runs, as both parse methods
	 * do first; a list returned earlier is left alone because each call assigns a new one.
	 */
	private ArrayList<AlbumPojo> mAlbumDetails ;
	
	public GetAlbumsParser() {
		super(TAG);
	}

	/**
	 * Reads in as UTF-8. The reader, and with it the stream, is closed in the finally block even
	 * on error, so callers cannot reuse in afterwards. A top-level value that is not an object is
	 * skipped and gives an empty list. Malformed JSON or a value of the wrong type, such as a
	 * non-boolean under deleted, reaches the caller as an exception instead of a list.
	 */
	public ArrayList<AlbumPojo> parse(InputStream in) throws IOException {
		mAlbumDetails = new ArrayList<AlbumPojo>();
		
		// Create an InputStreamReader to read from the InputStream.
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));

		try {
			// Read the parent object
			if (reader.peek() == JsonToken.BEGIN_OBJECT) {
				reader.beginObject();
				while (reader.hasNext()) {
					String key = reader.nextName();
					// Both parent arrays feed the same list in document order, e.g.
					// {"softDeletedAlbums":[A],"activeAlbums":[B]} gives [A, B].
					if (PARENT_ALBUMS.equalsIgnoreCase(key)
							|| PARENT_DELETED_ALBUMS.equalsIgnoreCase(key)) {
						readAlbumsArray(reader);

					} else {
						// skip tag immediately
						reader.skipValue();
					}
				}
				reader.endObject();

			} else {
				// skip tag immediately
				reader.skipValue();
			}
		} finally {
			reader.close();
		}

		Log.d(TAG, " Album Details : " + mAlbumDetails.toString());
		return mAlbumDetails;

	}

	/**
	 * The reader must sit just before an array value, and each element must be an object or
	 * beginObject throws. An album is appended only after its closing brace is consumed, so a
	 * failure partway through an album leaves it out of mAlbumDetails.
	 */
	private void readAlbumsArray(JsonReader reader) throws IOException {
		// Read the series of albums
		reader.beginArray();

		while (reader.hasNext()) {
			reader.beginObject();
			AlbumPojo album = new AlbumPojo();
			
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (ATTRIBUTE_ALBUM_GUID.equalsIgnoreCase(key)) {
					album.setAlbumGuid(reader.nextString());
				} else if(ATTRIBUTE_ALBUM_NAME.equalsIgnoreCase(key)){
					album.setAlbumName(reader.nextString());
				} else if(ATTRIBUTE_FILE_COUNT.equalsIgnoreCase(key)){
					album.setFileCount(reader.nextInt());
				} else if(ATTRIBUTE_LAST_MOD_DATE.equalsIgnoreCase(key)){
					// The album date stays the raw string here, whereas file dates below are
					// converted to a long.
					album.setLastModDate(reader.nextString());
				} else if(ATTRIBUTE_ALBUM_IS_DELETED.equalsIgnoreCase(key)){
					// Taken from the album's own field, not from which parent array holds it.
					album.setIsDeleted(reader.nextBoolean());
				} else if(PARENT_ACTIVE_FILES_LIST.equalsIgnoreCase(key)){
					// The nested array is consumed in place, which keeps the reader aligned with
					// the remaining keys of the album object.
					readActiveFilesArray(reader, album);
				} else {
					// skip tag immediately
					reader.skipValue();
				}
			}
			reader.endObject();
			mAlbumDetails.add(album);
		}

		reader.endArray();
	}

	/**
	 * Same contract as readAlbumsArray one level down: each element object becomes an
	 * EventFilePojo that is appended to album after its endObject, in array order.
	 */
	private void readActiveFilesArray(JsonReader reader, AlbumPojo album)
			throws IOException {
		// Read the series of active files
		reader.beginArray();

		while (reader.hasNext()) {
			reader.beginObject();

			EventFilePojo file = new EventFilePojo();
			while (reader.hasNext()) {
				String key = reader.nextName();

				if (ATTRIBUTE_FILE_ALBUM_GUID.equalsIgnoreCase(key)) {
					file.setAlbumGuid(reader.nextString());
				} else if (ATTRIBUTE_FILE_CREATED_DATE.equalsIgnoreCase(key)) {
					// Dates arrive as strings and are stored as the long that
					// XSDateUtils.getDateInLong derives from them.
					file.setCreatedDate(XSDateUtils.getDateInLong(reader.nextString()));
				} else if (ATTRIBUTE_FILE_ETAG.equalsIgnoreCase(key)) {
					file.setEtag(reader.nextString());
				} else if (ATTRIBUTE_FILE_GUID.equalsIgnoreCase(key)) {
					file.setFileGuid(reader.nextString());
				} else if (ATTRIBUTE_FILE_NAME.equalsIgnoreCase(key)) {
					file.setFileName(reader.nextString());
				} else if (ATTRIBUTE_FILE_SIZE.equalsIgnoreCase(key)) {
					// Size is read as a long here, while the String path reads it through
					// getIntValue.
					file.setFileSize(reader.nextLong());
				} else if (ATTRIBUTE_FILE_TYPE.equalsIgnoreCase(key)) {
					file.setFileType(reader.nextString());
				} else if (ATTRIBUTE_FILE_IS_DELETED.equalsIgnoreCase(key)) {
					file.setIsDeleted(reader.nextBoolean());
				} else if (ATTRIBUTE_FILE_IS_NEW.equalsIgnoreCase(key)) {
					file.setIsNew(reader.nextBoolean());
				} else if (ATTRIBUTE_FILE_LAST_MOD_DATE.equalsIgnoreCase(key)) {
					file.setLastModifiedDate(XSDateUtils.getDateInLong(reader.nextString()));
				} else if (ATTRIBUTE_FILE_MEDIA_STATUS
						.equalsIgnoreCase(key)) {
					file.setMediaStatus(reader.nextString());
				} else if (ATTRIBUTE_FILE_MEDIA_URL.equalsIgnoreCase(key)) {
					file.setMediaUrl(reader.nextString());
				} else if (ATTRIBUTE_FILE_MIME_TYPE
						.equalsIgnoreCase(key)) {
					file.setMimeType(reader.nextString());
				} else if (ATTRIBUTE_FILE_THUMBNAIL_URL.equalsIgnoreCase(key)) {
					// thumbnailUrl is stored as the file's cover URL.
					file.setCoverUrl(reader.nextString());
				} else {
					//skip tag
					reader.skipValue();
				}
			}
			reader.endObject();
			album.addToActiveFiles(file);
		}
		reader.endArray();
	}
	
	/**
	 * Parses a complete JSON string. Any exception is logged and the albums built so far are
	 * returned, so a failure on the third active album still returns the first two.
	 */
	public ArrayList<AlbumPojo> parse(String albumJsonData){
		
		try{
			
			mAlbumDetails = new ArrayList<AlbumPojo>();
			
			JSONObject itemJSONObject = new JSONObject(albumJsonData);
			
			// org.json optJSONArray returns null when the key is absent or not an array, so a
			// missing activeAlbums array does not stop softDeletedAlbums from being read.
			JSONArray albumJsonArray = itemJSONObject.optJSONArray(PARENT_ALBUMS);
			
			if(albumJsonArray != null){
				readAllAlbums(albumJsonArray);
			}
			
			// The String path always reads activeAlbums before softDeletedAlbums, whatever their
			// order in the text.
			albumJsonArray = itemJSONObject.optJSONArray(PARENT_DELETED_ALBUMS);
			
			if(albumJsonArray != null){
				readAllAlbums(albumJsonArray);
			}
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} 
		
		Log.d(TAG, " Album Details : " +mAlbumDetails.toString());
		
		return mAlbumDetails;
	}

	/**
	 * Walks the array by index, giving each base-class getter a default as its third argument: ""
	 * for strings, 0 for the count, false for deleted.
	 */
	private void readAllAlbums(JSONArray albumJsonArray){
		
		for(int i = 0; i < albumJsonArray.length(); i++){
			
			JSONObject albumJson = getJSONObject(albumJsonArray, i);
			AlbumPojo album = new AlbumPojo();
			album.setAlbumGuid(getStringValue(albumJson, ATTRIBUTE_ALBUM_GUID, ""));
			album.setAlbumName(getStringValue(albumJson, ATTRIBUTE_ALBUM_NAME, ""));
			album.setFileCount(getIntValue(albumJson, ATTRIBUTE_FILE_COUNT, 0));
			album.setLastModDate(getStringValue(albumJson, ATTRIBUTE_LAST_MOD_DATE, ""));
			album.setIsDeleted(getBooleanValue(albumJson, ATTRIBUTE_ALBUM_IS_DELETED, false));
			
			// Files are added only when this getter yields an array; otherwise no files from this
			// response are attached to the album.
			JSONArray filesArray = getJSONArray(albumJson, PARENT_ACTIVE_FILES_LIST);
			if(filesArray != null){
				readActiveFiles(filesArray, album);
			}
			
			mAlbumDetails.add(album);
		}
		
	}

	/**
	 * Length is taken once before the loop, and each element becomes an EventFilePojo added to
	 * album in index order.
	 */
	private void readActiveFiles(JSONArray filesJsonArray, AlbumPojo album){
		
		int totalFilesCount = filesJsonArray.length();
		
		for(int i = 0; i < totalFilesCount; i++){
			
			JSONObject fileJson = getJSONObject(filesJsonArray, i);
			
			EventFilePojo eachFile = new EventFilePojo();
			
			eachFile.setAlbumGuid(getStringValue(fileJson, ATTRIBUTE_FILE_ALBUM_GUID, ""));
			// Dates come through the base getDateValue with 0L as the default.
			eachFile.setCreatedDate(getDateValue(fileJson, ATTRIBUTE_FILE_CREATED_DATE, 0L));
			eachFile.setEtag(getStringValue(fileJson, ATTRIBUTE_FILE_ETAG, ""));
			eachFile.setFileGuid(getStringValue(fileJson, ATTRIBUTE_FILE_GUID, ""));
			eachFile.setFileName(getStringValue(fileJson, ATTRIBUTE_FILE_NAME, ""));
			// Size uses getIntValue with 0 as the default, while the streaming path reads a long.
			eachFile.setFileSize(getIntValue(fileJson, ATTRIBUTE_FILE_SIZE, 0));
			eachFile.setFileType(getStringValue(fileJson, ATTRIBUTE_FILE_TYPE, ""));
			eachFile.setIsDeleted(getBooleanValue(fileJson, ATTRIBUTE_FILE_IS_DELETED, false));
			eachFile.setIsNew(getBooleanValue(fileJson, ATTRIBUTE_FILE_IS_NEW, false));
			eachFile.setLastModifiedDate(getDateValue(fileJson, ATTRIBUTE_FILE_LAST_MOD_DATE, 0L));
			eachFile.setMediaStatus(getStringValue(fileJson, ATTRIBUTE_FILE_MEDIA_STATUS, ""));
			eachFile.setMediaUrl(getStringValue(fileJson, ATTRIBUTE_FILE_MEDIA_URL, ""));
			eachFile.setMimeType(getStringValue(fileJson, ATTRIBUTE_FILE_MIME_TYPE, ""));
			eachFile.setCoverUrl(getStringValue(fileJson, ATTRIBUTE_FILE_THUMBNAIL_URL, ""));
			
			album.addToActiveFiles(eachFile);
		}
	}

}
