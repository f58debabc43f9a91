package net.taldalor.xfinityshare.pojo;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.upload.MediaSource;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * Holds one shared event as sent by the server plus local state such as the cover path, files and
 * deleted flag. Most String getters return "" instead of null, and list getters return an empty
 * list if a setter stored null.
 */
public class EventPojo {
	
	// id int The unique ID of the event.
	private long mId;
	// title string The event title.
	private String mTitle;
	// type string The event group associated with the event (for example, CSL type <type>).
	private String mType;
	// eventDate long The event creation date (epoch in milliseconds)
	private long mEventDate;
	// lastModifiedDate long The last modified date (epoch in milliseconds)
	private long mLastModifiedDate;
	// shareSource string The share source (i.e. application/user/location). i.e: HOME / <userID>
	private String mShareSource;
	// cusShareSource string This element is optional, but if it is present it means that the source device is a CUS
	private String mSourceDisplayName;
	// cusIdType shareIdType
	private ContactModeType mSourceIDType;
	// albumGuid string MCM album ID
	private String mAlbumGuid;
	// tagGuid string MCM tag ID
	private String mTagGuid;
	// fileGuid string MCM file ID
	private String mFileGuid;
	// location string Latitude and Longitude separated by comma
	private String mLocation;
	// coverIdURL string Cover picture URL on the server
	private String mServerCoverUrl;
	// users JSONArray string JSONArray of User IDs
	private ArrayList<EventSharePojo> mShareTarget = new ArrayList<EventSharePojo>();
	
	// event.dat/files map map DB
	@Deprecated	// now maintained in FilesList
	private int mTotalFiles;
	// event.dat local path map DB
	private String mLocalCoverPath;
	// pojo class to hold the files details
	private ArrayList<EventFilePojo> mFilesList = new ArrayList<EventFilePojo>();
	// flag to denote if event is deleted from server
	private boolean mIsDeleted;
	// enum/util to represent source of media
	private MediaSource mMediaSource = MediaSource.NO_SOURCE;
	// version number of event used in delete event POST call
	private String mVersion;
	
	/**
	 * Returns the unique ID of the event
	 * @return
	 */
	public long getId() {
		return mId;
	}

	/**
	 * Sets the unique ID of the event
	 * @param id
	 */
	public void setId(long id) {
		mId = id;
	}

	/**
	 * Returns the event title. Never returns null String
	 * @return
	 */
	public String getTitle() {
		return (mTitle != null) ? mTitle : "";
	}

	/**
	 * Sets the event title.
	 * @param title
	 */
	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * Returns the event group associated with the event.
	 * Never returns null String
	 */
	public String getType() {
		return (mType != null) ? mType :""; 
	}

	/**
	 * Sets the event group of the event.
	 * @param type
	 */
	public void setType(String type) {
		mType = type;
	}

	/**
	 * Returns the event creation date.
	 * @return
	 */
	public long getEventDate() {
		return mEventDate;
	}

	/**
	 * Sets the event creation date.
	 * @param eventDate
	 */
	public void setEventDate(long eventDate) {
		mEventDate = eventDate;
	}

	/**
	 * Returns the last modified date of the event.
	 * Used to reconcile sync records on both ends.
	 * @return
	 */
	public long getLastModifiedDate() {
		return mLastModifiedDate;
	}

	/**
	 * Sets the last modified date
	 * @param lastModifiedDate
	 */
	public void setLastModifiedDate(long lastModifiedDate) {
		mLastModifiedDate = lastModifiedDate;
	}

	/**
	 * Returns the source of share.
	 * @return
	 */
	public String getShareSource() {
		return (mShareSource != null) ? mShareSource : "";
	}

	/**
	 * Sets the share source
	 * @param shareSource
	 */
	public void setShareSource(String shareSource) {
		mShareSource = shareSource;
	}

	/**
	 * Returns the Display name for the current share source
	 * @return
	 */
	public String getSourceDisplayName() {
		return (mSourceDisplayName != null) ? mSourceDisplayName : "";
	}

	/**
	 * Sets the display name for the current share source
	 * @param sourceDisplayName
	 */
	public void setSourceDisplayName(String sourceDisplayName) {
		mSourceDisplayName = sourceDisplayName;
	}
	
	/**
	 * Returns the type of source id
	 * @return
	 */
	public ContactModeType getSourceIDType() {
		// A null type, whether never set or set explicitly, reads as SHARE_UNKNOWN_TYPE.
		return (mSourceIDType != null) ? mSourceIDType : ContactModeType.SHARE_UNKNOWN_TYPE;
	}

	/**
	 * Sets the type of source id
	 * @param sourceIDType
	 */
	public void setSourceIDType(ContactModeType sourceIDType) {
		mSourceIDType = sourceIDType;
	}
	
