/*
 * Stores and reads per-user entitlement data, base config API metadata, STB device lists and
 * dictionary entries in a SQLite database reached through one shared instance of this class. A
 * full entitlement read starts with the user's newest TBL_ENTITLEMENT row and then fills in that
 * user's services, service parameters and service identities. Each write runs inside a
 * transaction, and child rows are replaced by deleting the old rows and then inserting the new
 * ones. Two in-memory caches, the current entitlement and the API info, are filled on first read
 * and cleared by the methods that write their tables. closeInstance closes the database manager
 * and drops the shared instance, so the next getInstance call builds a new one.
 */
package net.taldalor.xfinityshare.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import net.taldalor.xfinityshare.pojo.APIErrorPojo;
import net.taldalor.xfinityshare.pojo.APIListPojo;
import net.taldalor.xfinityshare.pojo.APIMetaPojo;
import net.taldalor.xfinityshare.pojo.AccessTokenPojo;
import net.taldalor.xfinityshare.pojo.ConfigConstantPojo;
import net.taldalor.xfinityshare.pojo.ConfigPolicyPojo;
import net.taldalor.xfinityshare.pojo.Entitlement;
import net.taldalor.xfinityshare.pojo.STBDevice;
import net.taldalor.xfinityshare.pojo.Service;
import net.taldalor.xfinityshare.pojo.ServiceData;
import net.taldalor.xfinityshare.pojo.ServiceIdentity;
import net.taldalor.xfinityshare.pojo.UserErrorPojo;
import net.taldalor.xfinityshare.utilities.Encryptor;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

/**
 * Shared implementation of EntitlementDataInterface; every public method goes through mDBHandle,
 * so the instance must not be used after closeInstance has closed that manager.
 */
public class EntitlementDataHandler implements EntitlementDataInterface {
	private static final String TAG = EntitlementDataHandler.class
			.getSimpleName();
	
	/**
	 * Owns the database helper for this instance; it is created once in the constructor and closed
	 * only through closeInstance.
	 */
	private EntitlementDBManager mDBHandle;
	/**
	 * Process-wide single instance, created lazily by getInstance and set back to null by
	 * closeInstance.
	 */
	private static EntitlementDataHandler mInstance = null;
	/**
	 * Lazily filled copy of getAPIData's result; saveAPIInfo and deleteApiInfo set it to null so
	 * the next getCurrentApiInfo reloads from the database.
	 */
	private APIListPojo mCurrentAPIInfo;
	/**
	 * Lazily filled entitlement of the current user; each entitlement write sets it to null so
	 * stale tokens or services are not served from memory.
	 */
	private Entitlement mCurrentEntitlement;

	/**
	 * Uses the application context so the long-lived shared instance keeps no reference to the
	 * shorter-lived context that a caller may pass.
	 */
	private EntitlementDataHandler(Context context) {
		if (null == mDBHandle) {
			mDBHandle = new EntitlementDBManager(context.getApplicationContext());
		}
	}

	/**
	 * Builds the instance on the first call only; the context passed to later calls is ignored
	 * while an instance exists.
	 */
	public static EntitlementDataHandler getInstance(Context context) {
		
		
		if (null == mInstance) {
			mInstance = new EntitlementDataHandler(context);
		}

		return mInstance;
	}
	
	/**
	 * Closes the database manager and forgets the instance, so a later getInstance call creates a
	 * new handler and a new database manager.
	 */
	public static void closeInstance() {
		if (null != mInstance) {
			mInstance.closeDBManager();
			mInstance = null;
		}
	}
	
	private void closeDBManager() {
		if (null != mDBHandle) {
			mDBHandle.close();
		}
	}

	/**
	 * Reads and writes both use the writable database, so the queries in this class share the same
	 * connection as the transactions.
	 */
	private SQLiteDatabase getDBManager() {
		return mDBHandle.getWritableDatabase();
	}
	
	/*
	 * Checks if the data-storage is present and also is valid
	 * @see net.taldalor.xfinityshare.db.EntitlementDataInterface#doesStorageExist(android.content.Context)
	 */
	@Override
	public boolean doesStorageExist(Context context) {
		// Delegates the existence and validity check to the database manager.
		return mDBHandle.checkDataBase(context);
	}

