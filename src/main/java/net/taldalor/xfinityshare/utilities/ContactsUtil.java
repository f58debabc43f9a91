package net.taldalor.xfinityshare.utilities;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Pattern;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.contacts.RecentsPojo;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.db.DBFactory;

import org.apache.commons.lang3.StringUtils;

public class ContactsUtil {

	private static final String TAG = ContactsUtil.class.getSimpleName();

	/**
	 * Column names of the recent share contacts cursor.
	 */
	public static class RecentContactCursorFields {
		public static final String CONTACT_DISPLAY_NAME = "display_name";
		public static final String CONTACT_ROW_ID = "_id";
		public static final String CONTACT_ID_VALUE = "rec_share_id";
		public static final String COL_CONTACT_ID = "contact_id";
		public static final String CONTACT_PHOTO_URI = "photo_uri";
	}

	/**
	 * This method responsible for providing the recent items to the cursor from
	 * the given share contacts.
	 * 
	 * @param appContext
	 *            context to get the contacts from database
	 * @return Cursor in which the fields are in the class {@link RecentContactCursorFields}
	 */
	public static Cursor getRecentContactsDetails(Context appContext, boolean noLaunchMode) {

		ArrayList<RecentsPojo> recentContacts = DBFactory.getContactsDB(appContext).getRecentContacts(appContext, 10, noLaunchMode);
		String[] columnNames = new String[] {
				RecentContactCursorFields.CONTACT_ROW_ID,
				RecentContactCursorFields.CONTACT_DISPLAY_NAME,
				RecentContactCursorFields.CONTACT_ID_VALUE,
				RecentContactCursorFields.COL_CONTACT_ID,
				RecentContactCursorFields.CONTACT_PHOTO_URI,
		};

		MatrixCursor matrixCursor = new MatrixCursor(columnNames);
		for (RecentsPojo contact : recentContacts) {
			if (contact != null) {
				// Counted before the row is added, so rows get _id values 0, 1, 2 in order.
				int rowNum = matrixCursor.getCount();
				ArrayList<String> disNames = new ArrayList<String>();
				ArrayList<String> modeValues = new ArrayList<String>();
				ArrayList<String> contactIds = new ArrayList<String>();
				for (SharedContact sharedContact : contact.getContacts()) {
					// Both start as the mode value, so an entry with no contact and no registered
					// name shows its raw address or number.
					String name = sharedContact.getModeValue();
					String modeVal = sharedContact.getModeValue();
					String contactId = sharedContact.getContactId();
					PhoneContact easyContact = null;
					if (sharedContact.getModeType() == ContactModeType.SHARE_EMAIL) {
						// The user's own ID, compared ignoring case, is shown as the home string
						// and is never looked up.
						if (XSPrefManager.getUserID(appContext).equalsIgnoreCase(sharedContact.getModeValue())) {
							name = appContext.getResources().getString(R.string.home);
							modeVal = sharedContact.getModeValue();
						} else {
							easyContact = ContactsCacheUtil.getContactByEmailAddress(appContext, sharedContact.getModeValue());
							if (easyContact != null) {
								name = easyContact.getDisplayName();
								modeVal = easyContact.getEmailId();
								contactId = easyContact.getContactId();
							} else {
								if (!sharedContact.getRegisteredUsername().isEmpty()) {
									name = sharedContact.getRegisteredUsername();
								}
							}
						}
					} else if (sharedContact.getModeType() == ContactModeType.SHARE_PHONE) {
						easyContact = ContactsCacheUtil.getContactByPhoneNumber(appContext, sharedContact.getModeValue());
						if (easyContact != null) {
							name = easyContact.getDisplayName();
							modeVal = easyContact.getPhoneNumber();
							contactId = easyContact.getContactId();
						} else {
							if (!sharedContact.getRegisteredUsername().isEmpty()) {
								name = sharedContact.getRegisteredUsername();
							}
						}

					} else {
						// Other mode types add nothing to any of the three lists.
						continue;
					}
					Log.d(TAG, "MODE VAULE :: " + modeVal + "  Display Name " + name + "  Registered name :: " + sharedContact.getRegisteredUsername());
					/*
					 * If two mode values belong to the same contact, the
					 * display name of that contact is added only once.
					 */
					if (disNames.isEmpty()) {
						disNames.add(name);
					} else {
						// Only the display name is skipped. The mode value and contact ID are
						// still added, so disNames can be shorter than modeValues and contactIds.
						if (easyContact != null && contactIds.contains(easyContact.getContactId())) {
							Log.d(TAG, "Skipping to add display name");
						} else {
							// The leading space makes the joined names read "Ann, Bob", while the
							// other columns join with no space, e.g. "12,34".
							disNames.add(" " + name);
						}
					}
					// A null contact ID is stored as the text "null".
					contactIds.add(String.valueOf(contactId));
					modeValues.add(modeVal);
				}
				// The photo column is always null.
				matrixCursor.addRow(new String[] {
						Integer.toString(rowNum),
						StringUtils.join(disNames, ','),
						StringUtils.join(modeValues, ','),
						StringUtils.join(contactIds, ','),
						null });
			}
		}
		return matrixCursor;
	}

