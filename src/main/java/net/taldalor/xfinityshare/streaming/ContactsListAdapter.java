/*
 * List adapter that renders each shared contact as a row with a name and a circular photo, reusing
 * rows through a ViewHolder stored in the row's tag.
 */
package net.taldalor.xfinityshare.streaming;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.view.CircularImageView;

public class ContactsListAdapter extends BaseAdapter
{
    private static final String TAG = ContactsListAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * This initial list is replaced by the one passed to the constructor, which the adapter then
     * reads directly.
     */
    ArrayList<SharedContact> mContactList = new ArrayList();

    int mLayoutResourceId;

    public ContactsListAdapter(Context context,
                               int layoutResourceId,
                               ArrayList<SharedContact> contactList){
        this.mLayoutResourceId = layoutResourceId;
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mContactList = contactList;
    }
    @Override
    public int getCount() {
        return mContactList.size();
    }

    @Override
    public Object getItem(int position) {
        return mContactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if(row == null)
        {

            // Inflated with a null parent, so the layout parameters of the row layout's root are
            // dropped.
            row = mLayoutInflater.inflate(mLayoutResourceId, null);

            holder = new ViewHolder();
            holder.contactName = (TextView)row.findViewById(R.id.from);

            // The text color is set only when a row is inflated; recycled rows keep it from their
            // first inflation.
            holder.contactName.setTextColor(mContext.getResources().getColor(
                    R.color.Black));
            holder.contactPic = (CircularImageView)row.findViewById(R.id.imageView1);
            row.setTag(holder);
        }
        else
        {
            // A recycled row carries the holder set at inflation, so findViewById is not repeated.
            holder = (ViewHolder)row.getTag();
        }
        String contactName = mContactList.get(position).getDisplayName();
        String imagepath = mContactList.get(position).getPhotoURI();

        // The photo path picks the image: a value equal to the home string, ignoring case, shows
        // the home icon; any other non-empty value is parsed as a URI; null or empty falls back to
        // the default avatar.
        if (imagepath != null && imagepath
                .equalsIgnoreCase(mContext.getResources().getString(
                        R.string.home)))
        {
            holder.contactPic.setImageResource(R.drawable.home_icon);
        }
        else if (!TextUtils.isEmpty(imagepath))
        {
            holder.contactPic.setImageURI(Uri.parse(imagepath));
        }
        else{
            holder.contactPic.setImageResource(R.drawable.icn_avatar_default);
        }

        // A null or empty display name shows the unknown_text string instead.
        if (TextUtils.isEmpty(contactName)){
            holder.contactName.setText(R.string.unknown_text);
        }
        else {
            holder.contactName.setText(contactName);
        }
        return row;
    }


    static class ViewHolder
    {
        TextView contactName;
        CircularImageView contactPic;
    }

}
