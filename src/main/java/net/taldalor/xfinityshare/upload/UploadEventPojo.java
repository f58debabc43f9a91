/*
 * Holds one share event in memory: the sharer as an id with a phone-or-email type and a display
 * name, a title, a date, GUIDs, retry and status flags, the files and the target contacts. Files
 * come in two ways: from a local asset path, where size, name, duration and MIME type are read
 * through XSFileUtils, or as duration-only stream entries. Setting the upload type also derives
 * the media source, and getEventJSON reads both, so the type should be set before the JSON is
 * built. getEventJSON turns the event into one JSON document. It writes the source and each target
 * under an "email" or "tn" key, and writes only the file fields that are set.
 */
package net.taldalor.xfinityshare.upload;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.utilities.ContactsUtil;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSFileUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadEventPojo 
{

	private static final String TAG = UploadEventPojo.class.getSimpleName();

	/**
	 * Key names written by getEventJSON. The value under EV_DOC_VERSION comes from a string
	 * resource, not from any field here.
	 */
	private static final String 
		EV_DOC_VERSION	= "version",
		
		EV_NAME			= "eventName",
		EV_TYPE			= "eventType",
		EV_MEDIA_SOURCE = "mediaSource",
		EV_DATE			= "eventDate",
		EV_LOCATION		= "location",
		EV_SOURCE		= "shareSource",
		EV_TARGET		= "shareTargets",
		EV_FILES_TAG	= "files",
		EV_TAG_GUID		= "tagguid",
		EV_FILE_GUID	= "fileguid",
		EV_FILE_ETAG	= "eTag",
		EV_FILE_NAME	= "name",
		EV_FILE_MIME_TYPE = "mimeType",
		EV_FILE_DURATION = "duration",
		EV_FILE_ALBUM_GUID= "albumguid";
	
	private long 				mId 				= -1;
	private String 				mTitle				= "";
	private long 				mUploadDate 		= 0;
	private String 				mSource 			= "";
	/**
	 * Chooses the JSON key for the source: SHARE_PHONE writes "tn", and every other type, unknown
	 * included, writes "email".
	 */
	private ContactModeType 	mSourceIdType 		= ContactModeType.SHARE_UNKNOWN_TYPE; // phone or email
	private String 				mDisplayName 		= "";
	private String 				mAlbumGuid 			= "";
	private String 				mTagGuid 			= "";
	private String 				mLocation 			= "";
	/**
	 * Event-level GUID. getAllFileGuids appends it after the per-file GUIDs only when
	 * includeAlbumGuid is true, and getEventJSON does not write it.
	 */
	private String 				mFileGuid 			= "";
	private String 				mCoverPath	 		= "";
	private int 				mNoOfRetries 		= 0;
	private boolean 			mIsTagged 			= false;
	private boolean 			mIsShared 			= false;
	private boolean 			mIsNotified 		= false;
	private boolean 			mIsAborted 			= false;
	private String 				mLastStatusMessage 	= "";
	private String 				mTraceId 			= "";
	private UploadActionType 	mUploadType 		= UploadActionType.ACTION_NO_SHARE;
	
	private ArrayList<UploadFilePojo> mFiles 	= new ArrayList<UploadFilePojo>();
	private ArrayList<SharedContact> mShareTarget 	= new ArrayList<SharedContact>();
			
	/**
	 * Stays NO_SOURCE unless setMediaSource(MediaSource) is called or the upload type is stream or
	 * share-video.
	 */
	private MediaSource mediaSource					= MediaSource.NO_SOURCE;
	
	
	public long getId() 
	{
		return mId;
	}

	public void setId(
			final long id) 
	{
		mId = id;
	}

	public String getTitle() 
	{
		// TextUtils.isEmpty is true for null, so this getter and the others like it return "" even
		// after a setter stored null; the field itself still holds null.
		return (TextUtils.isEmpty(mTitle)) ? "" : mTitle;
	}

	public void setTitle(
			final String title) 
	{
		mTitle = title;
	}

	public long getUploadDate() 
	{
		return mUploadDate;
	}

	public void setUploadDate(
			final long uploadDate) 
	{
		mUploadDate = uploadDate;
	}
	
	public String getSourceID() 
	{
		return (TextUtils.isEmpty(mSource)) ? "" : mSource;
	}
	
	public ContactModeType getSourceIDType() 
	{
		// A null type would make the switch in getEventJSON throw NullPointerException, so null
		// falls back to SHARE_UNKNOWN_TYPE, which is then written as "email".
		return (mSourceIdType != null) ? mSourceIdType : ContactModeType.SHARE_UNKNOWN_TYPE;
	}
	
	public void setSource(
			final String mSource, 
			final ContactModeType mSourceIdType) 
	{
		this.mSource = mSource;
		this.mSourceIdType = mSourceIdType;
	}
	
	public void setSource(
			final String mSource,
			final int idType) 
	{
		this.mSource = mSource;
		// The int is mapped through ContactModeType.fromValue, and the result later picks "tn" or
		// "email" in getEventJSON.
		this.mSourceIdType = ContactModeType.fromValue(idType);
	}


	public String getDisplayName() 
	{
		return (TextUtils.isEmpty(mDisplayName)) ? "" : mDisplayName;
	}

	public void setDisplayName(
			final String displayName) 
	{
		mDisplayName = displayName;
	}

	public String getAlbumGuid() 
	{
		return (TextUtils.isEmpty(mAlbumGuid)) ? "" : mAlbumGuid;
	}

	public void setAlbumGuid(
			final String albumGuid) 
	{
		mAlbumGuid = albumGuid;
	}

	public String getTagGuid() 
	{
		return (TextUtils.isEmpty(mTagGuid)) ? "" : mTagGuid;
	}

	public void setTagGuid(
			final String tagGuid) {
		mTagGuid = tagGuid;
	}

	public String getLocation() 
	{
		return (TextUtils.isEmpty(mLocation)) ? "" : mLocation;
	}

	public void setLocation(
			final String location) 
	{
		mLocation = location;
	}

	public String getFileGuid() 
	{
		return (TextUtils.isEmpty(mFileGuid)) ? "" : mFileGuid;
	}

	public void setFileGuid(
			final String fileGuid) 
	{
		mFileGuid = fileGuid;
	}
	
	public String getCoverPath() 
	{
		return (TextUtils.isEmpty(mCoverPath)) ? "" : mCoverPath;
	}

	public void setCoverPath(
			final String coverPath) 
	{
		mCoverPath = coverPath;
	}

	public int getNoOfRetries() 
	{
		return mNoOfRetries;
	}

	public void setNoOfRetries(
			final int noOfRetries) 
	{
		mNoOfRetries = noOfRetries;
	}

	public boolean isTagged() 
	{
		return mIsTagged;
	}

	public void setIsTagged(
			final boolean isTagged) 
	{
		mIsTagged = isTagged;
	}

	public boolean isShared() {
		return mIsShared;
	}

	public void setIsShared(
			final boolean isShared) 
	{
		mIsShared = isShared;
	}

	public boolean isNotified() 
	{
		return mIsNotified;
	}

	public void setIsNotified(
			final boolean isNotified) 
	{
		this.mIsNotified = isNotified;
	}

	public boolean isAborted() 
	{
		return mIsAborted;
	}

	public void setIsAborted(
			final boolean isAborted) 
	{
		this.mIsAborted = isAborted;
	}

	public String getLastStatusMessage() 
	{
		return (TextUtils.isEmpty(mLastStatusMessage)) ? "" : mLastStatusMessage;
	}

	public void setLastStatusMessage(
			final String lastStatusMessage) 
	{
		this.mLastStatusMessage = lastStatusMessage;
	}

	public String getTraceId() 
	{
		return (TextUtils.isEmpty(mTraceId)) ? "" : mTraceId;
	}

	public void setTraceId(
			final String traceId) 
	{
		this.mTraceId = traceId;
	}

	public UploadActionType getUploadType() 
	{
		return (mUploadType != null) ? mUploadType : UploadActionType.ACTION_NO_SHARE;
	}

	public void setUploadType(UploadActionType uploadType) 
	{
		this.mUploadType = uploadType;
		// Each setUploadType overload re-derives the media source. A value set earlier through
		// setMediaSource(MediaSource) is replaced for stream and share-video types and kept for
		// every other type.
		setMediaSource();
	}
	
	public void setUploadType(
			final int uploadType) 
	{
		this.mUploadType = UploadActionType.fromValue(uploadType);
		setMediaSource();
	}	

	public ArrayList<UploadFilePojo> getFiles() 
	{
		// Returns the live list, so adding to the result changes this event. When the field is
		// null, a fresh empty list is returned and changes to it are lost.
		return (mFiles == null) ? new ArrayList<UploadFilePojo>() : mFiles;
	}

	public void setFiles(
			final ArrayList<UploadFilePojo> file) 
	{
		mFiles = file;
	}
	
	public int getTotalFiles() 
	{
		return (mFiles == null) ? 0 : mFiles.size();
	}
	
	public void addFile(
			final UploadFilePojo file) 
	{
		if (mFiles == null) {
			mFiles = new ArrayList<UploadFilePojo>();
		}
		
		mFiles.add(file);
	}
	
	public MediaSource getMediaSource() 
	{
		return mediaSource;
	}

	/**
	 * Only ACTION_STREAM (giving LOCAL_RECORDING) and ACTION_SHARE_VIDEO (giving CAMERA_ROLL)
	 * change the value. Any other type leaves the previous media source in place, so going from
	 * ACTION_STREAM to ACTION_NO_SHARE still reports LOCAL_RECORDING.
	 */
	public void setMediaSource() 
	{
		if (this.getUploadType() == UploadActionType.ACTION_STREAM) {
			mediaSource = MediaSource.LOCAL_RECORDING;
		}
		else if (this.getUploadType() == UploadActionType.ACTION_SHARE_VIDEO) {
			mediaSource = MediaSource.CAMERA_ROLL;
		}
	}
	
	public void setMediaSource(MediaSource source) 
	{
		mediaSource = source;
	}
	
	public void addFile(
			final Context context,
			final String assetPath,
			final String coverImagePath, 
			final boolean isMockUp) 
	{
		UploadFilePojo file = new UploadFilePojo();
		file.setAssetPath(assetPath);
		file.setFileSize(XSFileUtils.getFileSize(context, assetPath));
		// substringBefore cuts at the first dot, so a file name "clip.final.mp4" is stored as
		// "clip".
		file.setFileName(StringUtils.substringBefore(XSFileUtils.getFileName(assetPath), "."));
		
		// Mock-ups skip reading the video duration, so it stays 0 and getEventJSON omits it for
		// that file.
		if(!isMockUp) {
			file.setDuration(XSFileUtils.getVideoDuration(context, assetPath));
		}
		
		file.setCoverPath(coverImagePath);
		file.setMimeType(XSFileUtils.getMimeType(assetPath));
		
		if (mFiles == null) {
			mFiles = new ArrayList<UploadFilePojo>();
		}
		
		mFiles.add(file);
	}
	
	// fill just duration for stream
	public void addStreamFile(
			final Context context,
			final int duration) 
	{
		// The entry has no path, name, MIME type or GUID. In the JSON it contributes only a
		// duration, and only when that is above 0, and it adds 0 to getUploadSize.
		UploadFilePojo file = new UploadFilePojo();
		file.setDuration(duration);
		
		if (mFiles == null) {
			mFiles = new ArrayList<UploadFilePojo>();
		}
		
		mFiles.add(file);
	}

	/**
	 * Empty per-file GUIDs are skipped, and duplicates are not removed. For example, files with
	 * GUIDs "a", "" and "b" plus mFileGuid "c" give [a, b, c] when includeAlbumGuid is true and
	 * [a, b] when it is false.
	 */
	public ArrayList<String> getAllFileGuids(boolean includeAlbumGuid) 
	{
		ArrayList<String> guids = new ArrayList<String>();
		
		if (mFiles != null) 
		{
			for (UploadFilePojo file : mFiles) 
			{				
				if (!TextUtils.isEmpty(file.getFileGuid())) {
					guids.add(file.getFileGuid());
				}
			}
		}
		
		if (includeAlbumGuid && !TextUtils.isEmpty(mFileGuid)) {
			guids.add(mFileGuid);
		}
		
		return guids;
	}
	
	public long getUploadSize() 
	{
		// Sums each file's size; a null or empty file list gives 0.
		long size = 0;
		
		if (this.mFiles != null && this.mFiles.size() != 0) 
		{
			for (UploadFilePojo file : this.mFiles) 
			{
				size = size + file.getFileSize();
			}
		}
		
		return size;
	}
	
	public ArrayList<SharedContact> getShareTargets() 
	{
		return (mShareTarget == null) ? new ArrayList<SharedContact>() : mShareTarget;
	}

	public void setShareTargets(ArrayList<SharedContact> targets) 
	{
		this.mShareTarget = targets;
	}
	
	/**
	 * A null target is ignored, but the same contact can be added more than once.
	 */
	public void addToShareTargets(final SharedContact targetUser) 
	{		
		if (mShareTarget == null) {
			mShareTarget = new ArrayList<SharedContact>();
		}
		
		if (targetUser != null) {
			this.mShareTarget.add(targetUser);
		}
	}
		
	public boolean isShareToHomeOnly(final Context context)
	{
		// True only when there is exactly one target and it is home. No targets, or home together
		// with anyone else, gives false.
		boolean isShareToHome = false;
		ArrayList<SharedContact> targets = this.getShareTargets();
		
		if (targets.size() == 1) 
		{
			SharedContact contact = targets.get(0);		
			if (contact.isHome(context)) {
				isShareToHome = true;
			}
		}
		
		return isShareToHome;
	}
	
	public String getEventJSON(final Context context)
	{
		// Stays "" when a JSONException interrupts the build, so callers get an empty string
		// instead of a partial document. Either way the result is also written to the debug log.
		String json = "";
		
		try
		{
			JSONObject root = new JSONObject();
			
			root.put(EV_DOC_VERSION, context.getString(R.string.event_json_version));
			root.put(EV_NAME, this.getTitle());
			root.put(EV_TYPE, this.getUploadType().getEventJSONType());
			root.put(EV_MEDIA_SOURCE, this.getMediaSource().getSource());
			root.put(EV_DATE, this.getUploadDate());
			root.put(EV_TAG_GUID, this.getTagGuid());
			root.put(EV_LOCATION, this.getLocation());
				
			// add share source
			JSONObject sourceJson = new JSONObject();
			
			switch (this.getSourceIDType()) 
			{
				case SHARE_PHONE:
					// Reads the raw field rather than getSourceID, so a null source makes
					// org.json's put remove the key instead of writing an empty value; the same
					// applies to mDisplayName below.
					sourceJson.put("tn", mSource);
					break;
					
				default:
					sourceJson.put("email", mSource);
					break;
			}
			
			sourceJson.put("displayName", mDisplayName);
			root.put(EV_SOURCE, sourceJson);
			
			// add targets			
			JSONArray targetArray = new JSONArray();
			ArrayList<SharedContact> targets = this.getShareTargets();
			
			for (SharedContact contact : targets) 
			{
				JSONObject targetJson = new JSONObject();
				
				String mappedId = contact.getMappedId();
				
				// for phone contacts use the phone number instead of the mapped id
				if (contact.getModeType() == ContactModeType.SHARE_PHONE) {
					mappedId = contact.getModeValue();
				}
					
				// A home target ignores the contact's own id and name and is always written under
				// "email", using the values EStub returns for this context.
				if (contact.isHome(context)) {
					targetJson.put("email", EStub.getMappedUid(context));
					targetJson.put("displayName", EStub.getDisplayName(context));
				} 
				else 
				{
					// The key depends on the id's format, not on the contact type. A phone number
					// is not a valid email, so it lands under "tn", and so does a non-phone
					// contact whose mapped id is not an email.
					if (ContactsUtil.isValidEmail(mappedId)) {
						targetJson.put("email", mappedId);
						targetJson.put("displayName", contact.getDisplayName());
					}
					else {
						targetJson.put("tn", mappedId);
						targetJson.put("displayName", contact.getDisplayName());
					}
				}
				
				targetArray.put(targetJson);
			}
			
			root.put(EV_TARGET, targetArray);
			
			// add files
			JSONArray filesArray = new JSONArray();
			ArrayList<UploadFilePojo> files = this.getFiles();
			
			for (UploadFilePojo file : files) 
			{
				JSONObject fileJson = new JSONObject();
				
				// Each file object gets only the fields that are non-empty, or for duration above
				// 0. A duration-only stream entry with duration 0 therefore becomes an empty
				// object.
				String fGuid = file.getFileGuid();				
				if(!TextUtils.isEmpty(fGuid)) {
					fileJson.put(EV_FILE_GUID, fGuid);
				}
				
				// The event's album GUID, not a per-file value, is repeated in every file object.
				String aGuid = this.getAlbumGuid();
				if(!TextUtils.isEmpty(aGuid)) {
					fileJson.put(EV_FILE_ALBUM_GUID, aGuid);
				}
				
				String fName = file.getFileName();
				if(!TextUtils.isEmpty(fName)) {
					fileJson.put(EV_FILE_NAME, fName);
				}
				
				String mType = file.getMimeType();
				if(!TextUtils.isEmpty(mType)) {
					fileJson.put(EV_FILE_MIME_TYPE, mType);
				}
				
				String eTag = file.getEtag();
				if(!TextUtils.isEmpty(eTag)) {
					fileJson.put(EV_FILE_ETAG, eTag);
				}
				
				int duration = file.getDuration();
				if(duration > 0) {
					fileJson.put(EV_FILE_DURATION, duration);
				}
				
				filesArray.put(fileJson);
			}
						
			root.put(EV_FILES_TAG, filesArray);			
			json = root.toString();	
		}
		catch (JSONException ex) 
		{
			Log.e(TAG, ex.getMessage(), ex);
		}
		
		Log.d(TAG, json);		
		return json;
	}

	@Override
	public String toString() 
	{
		// Appends raw fields, so a null appears as "null". The output is a log-style summary, not
		// JSON.
		StringBuilder builder = new StringBuilder();
		builder.append("{id:").append(mId);
		builder.append(",title:").append(mTitle);
		builder.append(",date:").append(mUploadDate);
		builder.append(",source:").append(mSource);
		builder.append(",id-type:").append(this.getSourceIDType().name());
		builder.append(",disp-name:").append(mDisplayName);
		builder.append(",album-guid:").append(mAlbumGuid);
		builder.append(",tag-guid:").append(mTagGuid);
		builder.append(",location:").append(mLocation);
		builder.append(",fguid:").append(mFileGuid);
		builder.append(",cover-path:").append(mCoverPath);
		builder.append(",retries:").append(mNoOfRetries);
		builder.append(",istagged:").append(mIsTagged);
		builder.append(",isshared:").append(mIsShared);
		builder.append(",isnotified:").append(mIsNotified);
		builder.append(",isaborted:").append(mIsAborted);
		builder.append(",last-message:").append(mLastStatusMessage);
		builder.append(",trace-id:").append(mTraceId);
		
		builder.append(",files:{");
		if (mFiles != null) 
		{
			for (UploadFilePojo file : mFiles) 
			{
				builder.append(file.toString());
			}
		}
		
		builder.append("},targets:{");
		if (mShareTarget != null) 
		{
			for (SharedContact contact : mShareTarget) 
			{
				builder.append(contact.toString());
			}
		}
		
		builder.append("}").append("}");
		return builder.toString();		
	}
}
