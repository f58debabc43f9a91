package com.android.ex.chips;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.contacts.SharedContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chips widget's RecipientsAdapter (see RecipientEditTextView): the suggestions
 * for what is being typed, from the contacts provider: the e-mail addresses and phone numbers
 * whose contact name or value matches the typed text, each a SharedContact (contact id, name,
 * address and its kind). Contacts that already have a chip in the view are left out; without
 * permission to read contacts there are none.
 */
public class RecipientsAdapter extends BaseAdapter implements Filterable {

    private final Context mContext;
    private final RecipientEditTextView mView;
    private List<SharedContact> mSuggestions = new ArrayList<>();

    public RecipientsAdapter(Context context, RecipientEditTextView view) {
        mContext = context;
        mView = view;
    }

    @Override
    public int getCount() {
        return mSuggestions.size();
    }

    @Override
    public SharedContact getItem(int position) {
        return mSuggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        SharedContact contact = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(contact.getDisplayName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(contact.getModeValue());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence typed) {
                List<SharedContact> found = new ArrayList<>();
                if (typed != null && typed.toString().trim().length() > 0) {
                    String text = typed.toString().trim();
                    query(Email.CONTENT_FILTER_URI, text, ContactModeType.SHARE_EMAIL, found);
                    query(Phone.CONTENT_FILTER_URI, text, ContactModeType.SHARE_PHONE, found);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence typed, FilterResults results) {
                List<SharedContact> suggestions = new ArrayList<>((List<SharedContact>) results.values);
                suggestions.removeAll(mView.getAllContacts());
                mSuggestions = suggestions;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object result) {
                return ((SharedContact) result).getModeValue();
            }
        };
    }

    /** Adds the rows of a contacts filter URI (contact id, name, value) that match the text. */
    private void query(Uri filterUri, String text, ContactModeType type, List<SharedContact> found) {
        String[] columns = {Data.CONTACT_ID, Data.DISPLAY_NAME_PRIMARY, Data.DATA1};
        try (Cursor cursor = mContext.getContentResolver().query(Uri.withAppendedPath(filterUri, Uri.encode(text)),
                columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                SharedContact contact = new SharedContact();
                contact.setContactId(String.valueOf(cursor.getLong(0)));
                contact.setDisplayName(cursor.getString(1));
                contact.setModeValue(cursor.getString(2));
                contact.setModeType(type);
                found.add(contact);
            }
        } catch (SecurityException noPermission) {
            // contacts may not be read: no suggestions
        }
    }
}
