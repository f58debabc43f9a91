/*
 * Binds cursor rows of cloud files to grid cells. getValueObject turns the current row into a
 * DownloadMediaItem, and bindView fills a cell's thumbnail, type icon and check mark from that
 * item. Selection is held in the base adapter and reached through isSelected, setSelected,
 * removeFromSelection and getSelectedItems. A tap flips the item's selection, updates its check
 * mark directly without redrawing the grid, and then calls the listener. removeSelectedItems
 * empties the selection and redraws.
 */
package net.taldalor.xfinityshare.xcloudGallery;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.ui.PBACursorAdapter;
import net.taldalor.xfinityshare.types.DerivedFileType;
import net.taldalor.xfinityshare.utilities.ImageUtils;

/**
 * Grid of the user's cloud files on the download screen. A tap toggles the item's selection and
 * then tells the listener, which updates the download button.
 */
public class DownloadMediasListAdapter extends PBACursorAdapter<DownloadMediaItem> {

    /**
     * The listener may be null; the tap handler checks for it before calling.
     */
    private final OnDownloadItemClickedListener mListener;

    public interface OnDownloadItemClickedListener {
        void onDownloadItemClicked(Object item);
    }

    /**
     * Holds a cell's views in the view's tag, so findViewById runs only the first time a cell is
     * bound.
     */
    static class ViewHolder {
        ImageView mImageView;
        ImageView mCheckBox;
        ImageView mMediaIcon;
    }

    public DownloadMediasListAdapter(Context context, Cursor cursor, int rowLayoutId,
                                     OnDownloadItemClickedListener listener) {
        super(context, cursor, rowLayoutId);
        mListener = listener;
    }

    @Override
    protected DownloadMediaItem getValueObject(Cursor cursor) {
        DownloadMediaItem item = new DownloadMediaItem();
        // getColumnIndexOrThrow makes a missing column fail at once rather than returning -1 and
        // reading the wrong column.
        item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        item.setFileGuid(cursor.getString(cursor.getColumnIndexOrThrow("file_guid")));
        item.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("file_name")));
        item.setType(cursor.getInt(cursor.getColumnIndexOrThrow("derived_file_type")));
        item.setCoverUrl(cursor.getString(cursor.getColumnIndexOrThrow("cover_url")));
        item.setCoverPath(cursor.getString(cursor.getColumnIndexOrThrow("cover_path")));
        item.setAssetUrl(cursor.getString(cursor.getColumnIndexOrThrow("asset_url")));
        // The size is read as a long and kept as its decimal text, so 1048576 becomes "1048576".
        item.setFileSize(String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("file_size"))));
        return item;
    }

    @Override
    public DownloadMediaItem getItem(int position) {
        // Returns the item built from the row, not the cursor, so callers get a DownloadMediaItem.
        return getValueObjAt(position);
    }

    @Override
    public void bindView(View view, Context context, final DownloadMediaItem item) {
        final ViewHolder holder;
        if (view.getTag() == null) {
            holder = new ViewHolder();
            holder.mImageView = (ImageView) view.findViewById(R.id.thumbImage);
            holder.mCheckBox = (ImageView) view.findViewById(R.id.itemCheckBox);
            holder.mMediaIcon = (ImageView) view.findViewById(R.id.media_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The check mark is set on every bind because a recycled cell still shows the previous
        // item's state. INVISIBLE keeps its space, so the layout does not shift.
        holder.mCheckBox.setVisibility(isSelected(item) ? View.VISIBLE : View.INVISIBLE);
        holder.mImageView.setContentDescription(item.getFileName());
        // Only the VIDEO type value gets the video icon; every other type gets the photo icon.
        holder.mMediaIcon.setImageResource(item.getType() == DerivedFileType.VIDEO.getTypeValue()
                ? R.drawable.icn_collections_video : R.drawable.icn_collections_photo);
        // A non-empty local cover path is preferred; otherwise the cover is loaded from the URL
        // that ImageUtils.getCoverUrl builds from the item's cover URL.
        Object cover = TextUtils.isEmpty(item.getCoverPath()) ? ImageUtils.getCoverUrl(mContext, item.getCoverUrl()) : item.getCoverPath();
        Glide.with(mContext).load(cover).placeholder(R.drawable.icn_thumb_load).into(holder.mImageView);
        // A new listener is attached on each bind and replaces the one before it, so a tap on a
        // recycled cell acts on the item the cell now shows.
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected(item)) {
                    removeFromSelection(item);
                    holder.mCheckBox.setVisibility(View.INVISIBLE);
                } else {
                    setSelected(item);
                    holder.mCheckBox.setVisibility(View.VISIBLE);
                }
                // The listener is called after the selection has changed, so it sees the new
                // state.
                if (mListener != null) {
                    mListener.onDownloadItemClicked(item);
                }
            }
        });
    }

    /** Clears the selection and redraws the grid. */
    public void removeSelectedItems() {
        // Empties the collection that getSelectedItems returns; notifyDataSetChanged rebinds the
        // visible cells so their check marks hide.
        getSelectedItems().clear();
        notifyDataSetChanged();
    }
}