	/*
	 * Gets the user-entitlement record
	 * @see net.taldalor.xfinityshare.db.EntitlementDataInterface#getUserEntitlement(android.content.Context, java.lang.String)
	 */
	@Override
	public Entitlement getUserEntitlement(Context context, String username) {

		// Stays null when no row matches; the three child readers below then return null
		// unchanged, so the caller receives null.
		Entitlement etl = null;
		// All four queries in this method use the lowercased value, so they only match rows whose
		// uid columns were stored in lowercase.
		username = username.toLowerCase();
		Cursor cursor = null;

		Log.d(TAG, "Querying entitlements for user:" + username);

		if (!TextUtils.isEmpty(username)) {

			SQLiteDatabase dB = getDBManager();

			// Get the full entitlement record for the user
			try {

				// Sorted by etl_date descending and only the first row is read, so when several
				// rows share a uid the one with the newest date wins.
				cursor = dB.query(
						"TBL_ENTITLEMENT",
						new String[] {
								"etl_status_code",
								"etl_status_msg",
								"etl_hsd_enabled",
								"etl_cdv_enabled",
								"etl_video_enabled",
								"etl_rtc2tv_enabled",
								"etl_date",
								"etl_uid",
								"etl_access_token",
								"etl_refresh_token",
								"etl_expiry_period",
								"etl_token_type",
								"etl_token_scope",
								"etl_config_version",
								"xx_etl_extra_1",
								"etl_cguid",
								"etl_db_pref_key" },
						"etl_uid=?",
						new String[] { username }, null,
						null, "etl_date DESC");

				// An empty cursor skips row mapping and leaves etl null, which makes readServices,
				// readServiceParams and readServiceIdentities skip their queries.
				if (cursor != null && cursor.getCount() != 0) {

					cursor.moveToFirst();

					// Basic user data
					String uid = cursor.getString(cursor
							.getColumnIndex("etl_uid"));
					// The Entitlement is built from the stored uid, then every other column is
					// copied onto it with a setter.
					etl = new Entitlement(uid);

					int colStatusCode = cursor
							.getColumnIndex("etl_status_code");
					int colStatusMessage = cursor
							.getColumnIndex("etl_status_msg");
					int colAccessToken = cursor
							.getColumnIndex("etl_access_token");
					final String accessToken = cursor
							.getString(colAccessToken);
					int colLastSyncDate = cursor
							.getColumnIndex("etl_date");
					int colRefreshToken = cursor
							.getColumnIndex("etl_refresh_token");
					int colCustUid = cursor
							.getColumnIndex("etl_cguid");
					int colDbPrefKey = cursor.getColumnIndex("etl_db_pref_key");

					int colAccExpPeriod = cursor
							.getColumnIndex("etl_expiry_period");
					int colTokenType = cursor
							.getColumnIndex("etl_token_type");
					int colTokenScope = cursor
							.getColumnIndex("etl_token_scope");
					int colBaseConfigVer = cursor
							.getColumnIndex("etl_config_version");
					int colMappedUserId = cursor
							.getColumnIndex("xx_etl_extra_1");

					// Attributes for the services enabled
					int colHSDEnabled = cursor
							.getColumnIndex("etl_hsd_enabled");
					int colCDVEnabled = cursor
							.getColumnIndex("etl_cdv_enabled");
					int colVideoEnabled = cursor
							.getColumnIndex("etl_video_enabled");
					int colRtc2TvEnabled = cursor
							.getColumnIndex("etl_rtc2tv_enabled");

					// Basic user data
					etl.setStatusCode(cursor.getString(colStatusCode));
					etl.setStatusMessage(cursor.getString(colStatusMessage));
					etl.setDate(cursor.getLong(colLastSyncDate));
					etl.setAccessToken(accessToken);
					etl.setRefreshToken(cursor.getString(colRefreshToken));
					etl.setCustGuid(cursor.getString(colCustUid));
					etl.setDBPrefKey(cursor.getString(colDbPrefKey));
					etl.setExpiryPeriod(cursor.getLong(colAccExpPeriod));
					etl.setTokenType(cursor.getString(colTokenType));
					etl.setTokenScope(cursor.getString(colTokenScope));
					etl.setConfigAPIVersion(cursor.getString(colBaseConfigVer));
					etl.setMappedUid(cursor.getString(colMappedUserId));

					// Metadata on the various services & their states
					etl.setHSDEnabled(cursor.getInt(colHSDEnabled) != 0);
					etl.setCDVEnabled(cursor.getInt(colCDVEnabled) != 0);
					etl.setVideoEnabled(cursor.getInt(colVideoEnabled) != 0);
					etl.setRtc2TvEnabled(cursor.getInt(colRtc2TvEnabled) != 0);

				}

			} finally {

				if (cursor != null) {

					cursor.close();
				}
			}

			// Get the complete list of services & their status
			etl = readServices(dB, username, etl);

			// Get the service parameter values for the services for the user
			etl = readServiceParams(dB, username, etl);
			
			// Get the service identities for the user
			etl =  readServiceIdentities(dB, username, etl);
		}

		return etl;
	}

	/*
	 * Gets the list of services and their corresponding status values for a
	 * given user
	 * 
	 * @param dB The instance of SQLiteDatabase to query
	 * 
	 * @param username The user for whom the services are required
	 * 
	 * @param etl The existing instance of Entitlement into which the info needs
	 * to be updated.
	 */
	private Entitlement readServices(SQLiteDatabase dB, String username,
			Entitlement etl) {

		// A null entitlement means no main row was found, so no service rows are read and null is
		// passed back.
		if (etl != null) {

			Cursor cursor = dB.query("TBL_SERVICES", new String[] {
					"srv_name",
					"srv_state", "srv_uid" },
					"srv_uid=?",
					new String[] { username }, null, null, null);

			try {

				if (cursor != null && cursor.getCount() != 0) {

					int colSrvName = cursor.getColumnIndex("srv_name");
					int colSrvState = cursor.getColumnIndex("srv_state");

					// The cursor starts before the first row, so moveToNext visits every row; each
					// row becomes a Service with its stored state.
					while (cursor.moveToNext()) {

						String srvName = cursor.getString(colSrvName);
						Service srv = new Service(srvName);
						srv.setStatus(cursor.getString(colSrvState));
						etl.addService(srv);
					}
				}
			} finally {

				if (cursor != null) {

					cursor.close();
				}
			}
		}

		return etl;
	}

