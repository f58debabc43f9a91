/*
 * Persists and reads the activity feed, the upload queue, tags, albums and a file cache in a
 * per-user SQLite database reached through ActivityDBManager, behind the ActivityDataInterface
 * API. One shared instance is kept per mapped user id from EStub, and getInstance closes and
 * replaces it when that id changes; every query goes through the writable database from
 * getDBManager. Writes run in transactions that are marked successful only after every step, so an
 * exception rolls back the whole batch, and many then signal change URIs through
 * ContentURINotifier. Files in TABLE_Files carry three timestamp markers, fle_from_get_files,
 * fle_from_tags and fle_from_share, one for each sync response; each sync zeroes its own marker on
 * files it no longer lists and deletes files that no source still marks. Upload events live in
 * separate upload tables keyed by numeric row id until saveUploadEventToActivityFeed moves them
 * into the event tables keyed by guid.
 */
package net.taldalor.xfinityshare.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.pojo.AlbumPojo;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.EventPojo;
import net.taldalor.xfinityshare.pojo.EventSharePojo;
import net.taldalor.xfinityshare.pojo.TagPojo;
import net.taldalor.xfinityshare.types.DerivedFileType;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.upload.UploadEventPojo;
import net.taldalor.xfinityshare.upload.UploadFilePojo;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSFileUtils;

/**
 * Activity database Helper Class
 *
 */
public class ActivityDataHandler implements ActivityDataInterface {

    private static final String TAG = ActivityDataHandler.class.getSimpleName();

    /**
     * Shared instance, replaced by getInstance when the mapped user id changes and cleared by
     * closeInstance.
     */
    private static ActivityDataHandler mInstance;
    /**
     * Database helper owned by this instance; it is closed through closeDBManager when the
     * instance is dropped.
     */
    private ActivityDBManager mDBManager;
    /**
     * Mapped user id the current instance was built for; getInstance compares it
     * case-insensitively on every call.
     */
    private static String mUserName;


    /**
     * The helper is built from the application context, so any context it keeps is the application
     * one rather than the caller's.
     */
    private ActivityDataHandler(final Context context) {
        if (mDBManager == null) {
            mDBManager = new ActivityDBManager(context.getApplicationContext());
        }
    }

    /**
     * Returns the cached instance unless none exists or the uid that EStub maps now differs,
     * ignoring case, from the stored one. In that case the old helper is closed first and a new
     * instance is built. Example: an instance built for "u1" is reused when EStub maps "U1", while
     * "u2" closes the u1 helper and builds a fresh one.
     */
    public static ActivityDataHandler getInstance(final Context context) {
        if (null == mInstance || (null != mUserName && !mUserName.equalsIgnoreCase(EStub.getMappedUid(context)))) {
            if (null != mInstance) {
                mInstance.closeDBManager();
            }
            // The uid is stored before construction so the next call compares against the uid this
            // instance was built for.
            mUserName = EStub.getMappedUid(context);
            mInstance = new ActivityDataHandler(context);
        }
        return mInstance;
    }

    /**
     * Closes the helper and clears both statics, so the next getInstance builds a fresh instance
     * for whichever uid is then mapped.
     */
    public static void closeInstance() {
        if (null != mInstance) {
            mInstance.closeDBManager();
            mInstance = null;
            mUserName = null;
        }
    }

    private void closeDBManager() {
        if (null != mDBManager) {
            mDBManager.close();
        }
    }

    /**
     * Fetched on every call; reads use the writable database as well, so all methods share the
     * handle the helper hands out.
     */
    private SQLiteDatabase getDBManager() {
        return mDBManager.getWritableDatabase();
    }

    @Override
    public boolean doesStorageExist(final Context context) {
        // The existence check is delegated entirely to the helper's checkDataBase.
        return mDBManager.checkDataBase(context);
    }

    //***************************** Data Query APIs *********************************

