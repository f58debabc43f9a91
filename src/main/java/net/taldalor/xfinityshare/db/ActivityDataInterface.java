package net.taldalor.xfinityshare.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

import net.taldalor.xfinityshare.pojo.AlbumPojo;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.EventPojo;
import net.taldalor.xfinityshare.pojo.TagPojo;
import net.taldalor.xfinityshare.upload.UploadEventPojo;
import net.taldalor.xfinityshare.upload.UploadFilePojo;

public interface ActivityDataInterface {

	/**
	 * Shared constant URIs for the modified events, collections and shares lists. Editing a path
	 * here changes it for every class that refers to these constants.
	 */
	public static final Uri EVENTS_MODIFIED_URI = Uri.parse("sqlite://net.taldalor.xfinityshare/activity/events/modified");
	public static final Uri COLLECTIONS_MODIFIED_URI = Uri.parse("sqlite://net.taldalor.xfinityshare/collections/list/modified");
	public static final Uri SHARES_MODIFIED_URI = Uri.parse("sqlite://net.taldalor.xfinityshare/shares/list/modified");

	public void saveGetShareResponseToDB(Context context,
			ArrayList<EventFilePojo> filesArray);

	/**
	 * The returned Cursor holds database resources, so callers must close it. This applies to
	 * every Cursor returned by this interface.
	 */
	public Cursor getShareFeedCursor(int limit);

	public void saveGetFilesResponseToDB(Context context,
			ArrayList<EventFilePojo> filesArray);

	public Cursor getAllActiveEventCursor(Context context);

	public void saveActivityFeed(Context ctx, EventPojo eventPojo);

	public Cursor getXCloudFilesList();

	public void updateEventFile(EventFilePojo eventfile);

	/**
	 * Takes one tag guid and a list of file guids, so a single call removes the tag from many
	 * files.
	 */
	public void removeTagFromFilesinDB(String tagguid,
			ArrayList<String> fileguids);

	public void saveUploadEventToActivityFeed(Context context,
			UploadEventPojo event);

	public void removeShareFromFileInDB(Context context,
			ArrayList<String> fileguids);

	/**
	 * Takes a string_EventDisplayName_is value, the same parameter name and type as
	 * getTagFilesListCursor and getTagGuid.
	 */
	public Cursor getShareFilesListCursor(String string_EventDisplayName_is);

	public EventPojo getEventDetails(Context context, String eventId);

	public void updateTagsCache(Context context, String activityId,
			String tagGuid);

	public void addAlbumRecord(Context ctx, AlbumPojo obj);

	public void updateTagsInfo(Context context, ArrayList<TagPojo> tagPojoList);

	public ArrayList<EventFilePojo> getFilesSortedByDate();

	public Cursor getTagFeedCursor(int limit);

	public Cursor getTagFilesListCursor(String string_EventDisplayName_is);

	/**
	 * The reverse direction of getMappedEventGuidList: an event id in, file guids out.
	 */
	public ArrayList<String> getEventMappedFileGuidList(String eventID);

	public void saveAlbumResponse(Context context, ArrayList<AlbumPojo> request);

	public HashMap<String, EventFilePojo> getFileCacheMap();

	/**
	 * Both lookups are keyed by a file guid and return guid lists. This one gives event guids, and
	 * getMappedTagGuidList gives tag guids.
	 */
	public ArrayList<String> getMappedEventGuidList(String fileguid);

	public ArrayList<String> getMappedTagGuidList(String fileguid);

	/**
	 * Count companion to getAllActiveEventCursor, taking the same Context argument.
	 */
	public int getAllActiveEventCount(Context context);

	public String getTagGuid(String string_EventDisplayName_is);

	/**
	 * Overload of getAllActiveEventCursor(Context) that also takes a limit.
	 */
	Cursor getAllActiveEventCursor(Context context, int limit);

	/**
	 * Persists the existence of an {@link UploadEventPojo} entry in the system
	 *
	 * @param context
	 * @param uEvt
	 * @return The id of the new entry
	 */
	public long insertUploadEvent(Context context, UploadEventPojo uEvt);

	/**
	 * Persists the modification of an {@link UploadEventPojo} entry in the system
	 *
	 * @param context
	 * @param uEvt
	 * @return {@code true} if the operation was successful, {@code false} if otherwise
	 */
	public boolean updateUploadEvent(Context context, UploadEventPojo uEvt);

