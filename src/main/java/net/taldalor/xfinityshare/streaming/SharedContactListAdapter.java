/*
 * Lists SharedContact rows with a name and an avatar and tracks which rows are selected.
 * positionArray mirrors each contact's selected flag by position: toggleCheckBox flips an entry
 * and writes it back to the contact, and getView copies the contact's flag into it.
 * getSelectedUids returns the mode values of selected contacts, and removeSelected drops them and
 * clears the flag on the rest. Rows are enabled only when the upload type is ACTION_STREAM, and
 * the selection checkbox is kept hidden on every row.
 */
package net.taldalor.xfinityshare.streaming;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.DisplayUtils;
import net.taldalor.xfinityshare.utilities.ImageUtils;
import net.taldalor.xfinityshare.utilities.TelephoneNumberUtils;
import net.taldalor.xfinityshare.utilities.XSStringUtils;
import net.taldalor.xfinityshare.view.ImageView_PBA;
import net.taldalor.xfinityshare.view.RoundDrawable;
import net.taldalor.xfinityshare.view.TextDrawable;
import net.taldalor.xfinityshare.view.XfinityFontProvider;

public class SharedContactListAdapter extends BaseAdapter  {

    @SuppressWarnings("unused")
	private static final String TAG = SharedContactListAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * The list passed to the constructor, not a copy, so removeSelected also removes contacts from
     * the caller's list.
     */
    ArrayList<SharedContact> mContactList;
    private int mLayoutResourceId;
    private LayoutInflater mLayoutInflater;
    private UploadActionType mUploadType;
    /**
     * Tint used for the home icon; mNoColor is the transparent tint used for the other avatars.
     */
    private ColorStateList white;
    private ColorStateList mNoColor;

    /**
     * One Boolean per contact, indexed by list position and all false at construction.
     */
    private ArrayList<Boolean> positionArray;

    static class ViewHolder {
        TextView contactId;
        ImageView_PBA cb;
        TextView contactName;
        ImageView_PBA contactImage;

    }

    public SharedContactListAdapter(final Context context, final int layoutResourceId, final ArrayList<SharedContact> data, final UploadActionType uploadType) {
        mLayoutResourceId = layoutResourceId;
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mContactList = data;
        mUploadType = uploadType;
        mNoColor = mContext.getResources().getColorStateList(R.color.transparent);
        white = mContext.getResources().getColorStateList(R.color.White);
        positionArray = new ArrayList<Boolean>(data.size());

        for (int i = 0; i < data.size(); i++) {
            positionArray.add(false);
        }
    }

    @Override
    public int getCount() {
        return mContactList.size();
    }

