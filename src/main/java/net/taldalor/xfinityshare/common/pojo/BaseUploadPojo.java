package net.taldalor.xfinityshare.common.pojo;

import android.content.Context;

/**
 * Base class for the events that are sent in an upload job.
 */
public abstract class BaseUploadPojo {
	
	//file keys
	protected static final String EV_FILE_ALBUM_GUID = "albumguid";
	/**
	 * Keys for each file entry in the event JSON; renaming one changes the field name every
	 * subclass emits.
	 */
	protected static final String EV_FILE_NAME = "name";
	protected static final String EV_FILE_MEDIA_URL = "mediaUrl";
	protected static final String EV_FILE_MIME_TYPE = "mimeType";
	protected static final String EV_FILE_GUID = "fileguid";
	protected static final String EV_FILE_DURATION = "duration";
	protected static final String EV_FILE_ETAG = "eTag";
	protected static final String EV_FILE_THUMBNAIL_URL = "thumbnailUrl";
	protected static final String EV_TAG_GUID = "tagguid";
	
	/**
	 * Event-level keys, shared with subclasses through protected access.
	 */
	protected static final String EV_DATE = "eventDate";
	protected static final String EV_NAME = "eventName";
	protected static final String EV_SOURCE = "shareSource";
	protected static final String EV_TARGET = "shareTarget";
	protected static final String EV_TYPE = "eventType";
	
	/**
	 * Key for the value set through setLocation and returned by getLocation.
	 */
	protected static final String EV_LOCATION = "location";
	
	/**
	 * Key under which the file entries are grouped in the event JSON.
	 */
	protected static final String EV_FILES_TAG = "files";

	
	/**
	 * Returns the JSON representation of this event.
	 * @param context
	 * 
	 * @return JSON string of this event
	 */
	public abstract String getEventJSON(Context context);
	
	/**
	 * Gets the type of event.
	 */
	public abstract String getEventType();
	
	/**
	 * This method returns the path to a cover for this event if there is one.
	 * @return  Path to cover image
	 */
	public abstract String getCoverPath();
	
	
	/**
	 * This method returns the source id of this event.
	 * @return  the source id
	 */
	public abstract String getSourceId(Context context);
	
	/**
	 * Returns location.
	 * 
	 * @return String of location
	 */
	public abstract String getLocation();
	
	/**
	 * Returns the event file guid.
	 * @return the event file guid
	 */
	public abstract String getEventFileGuid();
	
	/**
	 * Sets the value later returned by getEventFileGuid.
	 */
	public abstract void setEventFileGuid(String fileGuid);
	
	/**
	 * Set the event file ETag.
	 * 
	 * @param eventEtag
	 */
	public abstract void setEventEtag(String eventEtag);
	
	/**
	 * This method will return the event file e-tag.
	 * 
	 * @return The event file ETag.
	 */
	public abstract String getEventEtag();
	
	
	/**
	 * This method will return the tag guid of the events.
	 * @return Tag guid
	 */
	public abstract String getTagGuid();
	
	/**
	 * This method with set the tagguid on the events.
	 * @param tagGuid
	 */
	public abstract void setTagGuid(String tagGuid);
	
	/**
	 * This method sets the location information on the collected upload events. 
	 * @param locInfo
	 */
	public abstract void setLocation(String locInfo);
}
