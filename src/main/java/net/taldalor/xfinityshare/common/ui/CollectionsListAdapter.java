/*
 * Binds collection rows from the collections cursor. Column indexes are looked up by name once, in
 * the constructor. getValueObject turns the current cursor row into a CollectionPojo. bindView
 * fills in the cover image and tag name, then hands the counts and timestamp to the base class.
 * The cover comes from the local path when that is non-empty, otherwise from the URL built by
 * ImageUtils.getCoverUrl. Either one is loaded through Glide, with a loading placeholder shown
 * meanwhile.
 */
package net.taldalor.xfinityshare.common.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.pojo.CollectionPojo;
import net.taldalor.xfinityshare.utilities.ImageUtils;
import net.taldalor.xfinityshare.view.TextView_PBA;

public class CollectionsListAdapter extends CollectionsListAbstractAdapter<CollectionPojo>
{
	private static final String TAG = CollectionsListAdapter.class.getSimpleName();

	private int COLUMN_INDEX_TAG_GUID;
	private int COLUMN_INDEX_TAG_NAME;
	private int COLUMN_INDEX_PHOTO_COUNT;
	private int COLUMN_INDEX_VIDEO_COUNT;
	private int COLUMN_INDEX_LOCAL_COVER_PATH;
	private int COLUMN_INDEX_COVER_URL;
	private int COLUMN_INDEX_CREATED_DATE;
	private int COLUMN_INDEX_LAST_UPDATED_DATE;
	private Context mContext;

	public CollectionsListAdapter(Context context, Cursor cursor, int rowLayoutId)
	{
		super(context, cursor, rowLayoutId);

		// getColumnIndex returns -1 for an absent column. These indexes are also used for any
		// cursor swapped in later, so those cursors need the same columns.
		COLUMN_INDEX_TAG_GUID = cursor.getColumnIndex("tag_id");
		COLUMN_INDEX_TAG_NAME = cursor.getColumnIndex("tag_name");
		COLUMN_INDEX_PHOTO_COUNT = cursor.getColumnIndex("photo_count");
		COLUMN_INDEX_VIDEO_COUNT = cursor.getColumnIndex("video_count");
		COLUMN_INDEX_LOCAL_COVER_PATH = cursor.getColumnIndex("cover_path");
		COLUMN_INDEX_COVER_URL = cursor.getColumnIndex("cover_url");
		COLUMN_INDEX_CREATED_DATE = cursor.getColumnIndex("create_date");
		COLUMN_INDEX_LAST_UPDATED_DATE = cursor.getColumnIndex("last_updated_date");
		
		mContext = context;
	}

	@Override
	protected CollectionPojo getValueObject(Cursor cursor)
	{
		CollectionPojo valueObj = new CollectionPojo();

		valueObj.setItemId(cursor.getString(COLUMN_INDEX_TAG_GUID));
		valueObj.setTagName(cursor.getString(COLUMN_INDEX_TAG_NAME));
		valueObj.setCoverPath(cursor.getString(COLUMN_INDEX_LOCAL_COVER_PATH));
		valueObj.setCoverUrl(cursor.getString(COLUMN_INDEX_COVER_URL));
		// The date that setTimeStamp reads comes from last_updated_date, so rows show time since
		// the last update; create_date is stored only as the created date.
		valueObj.setDate(cursor.getLong(COLUMN_INDEX_LAST_UPDATED_DATE));
		valueObj.setCreatedDate(cursor.getLong(COLUMN_INDEX_CREATED_DATE));
		valueObj.setPhotoCount(cursor.getInt(COLUMN_INDEX_PHOTO_COUNT));
		valueObj.setVideoCount(cursor.getInt(COLUMN_INDEX_VIDEO_COUNT));

		return valueObj;
	}

	/**
	 * Repeats the base holder setup rather than calling super.bindView, because this row also
	 * needs its cover image and tag name.
	 */
	@Override
	public void bindView(View view, Context context, CollectionPojo valueObj)
	{
		ViewHolder holder = (ViewHolder) view.getTag();

		if (holder == null)
		{

			holder = new ViewHolder();
			holder.albumpic = (ImageView) view.findViewById(R.id.album_pic);

			holder.tagName = (TextView_PBA) view.findViewById(R.id.tag_name);
            holder.photoCount = (TextView_PBA) view.findViewById(R.id.photos_count);
            holder.videoCount = (TextView_PBA) view.findViewById(R.id.video_count);
            holder.timestamp = (TextView_PBA) view.findViewById(R.id.timestamp);
			
            Drawable[] drawables = holder.photoCount.getCompoundDrawables();
            drawables[0].setAlpha(150);
            drawables = holder.videoCount.getCompoundDrawables();
            drawables[0].setAlpha(150);
            view.setTag(holder);

		}

		int placeHolderResource = R.drawable.icn_thumb_load;
    	// A null or empty local cover path falls back to the remote cover URL.
    	if(!TextUtils.isEmpty(valueObj.getCoverPath())){
    		
    		Glide.with(mContext)
    			.load(valueObj.getCoverPath())
    			.placeholder(placeHolderResource)
    			.into(holder.albumpic);
    		
    	}else{
    		
    		Glide.with(mContext)
				.load(ImageUtils.getCoverUrl(mContext, valueObj.getCoverUrl()))
				.placeholder(placeHolderResource)
				.into(holder.albumpic);
    	}

		// The tag name is the only field bound here that the base class does not fill.
		holder.tagName.setText(valueObj.getTagName());
		setMediaCount(valueObj, holder);

        setTimeStamp(context, valueObj, holder);

	}
	/**
	 * With T bound to CollectionPojo, these two methods override the base versions and only
	 * forward to them, so binding is unchanged.
	 */
	public void setMediaCount(CollectionPojo valueObj, ViewHolder holder)
	{
		super.setMediaCount(valueObj, holder);
	}

	public void setTimeStamp(Context context, CollectionPojo valueObj, ViewHolder holder){

        super.setTimeStamp(context, valueObj, holder);
    }
}