	/**
	 * Sets the type of source id
	 * @param sourceIDType
	 */
	public void setSourceIDType(int sourceIDType) {
		// The int is mapped through ContactModeType.fromValue, so what an unmatched number becomes
		// depends on that method.
		mSourceIDType = ContactModeType.fromValue(sourceIDType);
	}

	/**
	 * Returns the guid for Tag.
	 * Never returns a null string.
	 * @return
	 */
	public String getTagGuid() {
		return (mTagGuid != null) ? mTagGuid : "";
	}

	/**
	 * Sets the guid for Tag
	 * @param tagGuid
	 */
	public void setTagGuid(String tagGuid) {
		this.mTagGuid = tagGuid;
	}

	/**
	 * Returns the guid associated with the event
	 * Never returns a null string.
	 * @return
	 */
	public String getAlbumGuid() {
		return (mAlbumGuid != null) ? mAlbumGuid : "";
	}

	/**
	 * Sets the guid assiciated with the event
	 * @param albumGuid
	 */
	public void setAlbumGuid(String albumGuid) {
		this.mAlbumGuid = albumGuid;
	}

	/**
	 * Returns the guid for File
	 * Never returns a null string.
	 * @return
	 */
	public String getFileGuid() {
		return (mFileGuid != null) ? mFileGuid : "";
	}

	/**
	 * Sets the guid for File
	 * @param fileGuid
	 */
	public void setFileGuid(String fileGuid) {
		this.mFileGuid = fileGuid;
	}

	/**
	 * Returns the location information for the
	 * the share source
	 * @return
	 */
	public String getLocation() {
		return (mLocation != null) ? mLocation : "";
	}

	/**
	 * Sets the location information for the
	 * the share source
	 * @param location
	 */
	public void setLocation(String location) {
		mLocation = location;
	}

	/**
	 * Returns the Url for the Image cover of the
	 * event
	 * @return
	 */
	public String getServerCoverUrl() {
		return (mServerCoverUrl != null) ? mServerCoverUrl : "";
	}

	/**
	 * Sets the URl for the Image cover of the event
	 * @param serverCoverUrl
	 */
	public void setServerCoverUrl(String serverCoverUrl) {
		mServerCoverUrl = serverCoverUrl;
	}
	
	public String getLocalCoverPath() {
		return (mLocalCoverPath != null) ? mLocalCoverPath : "";
	}

	/**
	 * The setter keeps the m prefix in its name, so it does not pair by name with
	 * getLocalCoverPath.
	 */
	public void setmLocalCoverPath(String mLocalCoverPath) {
		this.mLocalCoverPath = mLocalCoverPath;
	}

	/**
	 * Returns the number of files added to share
	 * @return
	 */
	@Deprecated
	public int getTotalFiles() {
		// This counter is stored separately and is not updated by addToFilesList or setFilesList,
		// so it can disagree with getFilesCount.
		return mTotalFiles;
	}

	/**
	 * Sets the number of files added to share
	 * @param totalFiles
	 */
	@Deprecated
	public void setTotalFiles(int totalFiles) {
		mTotalFiles = totalFiles;
	}
	
	/**
	 * returns true if event is deleted from server side.
	 * default value for isDeleted is false
	 * @return
	 */
	public boolean isDeleted() {
		return mIsDeleted;
	}

	/**
	 * sets flag of delete for individual events
	 * @param deleted
	 */
	public void setIsDeleted(boolean deleted) {
		this.mIsDeleted = deleted;
	}

	/**
	 * Returns list of files for the event
	 * @return
	 */
	public ArrayList<EventFilePojo> getFilesList() {
		// When the field is null a new empty list is returned on every call, so items added to it
		// are not kept. Use addToFilesList, which recreates the field.
		return (mFilesList != null) ? mFilesList : new ArrayList<EventFilePojo>();
	}

	/**
	 * Sets the list of files for the event
	 * @param filesList
	 */
	public void setFilesList(ArrayList<EventFilePojo> filesList) {
		// Accepts null; the getter, count and add methods all cope with a null list.
		this.mFilesList = filesList;
	}
	
	/**
	 * adds a single file to the list of files
	 * @param file
	 */
	public void addToFilesList(EventFilePojo file) {
		// Null files are ignored. There is no duplicate check, so the same file can be added twice
		// and counted twice.
		if (file != null) {
			if (mFilesList == null) {
				mFilesList = new ArrayList<EventFilePojo>();
			}
			mFilesList.add(file);
		}
	}
	
	/**
	 * Returns the total number of files for the event
	 * @return
	 */
	public int getFilesCount() {
		// Counts the list, not mTotalFiles.
		return (mFilesList!= null) ? (mFilesList.size()) : 0;
	}

