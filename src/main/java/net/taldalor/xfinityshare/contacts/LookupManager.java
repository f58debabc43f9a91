package net.taldalor.xfinityshare.contacts;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.taldalor.xfinityshare.pojo.UserEligibilityPojo;

/**
 * Lookup service manager which is responsible for maintaining hash map
 *
 */
public class LookupManager {

	private static final String TAG = LookupManager.class.getSimpleName();
	/**
	 * Static and shared by every caller. The singleton itself holds no state, and only getInstance
	 * is synchronized.
	 */
	private static HashMap<String, LookUpStatusType> mStatusMap = new HashMap<String, LookUpStatusType>();

	private static LookupManager lookupManager = null;
	private static final String _COMMA = ",";

	private LookupManager() {

	}

	/**
	 * Get lookup service instance
	 *
	 * @param context
	 *            Reference to activity context
	 * @return Return {@link LookupManager}
	 */
	public static synchronized LookupManager getInstance(Context context) {
		if (lookupManager == null) {
			lookupManager = new LookupManager();
		}
		return lookupManager;
	}

	/**
	 * Joins the phones, then the envelopes, prefixed with the length of the joined phones, so
	 * ["1","2"] and ["a"] give "3:1,2a". List order changes the key.
	 */
	private String getKey(ArrayList<String> phoneNumbers,
			ArrayList<String> envelopes) {
		String result = TextUtils.join(_COMMA, phoneNumbers);
		result = result.length() + ":" + result + TextUtils.join(_COMMA, envelopes);
		return result;
	}

	/**
	 * Get the status of the lookup service. These statuses will indicate the
	 * progress of matching the input lists (phone numbers and e-mail
	 * addresses, called envelopes) with user accounts, and whether those
	 * user accounts are eligible for streaming, sharing, or both.
	 *
	 * @param phoneNumbers
	 *            List of phone numbers in standard format.
	 * @param envelopes
	 *            List of envelopes (phone numbers or e-mail addresses).
	 * @return returns Lookup status for the given phonenumbers and envelopes
	 */
	public LookUpStatusType getStatus(ArrayList<String> phoneNumbers,
			ArrayList<String> envelopes) {

		String key = getKey(phoneNumbers, envelopes);

		// A key stored with a null status returns null here, not STATUS_NOT_STARTED.
		if (mStatusMap.containsKey(key)) {
			return mStatusMap.get(key);
		} else {
			return LookUpStatusType.STATUS_NOT_STARTED;
		}
	}

	/**
	 * Update status of corresponding phone number and contacts in Hash Map.
	 * These statuses will indicate the progress of matching the input lists
	 * (phone numbers and e-mail addresses, called envelopes) with user
	 * accounts, and whether those user accounts are eligible for streaming,
	 * sharing, or both.
	 * 
	 * @param phoneNumbers
	 *            List of phone numbers in standard format.
	 * @param envelopes
	 *            List of envelopes (phone numbers or e-mail addresses).
	 * @param status
	 *            Updated status for the corresponding phonenumber and contacts
	 */
	public void updateStatus(final ArrayList<String> phoneNumbers,
			final ArrayList<String> envelopes, LookUpStatusType status) {

		String key = getKey(phoneNumbers, envelopes);
		mStatusMap.put(key, status);
	}

	/**
	 * Clear the status map which holds data for already matched phone numbers
	 * and corresponding status of contacts
	 */
	public void clearMap() {

		mStatusMap.clear();
	}

	/**
	 * Update status for the particular phone number and corresponding contact
	 * in HashMap
	 * 
	 * @param phoneNumbers
	 *            List of phone numbers in standard format.
	 * @param envelopes
	 *            List of envelopes (phone numbers or e-mail addresses).
	 * @param ranges
	 *            Eligibility results; the status is taken from the first entry
	 */
	public void updateStatus(ArrayList<String> phoneNumbers,
			ArrayList<String> envelopes, ArrayList<UserEligibilityPojo> ranges) {
		String key = getKey(phoneNumbers, envelopes);

		// Only the first entry counts. An empty list throws IndexOutOfBoundsException, and a first
		// entry that is neither sharable nor streamable leaves the previous status in place.
		if (ranges.get(0).isSharable() && ranges.get(0).isStreamable()) {

			mStatusMap.put(key, LookUpStatusType.STATUS_STREAM_SHARE);

		} else if (ranges.get(0).isSharable() && !ranges.get(0).isStreamable()) {

			mStatusMap.put(key, LookUpStatusType.STATUS_SHARABLE);

		} else if (!ranges.get(0).isSharable() && ranges.get(0).isStreamable()) {

			mStatusMap.put(key, LookUpStatusType.STATUS_STREAMABLE);

		}

	}
}