	/**
	 * Persists the modification of an {@link UploadFilePojo} entry in the system
	 *
	 * @param context
	 * @param uFile
	 * @return {@code true} if the operation was successful, {@code false} if otherwise
	 */
	public boolean updateUploadFile(Context context, UploadFilePojo uFile);

	/**
	 * Deletes the upload event entry associated with the eventId parameter.
	 *
	 * @param context
	 * @param eventId
	 */
	public boolean deleteUploadEvent(Context context, long eventId);

	/**
	 *  Retrieves all {@link UploadEventPojo} entries in the system
	 *
	 * @param context App context to use for loading
	 * @return A list of upload events collected from the system
	 */
	public ArrayList<UploadEventPojo> fetchAllUploadEvents(Context context);

	/**
	 * Retrieves a specific {@link UploadEventPojo} entry from the system.
	 * @param context
	 * @param uEvt
	 * @return An {@link UploadEventPojo} entry if it exists, or null if a match cannot be found.
	 */
	public UploadEventPojo fetchUploadEvent(Context context, long uEvt);

	/**
	 * Increments the number of pauses recorded against the {@link UploadEventPojo}
	 *
	 * @param context The used context
	 * @param eventId The event to update pause records for
	 */
	public void incrementPauseCount(Context context, long eventId);

	/**
	 * Marks the provided {@link UploadEventPojo} as aborted.
	 *
	 * @param context The used context
	 * @param eventId The event Id associated to this upload
	 * @return {@code true} if the operation was successful, {@code false} if otherwise
	 */
	public boolean markUploadEventAsAborted(Context context, long eventId);

	/**
	 * @param context
	 * @return a list of Pending Upload Events that were marked as deleted.
	 */
	public ArrayList<Long> getUploadEventsMarkedAsDeleted(Context context);

	/**
	 * This method tags the existing Event in the Event Activity Feed DB as deleted.
	 * @param context
	 * @param eventId
	 * @return
	 */
	public boolean markEventAsDeleted(Context context, String eventId);

	/**
	 * Takes the same long event id as the other upload-event methods, not the String ids used by
	 * the activity-event methods.
	 */
	public boolean updateUploadEventMessage(Context context, long eventId, String message);

	public void removeEventFromDB(Context context, String eventId);

	/**
	 * Returns the same ArrayList<String> type that the list overload of removeEventFromDB takes,
	 * so its result can be passed there directly.
	 */
	public ArrayList<String> getEventsMarkedAsDeleted(Context context);

	/**
	 * Overload of the single-id removeEventFromDB for a whole list of event ids.
	 */
	public void removeEventFromDB(Context context, ArrayList<String> deleted);

	/**
	 * Updates the event cover path for the album card
	 *
	 * @param context The used context
	 * @param eventGUID The GUID to update
	 * @param path The path to the cover image
	 */
	public void saveEventCoverPath(Context context, String eventGUID, String path);

	/**
	 * The list of albums whose covers are missing
	 *
	 * @return A map of album GUIDs to their disk paths
	 */
	public HashMap<String, String> getMisingEventCoverList();

	/**
	 * Gets a cursor to all Tags/Albums that have already been cached into the DB.
	 *
	 * @param aContext The used context
	 * @return A cursor containing all tags and albums in the system. The cursor may be empty.
	 */
	Cursor getTagsCacheCursor(Context aContext);

	/**
	 * Gets a cursor filtered on names.
	 *
	 * @param aContext The Application context
	 * @param aNameFilter The name filter.
	 * @return The tag cursor.
	 */
	Cursor getFilteredTagsCacheCursor(Context aContext, String aNameFilter);

	/**
	 * @param aContext the application context
	 * @param aEventId the event to get the aLbum cover for
	 * @return The Album GUID if it exists in the DB
	 */
	String getAlbumGUID(Context aContext, String aEventId);

	/**
	 * Check to see if the database is ok for storing.
	 *
	 * @param aContext The used app context
	 * @return {@code true} if the database is free to be read from and accept writes or {@code false} otherwise.
	 */
	boolean doesStorageExist(Context aContext);

	/**
	 * Deletes entries that have a matching fileId
	 * @param aDelFileId
	 */
	void deleteFile(String aDelFileId);
}