	/*
	 * Gets the list of service parameters and their values for each of the
	 * services associated with a user
	 * 
	 * @param dB The instance of SQLiteDatabase to query
	 * 
	 * @param username The user for whom the services are required
	 * 
	 * @param etl The existing instance of Entitlement into which the info needs
	 * to be updated.
	 */
	private Entitlement readServiceParams(SQLiteDatabase dB, String username,
			Entitlement etl) {

		Cursor cursor;

		if (etl != null) {

			cursor = dB.query("TBL_SRV_PARAMS",
					new String[] {
							"srp_name",
							"srp_param_name",
							"srp_param_value",
							"srp_has_changed" },
					"srp_uid=?",
					new String[] { username }, null, null, null);

			try {

				// Parameters are attached by service name through addServiceParam, so each row is
				// matched to its service inside Entitlement.
				if (cursor != null && cursor.getCount() > 0) {

					int colSrpName = cursor
							.getColumnIndex("srp_name");
					int colParamName = cursor
							.getColumnIndex("srp_param_name");
					int colParamValue = cursor
							.getColumnIndex("srp_param_value");
					int colHasChanged = cursor
							.getColumnIndex("srp_has_changed");

					while (cursor.moveToNext()) {

						String name = cursor.getString(colSrpName);
						String key = cursor.getString(colParamName);
						String value = cursor.getString(colParamValue);
						// srp_has_changed is an integer flag; non-zero maps to true.
						boolean hasChanged = cursor.getInt(colHasChanged) != 0;
						etl.addServiceParam(name, key, value, hasChanged);
					}
				}
			} finally {

				if (cursor != null) {

					cursor.close();
				}
			}
		}

		return etl;
	}
	
