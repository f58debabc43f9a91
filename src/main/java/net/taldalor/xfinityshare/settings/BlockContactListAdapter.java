/*
 * Supplies rows for a list of blocked entries. Each row shows the entry's uid and a name and photo
 * from the local contacts cache. If there is no photo, it shows a round initial badge, plus a
 * check mark when the entry is selected. Selection is stored twice: in each BlockedEntry and in
 * the parallel positionArray. getView copies the entry flag into positionArray, and toggleCheckBox
 * flips positionArray and writes the new value back to the entry. getSelectedUids and
 * removeSelected read only the entry flags. removeSelected changes the list passed to the
 * constructor.
 */
package net.taldalor.xfinityshare.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.pojo.GetBlockListPojo.BlockedEntry;
import net.taldalor.xfinityshare.utilities.ContactsCacheUtil;
import net.taldalor.xfinityshare.utilities.DisplayUtils;
import net.taldalor.xfinityshare.utilities.PhoneContact;
import net.taldalor.xfinityshare.utilities.XSStringUtils;
import net.taldalor.xfinityshare.view.ImageView_PBA;
import net.taldalor.xfinityshare.view.TextDrawable;
import net.taldalor.xfinityshare.view.XfinityFontProvider;

public class BlockContactListAdapter extends BaseAdapter {

    private static final String TAG = BlockContactListAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list, held by reference, so removals made here are visible to the caller.
     */
    private ArrayList<BlockedEntry> mBlockedList;
    /**
     * Filled with one false per entry at construction; index i tracks the entry at index i of
     * mBlockedList.
     */
    private ArrayList<Boolean> positionArray;

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById calls.
     */
    static class ViewHolder{
        TextView contactName;
        TextView contactid;
        ImageView_PBA cb;
        ImageView_PBA contactImage;
    }

    public BlockContactListAdapter(Context context, ArrayList<BlockedEntry> dataList) {
        mContext = context;
        mLayoutInflater=LayoutInflater.from(mContext);
        this.mBlockedList = dataList;

        positionArray = new ArrayList<Boolean>(mBlockedList.size());
        for(int i = 0; i < mBlockedList.size(); i++){
            positionArray.add(false);
        }

    }

    @Override
    public int getCount() {
        return mBlockedList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBlockedList.get(position);    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an entry's id changes when entries before it are
        // removed.
        return position;
    }


    /** Called when a view has to be created for an item in the list. */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final because the anonymous Glide target below captures it to set the circular image.
        final ViewHolder holder;
        Uri photoUri = null;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.blocked_contact_list_items, null);
            holder = new ViewHolder();
            holder.contactName = (TextView) convertView.findViewById(R.id.display_name);
            holder.contactName.setTextColor(mContext.getResources().getColor(R.color.White));
            holder.contactid = (TextView) convertView.findViewById(R.id.display_id);
            holder.contactid.setTextColor(mContext.getResources().getColor(R.color.White));
            holder.cb = (ImageView_PBA) convertView.findViewById(R.id.unblockCheck);
            holder.contactImage = (ImageView_PBA) convertView.findViewById(R.id.contact_icon);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        String uid = mBlockedList.get(position).getUid();

        // The entry's flag wins: positionArray is overwritten whenever it disagrees with the
        // entry.
        if(positionArray.get(position) != mBlockedList.get(position).isSelected()){
            positionArray.set(position, mBlockedList.get(position).isSelected());
        }

        // INVISIBLE rather than GONE keeps the check mark's space, so row layout does not shift
        // when selection changes.
        if (positionArray.get(position)) {
            holder.cb.setVisibility(View.VISIBLE);
        } else {
            holder.cb.setVisibility(View.INVISIBLE);
        }

        PhoneContact contact = null;
        String contactName = "";
        // An '@' in the uid picks the email lookup; any other uid is looked up as a phone number.
        if (uid.contains("@")) {
            contact = ContactsCacheUtil.getContactByEmailAddress(mContext, uid);
        } else {
            contact = ContactsCacheUtil.getContactByPhoneNumber(mContext, uid);
        }
        if (contact != null) {
            contactName = contact.getDisplayName();
            String photoUriStr = contact.getPhotoUri();
            if (!TextUtils.isEmpty(photoUriStr)) {
                photoUri = Uri.parse(photoUriStr);
            }
        }

        // Covers both no matching contact and a contact with an empty display name.
        if (TextUtils.isEmpty(contactName)) {
            holder.contactName.setText(R.string.unknown_text);
        } else {
            holder.contactName.setText(contactName);
        }

        if (photoUri != null) {
            // The bitmap is centre-cropped, and setResource wraps it in a circular
            // RoundedBitmapDrawable before it is shown.
            Glide.with(mContext).load(photoUri)
                    .asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.contactImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    holder.contactImage.setImageDrawable(circularBitmapDrawable);
                }
            });
        } else {
            // Cancels any Glide load still pending on this recycled view, so a photo requested for
            // an earlier row cannot replace the badge.
            Glide.clear(holder.contactImage);

            // This is the fallback when there is no photo: a round badge with the initial of the
            // name, or of the uid when no name is known.
            holder.contactImage.setImageDrawable(setDefaultInitialText(TextUtils.isEmpty(contactName) ? uid : contactName));
            holder.contactImage.setDrawableTint(mContext.getResources().getColorStateList(android.R.color.transparent));
        }

        holder.contactid.setText(uid);

        return convertView;
    }

    /**
     * Example: a false flag becomes true, the entry receives true through toggleChecked, and
     * notifyDataSetChanged redraws the check mark.
     */
    public void toggleCheckBox(int position) {
        if(positionArray.get(position)){
            positionArray.set(position,false);
        }else{
            positionArray.set(position,true);
        }
        ((BlockedEntry) getItem(position)).toggleChecked(positionArray.get(position));
        notifyDataSetChanged();

    }

    public ArrayList<String> getSelectedUids()
    {
        ArrayList<String> selectedList = new ArrayList<String>();
        for (BlockedEntry uid: mBlockedList)
        {
            if (uid.isSelected())
                selectedList.add(uid.getUid());
        }
        return selectedList;
    }

    //process list of already selected items
    public void removeSelected(){
        // Selected entries are gathered first and removed afterwards, because removing inside the
        // for-each over mBlockedList would throw ConcurrentModificationException.
        ArrayList<BlockedEntry> selectedList = new ArrayList<BlockedEntry>();
        for (BlockedEntry blockedEntry: mBlockedList)
        {
            if (blockedEntry.isSelected())
                selectedList.add(blockedEntry);
        }

        for (BlockedEntry blockedEntry: selectedList)
        {
            mBlockedList.remove(blockedEntry);
        }

        // Every entry left in the list is then marked unselected before the redraw.
        for (BlockedEntry blockedEntry: mBlockedList)
        {
            blockedEntry.setSelected(false);
        }
        notifyDataSetChanged();

    }

    private Drawable setDefaultInitialText(String contactName)
    {
        TextDrawable.IConfigBuilder mIConfigBuilder = TextDrawable.builder().beginConfig()
                .withBorder(2)
                .textColor(mContext.getResources().getColor(R.color.primaryTxtColor))
                .fontSize(DisplayUtils.convertDPToPX(mContext, 16))
                .useFont(XfinityFontProvider.getFont(mContext, XfinityFontProvider.REGULAR));

        return mIConfigBuilder.endConfig()
                .buildRound(XSStringUtils.getInitial(contactName), mContext.getResources().getColor(R.color.transparent), mContext.getResources().getColor(R.color.Gray));

    }
}
