/*
 * Adapter for the media items inside one collection. Each cursor row becomes a
 * CollectionMediaItem. bindView shows the item's thumbnail, a photo or video icon, and a check
 * mark that reflects whether the item is selected. Thumbnail taps go to the
 * OnMediaItemClickedListener. In selection mode a tap toggles the item's selection in the base
 * adapter and asks the listener to update its count; otherwise the item is reported as clicked.
 * Column indexes are looked up once, in the constructor, and reused for every row.
 */
package net.taldalor.xfinityshare.common.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.pojo.CollectionMediaItem;
import net.taldalor.xfinityshare.types.DerivedFileType;
import net.taldalor.xfinityshare.utilities.ImageUtils;

public class CollectionsMediaCursorAdapter extends PBACursorAdapter<CollectionMediaItem>  {
	
	private static final String TAG = CollectionsMediaCursorAdapter.class.getSimpleName();
	
	private int COL_ID;
	private int COL_FILE_GUID;
    private int COL_FILE_NAME;
    private int COL_FILE_TYPE;
	private int COL_COVER_URL;
	private int COL_LOCAL_COVER_PATH;
	private int COL_ASSET_URL;
	private int COL_ASSET_PATH;
	private int COL_MEDIA_STATUS;
	
	private Context mContext;
	
	/**
	 * May be null, in which case thumbnail taps do nothing.
	 */
	private OnMediaItemClickedListener<CollectionMediaItem> mListener;

    static class ViewHolder {
    	
        ImageView mImageView;
        ImageView mCheckBox;
        ImageView mMediaIcon;
    }

	public CollectionsMediaCursorAdapter(Context context, Cursor cursor, int rowLayoutId,
			OnMediaItemClickedListener<CollectionMediaItem> listener)
	{
		super(context, cursor, rowLayoutId);
		
		COL_ID = cursor.getColumnIndex("_id");
		COL_FILE_GUID = cursor.getColumnIndex("file_guid");
        COL_FILE_NAME = cursor.getColumnIndex("file_name");
        COL_FILE_TYPE = cursor.getColumnIndex("derived_file_type");
		COL_COVER_URL = cursor.getColumnIndex("cover_url");
		COL_LOCAL_COVER_PATH = cursor.getColumnIndex("cover_path");
		COL_ASSET_URL = cursor.getColumnIndex("asset_url");
		COL_ASSET_PATH = cursor.getColumnIndex("asset_path");
		COL_MEDIA_STATUS = cursor.getColumnIndex("media_status");
		
		mContext = context;
		
		mListener = listener;
	}

	@Override
	public void bindView(View view, Context context,
			final CollectionMediaItem item) {
		
		final ViewHolder holder;
		
		// The holder is created on a view's first bind and read back from the tag on reuse.
		if (view.getTag() == null) {
			holder = new ViewHolder();
			
			holder.mImageView = (ImageView) view.findViewById(R.id.thumbImage);
			holder.mMediaIcon = (ImageView) view.findViewById(R.id.media_icon);
			
			holder.mCheckBox = (ImageView) view.findViewById(R.id.itemCheckBox);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The check mark is set INVISIBLE rather than GONE, so the row layout stays the same
		// whether or not the item is selected.
		if (isSelected(item)) {
			holder.mCheckBox.setVisibility(View.VISIBLE);
		} else {
			holder.mCheckBox.setVisibility(View.INVISIBLE);
		}
		
		int placeHolderResource = R.drawable.gallery_item_placeholder;
        // The background placeholder stays behind the image, while the Glide placeholder below is
        // a separate loading icon shown until the cover loads.
        holder.mImageView.setBackgroundResource(placeHolderResource);
        
        holder.mImageView.setContentDescription(item.getFileName());
        
        placeHolderResource = R.drawable.icn_thumb_load;
        // A null or empty local cover path falls back to the remote cover URL.
        if(!TextUtils.isEmpty(item.getCoverPath())){
    		
    		Glide.with(mContext)
    			.load(item.getCoverPath())
    			.placeholder(placeHolderResource)
    			.into(holder.mImageView);
    		
    	}else{
    		
    		Glide.with(mContext)
				.load(ImageUtils.getCoverUrl(mContext, item.getCoverUrl()))
				.placeholder(placeHolderResource)
				.into(holder.mImageView);
    	}
        
        // File type values other than photo or video leave the icon as it was.
        if (item.getFileType() == DerivedFileType.PHOTO.getTypeValue()) {
        	holder.mMediaIcon.setImageResource(R.drawable.icn_collections_photo);
        } else if (item.getFileType() == DerivedFileType.VIDEO.getTypeValue()) {
        	holder.mMediaIcon.setImageResource(R.drawable.icn_collections_video);
        }
        
        // Set again on every bind; setOnClickListener replaces the previous listener, so a
        // recycled view acts on its current item.
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view)
			{
				if (mListener != null)
				{
					if (mListener.getSelectedMode()) {
						// Toggles selection and updates the check mark straight away, without
						// rebinding the row.
						if (isSelected(item))
						{
							removeFromSelection(item);
							holder.mCheckBox.setVisibility(View.INVISIBLE);
						}
						else
						{
							setSelected(item);
							holder.mCheckBox.setVisibility(View.VISIBLE);
						}
						
						mListener.updateSelectCount();
					} else {
						mListener.onMediaItemClicked(item);
					}
				}
			}
		});

	}
	
	/**
	 * Returns 0 while there is no cursor, for example after it has been cleared.
	 */
	public int getCount() {
        return getCursor() == null ? 0 : getCursor().getCount();
    }
	
	/**
	 * Every row uses the same layout, so there is one view type, numbered 0.
	 */
	public int getViewTypeCount() { return 1; }
	
	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}
	

	@Override
	protected CollectionMediaItem getValueObject(Cursor cursor) {
		
		CollectionMediaItem valueObj = new CollectionMediaItem();
       
		valueObj.setCoverPath(cursor.getString(COL_LOCAL_COVER_PATH));
		valueObj.setCoverUrl(cursor.getString(COL_COVER_URL));
		valueObj.setFileGuid(cursor.getString(COL_FILE_GUID));
		valueObj.setFileType(cursor.getInt(COL_FILE_TYPE));
		valueObj.setFileName(cursor.getString(COL_FILE_NAME));
		valueObj.setAssetPath(cursor.getString(COL_ASSET_PATH));
		valueObj.setAssetUrl(cursor.getString(COL_ASSET_URL));
		valueObj.setMediaStatus(cursor.getString(COL_MEDIA_STATUS));
		valueObj.setId(cursor.getLong(COL_ID));
		
		return valueObj;
	}
	
/**
 * The listener decides whether a tap selects or opens an item (getSelectedMode), receives the
 * opened item, and is told after each selection change so it can refresh its count.
 */
public interface OnMediaItemClickedListener<T> {
		
		public boolean getSelectedMode();
		public void onMediaItemClicked(T item);
		public void updateSelectCount();
	}

}
