/*
 * Renders the loader's merged cursor as a contact picker with three row kinds and holds the
 * picker's selection state. The row kind comes only from the current row's column count: two
 * columns are section headers or the home entry, told apart by comparing the title with the home
 * label; five columns are recent shares; any other count is an address book contact. newView
 * inflates a layout and tags it with a matching holder, and bindView casts that tag back, so both
 * depend on getItemViewType agreeing for a row. Selection lives in two lists, which the toggleItem
 * overloads change by walking the shared cursor before calling notifyDataSetChanged. Checkmarks
 * appear only for photo and video sharing.
 */
package net.taldalor.xfinityshare.contacts;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.view.ImageView_PBA;
import net.taldalor.xfinityshare.view.TextView_PBA;

/**
 * Cursor adapter listing the home entry, recent contacts and address book contacts
 *
 */
public class ContactsCursorAdapter extends CursorAdapter {

    /**
     * Column read from the two-column rows; the loader builds those rows with only _ID and title.
     */
    private static final String COLUMN_TITLE = "title";

    /**
     * Ids must stay within 0..2 because getViewTypeCount returns 3, and the list recycles a view
     * only for rows with the same id.
     */
    public static final int HEADER_ITEM = 0;
    public static final int AB_CONTACT_ITEM = 1;
    public static final int RECENT_CONTACT_ITEM = 2;

    private Context mContext;
    private UploadActionType mUploadType;
    /**
     * Holds the contact_id of selected address book rows, or the home row's _ID (-100 from the
     * loader). A long argument cannot widen to int, so remove(long) boxes it and resolves to
     * remove(Object), which deletes by value rather than by index.
     */
    private ArrayList<Long> selectedContactIds = new ArrayList<Long>();
    /**
     * Holds the rec_share_id strings of selected recent rows; toggleItem(boolean, String) adds an
     * id only when it is absent, so a single remove clears it.
     */
    private ArrayList<String> mRecentGroup = new ArrayList<String>();

