package net.taldalor.xfinityshare.db;

import android.content.Context;

import java.util.ArrayList;

import net.taldalor.xfinityshare.pojo.APIListPojo;
import net.taldalor.xfinityshare.pojo.AccessTokenPojo;
import net.taldalor.xfinityshare.pojo.Entitlement;
import net.taldalor.xfinityshare.pojo.STBDevice;

/**
 * Interface for db methods related to entitlement
 *
 */
public interface EntitlementDataInterface {

    /**
     * Insert new or update existing entitlement
     *
     * @param context
     * @param entitlement
     */
    public boolean saveEntitlement(final Context context, final Entitlement entitlement);

    /**
     * Get the user's current entitlement
     *
     * @param context
     * @return Entitlement
     */
    public Entitlement getCurrentEntitlement(final Context context);

    /**
     * get entitlement for the user
     *
     * @param context
     * @param uid
     */
    public Entitlement getUserEntitlement(final Context context, final String uid);

    /**
     * clean the entitlement date values
     *
     * @param uid
     */
    public void clearEntitlementDate(final String uid);

    /**
     * Clear all temporary data regarding the session (token, entitlement status, etc)
     *
     * @param uid
     */
    public void clearSessionOnLogout(final String uid);

    /**
     * Delete the user's entitlement
     *
     * @param context
     * @param uid
     */
    public boolean deleteEntitlement(final Context context, final String uid);

    /**
     * Update user tokens in the db
     *
     * @param access_token
     * @param uid
     * @param refresh_token
     */
    public boolean updateTokens(final String access_token, final String uid, final String refresh_token);

    /**
     * Save access/refresh tokens for the user
     *
     * @param context
     * @param uid
     * @param pojo
     */
    public boolean saveAccessToken(final Context context, final String uid, final AccessTokenPojo pojo);

    /**
     * Save Api info to Database
     *
     * @param apiData
     */
    public boolean saveAPIInfo(final APIListPojo apiData);

    /**
     * Delete api info
     *
     * @param context
     */
    public void deleteApiInfo(final Context context);

    /**
     * get current API info from database
     *
     * @param context
     */
    public APIListPojo getCurrentApiInfo(final Context context);

    /**
     * Get the APIList PoJo
     *
     * @param context
     */
    public APIListPojo getAPIData(final Context context);

    /**
     * Check if the database file exists
     *
     * @param context
     * @return <code>true</code> if the database file exists otherwise <code>false</code>
     */
    public boolean doesStorageExist(Context context);

    /**
     * Update the cast ready devices with a new list of devices
     *
     * @param devices a list of STBDevice objects
     * @param userGuid user's guid string
     */
    public void saveDeviceInfo(final ArrayList<STBDevice> devices, final String userGuid);

    /**
     * Get an ArrayList of STBDevice
     * @param context Context
     * @param userGuid user's guid string
     */
    public ArrayList<STBDevice> getDeviceInfo(final Context context, final String userGuid);

    /**
     * Disassociate devices from user
     * @param userGuid user's guid string
     */
    public void clearDeviceInfo(final String userGuid);

    /**
     * Insert or replace dictionary string pair
     * @param key
     * @param value
     */
    public void saveDictionaryInfo(final String key, final String value);

    /**
     * Get dictionary value for the given key
     * @param context
     * @param key
     * @return value
     */
    public String getDictionaryInfo(final Context context, final String key);

}