    @Override
    public Object getItem(final int position) {
        return mContactList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /* Toggle the checked status inside the adapter */
    public void toggleCheckBox(int position) {

        // Flips this row's entry; the new value is then written to the contact through both
        // toggleChecked and setSelected, so isSelected, which getSelectedUids reads, agrees with
        // positionArray.
        if (positionArray.get(position)) {
            positionArray.set(position, false);
        } else {
            positionArray.set(position, true);
        }

        ((SharedContact)getItem(position)).toggleChecked(positionArray.get(position));
        mContactList.get(position).setSelected(positionArray.get(position));

        // Redraws the rows so getView picks up the new selection state.
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(final int position) {
        // The same answer for every position: all rows are clickable in stream mode and none in
        // any other mode.
        return UploadActionType.ACTION_STREAM == mUploadType;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup viewGroup) {
        View row = convertView;
        ViewHolder holder;

        // Holder pattern: a new row is inflated and its view lookups are cached in its tag once,
        // and recycled rows reuse the cached holder.
        if (row == null) {
            row = mLayoutInflater.inflate(mLayoutResourceId, null);

            holder = new ViewHolder();

            holder.contactName = (TextView) row.findViewById(R.id.from);
            holder.contactName.setTextColor(mContext.getResources().getColor(R.color.White));
            holder.contactImage = (ImageView_PBA) row.findViewById(R.id.imageView1);
            holder.contactId = (TextView) row.findViewById(R.id.from_id);
            holder.cb = (ImageView_PBA) row.findViewById(R.id.unblockCheck);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // The id text is hidden on every row, whatever the contact.
        holder.contactId.setVisibility(View.GONE);

        final SharedContact contact = mContactList.get(position);

        // When the display name is only the mode value, for example both "2025550123", the
        // registered username is shown if it is not empty; otherwise the display name is shown.
        if (contact.getDisplayName().equalsIgnoreCase(contact.getModeValue())) {
            /*
             * The display name is just the mode value, so prefer the registered username if there is one
             */
            if(!TextUtils.isEmpty(mContactList.get(position).getRegisteredUsername())){
                holder.contactName.setText(mContactList.get(position).getRegisteredUsername());
            }else {
                holder.contactName.setText(mContactList.get(position).getDisplayName());
            }

        }else {
            holder.contactName.setText(mContactList.get(position).getDisplayName());
        }

        /*
         * If Name and Value Match and the modeType is PHONE , then the contact is not in addressbook but has a
         * number associated to it
         * else if the photoId associated with contact is null, then set Default UI with Initial text
         * else if the photoId associated with contact is Home, then set with Home Resource
         * check for the stored photoId, and replace with respective photo
         */
        String changeToName = TelephoneNumberUtils.removeTNFormatting(mContactList.get(position).getDisplayName());
        changeToName = TelephoneNumberUtils.formatTnTo10Digits(changeToName);
        // Avatar choice, checked in order: a phone contact whose display name, after the two
        // TelephoneNumberUtils helpers, equals its mode value gets the default avatar; an empty
        // photo URI gets an initials drawable; a photo URI equal to the home string gets the
        // centred home icon tinted white; any other URI is decoded and shown round.
        if (changeToName.equalsIgnoreCase(mContactList.get(position).getModeValue()) && mContactList.get(position).getModeType() == ContactModeType.SHARE_PHONE) {
            holder.contactImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.contactImage.setImageResource(R.drawable.icn_avatar_default);
            holder.contactImage.setDrawableTint(mNoColor);
        } else if (TextUtils.isEmpty(mContactList.get(position).getPhotoURI())) {
            holder.contactImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // The initial comes from the text already set on the row, so it follows the
            // username-or-display-name choice above.
            holder.contactImage.setImageDrawable(setDefaultInitialText(holder.contactName.getText().toString()));
            holder.contactImage.setDrawableTint(mNoColor);
        } else if (mContactList.get(position).getPhotoURI().equalsIgnoreCase(mContext.getString(R.string.home))) {
            holder.contactImage.setScaleType(ImageView.ScaleType.CENTER);
            holder.contactImage.setImageResource(R.drawable.home_icon);
            holder.contactImage.setDrawableTint(white);
        } else {
            // Asks ImageUtils for a bitmap of 50 dp by 50 dp, converted to pixels for this screen.
            final Bitmap bm = ImageUtils.getBitmap(mContext, Uri.parse(mContactList.get(position).getPhotoURI()), DisplayUtils.convertDPToPX(mContext, 50), DisplayUtils.convertDPToPX(mContext, 50), true);
            holder.contactImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.contactImage.setImageDrawable(RoundDrawable.fromBitmap(bm));
            Drawable wrappedDrawable = DrawableCompat.wrap(RoundDrawable.fromBitmap(bm));
            // Lollipop and later take a tint through DrawableCompat; older versions get a SRC_IN
            // colour filter on a mutated copy so shared drawable state is left unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DrawableCompat.setTint(wrappedDrawable,mContext.getResources().getColor(R.color.transparent));
            } else {
                wrappedDrawable.mutate().setColorFilter(mContext.getResources().getColor(R.color.transparent),
                        PorterDuff.Mode.SRC_IN);
            }
        }

        /*
         * For stream rows, sync the position array with the contact's selection state;
         * the checkbox stays hidden in every case
         */
        if (UploadActionType.ACTION_STREAM == mUploadType){
            /*
             * The Home row and the row matching the user's own UID are skipped
             */
            if (mContext.getResources().getString(R.string.home).equalsIgnoreCase(mContactList.get(position).getDisplayName())
                    || EStub.getMappedUid(mContext).equalsIgnoreCase(mContactList.get(position).getModeValue())) {
                holder.cb.setVisibility(View.GONE);
            } else {
                // Copies the contact's flag so that a later toggleCheckBox flips the current value
                // and not a stale one.
                positionArray.set(position, mContactList.get(position).isSelected());
                 /*
                 * Mismatched Item Found in mContactList
                 * Set the ContactList Value into position array
                 */
                if (positionArray.get(position) != mContactList.get(position).isSelected()) {
                    positionArray.set(position, mContactList.get(position).isSelected());
                }

                holder.cb.setVisibility(View.GONE);
            }
        } else {
            holder.cb.setVisibility(View.GONE);
        }
        return row;
    }

    /**
     * Returns the mode values of the selected contacts.
     */
    public ArrayList<String> getSelectedUids() {
        // Walks mContactList in order, so the result keeps list order and is empty when nothing is
        // selected.
        final ArrayList<String> results = new ArrayList<String>();

        for (final SharedContact contact : mContactList) {
            if (contact.isSelected()) {
                results.add(contact.getModeValue());
            }
        }

        return results;
    }
    /**
     * Get the selected items from adapter and remove them from original list
     */
    public void removeSelected() {

        // Selected contacts are collected first and removed in a second loop, because removing
        // from mContactList while iterating it with for-each would throw
        // ConcurrentModificationException.
        ArrayList<SharedContact> contacts = new ArrayList<SharedContact>();

        for (SharedContact sharedContact : mContactList) {

            if (sharedContact.isSelected()) {
                contacts.add(sharedContact);
            }
        }

        for (SharedContact sharedContact : contacts) {
            mContactList.remove(sharedContact);
        }

        // The remaining contacts are deselected so that the next selection starts empty.
        for (SharedContact sharedContact : mContactList) {
            sharedContact.setSelected(false);
        }

        notifyDataSetChanged();
    }

    /**
     * Builds a round drawable showing the initial that XSStringUtils.getInitial returns for text,
     * with a border width of 2, the app's regular font, the primary text colour, and transparent
     * and gray colours.
     */
    private Drawable setDefaultInitialText(final String text) {

        final TextDrawable builder = TextDrawable.builder().beginConfig()
                .withBorder(2)
                .textColor(mContext.getResources().getColor(R.color.primaryTxtColor))
                .useFont(XfinityFontProvider.getFont(mContext,XfinityFontProvider.REGULAR))
                .endConfig()
                .buildRound(XSStringUtils.getInitial(text), mContext.getResources().getColor(android.R.color.transparent), mContext.getResources().getColor(R.color.Gray));

        return builder;
    }

}
