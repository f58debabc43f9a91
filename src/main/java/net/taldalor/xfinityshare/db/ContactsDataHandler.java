package net.taldalor.xfinityshare.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.contacts.RecentsPojo;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * @brief Data storage handler for recent shares
 */
public class ContactsDataHandler implements ContactsDataInterface
{
	/** instance of the provider */
	private static ContactsDataHandler mInstance;

	/** tag */
	private static final String TAG = ContactsDataHandler.class
			.getSimpleName();

	/** instance of DBManager */
	private ContactsDBManager mDBManager;

	/**
	 * Mapped uid the current instance was built for; getInstance compares against it to decide
	 * whether to rebuild.
	 */
	private static String mUserName;

	/**
	 * Only getInstance calls this, and mDBManager is always null on a new object, so each instance
	 * opens its own ContactsDBManager. The application context keeps the manager from holding on
	 * to an Activity.
	 */
	private ContactsDataHandler(Context ctx)
	{
		if (null == mDBManager)
		{
			mDBManager = new ContactsDBManager(ctx.getApplicationContext());
		}
	}

	/**
	 * 
	 * @brief Method to get the instance of the ContactsDataHandler
	 * @param ctx
	 *            - application context
	 * @return the instance of the ContactsDataHandler
	 */
	public static ContactsDataHandler getInstance(Context ctx)
	{
		// Builds a new instance when none exists or when the mapped uid now differs from the
		// stored one, ignoring case. If the stored uid is null, only a missing instance causes a
		// rebuild.
		if (null == mInstance
				|| (mUserName != null && !mUserName.equalsIgnoreCase(EStub
						.getMappedUid(ctx))))
		{

			// Store the uid first so the next call compares against the uid this instance was
			// built for.
			mUserName = EStub.getMappedUid(ctx);
			if (null != mInstance)
			{
				mInstance.closeDBManager();
			}
			mInstance = new ContactsDataHandler(ctx);
		}
		return mInstance;
	}

	/**
	 * 
	 * @brief Method to close the instance of the ContactsDataHandler
	 */
	public static void closeInstance()
	{

		// Does nothing when no instance exists. Otherwise it closes the database and clears the
		// uid, so the next getInstance builds a fresh instance.
		if (null != mInstance)
		{
			mInstance.closeDBManager();
			mInstance = null;
			mUserName = null;
		}
	}

	/**
	 * 
	 * @brief Method to close the DB instance
	 * 
	 */
	private void closeDBManager()
	{
		if (null != mDBManager)
		{
			mDBManager.close();
		}
	}

	/**
	 * 
	 * @brief Get an instance of the DBManager {@link SQLiteDatabase}
	 * 
	 * @return an instance of the {@link SQLiteDatabase}
	 */
	private SQLiteDatabase getDBManager()
	{
		SQLiteDatabase mDatabase = null;

		// Every call opens the database for writing, including the read-only queries.
		mDatabase = mDBManager.getWritableDatabase();
		return mDatabase;
	}

	/**
	 * 
	 * @brief Method to check if database exists, returns true if exists
	 * 
	 * @param context
	 * @return
	 */
	public boolean doesStorageExist(Context context)
	{
		return mDBManager.checkDataBase(context);
	}

	/**
	 * 
	 * @brief Get Recent contacts
	 * 
	 * @see net.taldalor.xfinityshare.db.ContactsDataInterface#getRecentContacts(android.content.Context, int, boolean)
	 */
	public ArrayList<RecentsPojo> getRecentContacts(Context context,
			int retrievalQuantity, boolean onlySingleShares)
	{
		Cursor mCursor = null;
		// Projection; only rec_shared_ids, rec_group_id and xx_rec_extra_1 are read below.
		String mTheArray[] =
		{ "_id", "rec_group_id",
				"rec_shared_ids",
				"rec_used_mode", "rec_count",
				"rec_date_used", "xx_rec_extra_1" };
		int id_shared_index = 0, id_group_index = 0, id_names_index = 0;
		String id_shared = null, id_group = null, id_disp = null;

		ArrayList<SharedContact> idList = null;
		ArrayList<RecentsPojo> results = new ArrayList<>();
		try
		{
			SQLiteDatabase mDatabase = getDBManager();

			// Set the count condition
			String countCondition = null;
			// With onlySingleShares, only recents saved with exactly one contact are returned.
			// Otherwise every row is returned.
			if (true == onlySingleShares)
			{
				countCondition = "rec_count=1";
			}

			// Newest first, capped at retrievalQuantity rows. For example, 5 returns at most the
			// five most recently used shares.
			mCursor = mDatabase.query(

			"TABLE_Recents",
					mTheArray,
					// selection clause e.g. rec_type =?
					countCondition,
					// selection args
					null,
					// group by
					null,
					// having
					null,
					// order by
					"rec_date_used DESC",
					String.valueOf(retrievalQuantity));

			if (null != mCursor)
			{
				id_shared_index = mCursor
						.getColumnIndex("rec_shared_ids");
				id_group_index = mCursor
						.getColumnIndex("rec_group_id");
				id_names_index = mCursor
						.getColumnIndex("xx_rec_extra_1");

				while (mCursor.moveToNext())
				{
					id_shared = mCursor.getString(id_shared_index);
					id_group = mCursor.getString(id_group_index);
					id_disp = mCursor.getString(id_names_index);

					// Rows whose id list yields no contacts are skipped, so results can hold fewer
					// than retrievalQuantity entries.
					idList = getContactModeIds(id_shared, id_disp);
					if ((idList != null) && (idList.size() != 0))
					{
						// means its group id... sharedwith array
						results.add(new RecentsPojo(id_group, idList));
					}
				}
			}
		}
		finally
		{
			// Runs even when the query or a read throws; the exception still reaches the caller.
			if (null != mCursor && !mCursor.isClosed())
			{
				mCursor.close();
			}

		}

		return results;
	}