    @Override
    public void saveActivityFeed(final Context context, final EventPojo event) {
        // A null event is logged and skipped, so nothing is written and no change is signalled.
        if (null == event) {
            Log.w(TAG, "Received null event, should not happen");
            return;
        }

        final SQLiteDatabase db = getDBManager();
        // Everything below runs in one transaction; if any statement throws, endTransaction in the
        // finally rolls back the event, its mappings and its targets together.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // Insert event data to DB
            values.put("evn_title", event.getTitle());
            values.put("evn_type", event.getType());
            values.put("evn_date", event.getEventDate());
            values.put("evn_from_source", event.getShareSource());
            // getSourceIDType and getMediaSource are dereferenced, so a null from either would
            // throw before success is marked and nothing would be saved.
            values.put("evn_source_id_type", event.getSourceIDType().getTypeId());
            values.put("evn_source_disp_name", event.getSourceDisplayName());
            values.put("evn_albumguid", event.getAlbumGuid());
            values.put("evn_tag_guid", event.getTagGuid());
            values.put("evn_location", event.getLocation());
            values.put("evn_file_guid", event.getFileGuid());
            values.put("evn_server_cover_path", event.getServerCoverUrl());
            values.put("evn_local_cover_path", event.getLocalCoverPath());
            values.put("evn_total_files", event.getFilesCount());
            values.put("evn_media_src", event.getMediaSource().getSource());

            // Store data to respective tables
            final long eventId = db.insert("TABLE_Events", null, values);
            // insert returns -1 on failure; mapping and share rows are then skipped, yet the
            // transaction is still marked successful and the change URI still signalled.
            if (eventId == -1) {
                Log.w(TAG, "Unable to insert event file, id:" + event.getFileGuid());
            } else {
                // Mappings and targets are keyed by the event's file guid, not by the new row id,
                // so they tie to evn_file_guid.
                updateEventMappingTable(db, event.getFileGuid(), event.getFilesList());
                insertShareTargets(db, eventId, event.getFileGuid(), event.getShareTargets());
            }
            db.setTransactionSuccessful();

            // The notification is sent inside the try, after marking success but before
            // endTransaction commits.
            ContentURINotifier.notify(context, ActivityDataInterface.EVENTS_MODIFIED_URI);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces the event's file mapping: existing rows for the guid are deleted, then one row per
     * file is inserted. A null or empty list leaves existing mappings untouched and only logs,
     * unlike updateTagMapping, which clears first in every case.
     */
    private void updateEventMappingTable(final SQLiteDatabase db, final String eventFileId,
                                         final ArrayList<EventFilePojo> fileList) {
        if (null != fileList && fileList.size() != 0) {
            db.delete("TABLE_Event_Mapping", "efm_event_guid=?", new String[] { eventFileId });
            for (EventFilePojo file : fileList) {
                ContentValues values = new ContentValues();
                values.put("efm_event_guid", eventFileId);
                values.put("efm_file_guid", file.getFileGuid());
                db.insert("TABLE_Event_Mapping", null, values);
            }
        } else {
            Log.w(TAG, "Event File List cannot be empty, guid:" + eventFileId);
        }
    }

    /**
     * Upserts each uploaded file into TABLE_Files and maps it to the event. The update touches
     * only the two local path columns; when it matches no row, the remaining columns are added to
     * the same ContentValues and a new row is inserted, with fle_last_mod_date taken from the
     * creation date. eventId is used only in the warning for an empty list.
     */
    private void updateInsertFiles(final SQLiteDatabase db, final ArrayList<UploadFilePojo> fileList,
                                   final long eventId, final String eventFileId, final String albumId) {
        if (null != fileList && fileList.size() != 0) {
            for (UploadFilePojo file : fileList) {
                ContentValues values = new ContentValues();
                values.put("fle_local_asset_path", file.getAssetPath());
                values.put("fle_local_cover_path", file.getCoverPath());

                final int updateCount = db.update("TABLE_Files", values, "fle_fileguid=?",
                    new String[] { file.getFileGuid() });

                // update returns the number of rows changed, so 0 means no file with this guid
                // exists yet.
                if (0 == updateCount) {
                    // Entry does not exist. Insert new record
                    values.put("fle_fileguid", file.getFileGuid());
                    values.put("fle_etag", file.getEtag());
                    values.put("fle_albumguid", albumId);
                    values.put("fle_file_name", file.getFileName());
                    values.put("fle_file_size", file.getFileSize());
                    values.put("fle_duration", file.getDuration());
                    values.put("fle_mime_type", file.getMimeType());
                    values.put("fle_derived_file_type", file.getDerivedFileType().getTypeValue());
                    values.put("fle_date", file.getCreatedDate());
                    values.put("fle_last_mod_date", file.getCreatedDate());

                    db.insert("TABLE_Files", null, values);
                }

                // Now update the EventMapping Table
                ContentValues eventvalue = new ContentValues();
                // A mapping row is inserted for every file, whether it was updated or inserted,
                // and the event's existing mappings are not cleared first.
                eventvalue.put("efm_event_guid", eventFileId);
                eventvalue.put("efm_file_guid", file.getFileGuid());
                db.insert("TABLE_Event_Mapping", null, eventvalue);
            }
        } else {
            Log.w(TAG, "Event File List cannot be empty, id:" + eventId);
        }
    }

    /**
     * Replaces the event's share targets: rows for the event guid are deleted and one row per
     * target inserted. A null list keeps the existing rows; an empty list clears them. rowId
     * appears only in the log.
     */
    private void insertShareTargets(final SQLiteDatabase db, final long rowId, final String eventFileId,
                                    final ArrayList<EventSharePojo> targets) {
        if (null == targets) {
            Log.w(TAG, "Share target list cannot be null, id:" + rowId);
            return;
        }
        // Deleting first makes repeated saves of the same event replace its targets instead of
        // adding to them.
        db.delete("TABLE_Event_Share_To", "est_event_fguid=?", new String[] { eventFileId });

        for (EventSharePojo target : targets) {
            ContentValues values = new ContentValues();
            values.put("est_event_fguid", eventFileId);
            values.put("est_share_id", target.getShareID());
            values.put("est_id_type", target.getIDType().getTypeId());
            values.put("est_display_name", target.getDisplayName());

            db.insert("TABLE_Event_Share_To", null, values);
        }
    }

    /**
     * Appends one share-target row per contact for the event guid, storing the contact's mode
     * value as the share id and its mode type id. Unlike the other overload it deletes nothing
     * first; it is used when an upload is moved into the activity feed.
     */
    private void insertShareTargets(final SQLiteDatabase db, final ArrayList<SharedContact> targets, final long rowId,
                                    final String eventFileId) {
        if (null == targets) {
            Log.w(TAG, "Share target list cannot be null, id:" + rowId);
            return;
        }
        for (SharedContact target : targets) {
            ContentValues values = new ContentValues();
            values.put("est_event_fguid", eventFileId);
            values.put("est_share_id", target.getModeValue());
            values.put("est_id_type", target.getModeType().getTypeId());
            values.put("est_display_name", target.getDisplayName());

            db.insert("TABLE_Event_Share_To", null, values);
        }
    }

    /**
     * Sets the local cover path on every event row with that guid; an unknown guid updates no row,
     * yet the change URI is still signalled. A null coverPath stores NULL.
     */
    @Override
    public void saveEventCoverPath(final Context context, final String eventId, final String coverPath) {
        if (TextUtils.isEmpty(eventId)) {
            Log.w(TAG, "Saving event cover path - fileGuid cannot be empty");
            return;
        }
        final SQLiteDatabase db = getDBManager();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("evn_local_cover_path", coverPath);
            db.update("TABLE_Events", values, "evn_file_guid=?", new String[] { eventId });
            db.setTransactionSuccessful();

            ContentURINotifier.notify(context, ActivityDataInterface.EVENTS_MODIFIED_URI);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Synchronises TABLE_Tags with a full tag list by mark-and-sweep: every listed tag is upserted
     * with tag_updated_date set to one timestamp, then rows carrying any other stamp are deleted.
     * Example: tags A and B were stamped 1000 last time; a response at 2000 listing only A
     * restamps A and sweeps B. Each tag's file mapping is rebuilt, and the files of all tags are
     * collected and saved by saveGetTagsResponseToDB in the same transaction.
     */
    @Override
    public void updateTagsInfo(final Context context, final ArrayList<TagPojo> tags) {
        if (null == tags) {
            Log.w(TAG, "Update tags - object cannot be null");
            return;
        }
        // One timestamp for the whole batch; the sweep depends on every listed tag carrying
        // exactly this value.
        final long timeStamp = System.currentTimeMillis();
        final SQLiteDatabase db = getDBManager();
        db.beginTransaction();
        try {
            int tCount = 0;
            final ArrayList<EventFilePojo> fileList = new ArrayList<EventFilePojo>();
            for (TagPojo tag : tags) {
                ContentValues values = new ContentValues();
                values.put("tag_guid", tag.getTagGuid());
                values.put("tag_name", tag.getTagName());
                values.put("tag_created_date", tag.getDate());
                values.put("tag_last_modified_date", tag.getLastModifiedDate());
                values.put("tag_latest_tag_date", tag.getLatestTaggedDate());
                values.put("tag_file_count", tag.getFileCount());
                values.put("tag_active_file_count", tag.getActiveFileCount());
                values.put("tag_soft_deleted_count", tag.getDeletedFileCount());
                values.put("tag_thumbnail_url", tag.getCoverUrl());
                values.put("tag_updated_date", timeStamp);

                // Update first and insert only when no row matched, giving an upsert keyed by
                // tag_guid.
                final int updateCount = db.update("TABLE_Tags", values, "tag_guid=?",
                    new String[] { tag.getTagGuid() });

                if (0 == updateCount) {
                    // Entry does not exist. Insert new record
                    db.insert("TABLE_Tags", null, values);
                }
                tCount++;
                updateTagMapping(db, tag.getTagGuid(), tag.getFiles());

                // A file listed under several tags is added once per tag and is upserted once per
                // occurrence.
                fileList.addAll(tag.getFiles());
            }
            // Tags not present in this response are removed
            final int metaCount = db.delete("TABLE_Tags", "tag_updated_date<> " + timeStamp, null);
            // Files are saved after the sweep but in the same transaction, so a failure there also
            // undoes the tag changes.
            saveGetTagsResponseToDB(db, fileList);
            db.setTransactionSuccessful();
            Log.d(TAG, "Tags added, meta: " + metaCount + "," + tCount);

            // Only the collections URI is signalled here, not the events URI.
            ContentURINotifier.notify(context, ActivityDataInterface.COLLECTIONS_MODIFIED_URI);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts the files named by the tags response and stamps fle_from_tags with a fresh
     * timestamp, then zeroes that marker on every other file and deletes files no source still
     * marks. Example: file F was listed only by tags last time (from_tags 1000, get_files 0, share
     * 0) and is absent now; its marker becomes 0 and, with the other two at 0, it is deleted,
     * while a nonzero get_files stamp would keep it. Runs inside the caller's transaction and
     * opens none of its own.
     */
    private void saveGetTagsResponseToDB(final SQLiteDatabase db, final ArrayList<EventFilePojo> saveList) {
        if (null == saveList) {
            Log.w(TAG, "Saving get-tags files to DB: param cannot be null");
            return;
        }
        // A separate timestamp from the caller's tag stamp; only the file markers are compared
        // with it.
        final long timeStamp = System.currentTimeMillis();
        // Insert get-tags file list to DB
        for (EventFilePojo file : saveList) {
            ContentValues values = new ContentValues();
            values.put("fle_fileguid", file.getFileGuid());
            values.put("fle_etag", file.getEtag());
            values.put("fle_albumguid", file.getAlbumGuid());
            values.put("fle_file_name", file.getFileName());
            values.put("fle_file_size", file.getFileSize());
            values.put("fle_duration", file.getDuration());
            values.put("fle_mime_type", file.getMimeType());
            values.put("fle_derived_file_type", file.getDerivedFileType().getTypeValue());
            values.put("fle_date", file.getCreatedDate());
            values.put("fle_last_mod_date", file.getLastModifiedDate());
            values.put("fle_media_status", file.getMediaStatus());
            values.put("fle_server_asset_path", file.getMediaUrl());
            values.put("fle_server_cover_path", file.getCoverUrl());
            values.put("fle_from_tags", timeStamp);

            final int updateCount = db.update("TABLE_Files", values, "fle_fileguid=?",
                new String[] { file.getFileGuid() });

            if (0 == updateCount) {
                db.insert("TABLE_Files", null, values);
            }
        }

        // Reset the flag of files not in this response
        final String where = "fle_from_tags<> " + timeStamp;
        ContentValues values = new ContentValues();
        values.put("fle_from_tags", 0);
        // After this reset every unlisted file has fle_from_tags 0, which also satisfies the <>
        // test in the delete that follows.
        final int metaCount = db.update("TABLE_Files", values, where, null);

        // Delete files no longer referenced from anywhere
        final int gFileCount = db.delete("TABLE_Files", "fle_from_tags<> "
            + timeStamp + " AND fle_from_get_files= 0 AND fle_from_share= 0", null);

        Log.d(TAG, "Get-tags response files stored in DB, meta: " + saveList.size() + ", " + 0 + ", "
            + gFileCount + ", " + metaCount);
    }

    /**
     * Adds a single tag row holding only name and guid, as a plain insert with no update-first
     * step and no change signal. The logged rowId is -1 when the insert fails.
     */
    @Override
    public void updateTagsCache(final Context context, final String tagName, final String tagGuid) {
        if (TextUtils.isEmpty(tagName) || TextUtils.isEmpty(tagGuid)) {
            Log.w(TAG, "Update tags - name/guid cannot be empty");
            return;
        }
        final SQLiteDatabase db = getDBManager();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("tag_name", tagName);
            values.put("tag_guid", tagGuid);

            final long rowId = db.insert("TABLE_Tags", null, values);
            db.setTransactionSuccessful();
            Log.d(TAG, "Tags added, meta: " + rowId);

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Clears every mapping of the tag before inserting one row per file, so a null or empty file
     * list leaves the tag with no mapped files.
     */
    private void updateTagMapping(final SQLiteDatabase db, final String tagGuid, final ArrayList<EventFilePojo> files) {
        db.delete("TABLE_Tag_Mapping", "tfm_tag_guid=?", new String[] { tagGuid });
        if (null != files && files.size() != 0) {
            for (EventFilePojo file : files) {
                ContentValues values = new ContentValues();
                values.put("tfm_tag_guid", tagGuid);
                values.put("tfm_file_guid", file.getFileGuid());

                db.insert("TABLE_Tag_Mapping", null, values);
            }
        }
    }

    /**
     * Returns active events newest first: the limit is appended after the query's ORDER BY, giving
     * "... ORDER BY a.evn_date DESC LIMIT 20" for a limit of 20. The caller owns the cursor and
     * must close it.
     */
    @Override
    public Cursor getAllActiveEventCursor(final Context context, final int limit) {
        return getDBManager().rawQuery(getActiveEventsQuery() + " DESC LIMIT " + limit, null);
    }

    @Override
    public Cursor getAllActiveEventCursor(final Context context) {
        // Same rows in ascending date order and without a limit; the caller closes the cursor.
        return getDBManager().rawQuery(getActiveEventsQuery(), null);
    }

    /**
     * Runs the full active-events query and counts its rows, so the count matches what the
     * unlimited cursor returns; 0 when no cursor comes back.
     */
    @Override
    public int getAllActiveEventCount(final Context context) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = getDBManager().rawQuery(getActiveEventsQuery(), null);
            if (null != cursor) {
                count = cursor.getCount();
            }
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }


    /**
     * Joins each non-deleted event with its share targets and groups by event guid, so each row
     * carries the share ids, id types and display names merged by GROUP_CONCAT, which joins with
     * commas in SQLite, and est_shared_count as the number of target rows. Because the join is
     * inner, an event with no share-target rows does not appear. The string ends with ORDER BY so
     * callers can append a direction and a limit.
     */
    private String getActiveEventsQuery() {

        return "SELECT a._id, a.evn_title, a.evn_type, a.evn_date, a.evn_from_source, a.evn_source_id_type, "
                + "a.evn_source_disp_name, a.evn_albumguid, a.evn_tag_guid, a.evn_location, a.evn_file_guid, "
                + "a.evn_server_cover_path, a.evn_local_cover_path, a.evn_total_files, a.evn_is_deleted, "
                + "a.evn_media_src, GROUP_CONCAT(b.est_share_id) AS est_share_id, "
                + "GROUP_CONCAT(b.est_id_type) AS est_id_type, "
                + "GROUP_CONCAT(b.est_display_name) AS est_display_name, COUNT(*) AS est_shared_count "
                + "FROM TABLE_Events a, TABLE_Event_Share_To b "
                + "WHERE a.evn_file_guid = b.est_event_fguid AND a.evn_is_deleted = 0 "
                + "GROUP BY a.evn_file_guid ORDER BY a.evn_date";
    }

    /**
     * Loads one event by guid into an EventPojo and returns null when no row matches; if several
     * rows match, only the first is read. The same object is then filled with its mapped files and
     * share targets before it is returned.
     */
    @Override
    public EventPojo getEventDetails(final Context context, final String eventFileId) {
        Cursor cursor = null;
        final SQLiteDatabase db = getDBManager();
        try {

            cursor = db.query("TABLE_Events", new String[] { "_id", "evn_title", "evn_type", "evn_date",
                    "evn_from_source", "evn_source_id_type", "evn_source_disp_name", "evn_albumguid",
                    "evn_tag_guid", "evn_location", "evn_file_guid", "evn_server_cover_path",
                    "evn_local_cover_path", "evn_is_deleted", "evn_media_src" }, "evn_file_guid=?",
                    new String[] { eventFileId }, null, null, null, null);
            // A null cursor and an empty result both give null, so callers must check the result.
            if (null == cursor) {
                return null;
            }
            if (0 == cursor.getCount()) {
                return null;
            }

            cursor.moveToFirst();
            final EventPojo event = new EventPojo();
            event.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            event.setTitle(cursor.getString(cursor.getColumnIndex("evn_title")));
            event.setType(cursor.getString(cursor.getColumnIndex("evn_type")));
            event.setEventDate(cursor.getLong(cursor.getColumnIndex("evn_date")));
            event.setShareSource(cursor.getString(cursor.getColumnIndex("evn_from_source")));
            event.setSourceIDType(cursor.getInt(cursor.getColumnIndex("evn_source_id_type")));
            event.setSourceDisplayName(cursor.getString(cursor.getColumnIndex("evn_source_disp_name")));
            event.setAlbumGuid(cursor.getString(cursor.getColumnIndex("evn_albumguid")));
            event.setTagGuid(cursor.getString(cursor.getColumnIndex("evn_tag_guid")));
            event.setLocation(cursor.getString(cursor.getColumnIndex("evn_location")));
            event.setFileGuid(cursor.getString(cursor.getColumnIndex("evn_file_guid")));
            event.setServerCoverUrl(cursor.getString(cursor.getColumnIndex("evn_server_cover_path")));
            event.setmLocalCoverPath(cursor.getString(cursor.getColumnIndex("evn_local_cover_path")));
            // Any nonzero stored flag reads as deleted.
            event.setIsDeleted(cursor.getInt(cursor.getColumnIndex("evn_is_deleted")) == 0 ? false : true);
            event.setMediaSource(cursor.getString(cursor.getColumnIndex("evn_media_src")));

            // Both helpers add to and return the same EventPojo, so nesting the calls only fixes
            // the order: files first, then targets.
            return getEventShareTargets(db, getEventFiles(db, event));

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Adds to the event every TABLE_Files row mapped to its guid through TABLE_Event_Mapping; the
     * inner join drops mapping rows whose file is not in TABLE_Files. Since the query selects
     * fl.*, every file column read below, including the share source fields, is present.
     */
    private EventPojo getEventFiles(final SQLiteDatabase db, final EventPojo event) {
        Cursor cursor = null;
        try {
            final String query = "SELECT fl.*  FROM TABLE_Event_Mapping em "
                + " INNER JOIN TABLE_Files fl  ON fl.fle_fileguid=em.efm_file_guid "
                + "WHERE em.efm_event_guid=?";
            cursor = db.rawQuery(query, new String[] { event.getFileGuid() });
            // With no mapped files the event is returned with its file list untouched.
            if (null == cursor || 0 == cursor.getCount()) {
                return event;
            }
            // Column indexes are resolved once before the loop rather than per row.
            final int rowIdColumnIndex = cursor.getColumnIndex("_id");
            final int eventFileIDColumnIndex = cursor.getColumnIndex("fle_fileguid");
            final int eTagColumnIndex = cursor.getColumnIndex("fle_etag");
            final int albumGuidColumnIndex = cursor.getColumnIndex("fle_albumguid");

            final int fileNameColumnIndex = cursor.getColumnIndex("fle_file_name");
            final int sizeColumnIndex = cursor.getColumnIndex("fle_file_size");

            final int durationColumnIndex = cursor.getColumnIndex("fle_duration");
            final int mimeTypeColumnIndex = cursor.getColumnIndex("fle_mime_type");
            final int createdDateColumnIndex = cursor.getColumnIndex("fle_date");
            final int modDateColumnIndex = cursor.getColumnIndex("fle_last_mod_date");

            final int serverMediaUrlIndex = cursor.getColumnIndex("fle_server_asset_path");
            final int localMediaUrlIndex = cursor.getColumnIndex("fle_local_asset_path");

            final int serverCoverUrlIndex = cursor.getColumnIndex("fle_server_cover_path");
            final int localCoverUrlIndex = cursor.getColumnIndex("fle_local_cover_path");
            final int deletedColumnIndex = cursor.getColumnIndex("fle_is_deleted");
            final int mediaStatusColumnIndex = cursor.getColumnIndex("fle_media_status");


            final int shareSrcTNIndex = cursor.getColumnIndex("fle_share_src_tn");
            final int shareSrcUIDIndex = cursor.getColumnIndex("fle_share_src_uid");
            final int shareSrcDispNameIndex = cursor.getColumnIndex("fle_share_src_disp_name");

            // The cursor starts before the first row, so moveToNext visits every row in turn.
            while (cursor.moveToNext()) {

                EventFilePojo file = new EventFilePojo();
                file.setId(cursor.getLong(rowIdColumnIndex));
                file.setFileGuid(cursor.getString(eventFileIDColumnIndex));
                file.setEtag(cursor.getString(eTagColumnIndex));
                file.setAlbumGuid(cursor.getString(albumGuidColumnIndex));
                file.setFileName(cursor.getString(fileNameColumnIndex));
                file.setFileSize(cursor.getLong(sizeColumnIndex));

                file.setDuration(cursor.getLong(durationColumnIndex));
                file.setMimeType(cursor.getString(mimeTypeColumnIndex));
                file.setCreatedDate(cursor.getLong(createdDateColumnIndex));
                file.setLastModifiedDate(cursor.getLong(modDateColumnIndex));

                file.setMediaUrl(cursor.getString(serverMediaUrlIndex));
                file.setLocalMediaPath(cursor.getString(localMediaUrlIndex));
                file.setCoverUrl(cursor.getString(serverCoverUrlIndex));
                file.setLocalCoverPath(cursor.getString(localCoverUrlIndex));
                file.setIsDeleted(cursor.getInt(deletedColumnIndex) != 0 ? true : false);
                file.setMediaStatus(cursor.getString(mediaStatusColumnIndex));
                file.setShareSourceTN(cursor.getString(shareSrcTNIndex));
                file.setShareSourceUID(cursor.getString(shareSrcUIDIndex));
                file.setShareSourceDisplayName(cursor.getString(shareSrcDispNameIndex));


                event.addToFilesList(file);
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        return event;
    }

    /**
     * Adds one EventSharePojo per TABLE_Event_Share_To row for the event guid; with no rows the
     * event is returned unchanged.
     */
    private EventPojo getEventShareTargets(final SQLiteDatabase db, final EventPojo event) {
        Cursor cursor = null;
        try {

            cursor = db.query("TABLE_Event_Share_To", new String[] { "est_share_id", "est_id_type",
                    "est_display_name" }, "est_event_fguid=?", new String[] { event.getFileGuid() }, null, null,
                    null);

            if (null == cursor) {
                return event;
            }
            if (0 == cursor.getCount()) {
                return event;
            }

            final int shareIDColumnIndex = cursor.getColumnIndex("est_share_id");
            final int IDTypeColumnIndex = cursor.getColumnIndex("est_id_type");
            final int displayNameColumnIndex = cursor.getColumnIndex("est_display_name");

            while (cursor.moveToNext()) {
                final String shareID = cursor.getString(shareIDColumnIndex);
                EventSharePojo target = new EventSharePojo(shareID);
                target.setIDType(cursor.getInt(IDTypeColumnIndex));
                target.setDisplayName(cursor.getString(displayNameColumnIndex));

                event.addToShareTargets(target);
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        return event;
    }

    /**
     * Collects guids of events whose evn_is_deleted flag is nonzero, as set by markEventAsDeleted;
     * returns an empty list when there are none.
     */
    @Override
    public ArrayList<String> getEventsMarkedAsDeleted(final Context context) {
        final ArrayList<String> eventFileList = new ArrayList<String>();

        final SQLiteDatabase db = getDBManager();
        Cursor cursor = null;
        try {
            cursor =
                db.query("TABLE_Events", new String[] { "evn_file_guid" }, "evn_is_deleted<> 0", null, null,
                    null, null, null);
            if (null == cursor) {
                return eventFileList;
            }

            if (0 == cursor.getCount()) {
                return eventFileList;
            }

            final int eventFileGuidIDColumnIndex = cursor.getColumnIndex("evn_file_guid");
            while (cursor.moveToNext()) {
                eventFileList.add(cursor.getString(eventFileGuidIDColumnIndex));
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        return eventFileList;
    }

    /**
     * Hard-deletes one event with its mappings and share targets in one transaction and signals
     * both the events and shares URIs; an empty guid deletes nothing but still signals.
     */
    @Override
    public void removeEventFromDB(final Context context, final String eventFileId) {

        final SQLiteDatabase db = getDBManager();
        db.beginTransaction();
        try {
            deleteEventFromDB(db, eventFileId);
            db.setTransactionSuccessful();

            ContentURINotifier.notify(context, ActivityDataInterface.EVENTS_MODIFIED_URI);
            ContentURINotifier.notify(context, ActivityDataInterface.SHARES_MODIFIED_URI);

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every event whose guid is not in the given list.
     */
    @Override
    public void removeEventFromDB(final Context context, final ArrayList<String> eventList) {
        // The guids to delete are read first, outside any transaction, then each is removed
        // through deleteEventFromDB in a single transaction.
        final SQLiteDatabase db = getDBManager();

        // idList holds the guids quoted by sqlEscapeString and joined by commas, so ["a1", "b'2"]
        // becomes 'a1','b''2'. A null guid turns into the text null through String.valueOf before
        // quoting.
        String idList = "";
        if (null != eventList && eventList.size() > 0) {
            for (String eventGuid : eventList) {
                if (!TextUtils.isEmpty(idList)) {
                    idList += ",";
                }
                idList += DatabaseUtils.sqlEscapeString(String.valueOf(eventGuid));
            }
        }

        ArrayList<String> deleteList = new ArrayList<String>();

        Cursor cursor = null;
        try {
            // With a null or empty list the selection reads "evn_file_guid NOT IN ()".
            final String selection = "evn_file_guid NOT IN (" + idList + ")";
            cursor = db.query("TABLE_Events", new String[] { "evn_file_guid" }, selection, null, null, null, null);

            if (null == cursor) {
                return;
            }

            if (0 == cursor.getCount()) {
                return;
            }
            final int eventFileGuidIDColumnIndex = cursor.getColumnIndex("evn_file_guid");
            while (cursor.moveToNext()) {
                deleteList.add(cursor.getString(eventFileGuidIDColumnIndex));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        // This transaction is reached only when the query found rows; the early returns above skip
        // both the deletes and the change signals.
        db.beginTransaction();
        try {
            for (String guid : deleteList) {
                deleteEventFromDB(db, guid);
            }
            db.setTransactionSuccessful();
            ContentURINotifier.notify(context, ActivityDataInterface.EVENTS_MODIFIED_URI);
            ContentURINotifier.notify(context, ActivityDataInterface.SHARES_MODIFIED_URI);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the event row, its file mappings and its share targets for one guid, inside the
     * caller's transaction. Rows in TABLE_Files stay in place. An empty guid is logged and nothing
     * is deleted.
     */
    private void deleteEventFromDB(final SQLiteDatabase db, final String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            Log.w(TAG, "Delete event: event guid cannot be empty");
            return;
        }
        final int eventCount = db.delete("TABLE_Events", "evn_file_guid=?", new String[] { eventId });

        final int mapCount = db.delete("TABLE_Event_Mapping", "efm_event_guid=?", new String[] { eventId });
        final int targetCount = db.delete("TABLE_Event_Share_To", "est_event_fguid=?", new String[] { eventId });

        Log.d(TAG, "Event deleted from DB, fGuid: " + eventId + ", meta: " + eventCount + "," + mapCount + ","
            + targetCount);
    }

    /**
     * Soft-deletes by setting evn_is_deleted to 1, which drops the event from the active-events
     * query and adds it to getEventsMarkedAsDeleted. Returns false only for an empty guid; an
     * unknown guid changes no row yet still returns true and signals the events URI.
     */
    @Override
    public boolean markEventAsDeleted(final Context context, final String fileGuid) {
        if (TextUtils.isEmpty(fileGuid)) {
            Log.w(TAG, "Mark delete event: event file guid cannot be empty");
            return false;
        }
        final SQLiteDatabase db = getDBManager();
        db.beginTransaction();
        try {

            ContentValues values = new ContentValues();
            values.put("evn_is_deleted", 1);
            final int count = db.update("TABLE_Events", values, "evn_file_guid=?", new String[] { fileGuid });

            db.setTransactionSuccessful();
            Log.d(TAG, "Event marked as deleted in DB, fGuid: " + fileGuid + ", meta: " + count);
            ContentURINotifier.notify(context, ActivityDataInterface.EVENTS_MODIFIED_URI);

        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Maps guid to server cover URL for each non-deleted event whose local cover file is reported
     * absent by XSFileUtils.fileExistAt. Rows are read newest first, but the HashMap keeps no
     * order, and if two rows share a guid the later, older row's URL is kept. Returns null only
     * when no cursor comes back, otherwise a map that may be empty.
     */
    @Override
    public HashMap<String, String> getMisingEventCoverList() {
        Cursor cursor = null;
        final SQLiteDatabase db = getDBManager();
        final HashMap<String, String> urlList = new HashMap<String, String>();
        try {

            cursor = db.query("TABLE_Events", new String[] { "evn_file_guid", "evn_server_cover_path",
                    "evn_local_cover_path" }, "evn_is_deleted= 0", null, null, null, "evn_date DESC");
            if (null == cursor) {
                return null;
            }
            final int eventGuidColumnIndex = cursor.getColumnIndex("evn_file_guid");
            final int sUrlColumnIndex = cursor.getColumnIndex("evn_server_cover_path");
            final int localpathColumnIndex = cursor.getColumnIndex("evn_local_cover_path");

            while (cursor.moveToNext()) {

                final String eventId = cursor.getString(eventGuidColumnIndex);
                final String sUrl = cursor.getString(sUrlColumnIndex);
                final String localPath = cursor.getString(localpathColumnIndex);
                if (!XSFileUtils.fileExistAt(localPath)) {
                    urlList.put(eventId, sUrl);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        return urlList;
    }

    // ******************** Upload : DB APIs **********************************************

    @Override
    public long insertUploadEvent(final Context context, final UploadEventPojo event) {
        // Returns -1 for a null event or a failed insert, otherwise the new upload row id that
        // keys the event's files and targets.
        if (null == event) {
            Log.w(TAG, "Uploading event: Received null event, should not happen");
            return -1;
        }
        final SQLiteDatabase db = getDBManager();
        long eventId = -1;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // Insert event data to DB
            values.put("evn_title", event.getTitle());
            // Stores the upload type id, whereas saveUploadEventToActivityFeed writes the event
            // JSON type into TABLE_Events.
            values.put("evn_type", event.getUploadType().getTypeId());
            values.put("evn_date", event.getUploadDate());
            values.put("evn_from_source", event.getSourceID());
            values.put("evn_source_id_type", event.getSourceIDType().getTypeId());
            values.put("evn_display_name", event.getDisplayName());
            values.put("evn_albumguid", event.getAlbumGuid());
            values.put("evn_tag_guid", event.getTagGuid());
            values.put("evn_location", event.getLocation());
            values.put("evn_file_guid", event.getFileGuid());
            values.put("evn_local_cover_path", event.getCoverPath());
            values.put("evn_total_files", event.getTotalFiles());
            // The trace id is kept in xx_evn_extra_1 and read back by fetchAllUploadEvents and
            // fetchUploadEvent.
            values.put("xx_evn_extra_1", event.getTraceId());

            // Store data to respective tables
            eventId = db.insert("TABLE_Upload_Events", null, values);
            // When the event row is not inserted, no files or targets are written, but the
            // transaction is still marked successful.
            if (eventId == -1) {
                Log.w(TAG, "Unable to insert upload event file, id:" + event.getFileGuid());
            } else {
                insertUploadEventFiles(db, eventId, event.getFiles());
                insertUploadShareTargets(db, eventId, event.getUploadType(), event.getShareTargets());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return eventId;
    }

    /**
     * Inserts one TABLE_Upload_Files row per file, linked by the numeric event id and starting
     * with the file's own upload status id. Each file receives its new row id through setId, which
     * updateUploadFile later requires to be positive; a failed insert stores -1 there.
     */
    private void insertUploadEventFiles(final SQLiteDatabase db, final long eventId,
                                        final ArrayList<UploadFilePojo> fileList) {
        if (null != fileList && fileList.size() != 0) {
            for (UploadFilePojo file : fileList) {
                ContentValues values = new ContentValues();
                values.put("upf_event_id", eventId);
                values.put("upf_fileguid", file.getFileGuid());
                values.put("upf_etag", file.getEtag());
                values.put("upf_upload_url", file.getUploadUrl());
                values.put("upf_file_name", file.getFileName());
                values.put("upf_file_size", file.getFileSize());
                values.put("upf_duration", file.getDuration());
                values.put("upf_mime_type", file.getMimeType());
                values.put("upf_date", file.getCreatedDate());
                values.put("upf_local_asset_path", file.getAssetPath());
                values.put("upf_local_cover_path", file.getCoverPath());
                values.put("upf_status", file.getUploadStatus().getStatusId());

                final long rowId = db.insert("TABLE_Upload_Files", null, values);
                file.setId(rowId);
            }
        } else {
            Log.w(TAG, "Upload Event File List cannot be empty, id:" + eventId);
        }
    }

    /**
     * For ACTION_STREAM each contact becomes one row holding its mode value, share type, mode type
     * and registered username; for any other action the contact is expanded into one row per entry
     * of its email map and one per entry of its phone map. A contact id is parsed with
     * Long.parseLong, so a non-numeric id throws NumberFormatException, which escapes
     * insertUploadEvent before success is marked and rolls back the whole upload event.
     */
    private void insertUploadShareTargets(final SQLiteDatabase db, final long eventId,
                                          final UploadActionType actionType, final ArrayList<SharedContact> targets) {
        if (null == targets) {
            Log.w(TAG, "Upload share target list cannot be null, id:" + eventId);
            return;
        }
        for (SharedContact target : targets) {
            if (actionType == UploadActionType.ACTION_STREAM) {
                ContentValues values = new ContentValues();
                values.put("ust_event_id", eventId);
                values.put("ust_share_id", target.getModeValue());
                values.put("ust_share_type", target.getShareType().getTypeId());
                values.put("ust_id_type", target.getModeType().getTypeId());
                values.put("ust_display_name", target.getRegisteredUsername());
                values.put("xx_ust_extra_1", target.getMappedId());
                // The contact id column is written only for a non-empty id; otherwise it is left
                // out of the row.
                if (!TextUtils.isEmpty(target.getContactId())) {
                    values.put("xx_ust_extra_3", Long.parseLong(target.getContactId()));
                }

                db.insert("TABLE_Upload_Share_To", null, values);
            } else {
                insertUploadAdditionalTargets(db, eventId, target, ContactModeType.SHARE_EMAIL,
                    target.getEmailMap());
                insertUploadAdditionalTargets(db, eventId, target, ContactModeType.SHARE_PHONE,
                    target.getTnMap());
            }
        }
    }

    /**
     * Writes one row per map entry: the key is used both as share id and as xx_ust_extra_1, the
     * value as display name, and the id type comes from the given mode type rather than from the
     * contact. Example: an entry with key k and value v under SHARE_PHONE yields ust_share_id k,
     * xx_ust_extra_1 k, ust_display_name v and the SHARE_PHONE type id. An empty map writes
     * nothing.
     */
    private void insertUploadAdditionalTargets(final SQLiteDatabase db, final long eventId,
                                               final SharedContact contact, final ContactModeType type,
                                               final Map<String, String> contactMap) {
        for (Map.Entry<String, String> mode : contactMap.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("ust_event_id", eventId);
            values.put("ust_share_id", mode.getKey());
            values.put("ust_share_type", contact.getShareType().getTypeId());
            values.put("ust_id_type", type.getTypeId());
            values.put("ust_display_name", mode.getValue());
            values.put("xx_ust_extra_1", mode.getKey());
            if (!TextUtils.isEmpty(contact.getContactId())) {
                values.put("xx_ust_extra_3", Long.parseLong(contact.getContactId()));
            }

            db.insert("TABLE_Upload_Share_To", null, values);
        }
    }

    @Override
    public boolean updateUploadFile(final Context context, final UploadFilePojo file) {
        // Ids of zero or below, such as the -1 stored after a failed insert, are rejected before
        // any query runs.
        if (null == file || file.getId() <= 0) {
            Log.w(TAG, "Updating event file - Object is null or id is not valid");
            return false;
        }
        // The long id is concatenated into the clause as a numeric literal, for example _id=42.
        final String where = "_id=" + file.getId();
        final SQLiteDatabase db = getDBManager();
        int returnValue = 0;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("upf_fileguid", file.getFileGuid());
            values.put("upf_etag", file.getEtag());
            values.put("upf_upload_url", file.getUploadUrl());
            values.put("upf_status", file.getUploadStatus().getStatusId());

            // Only guid, etag, upload URL and status are rewritten; the method returns true when a
            // row changed.
            returnValue = db.update("TABLE_Upload_Files", values, where, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return (returnValue > 0 ? true : false);
    }

    /**
     * Writes the progress fields of an upload event, storing the three booleans as 1 or 0, and
     * returns true when the row exists. Title, type, source, files and targets are not touched.
     */
    @Override
    public boolean updateUploadEvent(final Context context, final UploadEventPojo event) {
        if (null == event || event.getId() <= 0) {
            Log.w(TAG, "Updating event - Object is null or id is not valid");
            return false;
        }
        final String where = "_id=" + event.getId();
        final SQLiteDatabase db = getDBManager();
        int returnValue = 0;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("evn_date", event.getUploadDate());
            values.put("evn_tag_guid", event.getTagGuid());
            values.put("evn_file_guid", event.getFileGuid());
            values.put("evn_is_tagged", event.isTagged() ? 1 : 0);
            values.put("evn_is_shared", event.isShared() ? 1 : 0);
            values.put("evn_is_notified", event.isNotified() ? 1 : 0);
            values.put("evn_status_message", event.getLastStatusMessage());

            returnValue = db.update("TABLE_Upload_Events", values, where, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return (returnValue > 0 ? true : false);
    }

    /**
     * Updates only the status message; rejects ids of zero or below and returns true when a row
     * was changed.
     */
    @Override
    public boolean updateUploadEventMessage(final Context context, final long id, final String lastStatusMessage) {
        if (id <= 0) {
            Log.w(TAG, "Updating event message - id is not valid");
            return false;
        }

        final String where = "_id=" + id;
        final SQLiteDatabase db = getDBManager();
        int returnValue = 0;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("evn_status_message", lastStatusMessage);

            returnValue = db.update("TABLE_Upload_Events", values, where, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return (returnValue > 0 ? true : false);
    }

    /**
     * Moves a finished upload into the activity tables in one transaction: inserts a TABLE_Events
     * row keyed by the event's file guid, upserts and maps its files, appends its share targets,
     * then deletes the upload event, files and targets by the upload row id. The upload rows are
     * deleted even when the TABLE_Events insert returns -1.
     */
    @Override
    public void saveUploadEventToActivityFeed(final Context context, final UploadEventPojo event) {
        if (null == event) {
            Log.w(TAG, "Save upload to activity: Received null event, should not happen");
            return;
        }

        final SQLiteDatabase db = getDBManager();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // Insert event data to DB
            values.put("evn_title", event.getTitle());
            // evn_type here is the event JSON type, the same field saveActivityFeed fills for
            // events it receives.
            values.put("evn_type", event.getUploadType().getEventJSONType());
            values.put("evn_date", event.getUploadDate());
            values.put("evn_from_source", event.getSourceID());
            values.put("evn_source_id_type", event.getSourceIDType().getTypeId());
            values.put("evn_source_disp_name", event.getDisplayName());
            values.put("evn_albumguid", event.getAlbumGuid());
            values.put("evn_tag_guid", event.getTagGuid());
            values.put("evn_location", event.getLocation());
            values.put("evn_file_guid", event.getFileGuid());
            values.put("evn_local_cover_path", event.getCoverPath());
            values.put("evn_total_files", event.getTotalFiles());
            values.put("evn_media_src", event.getMediaSource().getSource());

            // Store data to respective tables
            final long eventId = db.insert("TABLE_Events", null, values);
            if (eventId == -1) {
                Log.w(TAG, "Unable to insert event file, id:" + event.getFileGuid());
            } else {
                updateInsertFiles(db, event.getFiles(), eventId, event.getFileGuid(),
                    event.getAlbumGuid());
                // Uses the appending overload, so targets already stored under this guid remain
                // alongside the new ones.
                insertShareTargets(db, event.getShareTargets(), eventId, event.getFileGuid());
            }

            // Delete unused data from upload tables
            db.delete("TABLE_Upload_Events", "_id=" + event.getId(), null);
            // The upload rows are matched by the numeric upload id, not by the guid used for the
            // activity tables.
            db.delete("TABLE_Upload_Files", "upf_event_id=" + event.getId(), null);
            db.delete("TABLE_Upload_Share_To", "ust_event_id=" + event.getId(), null);

            db.setTransactionSuccessful();
            ContentURINotifier.notify(context, ActivityDataInterface.EVENTS_MODIFIED_URI);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Loads every upload event not marked aborted, oldest evn_date first, and fills each with its
     * files and share targets through two further queries per event. Returns an empty list when
     * there are none.
     */
    @Override
    public ArrayList<UploadEventPojo> fetchAllUploadEvents(final Context context) {
        final SQLiteDatabase db = getDBManager();
        final ArrayList<UploadEventPojo> eventList = new ArrayList<UploadEventPojo>();

        Cursor cursor = null;

        try {
            String selection = "evn_is_aborted= 0";

            cursor =
                db.query("TABLE_Upload_Events", new String[] { "_id", "evn_title", "evn_type", "evn_date",
                        "evn_from_source", "evn_source_id_type", "evn_display_name", "evn_albumguid",
                        "evn_tag_guid", "evn_location", "evn_file_guid", "evn_local_cover_path", "evn_retries",
                        "evn_is_tagged", "evn_is_shared", "evn_is_notified", "evn_status_message",
                        "xx_evn_extra_1" }, selection, null, null, null, "evn_date");

            if (null == cursor) {
                return eventList;
            }

            if (0 == cursor.getCount()) {
                return eventList;
            }

            final int rowIdColumnIndex = cursor.getColumnIndex("_id");
            final int titleColumnIndex = cursor.getColumnIndex("evn_title");
            final int typeColumnIndex = cursor.getColumnIndex("evn_type");
            final int dateColumnIndex = cursor.getColumnIndex("evn_date");
            final int shareSourceColumnIndex = cursor.getColumnIndex("evn_from_source");
            final int sourceIDTypeColumnIndex = cursor.getColumnIndex("evn_source_id_type");
            final int displayNameColumnIndex = cursor.getColumnIndex("evn_display_name");
            final int albumGuidColumnIndex = cursor.getColumnIndex("evn_albumguid");
            final int tagGuidColumnIndex = cursor.getColumnIndex("evn_tag_guid");
            final int locationColumnIndex = cursor.getColumnIndex("evn_location");
            final int eventFileIDColumnIndex = cursor.getColumnIndex("evn_file_guid");
            final int coverPathColumnIndex = cursor.getColumnIndex("evn_local_cover_path");
            final int retriesColumnIndex = cursor.getColumnIndex("evn_retries");
            final int taggedColumnIndex = cursor.getColumnIndex("evn_is_tagged");
            final int sharedColumnIndex = cursor.getColumnIndex("evn_is_shared");
            final int notificationColumnIndex = cursor.getColumnIndex("evn_is_notified");
            final int statusMessageColumnIndex = cursor.getColumnIndex("evn_status_message");
            final int traceIDColumnIndex = cursor.getColumnIndex("xx_evn_extra_1");

            while (cursor.moveToNext()) {
                // Get Event details one by one
                UploadEventPojo event = new UploadEventPojo();

                event.setId(cursor.getLong(rowIdColumnIndex));
                event.setTitle(cursor.getString(titleColumnIndex));
                // Receives the stored type id, the value insertUploadEvent wrote from
                // getUploadType().getTypeId().
                event.setUploadType(cursor.getInt(typeColumnIndex));
                event.setUploadDate(cursor.getLong(dateColumnIndex));
                // The source id and its id type are restored together in one call.
                event.setSource(cursor.getString(shareSourceColumnIndex),
                    cursor.getInt(sourceIDTypeColumnIndex));
                event.setDisplayName(cursor.getString(displayNameColumnIndex));
                event.setAlbumGuid(cursor.getString(albumGuidColumnIndex));
                event.setTagGuid(cursor.getString(tagGuidColumnIndex));
                event.setLocation(cursor.getString(locationColumnIndex));
                event.setFileGuid(cursor.getString(eventFileIDColumnIndex));
                event.setCoverPath(cursor.getString(coverPathColumnIndex));
                event.setNoOfRetries(cursor.getInt(retriesColumnIndex));
                // Only the value 1 counts as true here, whereas the deleted flags of files and
                // events elsewhere treat any nonzero value as true.
                event.setIsTagged(cursor.getInt(taggedColumnIndex) == 1 ? true : false);
                event.setIsShared(cursor.getInt(sharedColumnIndex) == 1 ? true : false);
                event.setIsNotified(cursor.getInt(notificationColumnIndex) == 1 ? true : false);
                event.setLastStatusMessage(cursor.getString(statusMessageColumnIndex));
                event.setTraceId(cursor.getString(traceIDColumnIndex));

                // Both helpers return the object they were given, so the reassignment keeps the
                // same event.
                event = fetchUploadShareTargets(db, fetchUploadFiles(db, event));
                eventList.add(event);
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        return eventList;
    }

    /**
     * Adds one to evn_retries of the given upload row with a single UPDATE; the formatted text is
     * "Update TABLE_Upload_Events SET evn_retries = evn_retries +1 WHERE _id = ?". Any exception
     * is logged and swallowed, which leaves the transaction unmarked so it rolls back, and the
     * caller receives no sign of it.
     */
    @Override
    public void incrementPauseCount(Context context, long id) {
        StringBuilder builder = new StringBuilder(256);
        builder.append(String.format("Update %s SET %s = %s +1 WHERE %s = ?",
                "TABLE_Upload_Events",
                "evn_retries",
                "evn_retries",
                "_id"));
        String query = builder.toString();
        Log.d(TAG, query);
        final SQLiteDatabase db = getDBManager();
        db.beginTransaction();
        try {
            // The id is bound as an argument rather than concatenated into the SQL text.
            db.execSQL(query, new String[] {String.valueOf(id)});
            db.setTransactionSuccessful();
        }
        catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Loads one upload event by row id, including the aborted flag that fetchAllUploadEvents
     * filters on, and fills its files and targets; returns null when no row has that id.
     */
    @Override
    public UploadEventPojo fetchUploadEvent(final Context context, final long id) {

        final SQLiteDatabase db = getDBManager();
        Cursor cursor = null;
        try {

            final String selection = "_id=" + id;
            cursor =
                db.query("TABLE_Upload_Events", new String[] { "_id", "evn_title", "evn_type", "evn_date",
                        "evn_from_source", "evn_source_id_type", "evn_display_name", "evn_albumguid",
                        "evn_tag_guid", "evn_location", "evn_file_guid", "evn_local_cover_path", "evn_retries",
                        "evn_is_tagged", "evn_is_shared", "evn_is_notified", "evn_is_aborted",
                        "evn_status_message", "xx_evn_extra_1" }, selection, null, null, null, null);

            if (null == cursor) {
                return null;
            }

            if (0 == cursor.getCount()) {
                return null;
            }

            // Only the first row is read; the lookup is by _id.
            cursor.moveToFirst();

            final int rowIdColumnIndex = cursor.getColumnIndex("_id");
            final int titleColumnIndex = cursor.getColumnIndex("evn_title");
            final int typeColumnIndex = cursor.getColumnIndex("evn_type");
            final int dateColumnIndex = cursor.getColumnIndex("evn_date");
            final int shareSourceColumnIndex = cursor.getColumnIndex("evn_from_source");
            final int sourceIDTypeColumnIndex = cursor.getColumnIndex("evn_source_id_type");
            final int displayNameColumnIndex = cursor.getColumnIndex("evn_display_name");
            final int albumGuidColumnIndex = cursor.getColumnIndex("evn_albumguid");
            final int tagGuidColumnIndex = cursor.getColumnIndex("evn_tag_guid");
            final int locationColumnIndex = cursor.getColumnIndex("evn_location");
            final int eventFileIDColumnIndex = cursor.getColumnIndex("evn_file_guid");
            final int coverPathColumnIndex = cursor.getColumnIndex("evn_local_cover_path");
            final int retriesColumnIndex = cursor.getColumnIndex("evn_retries");
            final int taggedColumnIndex = cursor.getColumnIndex("evn_is_tagged");
            final int sharedColumnIndex = cursor.getColumnIndex("evn_is_shared");
            final int notificationColumnIndex = cursor.getColumnIndex("evn_is_notified");
            final int abortedColumnIndex = cursor.getColumnIndex("evn_is_aborted");
            final int statusMessageColumnIndex = cursor.getColumnIndex("evn_status_message");
            final int traceIDColumnIndex = cursor.getColumnIndex("xx_evn_extra_1");

            final UploadEventPojo event = new UploadEventPojo();

            event.setId(cursor.getLong(rowIdColumnIndex));
            event.setTitle(cursor.getString(titleColumnIndex));
            event.setUploadType(cursor.getInt(typeColumnIndex));
            event.setUploadDate(cursor.getLong(dateColumnIndex));
            event.setSource(cursor.getString(shareSourceColumnIndex),
                cursor.getInt(sourceIDTypeColumnIndex));
            event.setDisplayName(cursor.getString(displayNameColumnIndex));
            event.setAlbumGuid(cursor.getString(albumGuidColumnIndex));
            event.setTagGuid(cursor.getString(tagGuidColumnIndex));
            event.setLocation(cursor.getString(locationColumnIndex));
            event.setFileGuid(cursor.getString(eventFileIDColumnIndex));
            event.setCoverPath(cursor.getString(coverPathColumnIndex));
            event.setNoOfRetries(cursor.getInt(retriesColumnIndex));
            event.setIsTagged(cursor.getInt(taggedColumnIndex) == 1 ? true : false);
            event.setIsShared(cursor.getInt(sharedColumnIndex) == 1 ? true : false);
            event.setIsNotified(cursor.getInt(notificationColumnIndex) == 1 ? true : false);
            event.setIsAborted(cursor.getInt(abortedColumnIndex) == 1 ? true : false);
            event.setLastStatusMessage(cursor.getString(statusMessageColumnIndex));
            event.setTraceId(cursor.getString(traceIDColumnIndex));

            return fetchUploadShareTargets(db, fetchUploadFiles(db, event));

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Adds each TABLE_Upload_Files row whose upf_event_id equals the event's id, carrying the row
     * id so later updateUploadFile calls can target it. With no rows the event is returned
     * unchanged.
     */
    private UploadEventPojo fetchUploadFiles(final SQLiteDatabase db, final UploadEventPojo event) {
        final String selection = "upf_event_id=" + event.getId();
        Cursor cursor = null;
        try {
            cursor =
                db.query("TABLE_Upload_Files", new String[] { "_id", "upf_fileguid", "upf_etag",
                        "upf_upload_url", "upf_file_name", "upf_file_size", "upf_duration", "upf_mime_type",
                        "upf_date", "upf_local_asset_path", "upf_local_cover_path", "upf_status" }, selection,
                        null, null, null, null);

            if (null == cursor) {
                return event;
            }

            if (0 == cursor.getCount()) {
                return event;
            }

            final int rowIdColumnIndex = cursor.getColumnIndex("_id");
            final int eventFileIDColumnIndex = cursor.getColumnIndex("upf_fileguid");
            final int eTagColumnIndex = cursor.getColumnIndex("upf_etag");
            final int urlColumnIndex = cursor.getColumnIndex("upf_upload_url");
            final int fileNameColumnIndex = cursor.getColumnIndex("upf_file_name");
            final int sizeColumnIndex = cursor.getColumnIndex("upf_file_size");
            final int durationColumnIndex = cursor.getColumnIndex("upf_duration");
            final int mimeTypeColumnIndex = cursor.getColumnIndex("upf_mime_type");
            final int createdDateColumnIndex = cursor.getColumnIndex("upf_date");

            final int assetPathColumnIndex = cursor.getColumnIndex("upf_local_asset_path");
            final int coverPathColumnIndex = cursor.getColumnIndex("upf_local_cover_path");

            final int statusColumnIndex = cursor.getColumnIndex("upf_status");

            while (cursor.moveToNext()) {
                UploadFilePojo file = new UploadFilePojo();
                file.setId(cursor.getLong(rowIdColumnIndex));
                file.setFileGuid(cursor.getString(eventFileIDColumnIndex));
                file.setEtag(cursor.getString(eTagColumnIndex));
                file.setUploadUrl(cursor.getString(urlColumnIndex));
                file.setFileName(cursor.getString(fileNameColumnIndex));
                file.setFileSize(cursor.getLong(sizeColumnIndex));
                file.setDuration(cursor.getInt(durationColumnIndex));
                file.setMimeType(cursor.getString(mimeTypeColumnIndex));
                file.setCreatedDate(cursor.getLong(createdDateColumnIndex));

                file.setAssetPath(cursor.getString(assetPathColumnIndex));
                file.setCoverPath(cursor.getString(coverPathColumnIndex));
                file.setUploadStatus(cursor.getInt(statusColumnIndex));

                event.addFile(file);
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        return event;
    }

    /**
     * Rebuilds one SharedContact per stored target row of the upload; xx_ust_extra_1 comes back as
     * the mapped id and xx_ust_extra_3 as the contact id, converted through getInt and
     * String.valueOf.
     */
    private UploadEventPojo fetchUploadShareTargets(final SQLiteDatabase db, final UploadEventPojo event) {
        final String selection = "ust_event_id=" + event.getId();
        Cursor cursor = null;
        try {

            cursor =
                db.query("TABLE_Upload_Share_To", new String[] { "ust_share_id", "ust_share_type",
                        "ust_id_type", "ust_display_name", "xx_ust_extra_1", "xx_ust_extra_3" }, selection, null,
                        null, null, null);

            if (null == cursor) {
                return event;
            }

            if (0 == cursor.getCount()) {
                return event;
            }

            final int shareIDColumnIndex = cursor.getColumnIndex("ust_share_id");
            final int shareTypeColumnIndex = cursor.getColumnIndex("ust_share_type");
            final int IDTypeColumnIndex = cursor.getColumnIndex("ust_id_type");
            final int displayNameColumnIndex = cursor.getColumnIndex("ust_display_name");
            final int emailColumnIndex = cursor.getColumnIndex("xx_ust_extra_1");
            final int contactColumnIndex = cursor.getColumnIndex("xx_ust_extra_3");

            while (cursor.moveToNext()) {
                SharedContact target = new SharedContact();
                target.setModeValue(cursor.getString(shareIDColumnIndex));
                target.setShareType(cursor.getInt(shareTypeColumnIndex));
                target.setModeType(cursor.getInt(IDTypeColumnIndex));
                target.setDisplayName(cursor.getString(displayNameColumnIndex));
                target.setMappedId(cursor.getString(emailColumnIndex));
                target.setContactId(String.valueOf(cursor.getInt(contactColumnIndex)));

                event.addToShareTargets(target);
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        return event;
    }

    /**
     * Returns row ids of upload events whose evn_is_aborted flag is nonzero, the rows
     * markUploadEventAsAborted sets and fetchAllUploadEvents skips.
     */
    @Override
    public ArrayList<Long> getUploadEventsMarkedAsDeleted(final Context context) {
        final ArrayList<Long> eventList = new ArrayList<Long>();
        final SQLiteDatabase db = getDBManager();
        Cursor cursor = null;
        try {

            String selection = "evn_is_aborted<> 0";
            cursor =
                db.query("TABLE_Upload_Events", new String[] { "_id" }, selection, null, null, null, null, null);

            if (null == cursor) {
                return eventList;
            }

            if (0 == cursor.getCount()) {
                return eventList;
            }

            final int rowIdColumnIndex = cursor.getColumnIndex("_id");
            while (cursor.moveToNext()) {
                eventList.add(cursor.getLong(rowIdColumnIndex));
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        return eventList;
    }

    /**
     * Deletes the upload event row and its file and target rows by numeric id in one transaction;
     * returns true even when nothing matched.
     */
    @Override
    public boolean deleteUploadEvent(final Context context, final long eventId) {
        final SQLiteDatabase db = getDBManager();

        db.beginTransaction();
        try {
            final int eventCount = db.delete("TABLE_Upload_Events", "_id=" + eventId, null);
            final int fileCount = db.delete("TABLE_Upload_Files", "upf_event_id=" + eventId, null);
            final int targetCount = db.delete("TABLE_Upload_Share_To", "ust_event_id=" + eventId, null);

            db.setTransactionSuccessful();
            Log.d(TAG, "Upload event deleted from DB, id: " + eventId + ", meta: " + eventCount + ","
                + fileCount + "," + targetCount);

        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Sets evn_is_aborted to 1, so the row drops out of fetchAllUploadEvents and shows in
     * getUploadEventsMarkedAsDeleted; returns true whenever no exception is thrown, even when no
     * row matched.
     */
    @Override
    public boolean markUploadEventAsAborted(final Context context, final long rowId) {
        final SQLiteDatabase db = getDBManager();
        db.beginTransaction();
        try {
            final String where = "_id=" + rowId;
            ContentValues values = new ContentValues();
            values.put("evn_is_aborted", 1);
            final int count = db.update("TABLE_Upload_Events", values, where, null);

            db.setTransactionSuccessful();
            Log.d(TAG, "Event marked as aborted in DB, rowId: " + rowId + ", meta: " + count);
            ContentURINotifier.notify(context, ActivityDataInterface.EVENTS_MODIFIED_URI);
        } finally {
            db.endTransaction();
        }
        return true;
    }

    // ******************** Albums ***************************************************

    @Override
    public void saveAlbumResponse(final Context context, final ArrayList<AlbumPojo> albumList) {

        // Replaces the whole album table with the given list: all rows are deleted, then each
        // album inserted, in one transaction so an exception restores the old rows. An empty list
        // leaves the table empty; a null list changes nothing. No change URI is signalled.
        if (null == albumList) {
            Log.w(TAG, "Album list cannot be set to null");
            return;
        }

        int metaCount = 0;
        int insertCount = 0;
        final SQLiteDatabase db = getDBManager();
        db.beginTransaction();
        try {

            // The number of deleted rows is used only in the log.
            metaCount = db.delete("TABLE_Album_Details", null, null);

            for (AlbumPojo album : albumList) {
                ContentValues values = new ContentValues();
                values.put("alb_albumguid", album.getAlbumGuid());
                values.put("alb_name", album.getAlbumName());
                values.put("alb_file_count", album.getFileCount());
                values.put("alb_last_modified_date", album.getLastModDate());

                final long rowId = db.insert("TABLE_Album_Details", null, values);

                // Counts only inserts that returned a row id, for the log line.
                insertCount = rowId > -1 ? insertCount + 1 : insertCount;

            }
            Log.d(TAG, "Adding Albums to DB, deleted:" + metaCount + ", inserted:" + insertCount);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds or overwrites a single album with db.replace, which removes any row conflicting on a
     * unique constraint before inserting; without a conflict it is a plain insert. No change URI
     * is signalled.
     */
    @Override
    public void addAlbumRecord(final Context context, final AlbumPojo album) {
        if (null == album) {
            Log.w(TAG, "Album record cannot be set to null");
            return;
        }
        final SQLiteDatabase db = getDBManager();

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("alb_albumguid", album.getAlbumGuid());
            values.put("alb_name", album.getAlbumName());
            values.put("alb_file_count", album.getFileCount());
            values.put("alb_last_modified_date", album.getLastModDate());

            final long rowId = db.replace("TABLE_Album_Details", null, values);

            Log.d(TAG, "Album added, id:" + rowId + ", guid:" + album.getAlbumGuid());
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Looks up an album guid by exact name; returns the empty string when no album matches and the
     * first row's guid when several do.
     */
    @Override
    public String getAlbumGUID(final Context context, final String albumName) {
        String guid = "";

        final SQLiteDatabase db = getDBManager();
        Cursor cursor = null;
        try {

            cursor =
                db.query("TABLE_Album_Details", new String[] { "alb_albumguid" }, "alb_name=?",
                    new String[] { albumName }, null, null, null);

            // moveToFirst is false for an empty result, leaving the empty-string default.
            if (cursor.moveToFirst()) {
                final int guidColumnIndex = cursor.getColumnIndex("alb_albumguid");
                guid = cursor.getString(guidColumnIndex);
            }

        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return guid;
    }

    // ******************* TAGS Cache - APIs ***************************************

    @Override
    public Cursor getTagsCacheCursor(final Context context) {
        // Returns id, name and guid of every tag with no ordering; the caller owns the cursor and
        // must close it.
        return getDBManager().query("TABLE_Tags", new String[] { "_id", "tag_name", "tag_guid" }, null,
            null, null, null, null);
    }

    /**
     * Returns null for an empty name, the empty string when nothing matches, otherwise the first
     * match's guid. The name is bound to LIKE with no wildcards added, so SQLite matches it
     * ignoring ASCII case, and any % or _ inside the name acts as a wildcard.
     */
    @Override
    public String getTagGuid(final String tagName) {
        String guid = null;
        Cursor cursor = null;
        if (!TextUtils.isEmpty(tagName)) {
            final SQLiteDatabase db = getDBManager();
            try {
                cursor =
                    db.query("TABLE_Tags", new String[] { "tag_guid" }, "tag_name LIKE ?", new String[] { tagName },
                        null, null, null);
                if (cursor.moveToFirst()) {
                    final int guidColumnIndex = cursor.getColumnIndex("tag_guid");
                    guid = cursor.getString(guidColumnIndex);
                } else {
                    guid = "";
                }
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else {
            Log.w(TAG, "Tag name is empty, cannot fetch tag-guid");
        }
        return guid;
    }

    /**
     * Finds tags whose name contains searchStr: "cat" becomes the LIKE pattern "%cat%". searchStr
     * is read for its length first, so it must not be null. The caller closes the returned cursor.
     */
    @Override
    public Cursor getFilteredTagsCacheCursor(final Context context, final String searchStr) {
        final SQLiteDatabase db = getDBManager();
        final StringBuffer publicInboxSelection = new StringBuffer(searchStr.length() + 2);
        publicInboxSelection.append("%").append(searchStr).append("%");
        return db.query("TABLE_Tags", new String[] { "_id", "tag_name", "tag_guid" }, "tag_name LIKE ?",
            new String[] { publicInboxSelection.toString() }, null, null, null);
    }

    // ******************* FILES DB Operations ***************************************

    @Override
    public HashMap<String, EventFilePojo> getFileCacheMap() {
        // Builds a map from etag to file for rows still marked by the get-files response, that is
        // with a nonzero fle_from_get_files. Rows come newest-modified first, so when two rows
        // share an etag the older one, put later, is the one kept. An empty map is returned when
        // no row qualifies.
        HashMap<String, EventFilePojo> fileList = new HashMap<String, EventFilePojo>();
        final SQLiteDatabase db = getDBManager();
        Cursor cursor = null;
        try {
            final String selection = "fle_from_get_files<> 0";
            cursor =
                db.query("TABLE_Files", new String[] { "_id", "fle_fileguid", "fle_etag", "fle_albumguid",
                        "fle_file_name", "fle_file_size", "fle_duration", "fle_mime_type", "fle_date",
                        "fle_last_mod_date", "fle_server_asset_path", "fle_local_asset_path",
                        "fle_server_cover_path", "fle_local_cover_path", "fle_is_deleted", "fle_media_status" },
                        selection, null, null, null, "fle_last_mod_date DESC");

            if (null == cursor) {
                return fileList;
            }

            if (0 == cursor.getCount()) {
                return fileList;
            }

            final int rowIdColumnIndex = cursor.getColumnIndex("_id");
            final int eventFileIDColumnIndex = cursor.getColumnIndex("fle_fileguid");
            final int eTagColumnIndex = cursor.getColumnIndex("fle_etag");
            final int albumGuidColumnIndex = cursor.getColumnIndex("fle_albumguid");

            final int fileNameColumnIndex = cursor.getColumnIndex("fle_file_name");
            final int sizeColumnIndex = cursor.getColumnIndex("fle_file_size");

            final int durationColumnIndex = cursor.getColumnIndex("fle_duration");
            final int mimeTypeColumnIndex = cursor.getColumnIndex("fle_mime_type");
            final int createdDateColumnIndex = cursor.getColumnIndex("fle_date");
            final int modDateColumnIndex = cursor.getColumnIndex("fle_last_mod_date");

            final int serverMediaUrlIndex = cursor.getColumnIndex("fle_server_asset_path");
            final int localMediaUrlIndex = cursor.getColumnIndex("fle_local_asset_path");

            final int serverCoverUrlIndex = cursor.getColumnIndex("fle_server_cover_path");
            final int localCoverUrlIndex = cursor.getColumnIndex("fle_local_cover_path");
            final int deletedColumnIndex = cursor.getColumnIndex("fle_is_deleted");
            final int mediaStatusColumnIndex = cursor.getColumnIndex("fle_media_status");

            while (cursor.moveToNext()) {

                EventFilePojo file = new EventFilePojo();
                // The etag serves both as the file's etag and as its map key.
                final String mapID = cursor.getString(eTagColumnIndex);

                file.setId(cursor.getLong(rowIdColumnIndex));
                file.setFileGuid(cursor.getString(eventFileIDColumnIndex));
                file.setEtag(mapID);
                file.setAlbumGuid(cursor.getString(albumGuidColumnIndex));
                file.setFileName(cursor.getString(fileNameColumnIndex));
                file.setFileSize(cursor.getLong(sizeColumnIndex));

                file.setDuration(cursor.getLong(durationColumnIndex));
                file.setMimeType(cursor.getString(mimeTypeColumnIndex));
                file.setCreatedDate(cursor.getLong(createdDateColumnIndex));
                file.setLastModifiedDate(cursor.getLong(modDateColumnIndex));

                file.setMediaUrl(cursor.getString(serverMediaUrlIndex));
                file.setLocalMediaPath(cursor.getString(localMediaUrlIndex));
                file.setCoverUrl(cursor.getString(serverCoverUrlIndex));
                file.setLocalCoverPath(cursor.getString(localCoverUrlIndex));
                file.setIsDeleted(cursor.getInt(deletedColumnIndex) != 0 ? true : false);
                file.setMediaStatus(cursor.getString(mediaStatusColumnIndex));

                fileList.put(mapID, file);
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        return fileList;
    }

    /**
     * The same mark-and-sweep as saveGetTagsResponseToDB, but on fle_from_get_files and in its own
     * transaction: listed files are upserted with the new stamp, the marker is zeroed on every
     * other file, and files with no marker from any of the three sources are deleted. Local asset
     * and cover paths are not among the values, so an update keeps the paths the row already had.
     */
    @Override
    public void saveGetFilesResponseToDB(final Context context, final ArrayList<EventFilePojo> fileList) {
        if (null == fileList) {
            Log.w(TAG, "Saving GFFA files to DB: param cannot be null");
            return;
        }
        final SQLiteDatabase db = getDBManager();
        // One timestamp marks every file of this response; the reset and the delete below compare
        // against it.
        final long timeStamp = System.currentTimeMillis();
        db.beginTransaction();
        try {

            // Insert get file response files to DB
            for (EventFilePojo file : fileList) {
                ContentValues values = new ContentValues();
                values.put("fle_fileguid", file.getFileGuid());
                values.put("fle_etag", file.getEtag());
                values.put("fle_albumguid", file.getAlbumGuid());
                values.put("fle_file_name", file.getFileName());
                values.put("fle_file_size", file.getFileSize());

                values.put("fle_duration", file.getDuration());
                values.put("fle_mime_type", file.getMimeType());
                values.put("fle_derived_file_type", file.getDerivedFileType().getTypeValue());
                values.put("fle_date", file.getCreatedDate());
                values.put("fle_last_mod_date", file.getLastModifiedDate());

                values.put("fle_media_status", file.getMediaStatus());
                values.put("fle_server_asset_path", file.getMediaUrl());
                values.put("fle_server_cover_path", file.getCoverUrl());
                values.put("fle_from_get_files", timeStamp);

                // Upsert keyed by fle_fileguid; a new row is inserted from the same values, so it
                // receives this marker and every column set above.
                final int updateCount =
                    db.update("TABLE_Files", values, "fle_fileguid=?", new String[] { file.getFileGuid() });

                if (0 == updateCount) {
                    db.insert("TABLE_Files", null, values);
                }

            }

            // Reset the flag of files not in this response
            final String where = "fle_from_get_files<> " + timeStamp;
            ContentValues gValues = new ContentValues();
            gValues.put("fle_from_get_files", 0);
            // Runs after all upserts, so only files absent from this response lose the marker.
            final int metaCount = db.update("TABLE_Files", gValues, where, null);

            // Delete files no longer referenced from anywhere
            final int gFileCount = db.delete("TABLE_Files", "fle_from_get_files<> "
                + timeStamp
                + " AND fle_from_share= 0 AND fle_from_tags= 0", null);

            db.setTransactionSuccessful();

            ContentURINotifier.notify(context, ActivityDataInterface.EVENTS_MODIFIED_URI);

            Log.d(TAG, "Get-files response files stored in DB, meta: " + fileList.size() + ", " + 0 + ", "
                + gFileCount + ", " + metaCount);
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Refreshes album, name, modification date, media status and server URLs on the row with the
     * file's guid; size, markers and local paths stay as they are. A guid with no row updates
     * nothing, and no change URI is signalled.
     */
    @Override
    public void updateEventFile(final EventFilePojo file) {
        if (null == file) {
            Log.w(TAG, "Updating event file: param cannot be null");
            return;
        }
        final SQLiteDatabase db = getDBManager();
        int count = 0;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("fle_albumguid", file.getAlbumGuid());
            values.put("fle_file_name", file.getFileName());
            values.put("fle_last_mod_date", file.getLastModifiedDate());
            values.put("fle_media_status", file.getMediaStatus());
            values.put("fle_server_asset_path", file.getMediaUrl());
            values.put("fle_server_cover_path", file.getCoverUrl());

            count =
                db.update("TABLE_Files", values, "fle_fileguid=?", new String[] { file.getFileGuid() });

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Log.d(TAG, "Updating event file, file-guid: " + file.getFileGuid() + ", updated: " + count);
    }

    /**
     * Mark-and-sweep on fle_from_share that also stores the share source tn, uid and display name
     * of each listed file. Files absent from the response get the marker zeroed and those three
     * fields set to the empty string, which removes them from the share feed queries that filter
     * on fle_share_src_uid <> ''; they are then deleted if no other source marks them. Both the
     * events and shares URIs are signalled.
     */
    @Override
    public void saveGetShareResponseToDB(final Context context, final ArrayList<EventFilePojo> fileList) {
        if (null == fileList) {
            Log.w(TAG, "Saving get-share files to DB: param cannot be null");
            return;
        }
        final SQLiteDatabase db = getDBManager();
        final long timeStamp = System.currentTimeMillis();
        db.beginTransaction();
        try {

            // Insert get shared file list to DB
            for (EventFilePojo file : fileList) {
                ContentValues values = new ContentValues();
                values.put("fle_fileguid", file.getFileGuid());
                values.put("fle_etag", file.getEtag());
                values.put("fle_albumguid", file.getAlbumGuid());
                values.put("fle_file_name", file.getFileName());
                values.put("fle_file_size", file.getFileSize());
                values.put("fle_duration", file.getDuration());
                values.put("fle_mime_type", file.getMimeType());
                values.put("fle_derived_file_type", file.getDerivedFileType().getTypeValue());
                values.put("fle_date", file.getCreatedDate());
                values.put("fle_last_mod_date", file.getLastModifiedDate());

                values.put("fle_media_status", file.getMediaStatus());
                values.put("fle_server_asset_path", file.getMediaUrl());
                values.put("fle_server_cover_path", file.getCoverUrl());
                values.put("fle_from_share", timeStamp);
                values.put("fle_share_src_tn", file.getShareSourceTN());
                values.put("fle_share_src_uid", file.getShareSourceUID());
                values.put("fle_share_src_disp_name", file.getShareSourceDisplayName());

                final int updateCount =
                    db.update("TABLE_Files", values, "fle_fileguid=?", new String[] { file.getFileGuid() });

                if (0 == updateCount) {
                    db.insert("TABLE_Files", null, values);
                }

            }

            // Reset the share details of files not in this response
            final String where = "fle_from_share<> " + timeStamp;
            ContentValues rValues = new ContentValues();
            rValues.put("fle_from_share", 0);
            rValues.put("fle_share_src_tn", "");
            rValues.put("fle_share_src_uid", "");
            rValues.put("fle_share_src_disp_name", "");
            // Matches every file not stamped by this call, including ones already at 0, so the
            // share source fields are blanked on all of them.
            final int metaCount = db.update("TABLE_Files", rValues, where, null);

            // Delete files no longer referenced from anywhere
            final int gFileCount = db.delete("TABLE_Files", "fle_from_share<> "
                + timeStamp
                + " AND fle_from_get_files= 0 AND fle_from_tags= 0", null);


            db.setTransactionSuccessful();

            Log.d(TAG, "Get-share response files stored in DB, meta: " + fileList.size() + ", " + 0 + ", "
                + gFileCount + ", " + metaCount);
            ContentURINotifier.notify(context, ActivityDataInterface.EVENTS_MODIFIED_URI);
            ContentURINotifier.notify(context, ActivityDataInterface.SHARES_MODIFIED_URI);

        } finally {
            db.endTransaction();
        }
    }


    /**
     * Reads every row of TABLE_Files, whatever its markers, into a list ordered by
     * fle_last_mod_date newest first, including the share source fields.
     */
    @Override
    public ArrayList<EventFilePojo> getFilesSortedByDate() {
        final SQLiteDatabase db = getDBManager();
        final ArrayList<EventFilePojo> fileList = new ArrayList<EventFilePojo>();

        Cursor cursor = null;
        try {
            cursor =
                db.query("TABLE_Files", new String[] { "_id", "fle_fileguid", "fle_etag", "fle_albumguid",
                        "fle_file_name", "fle_file_size", "fle_duration", "fle_mime_type", "fle_date",
                        "fle_last_mod_date", "fle_server_asset_path", "fle_local_asset_path",
                        "fle_server_cover_path", "fle_local_cover_path", "fle_is_deleted", "fle_media_status",
                        "fle_share_src_tn", "fle_share_src_uid", "fle_share_src_disp_name" },
                        null, null, null, null, "fle_last_mod_date DESC");

            if (null == cursor) {
                return fileList;
            }

            if (0 == cursor.getCount()) {
                return fileList;
            }

            final int rowIdColumnIndex = cursor.getColumnIndex("_id");
            final int eventFileIDColumnIndex = cursor.getColumnIndex("fle_fileguid");
            final int eTagColumnIndex = cursor.getColumnIndex("fle_etag");
            final int albumGuidColumnIndex = cursor.getColumnIndex("fle_albumguid");

            final int fileNameColumnIndex = cursor.getColumnIndex("fle_file_name");
            final int sizeColumnIndex = cursor.getColumnIndex("fle_file_size");

            final int durationColumnIndex = cursor.getColumnIndex("fle_duration");
            final int mimeTypeColumnIndex = cursor.getColumnIndex("fle_mime_type");
            final int createdDateColumnIndex = cursor.getColumnIndex("fle_date");
            final int modDateColumnIndex = cursor.getColumnIndex("fle_last_mod_date");

            final int serverMediaUrlIndex = cursor.getColumnIndex("fle_server_asset_path");
            final int localMediaUrlIndex = cursor.getColumnIndex("fle_local_asset_path");

            final int serverCoverUrlIndex = cursor.getColumnIndex("fle_server_cover_path");
            final int localCoverUrlIndex = cursor.getColumnIndex("fle_local_cover_path");
            final int deletedColumnIndex = cursor.getColumnIndex("fle_is_deleted");
            final int mediaStatusColumnIndex = cursor.getColumnIndex("fle_media_status");

            final int shareSrcTNIndex = cursor.getColumnIndex("fle_share_src_tn");
            final int shareSrcUIDIndex = cursor.getColumnIndex("fle_share_src_uid");
            final int shareSrcDispNameIndex = cursor.getColumnIndex("fle_share_src_disp_name");

            while (cursor.moveToNext()) {

                EventFilePojo file = new EventFilePojo();

                file.setId(cursor.getLong(rowIdColumnIndex));
                file.setFileGuid(cursor.getString(eventFileIDColumnIndex));
                file.setEtag(cursor.getString(eTagColumnIndex));
                file.setAlbumGuid(cursor.getString(albumGuidColumnIndex));
                file.setFileName(cursor.getString(fileNameColumnIndex));
                file.setFileSize(cursor.getLong(sizeColumnIndex));

                file.setDuration(cursor.getLong(durationColumnIndex));
                file.setMimeType(cursor.getString(mimeTypeColumnIndex));
                file.setCreatedDate(cursor.getLong(createdDateColumnIndex));
                file.setLastModifiedDate(cursor.getLong(modDateColumnIndex));

                file.setMediaUrl(cursor.getString(serverMediaUrlIndex));
                file.setLocalMediaPath(cursor.getString(localMediaUrlIndex));
                file.setCoverUrl(cursor.getString(serverCoverUrlIndex));
                file.setLocalCoverPath(cursor.getString(localCoverUrlIndex));
                file.setIsDeleted(cursor.getInt(deletedColumnIndex) != 0 ? true : false);
                file.setMediaStatus(cursor.getString(mediaStatusColumnIndex));
                file.setShareSourceTN(cursor.getString(shareSrcTNIndex));
                file.setShareSourceUID(cursor.getString(shareSrcUIDIndex));
                file.setShareSourceDisplayName(cursor.getString(shareSrcDispNameIndex));

                fileList.add(file);
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        return fileList;
    }

    // ********************* LOGICAL TAG AND SHARE VIEW ***********************************

    @Override
    public Cursor getTagFeedCursor(final int limit) {
        // Builds the tag feed: one row per tag that has at least one mapped file present in
        // TABLE_Files, since both joins are inner. COUNT over a CASE with no ELSE counts only
        // matching rows, because the CASE yields NULL otherwise and COUNT skips NULLs; a tag with
        // 3 photo files and 2 video files gives photo_count 3 and video_count 2. Tags are ordered
        // by last modification, newest first, and the limit is bound as a parameter.
        String query =
            "SELECT  t._id AS _id, "
                + " t.tag_guid AS tag_id, "
                + " t.tag_name AS tag_name, "
                + " t.tag_created_date AS create_date, "
                + " t.tag_last_modified_date AS last_updated_date, "
                + " t.tag_thumbnail_url AS cover_url, "
                + " t.tag_thumbnail_local AS cover_path, "
                + " COUNT(CASE WHEN f.fle_derived_file_type="
                + DerivedFileType.PHOTO.getTypeValue()
                + " THEN 1 END) AS photo_count, "
                + " COUNT(CASE WHEN f.fle_derived_file_type="
                + DerivedFileType.VIDEO.getTypeValue()
                + " THEN 1 END) AS video_count FROM TABLE_Tag_Mapping tm "
                + " INNER JOIN TABLE_Tags t "
                + " ON tm.tfm_tag_guid=t.tag_guid"
                + " INNER JOIN TABLE_Files f "
                + " ON tm.tfm_file_guid=f.fle_fileguid"
                + " GROUP BY t.tag_guid"
                + " ORDER BY t.tag_last_modified_date DESC LIMIT ?";

        return getDBManager().rawQuery(query, new String[] { String.valueOf(limit) });
    }

    @Override
    public Cursor getTagFilesListCursor(final String tagGuid) {
        // Lists the files mapped to one tag, newest modified first, under the alias names callers
        // read; mapping rows without a file row are dropped by the inner join. The caller closes
        // the cursor.
        String query =
            "SELECT  f._id AS _id, "
                + " f.fle_fileguid AS file_guid, "
                + " f.fle_file_name AS file_name, "
                + " f.fle_server_cover_path AS cover_url, "
                + " f.fle_local_cover_path AS cover_path, "
                + " f.fle_server_asset_path AS asset_url, "
                + " f.fle_local_asset_path AS asset_path, "
                + " f.fle_duration AS duration, "
                + " f.fle_date AS create_date, "
                + " f.fle_last_mod_date AS last_modified_date, "
                + " f.fle_media_status AS media_status, "
                + " f.fle_derived_file_type AS derived_file_type"
                + " FROM TABLE_Tag_Mapping tm "
                + " INNER JOIN TABLE_Files f"
                + " ON tm.tfm_file_guid=f.fle_fileguid"
                + " WHERE tm.tfm_tag_guid=?  ORDER BY f.fle_last_mod_date DESC";

        return getDBManager().rawQuery(query, new String[] { tagGuid });

    }

    @Override
    public Cursor getShareFeedCursor(final int limit) {

        // Builds one row per share source uid. Subquery tA counts, per non-empty uid, files with
        // derived type 1 and 2. Subquery tB keeps, for each uid, the file the correlated inner
        // select returns as newest modified with a nonzero derived type, supplying its row id, tn,
        // display name, dates and cover. The two join on uid, sorted by that file's modification
        // date newest first, with the limit bound as a parameter. Example: a uid with three type-1
        // files and one type-2 file gives photo_count 3, video_count 1 and the newest file's
        // cover.
        String query =
            "SELECT  tA.shareUid AS share_uid, "
                + " tA.sPCount AS photo_count, "
                + " tA.sVCount AS video_count, "
                + " tB.rowId AS _id, "
                + " tB.shareTN AS share_tn, "
                + " tB.displayName AS display_name, "
                + " tB.createDate AS create_date, "
                + " tB.last_modified_date AS last_updated_date, "
                + " tB.serverCoverUrl AS cover_url, "
                + " tB.localCoverPath  AS cover_path "
                + " FROM "
                + " ( SELECT fle_share_src_uid AS shareUid, "
                + " COUNT(CASE WHEN fle_derived_file_type=1 THEN 1 END) AS sPCount, "
                + " COUNT(CASE WHEN fle_derived_file_type=2 THEN 1 END) AS sVCount "
                + " FROM TABLE_Files WHERE fle_share_src_uid <> '' "
                + " GROUP BY fle_share_src_uid ) tA "
                + " INNER JOIN "
                + " ( SELECT "
                + " fl1._id AS rowId, "
                + " fl1.fle_share_src_uid AS shareUid, "
                + " fl1.fle_share_src_tn AS shareTN, "
                + " fl1.fle_share_src_disp_name AS displayName,"
                + " fl1.fle_date AS createDate, "
                + " fl1.fle_last_mod_date AS last_modified_date, "
                + " fl1.fle_server_cover_path AS serverCoverUrl, "
                + " fl1.fle_local_cover_path AS localCoverPath "
                + " FROM TABLE_Files fl1 "
                + " WHERE "
                + " fl1.fle_share_src_uid <> '' AND "
                + " fl1.fle_derived_file_type <> 0 AND "
                + " fl1.fle_fileguid IN "
                + " ( SELECT fl2.fle_fileguid FROM TABLE_Files fl2 "
                + " WHERE "
                + " fl2.fle_share_src_uid=fl1.fle_share_src_uid AND "
                + " fl2.fle_derived_file_type <> 0 "
                + " ORDER BY fl2.fle_last_mod_date DESC  LIMIT 1 ) ) tB  ON tA.shareUid = tB.shareUid "
                + " ORDER BY tB.last_modified_date DESC LIMIT ?";

        return getDBManager().rawQuery(query, new String[] { String.valueOf(limit) });
    }

    @Override
    public Cursor getShareFilesListCursor(final String shareUid) {
        // Lists files from one share source with a nonzero derived type, newest first. The uid is
        // bound to LIKE without wildcards, so matching is exact apart from SQLite's ASCII case
        // folding and any % or _ inside the uid.
        String query =
            "SELECT _id AS _id, "
                + "fle_fileguid AS file_guid, "
                + "fle_server_cover_path AS cover_url, "
                + "fle_local_cover_path AS cover_path, "
                + "fle_server_asset_path AS asset_url, "
                + "fle_local_asset_path AS asset_path, "
                + "fle_file_name AS file_name, "
                + "fle_file_size AS file_size, "
                + "fle_duration AS duration, "
                + "fle_date AS create_date, "
                + "fle_last_mod_date AS last_modified_date, "
                + "fle_derived_file_type AS derived_file_type, "
                + "fle_media_status AS media_status FROM TABLE_Files"
                + " WHERE fle_derived_file_type <> 0 AND "
                + "fle_share_src_uid LIKE ?  ORDER BY fle_last_mod_date DESC";

        return getDBManager().rawQuery(query, new String[] { shareUid });
    }

    // ********************* LOGICAL TAG AND SHARE API End ***********************************

    @Override
    public void deleteFile(final String fileGuid) {
        // Deletes the file row and its tag mappings in one transaction; its rows in
        // TABLE_Event_Mapping stay, and no change URI is signalled. An empty guid is logged and
        // ignored.
        if (TextUtils.isEmpty(fileGuid)) {
            Log.w(TAG, "Delete file: file-guid param cannot be empty");
            return;
        }

        final int fileCount;
        final int mapCount;
        final SQLiteDatabase db = getDBManager();
        db.beginTransaction();
        try {
            fileCount = db.delete("TABLE_Files", "fle_fileguid=?", new String[] { fileGuid });
            mapCount = db.delete("TABLE_Tag_Mapping", "tfm_file_guid=?", new String[] { fileGuid });

            db.setTransactionSuccessful();

            Log.d(TAG, "File deleted from DB, meta: " + fileGuid + ", " + fileCount + ", " + mapCount);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public ArrayList<String> getMappedTagGuidList(final String fileGuid) {
        // Returns the guids of tags mapped to the file; empty for an empty guid or when no mapping
        // exists.
        ArrayList<String> mappedGuidList = new ArrayList<String>();
        if (TextUtils.isEmpty(fileGuid)) {
            Log.w(TAG, "Get tag guid list: file-guid param cannot be empty");
            return mappedGuidList;
        }

        Cursor cursor = null;
        try {
            final SQLiteDatabase db = getDBManager();

            cursor =
                db.query("TABLE_Tag_Mapping", new String[] { "tfm_tag_guid" }, "tfm_file_guid=?",
                    new String[] { fileGuid }, null, null, null);

            if (null == cursor) {
                return mappedGuidList;
            }

            if (0 == cursor.getCount()) {
                return mappedGuidList;
            }

            final int tagGUIDColumnIndex = cursor.getColumnIndex("tfm_tag_guid");

            while (cursor.moveToNext()) {
                mappedGuidList.add(cursor.getString(tagGUIDColumnIndex));
            }
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return mappedGuidList;
    }

    @Override
    public ArrayList<String> getMappedEventGuidList(final String fileGuid) {
        // Returns the guids of events whose mapping includes the file; empty when the guid is
        // empty or nothing matches.
        ArrayList<String> mappedGuidList = new ArrayList<String>();
        if (TextUtils.isEmpty(fileGuid)) {
            Log.w(TAG, "Get event guid list: file-guid param cannot be empty");
            return mappedGuidList;
        }

        Cursor cursor = null;
        try {
            final SQLiteDatabase db = getDBManager();

            cursor =
                db.query("TABLE_Event_Mapping", new String[] { "efm_event_guid" }, "efm_file_guid=?",
                    new String[] { fileGuid }, null, null, null);

            if (null == cursor) {
                return mappedGuidList;
            }

            if (0 == cursor.getCount()) {
                return mappedGuidList;
            }

            final int eventGUIDColumnIndex = cursor.getColumnIndex("efm_event_guid");

            while (cursor.moveToNext()) {
                mappedGuidList.add(cursor.getString(eventGUIDColumnIndex));
            }
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return mappedGuidList;
    }

    @Override
    public ArrayList<String> getEventMappedFileGuidList(final String fileGuid) {
        // The argument is matched against efm_event_guid, so the result is the file guids mapped
        // to that event; empty when the argument is empty or nothing matches.
        ArrayList<String> mappedGuidList = new ArrayList<String>();
        if (TextUtils.isEmpty(fileGuid)) {
            Log.w(TAG, "Get event files list: event-guid param cannot be empty");
            return mappedGuidList;
        }

        Cursor cursor = null;
        try {
            final SQLiteDatabase db = getDBManager();

            cursor =
                db.query("TABLE_Event_Mapping", new String[] { "efm_file_guid" }, "efm_event_guid=?",
                    new String[] { fileGuid }, null, null, null);

            if (null == cursor) {
                return mappedGuidList;
            }

            if (0 == cursor.getCount()) {
                return mappedGuidList;
            }

            final int fileGUIDColumnIndex = cursor.getColumnIndex("efm_file_guid");

            while (cursor.moveToNext()) {
                mappedGuidList.add(cursor.getString(fileGUIDColumnIndex));
            }
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return mappedGuidList;
    }

    @Override
    public void removeTagFromFilesinDB(final String tagGuid, final ArrayList<String> fileGuidList) {
        // Deletes only the tag-to-file mapping pairs for the given files; the tag and file rows
        // remain and nothing is signalled. Returns at once when the tag guid is empty or the list
        // is null or empty.
        if (TextUtils.isEmpty(tagGuid) || null == fileGuidList || fileGuidList.isEmpty()) {
            return;
        }

        final SQLiteDatabase db = getDBManager();
        db.beginTransaction();
        try {

            for (String fileGuid : fileGuidList) {
                db.delete("TABLE_Tag_Mapping", "tfm_tag_guid=? AND tfm_file_guid=?",
                    new String[] { tagGuid, fileGuid });

            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void removeShareFromFileInDB(final Context context, final ArrayList<String> fileGuidList) {
        // Clears the share marker and share source fields of each listed file, which drops it from
        // the share feed queries. The file rows are kept even when no other marker still
        // references them, unlike the sweep in saveGetShareResponseToDB.
        if (null == fileGuidList || fileGuidList.isEmpty()) {
            return;
        }

        final SQLiteDatabase db = getDBManager();
        db.beginTransaction();
        try {

            for (String fileGuid : fileGuidList) {
                ContentValues rValues = new ContentValues();
                rValues.put("fle_from_share", 0);
                rValues.put("fle_share_src_tn", "");
                rValues.put("fle_share_src_uid", "");
                rValues.put("fle_share_src_disp_name", "");
                // A guid with no row updates nothing and shows only as a zero count in the log.
                final int metaCount =
                    db.update("TABLE_Files", rValues, "fle_fileguid=?", new String[] { fileGuid });
                Log.d(TAG, "Removed share details for fguid:" + fileGuid + ", meta:" + metaCount);
            }
            db.setTransactionSuccessful();
            ContentURINotifier.notify(context, ActivityDataInterface.EVENTS_MODIFIED_URI);
            ContentURINotifier.notify(context, ActivityDataInterface.SHARES_MODIFIED_URI);

        } finally {
            db.endTransaction();
        }
    }

    // ********************* XCLOUD View ***********************************
    @Override
    public Cursor getXCloudFilesList() {
        // Lists every file with a nonzero derived type, newest modified first, whatever sync
        // markers it carries; the caller owns the cursor and must close it.
        String query =
            "SELECT  f._id AS _id, "
                + " f.fle_fileguid AS file_guid, "
                + " f.fle_file_name AS file_name, "
                + " f.fle_server_cover_path AS cover_url, "
                + " f.fle_local_cover_path AS cover_path, "
                + " f.fle_server_asset_path AS asset_url, "
                + " f.fle_local_asset_path AS asset_path, "
                + " f.fle_media_status AS media_status, "
                + " f.fle_derived_file_type AS derived_file_type, "
                + " f.fle_file_size AS file_size FROM TABLE_Files f "
                + " WHERE fle_derived_file_type <> 0 ORDER BY f.fle_last_mod_date DESC";

        return getDBManager().rawQuery(query, null);
    }

}
