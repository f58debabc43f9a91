/*
 * Builds its rows in memory from the contacts database rather than querying a content provider.
 * Each contact of each returned recent becomes one row. Its name is taken from the account's own
 * mapped address, a cached device contact or the registered username, and the raw address is kept
 * as rec_share_id.
 */
package net.taldalor.xfinityshare.contacts;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.content.CursorLoader;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.utilities.ContactsCacheUtil;
import net.taldalor.xfinityshare.utilities.PhoneContact;
import net.taldalor.xfinityshare.utilities.TelephoneNumberUtils;

/**
 * Loads the recents saved with a single contact, one row each, with the columns StreamToFragment
 * reads: display_name, photo_uri, share_type ("email" or "number") and rec_share_id (the address).
 */
public class RecentContactsLoader extends CursorLoader {

    private static final int RECENTS_LIMIT = 10;

    public RecentContactsLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        Context context = getContext();
        // CursorAdapter needs an _id column. It is filled with the running row count, so the ids
        // are 0, 1, 2 and so on in the order rows are added.
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "display_name", "photo_uri", "share_type", "rec_share_id"});
        for (RecentsPojo recent : DBFactory.getContactsDB(context).getRecentContacts(context, RECENTS_LIMIT, true)) {
            for (SharedContact contact : recent.getContacts()) {
                String address = contact.getModeValue();
                boolean isEmail = contact.getModeType() == ContactModeType.SHARE_EMAIL;
                PhoneContact phoneContact = isEmail ? ContactsCacheUtil.getContactByEmailAddress(context, address)
                        : ContactsCacheUtil.getContactByPhoneNumber(context, address);
                // This is the fallback name: an email address as written, or a number formatted by
                // formatTN. The branches below replace it in order. An email equal to the mapped
                // uid shows the home string, then a matched device contact's name wins, then a
                // non-empty registered username.
                String name = isEmail ? address : TelephoneNumberUtils.formatTN(address);
                if (isEmail && address.equalsIgnoreCase(EStub.getMappedUid(context))) {
                    name = context.getString(R.string.home);
                } else if (phoneContact != null) {
                    name = phoneContact.getDisplayName();
                } else if (!contact.getRegisteredUsername().isEmpty()) {
                    name = contact.getRegisteredUsername();
                }
                // photo_uri is null whenever no device contact matched the address, so readers of
                // this column must allow a null.
                cursor.addRow(new Object[] {cursor.getCount(), name, phoneContact == null ? null : phoneContact.getPhotoUri(),
                        isEmail ? "email" : "number", address});
            }
        }
        return cursor;
    }
}
