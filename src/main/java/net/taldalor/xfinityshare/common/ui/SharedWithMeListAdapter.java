/*
 * Turns rows of the share-feed cursor into SharedWithMePojo items and binds them into list rows.
 * Column indexes are looked up once, by name, in the constructor, and getValueObject reads each
 * row through them. bindView caches the row's views in a ViewHolder stored as the view tag, then
 * loads the cover with Glide, using the local path when there is one and otherwise the remote URL.
 * The row title comes from a contact found by phone number or email, with the stored display name
 * as the fallback. Media counts and the timestamp are left to the base adapter.
 */
package net.taldalor.xfinityshare.common.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.pojo.SharedWithMePojo;
import net.taldalor.xfinityshare.utilities.ContactsCacheUtil;
import net.taldalor.xfinityshare.utilities.ImageUtils;
import net.taldalor.xfinityshare.utilities.PhoneContact;
import net.taldalor.xfinityshare.utilities.TelephoneNumberUtils;
import net.taldalor.xfinityshare.view.TextView_PBA;

public class SharedWithMeListAdapter extends CollectionsListAbstractAdapter<SharedWithMePojo>{
	
	private Context mContext;
	
	private static final String DOMAIN_NAME = "@taldalor.net";
	
	private static final String TAG = SharedWithMeListAdapter.class.getSimpleName();
	
	/**
	 * Indexes come from the cursor passed to the constructor, so later cursors given to
	 * changeCursor must have the same columns; getColumnIndex gives -1 for a column that is
	 * absent.
	 */
	private int COLUMN_INDEX_PHOTO_COUNT;
	private int COLUMN_INDEX_VIDEO_COUNT;
	private int COLUMN_INDEX_LOCAL_COVER_PATH;
	private int COLUMN_INDEX_COVER_URL;
	private int COLUMN_INDEX_LAST_UPDATED_DATE;
	private int COLUMN_INDEX_CREATED_DATE;
	private int COLUMN_INDEX_SHARE_ID;
	private int COLUMN_INDEX_DISPLAY_NAME;
	
	public SharedWithMeListAdapter(Context ctx, Cursor c, int id){
		super(ctx, c, id);
		
		// c must be non-null here; the fragment creates the adapter only from a loaded cursor.
		COLUMN_INDEX_PHOTO_COUNT       = c.getColumnIndex("photo_count");
        COLUMN_INDEX_VIDEO_COUNT       = c.getColumnIndex("video_count");
       	COLUMN_INDEX_LOCAL_COVER_PATH = c.getColumnIndex("cover_path");
		COLUMN_INDEX_COVER_URL = c.getColumnIndex("cover_url");
       	COLUMN_INDEX_LAST_UPDATED_DATE = c.getColumnIndex("last_updated_date");
       	COLUMN_INDEX_CREATED_DATE = c.getColumnIndex("create_date");
       	COLUMN_INDEX_SHARE_ID = c.getColumnIndex("share_uid");
       	COLUMN_INDEX_DISPLAY_NAME = c.getColumnIndex("display_name");
       	this.mContext = ctx;
	}

	@Override
	protected SharedWithMePojo getValueObject(Cursor cursor) {
	
		SharedWithMePojo item = new SharedWithMePojo();
		
    	item.setItemId(cursor.getString(COLUMN_INDEX_SHARE_ID));
    	item.setDisplayName((cursor.getString(COLUMN_INDEX_DISPLAY_NAME)));
    	item.setCoverPath((cursor.getString(COLUMN_INDEX_LOCAL_COVER_PATH)));
		item.setCoverUrl((cursor.getString(COLUMN_INDEX_COVER_URL)));
		// The row's date is the last-updated time; the creation time is stored separately below.
		item.setDate(cursor.getLong(COLUMN_INDEX_LAST_UPDATED_DATE));
		item.setCreatedDate(cursor.getLong(COLUMN_INDEX_CREATED_DATE));
		
		int photoCount  = cursor.getInt(COLUMN_INDEX_PHOTO_COUNT);
		item.setPhotoCount(photoCount);
		
    	int videoCount  = cursor.getInt(COLUMN_INDEX_VIDEO_COUNT);
    	item.setVideoCount(videoCount);
		
		return item;
	}
	