	/**
	 * Checks whether the given text is a valid email address.
	 * 
	 * @param target
	 *            the email address to validate
	 * @return true if the string is formatted as a valid email address, false
	 *         otherwise
	 */
	public static final boolean isValidEmail(CharSequence target) {
		return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Determines whether the given name is valid by checking to see if it
	 * appears anywhere in the display name. The search pattern contains
	 * expressions to ensure that the search token starts at the first character
	 * in a word boundary.
	 * 
	 * @return <code>true</code> if the display name is under the given search
	 *         string criteria, otherwise <code>false</code>.
	 */
	public static boolean isValidDisplayName(String displayName, String searchString) {

		boolean isValidateName = false;

		if (!TextUtils.isEmpty(searchString)) {
			// Quoting makes regex characters in the search text match literally. An empty search
			// text never matches.
			String escapedKeyword = Pattern.quote(searchString);

			// Both patterns need the keyword to start at a word boundary, and matches() must cover
			// the whole name, hence the .* on each side. Case counts: in "John Smith", "Sm" and
			// "Smith" match, but "mith" and "sm" don't.
			if (displayName.matches(".*\\b" + escapedKeyword + "\\B.*") || displayName.matches(".*\\b" + escapedKeyword + ".*\\b")) {
				isValidateName = true;
			}
		}

		return isValidateName;
	}

	/**
	 * Checks if a phone number is valid by checking if the search string appears
	 * anywhere in the normalized phone number.
	 * 
	 * @param phone
	 *            the phone number to be searched in
	 * @return true if the phone number contains the search string, false
	 *         otherwise
	 */
	public static boolean isValidPhone(String phone, String searchString) {
		boolean foundPhone = false;

		searchString = Pattern.quote(searchString);
		String remotePartyTN = ContactsCacheUtil.getNormalizedPhoneNumber(phone);
		// Input that is empty or not a phone number normalizes to null and never matches. The
		// search text is compared with the normalized form, not the input.
		if (!TextUtils.isEmpty(remotePartyTN) && remotePartyTN.matches(".*" + searchString + ".*")) {
			foundPhone = true;
		}

		return foundPhone;
	}

	/**
	 * Provides validation on recipient edittext for the given input information,
	 * determines whether it is an Email or a TN capable of video calling.
	 * 
	 * @param emailOrTn
	 */
	public static boolean validateRecipientEditTextViewInput(String emailOrTn) {
		// && binds tighter than ||. A valid email passes on its own; otherwise the text must match
		// Patterns.PHONE and, with formatting removed, be video-capable.
		return isValidEmail(emailOrTn) || Patterns.PHONE.matcher(emailOrTn).matches() && TelephoneNumberUtils.isValidVideoCapablePhoneNumber(TelephoneNumberUtils.removeTNFormatting(emailOrTn));
	}

	/**
	 * Get the list of email addresses associated with the given contactId.
	 *
	 * @param context
	 * @param contactId
	 * @return
	 */
	public static ArrayList<String> getEmailListForContact(Context context, String contactId) {
		ArrayList<String> emailSet = new ArrayList<String>();
		Cursor contactsCursor = null;
		try {

			Uri contactUri = Email.CONTENT_URI;
			// Email.DATA holds the address. Duplicate addresses are kept and empty ones dropped.
			contactsCursor = context.getContentResolver().query(contactUri, new String[] {
					Email.DATA,
			}, Email.CONTACT_ID + "=?", new String[] {
					contactId
			}, null);

			if (contactsCursor == null) {
				// Returning here still runs the finally block. A null cursor gives an empty list,
				// not null.
				return emailSet;
			}

			int emailAddressIndex = contactsCursor.getColumnIndex(Email.DATA);
			while (contactsCursor.moveToNext()) {
				String address = contactsCursor.getString(emailAddressIndex);
				if (!TextUtils.isEmpty(address)) {
					emailSet.add(address);
				}
			}
		} finally {
			if (contactsCursor != null && !contactsCursor.isClosed()) {
				contactsCursor.close();
			}
		}

		return emailSet;
	}

	/**
	 * Get the list of phone numbers associated with the given contactId.
	 *
	 * @param context
	 * @param contactId
	 * @return
	 */
	public static ArrayList<String> getTNListForContact(Context context, String contactId) {
		ArrayList<String> tnSet = new ArrayList<String>();
		Cursor contactsCursor = null;
		try {
			Uri contactUri = Phone.CONTENT_URI;
			// Numbers are returned as stored, without normalization. Empty ones are dropped and
			// duplicates kept.
			contactsCursor = context.getContentResolver().query(contactUri, new String[] {
					Phone.NUMBER,
			}, Phone.CONTACT_ID + "=?", new String[] {
					contactId
			}, null);

			if (contactsCursor == null) {
				return tnSet;
			}
			int phoneNumberIndex = contactsCursor.getColumnIndex(Phone.NUMBER);
			while (contactsCursor.moveToNext()) {
				String phoneNumber = contactsCursor.getString(phoneNumberIndex);
				if (!TextUtils.isEmpty(phoneNumber)) {
					tnSet.add(phoneNumber);
				}
			}
		} finally {
			if (contactsCursor != null && !contactsCursor.isClosed()) {
				contactsCursor.close();
			}
		}

		return tnSet;
	}
}