    public ContactsCursorAdapter(Context cxt, Cursor c, UploadActionType mUploadType) {
        // Passing true enables CursorAdapter's auto-requery when the cursor's content changes.
        super(cxt, c, true);
        this.mContext = cxt;
        this.mUploadType = mUploadType;
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        // The holder cast in each branch relies on newView having created the view for the same
        // row type.
        if (getItemViewType(cursor) == HEADER_ITEM) {
            TitleHolder holder = (TitleHolder) view.getTag();
            holder.titleName.setText(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
        } else if (getItemViewType(cursor) == RECENT_CONTACT_ITEM) {
            RecentItemHolder holder = (RecentItemHolder) view.getTag();

            // A selected row shows its mark as VISIBLE; an unselected row uses INVISIBLE, which
            // keeps the row's layout; other actions use GONE, which removes the mark from the
            // layout.
            if (mUploadType == UploadActionType.ACTION_SHARE_PHOTOS || mUploadType == UploadActionType.ACTION_SHARE_VIDEO){
                if (mRecentGroup
                        .contains(getCursor().getString(getCursor().getColumnIndex("rec_share_id")))) {
                    holder.mCheckBox.setVisibility(View.VISIBLE);
                } else {
                    holder.mCheckBox.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.mCheckBox.setVisibility(View.GONE);
            }

            // Comma-joined group names wrap instead of being truncated
            if ((cursor.getString(cursor.getColumnIndex("display_name")).contains(","))) {
                holder.mDisplayName.setEllipsize(null);
                holder.mDisplayName.setSingleLine(false);
            } else {
                holder.mDisplayName.setSingleLine(true);
                holder.mDisplayName.setEllipsize(TextUtils.TruncateAt.END);
            }

            holder.mDisplayName.setText(cursor.getString(cursor.getColumnIndex("display_name")));
        } else {
            ViewHolder holder = (ViewHolder) view.getTag();
            setData(cursor, holder);
        }
    }

    private void setData(Cursor cursor, ViewHolder holder) {
        // Only the home row (two columns) and four-column address book rows are filled here; a
        // contact-typed row with any other column count keeps whatever the recycled view last
        // showed.
        if (cursor.getColumnCount() == 2) {
            holder.mDisplayName.setText(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
            if (mContext.getString(R.string.myhome_label).equalsIgnoreCase(
                    cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)))) {

                if (mUploadType == UploadActionType.ACTION_SHARE_PHOTOS || mUploadType == UploadActionType.ACTION_SHARE_VIDEO){
                    // The home row is checked by its own _ID, which is the value toggleItem(long,
                    // String, boolean) stores when home is chosen.
                    if (selectedContactIds.contains(cursor.getLong(cursor.getColumnIndex("_ID")))) {
                        holder.mCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.mCheckBox.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.mCheckBox.setVisibility(View.GONE);
                }

                holder.mMyHomeIcon.setVisibility(View.VISIBLE);
            }
        } else if (cursor.getColumnCount() == 4) {
            // Hidden explicitly because the home row and contact rows share a view type, so a
            // contact row can receive a recycled view whose home icon is still visible.
            holder.mMyHomeIcon.setVisibility(View.GONE);

            if (mUploadType == UploadActionType.ACTION_SHARE_PHOTOS || mUploadType == UploadActionType.ACTION_SHARE_VIDEO){
                if (selectedContactIds.contains(cursor.getLong(cursor.getColumnIndex("contact_id")))) {
                    holder.mCheckBox.setVisibility(View.VISIBLE);
                } else {
                    holder.mCheckBox.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.mCheckBox.setVisibility(View.GONE);
            }

            holder.mDisplayName.setText(cursor.getString(cursor.getColumnIndex("display_name")));
        }
    }

    /**
     * Reports the selection for whichever row the cursor currently points at, so the caller must
     * position it first; getItem(position) does that. Unknown column counts return false.
     */
    public boolean getCheckBoxValue() {

        if (getCursor().getColumnCount() == 2) {
            return selectedContactIds.contains(getCursor().getLong(getCursor().getColumnIndex("_ID")));
        } else if (getCursor().getColumnCount() == 4) {
            return selectedContactIds.contains(getCursor().getLong(getCursor().getColumnIndex("contact_id")));
        } else if (getCursor().getColumnCount() == 5) {
            return mRecentGroup.contains(getCursor().getString(getCursor().getColumnIndex("rec_share_id")));
        }
        return false;
    }

    @Override
    public View newView(final Context cxt, Cursor cursor, ViewGroup parent) {
        View view;
        if (getItemViewType(cursor) == HEADER_ITEM) {
            TitleHolder holder = new TitleHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.contact_list_header, parent, false);
            holder.titleName = (TextView_PBA) view.findViewById(R.id.title);
            view.setTag(holder);
            view.setEnabled(false);
            view.setOnClickListener(null);
        } else if (getItemViewType(cursor) == RECENT_CONTACT_ITEM) {
            RecentItemHolder holder = new RecentItemHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.recent_contacts_item, parent, false);
            holder.mDisplayName = (TextView) view.findViewById(R.id.contact_name);
            holder.mCheckBox = (ImageView_PBA) view.findViewById(R.id.unblockCheck);
            view.setTag(holder);
        } else {
            ViewHolder holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.share_to_contacts_list_item_new, parent, false);
            holder.mDisplayName = (TextView) view.findViewById(R.id.contact_name);
            holder.mCheckBox = (ImageView_PBA) view.findViewById(R.id.unblockCheck);
            holder.mMyHomeIcon = (ImageView) view.findViewById(R.id.share_to_home_icon);
            view.setTag(holder);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // CursorAdapter.getItem moves the shared cursor to position and returns it, so the column
        // count that is read next belongs to that row. The move remains in effect after the call
        // returns.
        return getItemViewType((Cursor) getItem(position));
    }

    private int getItemViewType(Cursor cursor) {
        // Example: a two-column row titled with the home label gives AB_CONTACT_ITEM; a two-column
        // row with any other title gives HEADER_ITEM; five columns give RECENT_CONTACT_ITEM; four
        // give AB_CONTACT_ITEM.
        int result = RECENT_CONTACT_ITEM;
        if (cursor.getColumnCount() == 2) {
            if (mContext.getString(R.string.myhome_label).equalsIgnoreCase(
                    cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)))) {
                // The home entry is shown like a contact row
                result = AB_CONTACT_ITEM;
                return result;
            } else {
                result = HEADER_ITEM;
                return result;
            }
        } else if (cursor.getColumnCount() == 5) {
            result = RECENT_CONTACT_ITEM;
            return result;
        } else {
            result = AB_CONTACT_ITEM;
            return result;
        }
    }

    /**
     * The cursor is moved to position as a side effect of getItemViewType(int).
     */
    public boolean isRecentItemClicked(int position) {
        return RECENT_CONTACT_ITEM == getItemViewType(position);
    }

    /**
     * Get {@link SharedContact} from cursor
     *
     * @return Returns Get {@link SharedContact}
     */
    public SharedContact getSelectedContact() {

        // The contact is built from the row the cursor is on, so callers must position the cursor
        // first. A null cursor, before any load, gives null.
        Cursor cursor = getCursor();
        if (cursor == null) {
            return null;
        }

        SharedContact selectedUser = new SharedContact();

        // Any two-column row is taken as the home entry here; header rows are not told apart in
        // this method.
        if (cursor.getColumnCount() == 2) {
            // For home
            selectedUser = new SharedContact();
            selectedUser.setDisplayName(mContext.getResources().getString(R.string.home));
            // Home is shared as an email link. Both its mode value and its mapped id come from
            // EStub.getMappedUid.
            selectedUser.setShareType(ContactShareType.SHARE_LINK_EMAIL);
            selectedUser.setPhotoURI(mContext.getResources().getString(R.string.home));
            selectedUser.setModeType(ContactModeType.SHARE_EMAIL);
            selectedUser.setModeValue(EStub.getMappedUid(mContext));
            selectedUser.setMappedId(EStub.getMappedUid(mContext));
            selectedUser.setRegisteredUsername(EStub.getDisplayName(mContext));
            selectedUser.setSelected(false);

        } else if (cursor.getColumnCount() == 4) {

            // For contact

            selectedUser.setContactId(cursor.getString(cursor.getColumnIndex("contact_id")));
            // Address book rows set only id, name and id_value here; share and mode types are not
            // set.
            selectedUser.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
            selectedUser.setModeValue(cursor.getString(cursor.getColumnIndex("id_value")));
            selectedUser.setSelected(false);
        } else {

            // Any other column count is treated as a recent row. Its rec_share_id becomes the mode
            // value, and the row is returned marked as selected.
            selectedUser.setContactId(cursor.getString(cursor.getColumnIndex("contact_id")));
            selectedUser.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
            selectedUser.setModeValue(cursor.getString(cursor.getColumnIndex("rec_share_id")));
            selectedUser.setSelected(true);
        }

        return selectedUser;

    }

    /**
     * Adds the selected recent id to, or removes it from, the groups list
     *
     * @param isShow
     *            true to add the id, false to remove it
     * @param result
     *            Recent entry id to look up
     */
    public void toggleItem(boolean isShow, String result) {

        // Scans from the first row for a five-column row whose rec_share_id equals result; when
        // nothing matches, the list is unchanged and no refresh is sent. The scan leaves the
        // cursor on the match, or past the last row.
        if (isShow) {
            for (getCursor().moveToFirst(); !getCursor().isAfterLast(); getCursor().moveToNext()) {

                if (getCursor().getColumnCount() == 5
                        && getCursor().getString(getCursor().getColumnIndex("rec_share_id"))
                        .equals(result)) {
                    if (!(mRecentGroup.contains(result))) {
                        mRecentGroup.add(getCursor().getString(getCursor().getColumnIndex("rec_share_id")));
                    }
                    notifyDataSetChanged();
                    break;
                }

            }
        } else {
            for (getCursor().moveToFirst(); !getCursor().isAfterLast(); getCursor().moveToNext()) {
                if (getCursor().getColumnCount() == 5
                        && getCursor().getString(getCursor().getColumnIndex("rec_share_id"))
                        .equals(result)) {
                    mRecentGroup.remove(getCursor().getString(getCursor().getColumnIndex("rec_share_id")));
                    notifyDataSetChanged();
                    break;
                }

            }
        }

    }

    public boolean toggleItem(final long contactId, String contactUID, boolean status) {
        // Returns true once a matching row has been found and its id added or removed; returns
        // false when no row matches. In both cases the cursor is left moved.
        getCursor().moveToFirst();
        if (contactId > 0) {
            while (!getCursor().isAfterLast()) {
                // Home is matched when contactUID equals the stored user id, not by the row's own
                // data. Because the home row is the first two-column row in the merged cursor, it
                // is reached before any header row.
                if (getCursor().getColumnCount() == 2
                        && contactUID.equalsIgnoreCase(XSPrefManager.getUserID(mContext))) {
                    if (status) {
                        selectedContactIds.add(getCursor().getLong(getCursor().getColumnIndex("_ID")));
                    } else {
                        // Removes by value, as with every remove call on selectedContactIds.
                        selectedContactIds.remove(getCursor().getLong(getCursor().getColumnIndex("_ID")));
                    }

                    notifyDataSetChanged();
                    return true;
                }
                getCursor().moveToNext();
            }
            // Second pass over the rows: address book rows whose contact_id equals contactId.
            getCursor().moveToFirst();
            while (!getCursor().isAfterLast()) {
                if (getCursor().getColumnCount() == 4 && contactId == getCursor().getLong(getCursor().getColumnIndex("contact_id"))) {
                    if (status) {
                        selectedContactIds.add(contactId);
                    } else {
                        selectedContactIds.remove(contactId);
                    }

                    notifyDataSetChanged();
                    return true;
                }
                getCursor().moveToNext();
            }
        } else {
            // The cursor is still on the first row from the move at the start, so this pass needs
            // no reset. It runs the same home check as the positive-id branch.
            while (!getCursor().isAfterLast()) {
                if (getCursor().getColumnCount() == 2
                        && contactUID.equalsIgnoreCase(XSPrefManager.getUserID(mContext))) {
                    if (status) {
                        selectedContactIds.add(getCursor().getLong(getCursor().getColumnIndex("_ID")));
                    } else {
                        selectedContactIds.remove(getCursor().getLong(getCursor().getColumnIndex("_ID")));
                    }

                    notifyDataSetChanged();
                    return true;
                }
                getCursor().moveToNext();
            }
            getCursor().moveToFirst();
            while (!getCursor().isAfterLast()) {
                // Without a positive id, rows match on id_value ignoring case, and the value
                // stored is the row's contact_id.
                if (getCursor().getColumnCount() == 4
                        && getCursor().getString(getCursor().getColumnIndex("id_value"))
                        .equalsIgnoreCase(contactUID)) {
                    if (status) {
                        selectedContactIds.add(getCursor().getLong(getCursor().getColumnIndex("contact_id")));
                    } else {
                        selectedContactIds.remove(getCursor().getLong(getCursor().getColumnIndex("contact_id")));
                    }

                    notifyDataSetChanged();
                    return true;
                }
                getCursor().moveToNext();
            }
        }
        return false;
    }

    /**
     * Keys are absolute positions in the merged cursor, so they match the list positions passed to
     * getItem. Example: with home, a recents header and two recents, the keys are 2 and 3. The
     * cursor ends past its last row.
     */
    public HashMap<Integer, SharedContact> getRecentsList() {

        HashMap<Integer, SharedContact> contacts = new HashMap<Integer, SharedContact>();
        getCursor().moveToFirst();
        while (!getCursor().isAfterLast()) {
            if (getCursor().getColumnCount() == 5) {
                SharedContact contact = new SharedContact();
                contact.setContactId(getCursor().getString(getCursor().getColumnIndex("contact_id")));
                contact.setDisplayName(getCursor().getString(getCursor().getColumnIndex("display_name")));
                contact.setModeValue(getCursor().getString(getCursor().getColumnIndex("rec_share_id")));
                contacts.put(getCursor().getPosition(), contact);
            }
            getCursor().moveToNext();
        }
        return contacts;
    }

    /**
     * Title view holder
     *
     */
    public static class TitleHolder {
        /**
         * The holder fields are filled in newView and read back in bindView through the view tag.
         */
        TextView titleName;
    }

    /**
     * View holder used to hold contact list and my home
     *
     */
    public static class ViewHolder {
        TextView mDisplayName;
        ImageView_PBA mCheckBox;
        ImageView mMyHomeIcon;
    }

    /**
     * Recent contact list view holder
     *
     */
    public static class RecentItemHolder {
        TextView mDisplayName;
        ImageView_PBA mCheckBox;
    }
}