	/**
	 * Gets the list of service identities for a user and updates them into the
	 * user-entitlement record
	 */
	private Entitlement readServiceIdentities(SQLiteDatabase dB,
			String username, Entitlement etl) {
		
		if (etl != null) {
			Cursor cursor = null;
			try {
				cursor = dB.query(
					"TBL_SRV_IDENTITY",
					new String[] {
						"sri_name",
						"sri_identity_param",
						"sri_identity_type",
						"sri_identity_value" },
					"sri_uid=?",
					new String[] { username }, null, null, null);

				// Identity rows are attached by service name through addServiceIdentity, with the
				// identity type kept as the stored integer.
				if (cursor != null && cursor.getCount() > 0) {

					int colSriName = cursor
							.getColumnIndex("sri_name");
					int colSriParamName = cursor
							.getColumnIndex("sri_identity_param");
					int colSriType = cursor
							.getColumnIndex("sri_identity_type");
					int colSriValue = cursor
							.getColumnIndex("sri_identity_value");

					while (cursor.moveToNext()) {

						String name = cursor.getString(colSriName);
						String paramName = cursor.getString(colSriParamName);
						// Read back as the integer written from getType().getValue() in
						// updateServiceDataToDB.
						int type = cursor.getInt(colSriType);
						String value = cursor.getString(colSriValue);
						
						etl.addServiceIdentity(name, paramName, type, value);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return etl;
	}

	/*
	 * Updates entitlement and its related services into the data storage
	 * @see net.taldalor.xfinityshare.db.EntitlementDataInterface#saveEntitlement(android.content.Context, net.taldalor.xfinityshare.pojo.Entitlement)
	 */
	@Override
	public boolean saveEntitlement(Context context, Entitlement etlResult) {

		boolean isSuccess = false;
		long etlInsId = 0;
		Log.d(TAG, "Saving login response to DB");
		Entitlement cachedEntitlement = null;

		if (etlResult == null) {

			isSuccess = false;

		} else {

			SQLiteDatabase dB = getDBManager();
			dB.beginTransaction();

			try {

				// Read before the replace below so that any db-pref key already stored for this
				// user can be carried over to the new row.
				cachedEntitlement = getUserEntitlement(context, etlResult.getUserId());
				// etl_db_pref_key is not put in these values, so the row written below gets its
				// key only from setCGuidDBPrefMapping.
				ContentValues cv = new ContentValues();

				cv.put("etl_status_code", etlResult.getStatusCode());
				cv.put("etl_status_msg", etlResult.getStatusMessage());
				cv.put("etl_uid", etlResult.getUserId());
				cv.put("etl_access_token", etlResult.getAccessToken());
				cv.put("etl_refresh_token", etlResult.getRefreshToken());
				cv.put("etl_cguid", etlResult.getCustGuid());
				cv.put("etl_expiry_period", etlResult.getExpiryPeriod());
				cv.put("etl_token_type", etlResult.getTokenType());
				cv.put("etl_token_scope", etlResult.getTokenScope());
				cv.put("etl_date", etlResult.getDate());
				cv.put("etl_config_version", etlResult.getConfigAPIVersion());
				
				cv.put("xx_etl_extra_1", etlResult.getMappedUid());
				// Boolean values are put directly; SQLite stores them as 1 or 0, which
				// getUserEntitlement maps back with a non-zero test.
				cv.put("etl_hsd_enabled", etlResult.isHSDEnabled());
				cv.put("etl_cdv_enabled", etlResult.isCDVEnabled());
				cv.put("etl_video_enabled", etlResult.isVideoEnabled());
				cv.put("etl_rtc2tv_enabled", etlResult.isRtc2TvEnabled());

				// replace returns the row id of the written row, or -1 when the write fails; that
				// id drives both the db-pref key and the success result.
				etlInsId = dB.replace("TBL_ENTITLEMENT", null, cv);

				// Each service writes its own row and replaces its parameter and identity rows,
				// all inside the same transaction.
				for (Service srv : etlResult.getServices()) {

					updateServiceDataToDB(dB, etlResult.getUserId(), srv);
				}
				
				// Runs after the replace because it needs the new row id, both to build the
				// default key and to target the update.
				setCGuidDBPrefMapping(dB, etlResult.getCustGuid(), etlResult.getMappedUid(), etlInsId, cachedEntitlement);

				// Marks the work for commit; if any step above throws, the call is skipped and
				// endTransaction rolls every write back.
				dB.setTransactionSuccessful();

			} finally {

				dB.endTransaction();
			}

			// Cleared whether or not the write succeeded, so the next getCurrentEntitlement call
			// reads the stored state again.
			resetCurrentEntitlement();
			// Success depends only on the entitlement row id, for example 7 gives true and -1
			// gives false.
			isSuccess = (etlInsId > 0);
		}

		return isSuccess;
	}

	// Sets the db-pref key of the saved entitlement row, reusing the key of
	// another record with the same customer id where one exists
	private void setCGuidDBPrefMapping(SQLiteDatabase dB, String cguid, String mappedUid, long etlInsId, Entitlement cachedEntitlement) {
		
		// Skips the key update when replace returned -1.
		if (etlInsId >= 0) {
			// The default key is "xs" plus the row id, for example "xs42" for row 42; the branches
			// below may override it.
			String dbPrefKey = "xs" + etlInsId;
			
			// If the cached entitlement has a db-pref key, keep using it
			if (null != cachedEntitlement && !TextUtils.isEmpty(cachedEntitlement.getDBPrefKey())) {
				dbPrefKey = cachedEntitlement.getDBPrefKey();
			} else if (null == cachedEntitlement) {

				Cursor cursor = null;
				try {
					// Looks at every other entitlement row, excluding the one just written by its
					// _id, to find one with the same customer id.
					cursor = dB.query(
							"TBL_ENTITLEMENT",
							new String[] {
									"etl_cguid",
									"etl_db_pref_key" },
							"_id<>" + etlInsId, null, null, null, null);

					if (cursor != null && cursor.getCount() > 0) {

						String existingUserCGuid = null;
						// Stored customer ids are compared after decryption and without regard to
						// case, so the new value is decrypted once outside the loop.
						final String decryptedUserCGuid = Encryptor.getInstance().decrypt(cguid);
						while (cursor.moveToNext()) {
							existingUserCGuid = cursor
									.getString(cursor
											.getColumnIndex("etl_cguid"));
							final String existingDbPrefKey = cursor
									.getString(cursor.getColumnIndex("etl_db_pref_key"));

							// Stop at the first record with the same customer id
							if (decryptedUserCGuid.equalsIgnoreCase(Encryptor.getInstance().decrypt(existingUserCGuid))) {

								// A match with an empty key ends the search but keeps the default,
								// so "xs42" is still used.
								if (!TextUtils.isEmpty(existingDbPrefKey)) {
									dbPrefKey = existingDbPrefKey;
								}
								break;
							}
						}
					}
				} catch (Exception e) {
					// A lookup failure is only logged; the default key is still written below.
					Log.e(TAG, e.getMessage(), e);
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			} else {
				// A previous row without a key takes the lowercased mapped uid, for example
				// "User1" becomes "user1".
				dbPrefKey = mappedUid.toLowerCase();
			}
		
			Log.d(TAG, "Setting the db-pref key: " + dbPrefKey);
			ContentValues cv = new ContentValues();
			cv.put("etl_db_pref_key", dbPrefKey);
			// Writes the chosen key onto the row just replaced, using the same transaction as
			// saveEntitlement.
			dB.update("TBL_ENTITLEMENT", cv, "_id=" + etlInsId, null);
		}
	}

	/*
	 * Updates the access token data into the data storage
	 * 
	 * @see net.taldalor.xfinityshare.db.EntitlementDataInterface#
	 * saveAccessToken
	 * (android.content.Context, java.lang.String, net.taldalor.xfinityshare.pojo.AccessTokenPojo)
	 */
	@Override
	public boolean saveAccessToken(Context context, String username,
			AccessTokenPojo atp) {

		Log.d(TAG, "Saving access token info to DB");
		boolean isSuccess = false;
		long totalRowsUpdated = 0;

		// A null token object or an empty username writes nothing and returns false.
		if (atp == null || TextUtils.isEmpty(username)) {

			isSuccess = false;

		} else {

			SQLiteDatabase dB = getDBManager();
			dB.beginTransaction();

			try {

				ContentValues cv = new ContentValues();
				cv.put("etl_access_token",
						atp.getCryptedAccessToken());
				cv.put("etl_refresh_token",
						atp.getCryptedRefreshToken());
				cv.put("etl_expiry_period",
						atp.getExpiryPeriod());
				cv.put("etl_token_type",
						atp.getTokenType());
				cv.put("etl_token_scope",
						atp.getScope());

				// Updates the token columns of an existing row first; a new row is inserted only
				// when no row matched the username.
				totalRowsUpdated = dB.update("TBL_ENTITLEMENT", cv,
						"etl_uid=?",
						new String[] { username });

				// The new row gets the current time as its date, and its mapped uid defaults to
				// the username so later lookups keyed on it have a value.
				if (totalRowsUpdated == 0) {

					// insert a basic record
					cv.put("etl_date",
							System.currentTimeMillis());
					cv.put("etl_uid", username);

					// set the mapped user id as default to username for now.
					cv.put("xx_etl_extra_1",
							username);

					dB.insert("TBL_ENTITLEMENT", null, cv);
				}
				dB.setTransactionSuccessful();

			} finally {

				dB.endTransaction();
			}
			// Cleared so the cached entitlement does not keep the old tokens.
			resetCurrentEntitlement();
			isSuccess = totalRowsUpdated > 0;
		}

		return isSuccess;
	}

	/*
	 * Clears all the user-entitlement records
	 * 
	 * @see
	 * net.taldalor.xfinityshare.db.EntitlementDataInterface#deleteEntitlement
	 * (android.content.Context, java.lang.String)
	 */
	@Override
	public boolean deleteEntitlement(Context context, String username) {

		Log.d(TAG, "Deleting entitlement records for user:" + username);

		boolean isSuccess = false;

		if (!TextUtils.isEmpty(username)) {

			SQLiteDatabase dB = getDBManager();
			dB.beginTransaction();
			String delCnt = null;

			try {
				// Collects the four delete counts into one log string, for example "1,3,5,2" for
				// entitlement, services, params and identities.
				delCnt = ""
						+ (dB.delete(
								"TBL_ENTITLEMENT",
								"etl_uid=?",
								new String[] { username }));
				delCnt += ","
						+ (dB.delete(
								"TBL_SERVICES",
								"srv_uid=?",
								new String[] { username }));
				delCnt += ","
						+ (dB.delete(
								"TBL_SRV_PARAMS",
								"srp_uid=?",
								new String[] { username }));
				delCnt += ","
						+ (dB.delete(
								"TBL_SRV_IDENTITY",
								"sri_uid=?",
								new String[] { username }));

				// All four tables are cleared in one transaction, so a failure in any delete rolls
				// back the others.
				Log.d(TAG, "Entitlement records deleted for user:" + username
						+ " : " + delCnt);
				dB.setTransactionSuccessful();

			} finally {

				dB.endTransaction();
			}

			resetCurrentEntitlement();
			// Returns true for any non-empty username, even when no rows were deleted.
			isSuccess = true;
		}

		return isSuccess;
	}

	/*
	 * Gets the saved user-entitlement record
	 * 
	 * @see
	 * net.taldalor.xfinityshare.db.EntitlementDataInterface#getCurrentEntitlement
	 * (android.content.Context)
	 */
	@Override
	public Entitlement getCurrentEntitlement(Context context) {

		// A null result is not kept, so every call re-queries until a record exists for the stored
		// user id.
		if (mCurrentEntitlement == null) {

			// The user id comes from XSPrefManager, so the cache follows whichever user is stored
			// in preferences.
			mCurrentEntitlement = getUserEntitlement(context, XSPrefManager.getUserID(context));
		}

		return mCurrentEntitlement;
	}

	/*
	 * Resets the cached user entitlement
	 */
	private void resetCurrentEntitlement() {

		mCurrentEntitlement = null;
	}

	/*
	 * Updates the information of a given provisioned service into the dB
	 */
	private void updateServiceDataToDB(SQLiteDatabase dB, String username,
			Service service) {

		ContentValues cv;
		String serviceName = service.getName();
		cv = new ContentValues();
		cv.put("srv_name", serviceName);
		cv.put("srv_state", service.getStatus());
		cv.put("srv_uid", username);
		// One service row per name and user is written with replace, and the service's parameter
		// and identity rows are rebuilt below.
		dB.replace("TBL_SERVICES", null, cv);

		// Delete all the service parameters for the service corresponding to
		// that user
		dB.delete("TBL_SRV_PARAMS",
				"srp_name = ? AND srp_uid= ?",
				new String[] { serviceName, username });

		// Insert the new service parameter values
		for (ServiceData serviceParam : service.getParams()) {

			// srp_has_changed is not set here, so rows inserted here carry whatever the column
			// gets by default.
			cv = new ContentValues();
			cv.put("srp_name", serviceName);
			cv.put("srp_param_name", serviceParam.getName());
			cv.put("srp_param_value",
					serviceParam.getValue());
			cv.put("srp_uid", username);
			dB.insert("TBL_SRV_PARAMS", null, cv);
		}
		
		// Delete all the service identities linked w/ that service for that username.
		dB.delete("TBL_SRV_IDENTITY",
				"sri_name =? AND sri_uid= ?",
				new String[] { serviceName, username });

		// Insert the new service identity values, if any
		for (ServiceIdentity serviceId : service.getIdentities()) {

			cv = new ContentValues();
			cv.put("sri_name", serviceName);
			cv.put("sri_identity_param", serviceId.getParamName());
			// The identity type is stored as its integer value, which readServiceIdentities passes
			// back to addServiceIdentity.
			cv.put("sri_identity_type",
					serviceId.getType().getValue());
			cv.put("sri_identity_value",
					serviceId.getValue());
			cv.put("sri_uid", username);
			dB.insert("TBL_SRV_IDENTITY", null, cv);
		}

	}

	// ***************** BASE CONFIG API ***************** //

	/*
	 * Saves the Base config API information into the dB
	 * 
	 * @see
	 * net.taldalor.xfinityshare.db.EntitlementDataInterface#saveAPIInfo(net
	 * .comcast.xfinityshare.pojo.APIListPojo)
	 */
	@Override
	public boolean saveAPIInfo(APIListPojo apiInfo) {

		Log.d(TAG, "Saving api information data to DB");
		long totalRowsAffected = 0;
		boolean isSuccess = false;

		// A null object writes nothing and returns false.
		if (apiInfo == null) {

			Log.w(TAG, "API info object was found null or empty");
			isSuccess = false;

		} else {

			SQLiteDatabase dB = getDBManager();
			dB.beginTransaction();

			try {

				// For each API, the meta and error rows with the same descriptor and service are
				// deleted before the meta row is inserted again; rows for APIs absent from the new
				// list are kept.
				for (APIMetaPojo obj : apiInfo.getApiList()) {

					String service = obj.getService();
					String apiName = obj.getName();
					dB.delete("TBL_API_META",
							"apm_descriptor=? AND apm_service=?",
							new String[] { apiName, service });
					dB.delete(
							"TBL_API_ERROR",
							"ape_descriptor=? AND ape_service=?",
							new String[] { apiName, service });

					ContentValues cv = new ContentValues();
					cv.put("apm_descriptor", apiName);
					cv.put("apm_service", service);
					cv.put("apm_url", obj.getUrl());
					cv.put("apm_http_method",
							obj.getHttpMethod());
					cv.put("apm_service_dom_url",
							obj.getServiceDomainUrl());
					dB.insert("TBL_API_META", null, cv);
					// Only meta inserts are counted; error, user-error, constant and policy rows
					// do not affect the result.
					totalRowsAffected++;
				}

				// The DEFAULT_API error rows are not tied to any API in the list, so they are
				// deleted separately before the new error list is inserted.
				dB.delete("TBL_API_ERROR",
						"ape_descriptor=?",
						new String[] { "DEFAULT_API" });

				// API Error list
				for (APIErrorPojo obj : apiInfo.getErrorsList()) {

					ContentValues cv = new ContentValues();
					cv.put("ape_descriptor",
							obj.getAPIName());
					cv.put("ape_service",
							obj.getServiceName());
					cv.put("ape_error_type",
							obj.getType());
					cv.put("ape_http_code",
							obj.getHttpCode());
					cv.put("ape_response_body",
							obj.getCommaSeparatedResponseBody());
					cv.put("ape_error_message",
							obj.getMessage());
					cv.put("ape_is_default",
							obj.isDefault() ? 1 : 0);
					dB.insert("TBL_API_ERROR", null, cv);
				}

				// The where clause "1" matches every row, so the user-error table is replaced in
				// full; the same applies to constants and policies below.
				dB.delete("TBL_USER_ERRORS", "1", null);
				for (UserErrorPojo obj : apiInfo.getUserErrorList()) {

					ContentValues cv = new ContentValues();
					cv.put("uer_key",
							obj.getKey());
					cv.put("uer_message",
							obj.getMessage());
					dB.insert("TBL_USER_ERRORS", null, cv);
				}

				dB.delete("TBL_CONFIG_CONSTANTS", "1", null);
				for (ConfigConstantPojo obj : apiInfo.getConstantsList()) {
					ContentValues cv = new ContentValues();
					cv.put("coc_key",
							obj.getKey());
					cv.put("coc_value",
							(obj.getValue()));
					dB.insert("TBL_CONFIG_CONSTANTS", null, cv);
				}

				dB.delete("TBL_POLICIES", "1", null);
				for (ConfigPolicyPojo obj : apiInfo.getPolicies()) {

					ContentValues cv = new ContentValues();
					cv.put("plc_name",
							obj.getPolicy().getPolicyName());
					cv.put("plc_value",
							(obj.getPolicyValue()));
					dB.insert("TBL_POLICIES", null, cv);
				}
				dB.setTransactionSuccessful();

			} finally {

				dB.endTransaction();
			}
			// Clears the cached API info so getCurrentApiInfo reloads what was just saved.
			resetCurrentApiInfo();

			// For example, three APIs give 3 and true, while an empty API list gives false even
			// though the other lists were still committed.
			isSuccess = totalRowsAffected > 0;
		}
		return isSuccess;
	}

	/*
	 * reset cached ApiInfo
	 */
	private void resetCurrentApiInfo() {
		mCurrentAPIInfo = null;
	}

	/*
	 * Gets the API information from the Base config API
	 * @see
	 * net.taldalor.xfinityshare.db.EntitlementDataInterface#getAPIData(android
	 * .content.Context)
	 */
	@Override
	public APIListPojo getAPIData(Context context) {

		Log.d(TAG, "Querying API Information meta-data");

		// Starts empty, so tables without rows simply leave their lists empty in the result.
		APIListPojo apiInfo = new APIListPojo();
		SQLiteDatabase dB = getDBManager();

		// All five cursors are opened before the try, and the finally block below closes each one
		// that is not null.
		Cursor metaCursor = dB.query(
				"TBL_API_META",
				new String[] { "apm_descriptor",
						"apm_service",
						"apm_url",
						"apm_http_method",
						"apm_service_dom_url" }, null,
				null, null, null, null);

		Cursor errorCursor = dB.query(
				"TBL_API_ERROR",
				new String[] { "ape_descriptor",
						"ape_service",
						"ape_error_type",
						"ape_http_code",
						"ape_response_body",
						"ape_error_message",
						"ape_is_default" }, null, null, null, null,
				null);

		Cursor userErrorsCursor = dB.query("TBL_USER_ERRORS",
				new String[] { "uer_key",
						"uer_message" }, null, null, null, null,
				null);

		Cursor configParamsCursor = dB.query(
				"TBL_CONFIG_CONSTANTS",
				new String[] { "coc_key",
						"coc_value" }, null, null, null, null, null);

		Cursor policyCursor = dB.query(
				"TBL_POLICIES",
				new String[] { "plc_name",
						"plc_value" }, null, null, null, null, null);

		try {

			// base config API List
			if (metaCursor != null) {
				
				int serviceColumnIndex = metaCursor.getColumnIndex("apm_service");
				int descriptorColumnIndex = metaCursor.getColumnIndex("apm_descriptor");
				int urlColumnIndex = metaCursor.getColumnIndex("apm_url");
				int httpMethodColumnIndex = metaCursor.getColumnIndex("apm_http_method");
				int servDomUrlColumnIndex = metaCursor.getColumnIndex("apm_service_dom_url");

				APIMetaPojo apiMeta;
				while (metaCursor.moveToNext()) {

					String service = metaCursor.getString(serviceColumnIndex);
					String descriptor = metaCursor.getString(descriptorColumnIndex);

					apiMeta = new APIMetaPojo(service, descriptor);
					apiMeta.setUrl(metaCursor.getString(urlColumnIndex));
					apiMeta.setHttpMethod(metaCursor.getString(httpMethodColumnIndex));
					apiMeta.setServiceDomainUrl(metaCursor.getString(servDomUrlColumnIndex));

					apiInfo.addToApiList(apiMeta);
				}
			}

			// Each error row becomes an APIErrorPojo keyed by service and descriptor.
			if (errorCursor != null) {

				int temp = 0;
				
				int descriptorColumnIndex = errorCursor.getColumnIndex("ape_descriptor");
				int serviceColumnIndex = errorCursor.getColumnIndex("ape_service");
				int errTypeColumnIndex = errorCursor.getColumnIndex("ape_error_type");
				int httpCodeColumnIndex = errorCursor.getColumnIndex("ape_http_code");
				int respBodyColumnIndex = errorCursor.getColumnIndex("ape_response_body");
				int errMsgColumnIndex = errorCursor.getColumnIndex("ape_error_message");
				int isDefaultIndex = errorCursor.getColumnIndex("ape_is_default");
				
				APIErrorPojo error;
				while (errorCursor.moveToNext()) {

					String service = errorCursor.getString(serviceColumnIndex);
					String descriptor = errorCursor.getString(descriptorColumnIndex);

					error = new APIErrorPojo(service, descriptor);
					error.setType(errorCursor.getString(errTypeColumnIndex));
					error.setHttpCode(errorCursor.getInt(httpCodeColumnIndex));
					error.setResponseBody(errorCursor.getString(respBodyColumnIndex));
					error.setMessage(errorCursor.getString(errMsgColumnIndex));
					// ape_is_default is stored as 1 or 0 by saveAPIInfo; any non-zero value maps
					// to true.
					temp = errorCursor.getInt(isDefaultIndex);
					error.setIsDefault(temp != 0);

					apiInfo.addToErrorList(error);

				}
			}

			if (userErrorsCursor != null) {
				
				int errorKeyIndex = userErrorsCursor.getColumnIndex("uer_key");
				int errorMessageIndex = userErrorsCursor.getColumnIndex("uer_message");
				
				while (userErrorsCursor.moveToNext()) {
					
					String key = userErrorsCursor.getString(errorKeyIndex);
					String message = userErrorsCursor.getString(errorMessageIndex);
					
					apiInfo.addToUserErrorList(new UserErrorPojo(key, message));
				}
			}

			if (configParamsCursor != null) {
				
				int keyColumnIndex = configParamsCursor.getColumnIndex("coc_key");
				int valueColumnIndex = configParamsCursor.getColumnIndex("coc_value");
			
				while (configParamsCursor.moveToNext()) {
					final String key = configParamsCursor.getString(keyColumnIndex);
					final String value = configParamsCursor.getString(valueColumnIndex);

					apiInfo.addToConstantsList(new ConfigConstantPojo(key, value));
				}
			}

			if (policyCursor != null) {
				
				int policyNameColumnIndex = policyCursor.getColumnIndex("plc_name");
				int policyValueColumnIndex = policyCursor.getColumnIndex("plc_value");

				while (policyCursor.moveToNext()) {
					final String policyName = policyCursor.getString(policyNameColumnIndex);
					final String policyValue = policyCursor.getString(policyValueColumnIndex);
					
					// Policies are added by name and value, and APIListPojo builds the policy
					// entry.
					apiInfo.addToPolicies(policyName, policyValue);
				}
			}
		} finally {

			// Closing each cursor on its own null check means one missing cursor does not keep the
			// others open.
			if (metaCursor != null) {

				metaCursor.close();
			}

			if (errorCursor != null) {

				errorCursor.close();
			}

			if (userErrorsCursor != null) {

				userErrorsCursor.close();
			}

			if (configParamsCursor != null) {

				configParamsCursor.close();
			}

			if (policyCursor != null) {

				policyCursor.close();
			}
		}

		return apiInfo;
	}

	/*
	 * Gets the cached Base Config API information
	 * @see
	 * net.taldalor.xfinityshare.db.EntitlementDataInterface#getCurrentApiInfo
	 * (android.content.Context)
	 */
	@Override
	public APIListPojo getCurrentApiInfo(Context context) {

		// Loads from the database on the first call and after each reset; later calls return the
		// same object.
		if (mCurrentAPIInfo == null) {

			mCurrentAPIInfo = getAPIData(context);
		}
		return mCurrentAPIInfo;
	}

	/*
	 * Clears base config API data from the dB
	 * @see
	 * net.taldalor.xfinityshare.db.EntitlementDataInterface#deleteApiInfo(android
	 * .content.Context)
	 */
	@Override
	public void deleteApiInfo(Context context) {

		SQLiteDatabase dB = getDBManager();
		dB.beginTransaction();

		try {
			// Only API meta and error rows are cleared; user errors, constants and policies remain
			// until saveAPIInfo replaces them.
			dB.delete("TBL_API_META", null, null);
			dB.delete("TBL_API_ERROR", null, null);
			dB.setTransactionSuccessful();

		} finally {

			dB.endTransaction();
		}

		resetCurrentApiInfo();
	}

	@Override
	public void clearSessionOnLogout(String username) {
		Log.d(TAG, "Clearing entitlement on logout, user:" + username);
		
		if (!TextUtils.isEmpty(username)) {
			SQLiteDatabase dB = getDBManager();
			dB.beginTransaction();

			try {
				// On logout the tokens are blanked and the expiry and date are set to 0, while the
				// entitlement row and its services remain.
				ContentValues cv = new ContentValues();
				cv.put("etl_access_token", "");
				cv.put("etl_refresh_token", "");
				cv.put("etl_token_scope", "");
				cv.put("etl_token_type", "");
				cv.put("etl_expiry_period", 0);
				// A zero date places this row last in getUserEntitlement's newest-first order.
				cv.put("etl_date", 0);
				dB.update("TBL_ENTITLEMENT", cv,
						"etl_uid=?",
						new String[] { username });
				dB.setTransactionSuccessful();

			} finally {

				dB.endTransaction();
			}

			resetCurrentEntitlement();
		}
	}

	@Override
	public void clearEntitlementDate(String username) {
		Log.d(TAG, "Clearing entitlement date for user:" + username);

		if (!TextUtils.isEmpty(username)) {

			SQLiteDatabase dB = getDBManager();
			dB.beginTransaction();

			try {

				ContentValues cv = new ContentValues();
				// Only the date is zeroed; tokens and services are kept.
				cv.put("etl_date", 0);

				dB.update("TBL_ENTITLEMENT", cv,
						"etl_uid=?",
						new String[] { username });
				dB.setTransactionSuccessful();

			} finally {

				dB.endTransaction();
			}

			resetCurrentEntitlement();
		}
	}

	@Override
	public boolean updateTokens(String userId, String accessToken, String refreshToken) {
		long rowsAffected = 0;
		SQLiteDatabase dB = getDBManager();
		dB.beginTransaction();
		try {
			final ContentValues cv = new ContentValues();
			cv.put("etl_access_token", accessToken);
			cv.put("etl_refresh_token", refreshToken);

			// Updates existing rows only; if no row has this uid, nothing is inserted and the
			// method returns false.
			rowsAffected = dB.update("TBL_ENTITLEMENT", cv,
					"etl_uid=?",
					new String[] { userId });
			dB.setTransactionSuccessful();
		} finally {
			dB.endTransaction();
		}

		Log.d(TAG, "total rows updated :" + rowsAffected);
		// Cleared so the next getCurrentEntitlement returns the new tokens.
		resetCurrentEntitlement();
		return rowsAffected > 0;
	}

	@Override
	public void clearDeviceInfo(String userId) {
		
		// A null or empty id does nothing; a delete failure is logged and the transaction is
		// rolled back.
		if (null != userId && !TextUtils.isEmpty(userId)) {
			
			SQLiteDatabase dB = getDBManager();
			dB.beginTransaction();
			try {

				dB.delete("TBL_Devices", "device_uid=?",
						new String[] { userId });
				dB.setTransactionSuccessful();
			} catch (Exception e) {
				Log.w(TAG, "Error clearing STB Device info", e);
			} finally {
				dB.endTransaction();
			}
		}
	}
	
	@Override
	public void saveDeviceInfo(ArrayList<STBDevice> devices, String userId) {
		
		// A null list leaves stored devices unchanged, while an empty list removes all of the
		// user's devices.
		if (null != devices) {
			SQLiteDatabase dB = getDBManager();
			dB.beginTransaction();
			try {
				//delete the existing records of the user
				dB.delete("TBL_Devices", "device_uid=?",
						new String[] { userId });
				
				//insert the new records
				ContentValues cv = new ContentValues();
				// One ContentValues is reused; each pass overwrites all four keys, so no value
				// leaks from one device to the next.
				for (STBDevice device : devices) {
					cv.put("device_id", device.getDeviceId());
					cv.put("device_name", device.getName());
					cv.put("device_cast_ready", device.isCastReady());
					cv.put("device_uid", userId);
					dB.insert("TBL_Devices", null, cv);
				}
				
				dB.setTransactionSuccessful();
			} catch (Exception e) {
				// On failure setTransactionSuccessful is not reached, so the earlier delete is
				// rolled back and the old devices remain.
				Log.w(TAG, "Error saving STB Device info", e);
			} finally {
				dB.endTransaction();
			}
		}
	}
	
	@Override
	public ArrayList<STBDevice> getDeviceInfo(Context context, String userId) {
		// Returned empty when the id is null or empty, or when the user has no stored devices.
		ArrayList<STBDevice> devices = new ArrayList<STBDevice>();
				
		Cursor cursor = null;
		if (null != userId && !TextUtils.isEmpty(userId)) {
			SQLiteDatabase dB = getDBManager();
			cursor = dB.query("TBL_Devices",
					new String[] {
					"device_id",
					"device_name",
					"device_cast_ready"	},
					"device_uid=?",
					new String[] { userId }, null, null, null);
			
			// Column indexes are looked up once, before the row loop.
			final int nameIndex = cursor.getColumnIndex("device_name");
			final int idIndex = cursor.getColumnIndex("device_id");
			final int isCastReadyIndex = cursor.getColumnIndex("device_cast_ready");
			
			
			try  {
				String name;
				String id;
				boolean isCastReady;
				while (cursor.moveToNext()) {
					name = cursor.getString(nameIndex);
					id = cursor.getString(idIndex);
					// device_cast_ready is stored from a boolean; non-zero maps to true.
					isCastReady = (cursor.getInt(isCastReadyIndex) != 0);
					devices.add(new STBDevice(name, id, isCastReady));
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			//now sort the list
			Collections.sort(devices);
		}
		
		return devices;
	}

	@Override
	public void saveDictionaryInfo(String id, String jsonfile) {
		if (jsonfile != null && id != null) {
			final SQLiteDatabase dB = getDBManager();
			dB.beginTransaction();
			try {
				// Deleting the key first keeps at most one row per key after the insert.
				dB.delete("TBL_Dictionary", "key=?",
						new String[] { id });

				final ContentValues cv = new ContentValues();
				cv.put("key", id);
				cv.put("value", jsonfile);
				dB.insert("TBL_Dictionary", null, cv);

				dB.setTransactionSuccessful();
			} finally {
				dB.endTransaction();
			}
		}
	}

	@Override
	public String getDictionaryInfo(Context context, String id) {

		// Defaults to an empty string, which is returned when the id is empty or has no row.
		String value = "";
		Cursor cursor = null;
		if (!TextUtils.isEmpty(id)) {
			final SQLiteDatabase dB = getDBManager();
			cursor = dB.query("TBL_Dictionary",
					new String[] {
					"value" },
					"key=?",
					new String[] { id }, null, null, null);
			
			final int valueIndex = cursor.getColumnIndex("value");
			
			try {
				// If more than one row matched, the last one read is returned.
				while (cursor.moveToNext()) {
					value = cursor.getString(valueIndex);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return value;
	}
}