	/**
	 * 
	 * @brief Method to get ContactModeId's, as ContactType
	 * 
	 * @param modeList
	 *            , delimited array of modes
	 * @param modeDispList
	 *            , delimited display names
	 * @return {@link ArrayList<SharedContact>}.
	 */
	private ArrayList<SharedContact> getContactModeIds(String modeList,
			String modeDispList)
	{
		// Pairs ids and display names by position. A missing name at that position becomes an
		// empty string.
		ArrayList<SharedContact> results = new ArrayList<SharedContact>();
		String[] ids = StringUtils.split(modeList, ',');
		String[] names = StringUtils.splitPreserveAllTokens(modeDispList, ',');

		for (int i = 0; i < ids.length; i++)
		{
			if (false == TextUtils.isEmpty(ids[i]))
			{
				SharedContact mNewShare = new SharedContact();

				mNewShare.setModeValue(ids[i]);

				if ((null != names) && (names.length > i)
						&& (null != names[i]))
				{
					mNewShare.setRegisteredUsername(names[i]);
				}
				else
				{
					mNewShare.setRegisteredUsername("");
				}

				// Any value containing '@' is treated as an email address; everything else is
				// treated as a phone number.
				if (ids[i].contains("@"))
				{
					mNewShare.setModeType(ContactModeType.SHARE_EMAIL);
				}
				else
				{
					mNewShare.setModeType(ContactModeType.SHARE_PHONE);
				}
				results.add(mNewShare);
			}
		}
		return results;
	}

	/**
	 * 
	 * @see net.taldalor.xfinityshare.db.ContactsDataInterface#saveSuccessfulStream(android.content.Context,
	 *      java.util.ArrayList,
	 *      net.taldalor.xfinityshare.upload.UploadActionType)
	 */
	public void saveSuccessfulStream(Context context,
			ArrayList<SharedContact> sharedWith, UploadActionType actionType)
	{
		// A null list is logged and ignored. An empty list still writes a row with rec_count 0 and
		// an empty id line.
		if (null == sharedWith)
		{
			Log.w(TAG, "Saving share list to recents: share list should not be null");
			return;
		}
		else
		{
			// The same timestamp becomes rec_date_used and, for a new row, rec_group_id.
			long sharedTime = System.currentTimeMillis();
			// 0 is stored when no action type is given.
			int uploadTypeId = 0;
			if (null != actionType)
			{
				uploadTypeId = actionType.getTypeId();
			}

			SQLiteDatabase dbm = getDBManager();

			// The update and the insert run in one transaction, so a failure leaves no
			// half-written recent.
			dbm.beginTransaction();

			// The sorted id line is the row key, so the same contacts in any order map to one row.
			// For example, [b@x, A@y] and [A@y, b@x] both give "A@y,b@x".
			try
			{
				// first, convert valid share contacts
				// to a 1 liner
				String shareContactsLine = getDelimitedIDList(sharedWith);

				// get the linear display names
				String sharedDispNames = getDelimitedDisplayName(sharedWith,
						shareContactsLine);

				// prepare content for UI types
				ContentValues content = new ContentValues();
				// UI
				content.put("rec_count", sharedWith.size());
				content.put("rec_used_mode", uploadTypeId);
				content.put("rec_date_used", sharedTime);
				content.put("xx_rec_extra_1", sharedDispNames);

				// update an existing entry for the same contacts
				int rowsEffected = dbm.update("TABLE_Recents",
						content,
						"rec_shared_ids=?",
						new String[]
							{ shareContactsLine });

				// must be first insert of this
				if (rowsEffected == 0)
				{
					// non UI types
					content.put("rec_group_id", sharedTime);
					content.put("rec_shared_ids",
							shareContactsLine);

					// Only reached when no row matched. rec_group_id keeps the time of the first
					// share with these contacts; later shares only refresh the other columns.
					dbm.insert("TABLE_Recents",
							null, content);
				}

				// we're good
				dbm.setTransactionSuccessful();
			}
			finally
			{
				// Rolls back unless setTransactionSuccessful was reached.
				dbm.endTransaction();
			}
		}
	}

