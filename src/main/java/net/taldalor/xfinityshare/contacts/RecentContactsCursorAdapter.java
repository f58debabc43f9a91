/*
 * Shows each cursor row as one list item whose text is the row's display_name column. Hiding the
 * unblock check in newView leaves each row a plain name with nothing to toggle.
 */
package net.taldalor.xfinityshare.contacts;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taldalor.xfinityshare.R;

/**
 * Lists the rows of RecentContactsLoader by display name; a tap is handled by the list's owner.
 */
public class RecentContactsCursorAdapter extends CursorAdapter {

    public RecentContactsCursorAdapter(Context context, Cursor cursor) {
        // Flag 0 sets neither auto-requery nor a content observer on the cursor, so new data only
        // appears when the owner swaps in a new cursor.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.recent_contacts_item, parent, false);
        view.findViewById(R.id.unblockCheck).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.contact_name)).setText(cursor.getString(cursor.getColumnIndex("display_name")));
    }
}