	/**
	 * returns the MediaSource enum
	 * @return
	 */
	public MediaSource getMediaSource() {
		// May return null if setMediaSource was given null; only the field's initial value is
		// NO_SOURCE.
		return mMediaSource;
	}

	/**
	 * Set the media source enum
	 * @param source
	 */
	public void setMediaSource(MediaSource source) {
		this.mMediaSource = source;
	}
	
	/**
	 * Set the media source enum
	 * @param source
	 */
	public void setMediaSource(String source) {
		// String-to-enum mapping is left to MediaSource.fromValue.
		this.mMediaSource = MediaSource.fromValue(source);
	}

	/**
	 * returns the version # used for posting the delete event call
	 * @return
	 */
	public String getVersion() {
		// TextUtils.isEmpty treats null and "" the same, so the result is never null.
		return TextUtils.isEmpty(mVersion) ? "" : mVersion;
	}

	/**
	 * sets the version # used for posting the delete event call
	 * @param version
	 */
	public void setVersion(String version) {
		this.mVersion = version;
	}

	/**
	 * Returns the list of target devices for the event.
	 * Never returns null list.
	 * @return
	 */
	public ArrayList<EventSharePojo> getShareTargets() {
		// Same rule as getFilesList: a null field gives a fresh empty list that is not stored, so
		// use addToShareTargets to add.
		return (mShareTarget != null) ? mShareTarget : new ArrayList<EventSharePojo>();
	}

	/**
	 * Sets the list of target devices for the event
	 * @param shareTarget
	 */
	public void setShareTargets(ArrayList<EventSharePojo> shareTarget) {
		this.mShareTarget = shareTarget;
	}
	
	/**
	 * Adds a target device to the event's list of devices
	 * @param shareTarget
	 */
	public void addToShareTargets(EventSharePojo shareTarget) {
		// Unlike addToFilesList, the list is recreated even when the argument is null; null
		// targets are still not added.
		if (mShareTarget == null) {
			mShareTarget = new ArrayList<EventSharePojo>();
		}
		if (shareTarget != null) {
			mShareTarget.add(shareTarget);
		}
	}
	
	/**
	 * Checks whether the current user is the owner of the event sharing
	 * @param context
	 * @return TRUE if logged in user has shared the event, FALSE otherwise
	 */
	public boolean isSharedBySelf(Context context) {
		// getMappedUid must not return null here, since toLowerCase is called on its result
		// directly.
		String _loggedUser_ = EStub.getMappedUid(context).toLowerCase();
		Log.d("EventPojo", "Checking if shared by self : " + _loggedUser_);
		
		Log.d("EventPojo", "SharedSource : " + this.mShareSource);
		// An empty or null source counts as shared by self, as does "HOME" or the mapped user id,
		// both compared ignoring case. Because of short-circuiting, mShareSource is non-null when
		// equalsIgnoreCase runs.
		return ((TextUtils.isEmpty(mShareSource)) || 
				(mShareSource.equalsIgnoreCase("HOME") || 
						(mShareSource.equalsIgnoreCase(_loggedUser_))));
	}
	
	/**
	 * Prints raw fields, so unset Strings show as "null" rather than the "" the getters give. The
	 * id, display name, id type, media source and version are not printed. Entries are joined with
	 * no separator between them.
	 */
	@Override
	public String toString() {
		StringBuilder _builder = new StringBuilder();
		_builder.append("{");
		_builder.append("eventName:").append(mTitle);
		_builder.append(",eventType:").append(mType);
		_builder.append(",eventDate:").append(mEventDate);
		_builder.append(",lastModDate:").append(mLastModifiedDate);
		_builder.append(",shareSource:").append(mShareSource);
		_builder.append(",album-guid:").append(mAlbumGuid);
		_builder.append(",tagGuid:").append(mTagGuid);
		_builder.append(",fileGuid:").append(mFileGuid);
		_builder.append(",location:").append(mLocation);
		_builder.append(",cover-url:").append(mServerCoverUrl);
		_builder.append(",cover-path:").append(mLocalCoverPath);
		_builder.append(",deleted:").append(mIsDeleted);
		_builder.append(",TotalFiles:").append(mTotalFiles);
		_builder.append(",files:").append("{");
		if (mFilesList != null) {
			for (EventFilePojo _file_ : mFilesList) {
				_builder.append(_file_.print());
			}
		}
		_builder.append("}");	// closing filesList
		_builder.append(",targets:").append("{");
		if (mShareTarget != null) {
			for (EventSharePojo _share_: mShareTarget) {
				_builder.append(_share_.toString());
			}
		}
		_builder.append("}");	// closing ShareTarget
		_builder.append("}");	// closing pojo
		return _builder.toString();
	}
}
