/*
 * Holds the column-name strings used when reading database cursors, grouped in nested classes by
 * the kind of row read; it has no state or methods, so each value must match the column name in
 * the query result that the cursor comes from.
 */
package net.taldalor.xfinityshare.db;

/**
 * 
 * @brief Class to hold string constants, using in the database reading
 */
public class CursorConstants
{

	// SHARABLE CONTACT LIST
	public static class ShareableContactList
	{
		/**
		 * ShareableContactList has no "_id" column, unlike the other four groups.
		 */
		public static final String	COL_ID_VALUE		= "id_value";
		public static final String	COL_DISPLAY_NAME	= "display_name";
		public static final String	COL_CONTACT_ID		= "contact_id";
	}

	// SHARE FEED INTERFACE
	public static class ShareFeed
	{
		/**
		 * The values "_id", cover_url, cover_path, photo_count, video_count, create_date and
		 * last_updated_date recur in TagFeed; changing one here leaves the TagFeed copy as it was.
		 */
		public static final String	COL_ID				= "_id";
		public static final String	COL_SHARE_TN		= "share_tn";
		public static final String	COL_DISPLAY_NAME	= "display_name";
		public static final String	COL_SHARE_UID		= "share_uid";
		public static final String	COL_COVER_URL		= "cover_url";
		public static final String	COL_COVER_PATH		= "cover_path";
		public static final String	COL_PHOTO_COUNT		= "photo_count";
		public static final String	COL_VIDEO_COUNT		= "video_count";
		public static final String	COL_CREATE_DATE		= "create_date";
		/**
		 * The feeds use "last_updated_date", while both file lists use "last_modified_date" under
		 * COL_LAST_MOD_DATE.
		 */
		public static final String	COL_LAST_UPDATED	= "last_updated_date";

	}

	/** share file list */
	public static class ShareFilesList
	{
		/**
		 * ShareFilesList and TagFilesList declare the same thirteen names with identical values,
		 * each a separate copy that must be edited on its own.
		 */
		public static final String	COL_ID				= "_id";
		public static final String	COL_FILE_GUID		= "file_guid";
		/**
		 * The constant name differs from its value: the column is "derived_file_type", so trace it
		 * by that string.
		 */
		public static final String	COL_FILE_TYPE		= "derived_file_type";
		public static final String	COL_ASSET_URL		= "asset_url";
		public static final String	COL_ASSET_PATH		= "asset_path";
		public static final String	COL_COVER_PATH		= "cover_path";
		public static final String	COL_COVER_URL		= "cover_url";
		public static final String	COL_CREATE_DATE		= "create_date";
		public static final String	COL_LAST_MOD_DATE	= "last_modified_date";
		public static final String	COL_FILE_SIZE		= "file_size";
		public static final String	COL_DURATION		= "duration";
		public static final String	COL_FILE_NAME		= "file_name";
		public static final String	COL_MEDIA_STATUS	= "media_status";
	}

	/** tag file list */
	public static class TagFilesList
	{
		public static final String	COL_ID				= "_id";
		public static final String	COL_FILE_GUID		= "file_guid";
		/**
		 * Same "derived_file_type" value as in ShareFilesList, kept as its own copy.
		 */
		public static final String	COL_FILE_TYPE		= "derived_file_type";
		public static final String	COL_ASSET_URL		= "asset_url";
		public static final String	COL_ASSET_PATH		= "asset_path";
		public static final String	COL_COVER_PATH		= "cover_path";
		public static final String	COL_COVER_URL		= "cover_url";
		public static final String	COL_CREATE_DATE		= "create_date";
		public static final String	COL_LAST_MOD_DATE	= "last_modified_date";
		public static final String	COL_FILE_SIZE		= "file_size";
		public static final String	COL_DURATION		= "duration";
		public static final String	COL_FILE_NAME		= "file_name";
		public static final String	COL_MEDIA_STATUS	= "media_status";
	}

	/** tag feed */
	public static class TagFeed
	{
		public static final String	COL_ID				= "_id";
		public static final String	COL_TAG_NAME		= "tag_name";
		/**
		 * TagFeed holds both COL_ID ("_id") and COL_TAG_ID ("tag_id"), two distinct columns.
		 */
		public static final String	COL_TAG_ID			= "tag_id";
		public static final String	COL_COVER_URL		= "cover_url";
		public static final String	COL_COVER_PATH		= "cover_path";
		public static final String	COL_CREATE_DATE		= "create_date";
		public static final String	COL_PHOTO_COUNT		= "photo_count";
		public static final String	COL_VIDEO_COUNT		= "video_count";
		public static final String	COL_LAST_UPDATED	= "last_updated_date";
	}
}
