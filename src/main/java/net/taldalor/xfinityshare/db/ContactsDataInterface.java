package net.taldalor.xfinityshare.db;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import net.taldalor.xfinityshare.contacts.RecentsPojo;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.upload.UploadActionType;

/**
 * Storage for recent share contacts and the single user profile image.
 */
public interface ContactsDataInterface
{
	/**
	 * Profile image changes are announced on the events uri. Observers of that uri are therefore
	 * also told when the image is saved or deleted.
	 */
	public final static Uri PROFILE_IMAGE_MODIFIED_URI = ActivityDataInterface.EVENTS_MODIFIED_URI;

	/**
	 * 
	 * @brief Method to check if database exists, returns true if exists
	 * 
	 * @param context
	 * @return
	 */
	boolean doesStorageExist(Context context);

	/**
	 * @param resultQuantity
	 *            , maximum items to fetch
	 * @param singlesOnly
	 *            , will return out only 1:1 entry
	 * @return {@link ArrayList<RecentsPojo>}.
	 */
	ArrayList<RecentsPojo> getRecentContacts(Context context,
			int resultQuantity, boolean singlesOnly);

	/**
	 * 
	 * @brief Save the contacts of a successful share to the recents
	 * 
	 * @param context
	 * @param contactIdList
	 * @param uploadType
	 */
	void saveSuccessfulStream(Context context,
			ArrayList<SharedContact> contactIdList, UploadActionType uploadType);

	/**
	 * 
	 * @brief Save user profile image
	 * 
	 * @param profileImage
	 */
	void saveProfileImage(Context context, byte[] profileImage);

	/**
	 * 
	 * @brief Fetch user profile image
	 * 
	 * @param context
	 */
	byte[] fetchProfileImage(Context context);

	/**
	 * 
	 * @brief Delete users profile image
	 * 
	 */
	void deleteProfileImage(Context context);
}