	@Override
	public void bindView(View v, Context context, SharedWithMePojo item) {
    	// A recycled row already carries its holder, so the findViewById lookups run only the
    	// first time a view is bound.
    	ViewHolder holder = (ViewHolder) v.getTag();
    	if (holder == null) {
    		holder = new ViewHolder();
    		holder.albumpic = (ImageView) v.findViewById(R.id.album_pic);
    		holder.tagName = (TextView_PBA) v.findViewById(R.id.tag_name);
    		holder.photoCount = (TextView_PBA) v.findViewById(R.id.photos_count);
    		holder.videoCount = (TextView_PBA) v.findViewById(R.id.video_count);
    		holder.timestamp = (TextView_PBA) v.findViewById(R.id.timestamp);
    		
    		// Index 0 of getCompoundDrawables is the left drawable; alpha 150 of 255 dims it to
    		// about 59 percent, and both count views need a left drawable set in the layout.
    		holder.photoCount.getCompoundDrawables()[0].setAlpha(150);
    		holder.videoCount.getCompoundDrawables()[0].setAlpha(150);
    		
    		v.setTag(holder);
    	}
    	
    	// A local cover path wins; only a null or empty path falls back to the remote cover URL,
    	// which ImageUtils.getCoverUrl builds from the stored value.
    	if (!TextUtils.isEmpty(item.getCoverPath())) {

    		Glide.with(mContext)
    		.load(item.getCoverPath())
    		.placeholder(R.drawable.icn_thumb_load)
    		.into(holder.albumpic);

    	} else {
    		Glide.with(mContext)
    		.load(ImageUtils.getCoverUrl(mContext, item.getCoverUrl()))
    		.placeholder(R.drawable.icn_thumb_load)
    		.into(holder.albumpic);
    	}
    	
        setDisplayName(item,holder);
        setMediaCount(item,holder);
		setTimeStamp(context,item,holder);
	}
	
	@Override
	public void setTimeStamp(Context context, SharedWithMePojo item,ViewHolder holder){
		super.setTimeStamp(context, item, holder);
	}

	/**
	 * A name from the contacts lookup replaces the stored one; when the lookup gives an empty
	 * string, the stored display name is shown.
	 */
	private void setDisplayName(SharedWithMePojo item,ViewHolder holder){
		
		String displayName = "";
		String displayNameText = getDisplayNameText(item);
		if(TextUtils.isEmpty(displayNameText)) {
			displayName = item.getDisplayName();
		} else {
			displayName = displayNameText;
		}
		holder.tagName.setText(displayName);
	}
	
	@Override
	public void setMediaCount(SharedWithMePojo item,ViewHolder holder) {
		super.setMediaCount(item, holder);
	}
	
	/**
	 * Returns an empty string when no contact matches. An id that TelephoneNumberUtils accepts as
	 * a phone number is looked up as a phone number; any other id, such as abc, becomes abc
	 * followed by DOMAIN_NAME and is looked up as an email address.
	 */
	private String getDisplayNameText(SharedWithMePojo item) {
		String displayNameText = "";
		
		String id = item.getItemId();
		
		if(TelephoneNumberUtils.isPhoneNumber(id)){
			PhoneContact phoneContact = ContactsCacheUtil.getContactByPhoneNumber(mContext, id);
			displayNameText = (phoneContact!= null) ? phoneContact.getDisplayName() : displayNameText;
		} else {
			// concat builds a new string, so only the local id changes and the item's id is left
			// as it was.
			id = id.concat(DOMAIN_NAME);
			PhoneContact phoneContact = ContactsCacheUtil.getContactByEmailAddress(mContext, id);
			displayNameText = (phoneContact!= null) ? phoneContact.getDisplayName() : displayNameText;
		}
		return displayNameText; 
	} 
	
}
