/*
 * getValueObject builds a new MediaItem from each row, and bindView fills a recycled grid cell
 * from it through a view holder. The selection list lives in PBACursorAdapter and is matched with
 * equals, so the check mark of a rebuilt item depends on MediaItem equality. Outside
 * ACTION_SHARE_CAST, a tap edits that list and redraws the grid. Every tap, in any flow, is then
 * passed to the listener when one is set.
 */
package net.taldalor.xfinityshare.gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.ui.PBACursorAdapter;
import net.taldalor.xfinityshare.upload.UploadActionType;

/**
 * Grid of device photos or videos ({@link GalleryCursorLoader} rows as {@link MediaItem}s). In the
 * cast flow a tap only reports the item; in the share flows a tap toggles its selection (one video
 * at a time in VIDEO mode, since only the first selected video is shared) and then reports it.
 */
public class GalleryCursorAdapter extends PBACursorAdapter<MediaItem> {

    private final GalleryFragment.MODE mMode;
    private final UploadActionType mUploadType;
    private final OnGalleryItemClickedListener mListener;

    public interface OnGalleryItemClickedListener {
        void onGalleryItemClicked(Object object);
    }

    static class ViewHolder {
        ImageView mImageView;
        ImageView mCheckBox;
        ImageView mMediaIcon;
    }

    public GalleryCursorAdapter(Context context, Cursor cursor, int rowLayoutId, GalleryFragment.MODE mode,
                                UploadActionType uploadType, OnGalleryItemClickedListener listener) {
        super(context, cursor, rowLayoutId);
        mMode = mode;
        mUploadType = uploadType;
        mListener = listener;
    }

    @Override
    protected MediaItem getValueObject(Cursor cursor) {
        MediaItem item = new MediaItem();
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a column.
        // These columns match the projection of GalleryCursorLoader, so the two must change
        // together.
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
        item.setID(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)));
        // The item's URI is a file URI built from the DATA path, not a content URI built from _ID.
        item.setURI(Uri.fromFile(new File(path)));
        item.setmPath(path);
        item.setmMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)));
        item.setmName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)));
        item.setmSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
        item.setmDate(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)));
        return item;
    }

    @Override
    public void bindView(View view, Context context, final MediaItem item) {
        final ViewHolder holder;
        // The looked-up child views are kept in the view's tag, so findViewById runs once per
        // inflated cell rather than on every bind.
        if (view.getTag() == null) {
            holder = new ViewHolder();
            holder.mImageView = (ImageView) view.findViewById(R.id.thumbImage);
            holder.mCheckBox = (ImageView) view.findViewById(R.id.itemCheckBox);
            holder.mMediaIcon = (ImageView) view.findViewById(R.id.media_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.mCheckBox.setVisibility(isSelected(item) ? View.VISIBLE : View.INVISIBLE);
        holder.mMediaIcon.setVisibility(mMode == GalleryFragment.MODE.VIDEO ? View.VISIBLE : View.GONE);
        holder.mImageView.setContentDescription(item.getmName());
        Glide.with(mContext).load(item.getmPath()).placeholder(R.drawable.icn_thumb_load).into(holder.mImageView);
        // A new listener is set on each bind because it captures this row's item. Keeping the old
        // one would act on the item the recycled cell showed before.
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUploadType != UploadActionType.ACTION_SHARE_CAST) {
                    if (isSelected(item)) {
                        removeFromSelection(item);
                    } else {
                        if (mMode == GalleryFragment.MODE.VIDEO) {
                            // In VIDEO mode the list is emptied before adding, so at most one
                            // video is ever selected. For example, tapping video B while A is
                            // selected leaves only B.
                            clearSelection();
                        }
                        setSelected(item);
                    }
                    // Redraws every visible cell, so a check mark removed from another cell by the
                    // VIDEO rule disappears as well.
                    notifyDataSetChanged();
                }
                if (mListener != null) {
                    mListener.onGalleryItemClicked(item);
                }
            }
        });
    }

    @Override
    public ArrayList<MediaItem> getSelectedItems() {
        // The cast holds because the base class creates its selection list as an ArrayList and
        // returns that same list. clearSelection therefore empties the adapter's own selection,
        // not a copy.
        return (ArrayList<MediaItem>) super.getSelectedItems();
    }

    public void clearSelection() {
        getSelectedItems().clear();
    }
}