	/**
	 * 
	 * @brief Method to get the delimited display names
	 * @param sharedWith
	 * @param shareContactsLine
	 * @return
	 */
	private String getDelimitedDisplayName(ArrayList<SharedContact> sharedWith,
			String shareContactsLine)
	{
		String delimitedList = "";

		if (null != sharedWith)
		{
			// Names follow the order of shareContactsLine, so the ith name matches the ith stored
			// id. Each id takes the first contact whose trimmed value matches it ignoring case. An
			// id with no match adds no entry.
			ArrayList<String> contacts = new ArrayList<String>();

			ArrayList<String> idList = new ArrayList<String>(
					Arrays.asList(shareContactsLine.split(",")));
			for (String id : idList)
			{
				for (SharedContact shared : sharedWith)
				{
					if (id.equalsIgnoreCase(shared.getModeValue().trim()))
					{
						String fname = shared.getRegisteredUsername();
						if (null != fname && !TextUtils.isEmpty(fname))
						{
							contacts.add(fname);
						}
						else
						{
							contacts.add("");
						}
						break;
					}
				}
			}
			delimitedList = StringUtils.join(contacts, ',');
		}

		return delimitedList;
	}

	/**
	 * 
	 * @brief Method to get the delimited ID array
	 * @param sharedWith
	 * @return
	 */
	private String getDelimitedIDList(ArrayList<SharedContact> sharedWith)
	{
		String delimitedList = "";

		if (null != sharedWith)
		{
			ArrayList<String> contacts = new ArrayList<String>();
			// extract mode values
			for (SharedContact sharedContact : sharedWith)
			{
				// Trimmed so that surrounding spaces do not change the key. A null mode value
				// throws NullPointerException.
				contacts.add(sharedContact.getModeValue().trim());
			}

			// Case-insensitive ordering makes the line independent of the order the contacts were
			// picked in.
			Collections.sort(contacts, new Comparator<String>()
			{
				public int compare(String m1, String m2)
				{
					return m1.compareToIgnoreCase(m2);
				}
			});

			// create 1 liner id list
			delimitedList = StringUtils.join(contacts, ',');
		}

		return delimitedList;
	}

	/**
	 * 
	 * @see net.taldalor.xfinityshare.db.ContactsDataInterface#saveProfileImage(android.content.Context,
	 *      byte[])
	 */
	public void saveProfileImage(Context context, byte[] profileImage)
	{
		// A null image is logged and ignored; use deleteProfileImage to clear the image.
		if (null == profileImage)
		{
			Log.w(TAG, "Save Profile: param is null");
			return;
		}
		else
		{
			SQLiteDatabase dbm = getDBManager();
			dbm.beginTransaction();
			try
			{
				// The table holds at most one image. Old rows are removed before the insert, in
				// the same transaction.
				dbm.delete("TBL_USER_PROFILE", null, null);

				ContentValues contentValues = new ContentValues();
				contentValues.put("upr_profile_image", profileImage);
				dbm.insert("TBL_USER_PROFILE", null, contentValues);
				// we're good
				dbm.setTransactionSuccessful();

				// notify
				ContentURINotifier.notify(context, PROFILE_IMAGE_MODIFIED_URI);
			}
			finally
			{
				dbm.endTransaction();
			}
		}

	}

	/**
	 * 
	 * @see net.taldalor.xfinityshare.db.ContactsDataInterface#fetchProfileImage(android.content.Context)
	 */
	public byte[] fetchProfileImage(Context context)
	{
		// Stays null when the table has no rows.
		byte[] results = null;
		Cursor cursor = null;

		try
		{
			SQLiteDatabase dbm = getDBManager();

			cursor = dbm.query("TBL_USER_PROFILE",
					new String[]
				{ "upr_profile_image" }, null, null, null, null, null);

			if (null == cursor)
			{
				return null;
			}

			// take the first record always
			if (cursor.moveToFirst())
			{
				int index = cursor
						.getColumnIndex("upr_profile_image");
				results = cursor.getBlob(index);
			}
			return results;
		}
		finally
		{
			if (null != cursor && !cursor.isClosed())
			{
				cursor.close();
			}
		}
	}

	/**
	 * 
	 * @see net.taldalor.xfinityshare.db.ContactsDataInterface#deleteProfileImage(android.content.Context)
	 */
	public void deleteProfileImage(Context context)
	{
		SQLiteDatabase dbm = getDBManager();
		dbm.beginTransaction();
		try
		{
			// Removes every row; listeners are notified on the same uri as a save.
			dbm.delete("TBL_USER_PROFILE", null, null);
			// we're good
			dbm.setTransactionSuccessful();

			// notify
			ContentURINotifier.notify(context, PROFILE_IMAGE_MODIFIED_URI);
		}
		finally
		{
			dbm.endTransaction();
		}
	}

	// share types
	public final static String SHARE_TYPE_PHONE = "number";
	public final static String SHARE_TYPE_EMAIL = "email";

}
