/*
 * Builds the contact picker's single merged cursor on a background thread: a home row, then a
 * recents header with the recent shares, then a contacts header with address book contacts. Every
 * header and the home row is a two-column MatrixCursor (_ID, title), and the adapter tells these
 * apart from data rows by column count. Recents are fetched with a flag that depends on the upload
 * action; address book contacts are read only when contacts permission is held. A section with no
 * rows is dropped and its unused header cursor is closed, while the home row stays first in every
 * branch.
 */
package net.taldalor.xfinityshare.contacts;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.support.v4.content.CursorLoader;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.ui.base.RequestPermissionHelper;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.ContactsCache;
import net.taldalor.xfinityshare.utilities.ContactsUtil;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.PermissionUtil;

/**
 * Implementing cursor loader for loading contacts cursor
 *
 */
public class ContactsLoader extends CursorLoader {

    private String TAG = ContactsLoader.class.getSimpleName();

    private Context mContext;
    private UploadActionType mUploadType;

    public ContactsLoader(Context context, UploadActionType mUploadType) {
        super(context);
        this.mContext = context;
        this.mUploadType = mUploadType;
    }

    @Override
    protected Cursor onLoadInBackground() {

        Log.d(TAG, " buildCursor for contacts and recent contacts");

        String[] columnNames = {"_ID", "title"};

        MatrixCursor header_cursor = new MatrixCursor(columnNames);
        // -100 is the home row's _ID; the adapter stores this value in its selection list when
        // home is chosen.
        header_cursor.addRow(new Object[]{-100L, mContext.getString(R.string.myhome_label)});

        MatrixCursor recent_header_cursor = new MatrixCursor(columnNames);
        recent_header_cursor.addRow(new Object[]{2L, mContext.getString(R.string.recent_desc)});

        MatrixCursor header_contact_cursor = new MatrixCursor(columnNames);
        header_contact_cursor.addRow(new Object[]{3L, mContext.getString(R.string.contacts_label)});

        // Get recent contacts from database
        Cursor recentContactCursor;
        if (UploadActionType.ACTION_STREAM == mUploadType
                || UploadActionType.ACTION_SHARE_CAST == mUploadType) {
            // The flag is true only for stream and cast actions.
            recentContactCursor = ContactsUtil.getRecentContactsDetails(mContext, true);
        } else {
            recentContactCursor = ContactsUtil.getRecentContactsDetails(mContext, false);
        }
        // get contacts from contact db
        Cursor cursor = null;

        if (PermissionUtil.hasSelfPermission(mContext, RequestPermissionHelper.XSharePermission.CONTACTS.getPermissions())) {
            cursor = ContactsCache.getInstance(mContext).getShareableContacts(mContext);
        }

        Cursor resultCursor = null;

        // A section is kept only when its cursor is non-null and has at least one row.
        if (recentContactCursor != null && recentContactCursor.getCount() > 0 && (cursor != null && cursor.getCount() > 0)) {

            resultCursor = new MergeCursor(new Cursor[]{header_cursor, recent_header_cursor, recentContactCursor,
                    header_contact_cursor, cursor});

        } else if (recentContactCursor != null && recentContactCursor.getCount() > 0) {

            header_contact_cursor.close();
            resultCursor = new MergeCursor(new Cursor[]{header_cursor, recent_header_cursor, recentContactCursor});

        } else if (cursor != null && cursor.getCount() > 0) {

            recent_header_cursor.close();
            if (recentContactCursor != null) {
                recentContactCursor.close();
            }
            resultCursor = new MergeCursor(new Cursor[]{header_cursor, header_contact_cursor, cursor});

        } else {
            header_contact_cursor.close();
            recent_header_cursor.close();
            if (recentContactCursor != null) {
                recentContactCursor.close();
            }
            // With neither recents nor contacts, the result still holds the home row, so the list
            // is never empty.
            resultCursor = new MergeCursor(new Cursor[]{header_cursor});
        }

        return resultCursor;
    }

}
