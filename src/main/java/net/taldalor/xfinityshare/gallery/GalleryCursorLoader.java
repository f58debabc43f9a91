/*
 * FILES_URI is both the query target and the notify URI given to PBACursorLoader. Any change the
 * media provider reports under it makes the loader query again.
 */
package net.taldalor.xfinityshare.gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import net.taldalor.xfinityshare.common.ui.PBACursorLoader;

/**
 * Loads the device's non-empty images or videos (by gallery mode) from the external MediaStore
 * files table, newest first, and reloads when the media store changes.
 */
public class GalleryCursorLoader extends PBACursorLoader {

    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_TAKEN};

    private final GalleryFragment.MODE mMode;

    public GalleryCursorLoader(Context context, GalleryFragment.MODE mode) {
        super(context, FILES_URI);
        mMode = mode;
    }

    @Override
    protected Cursor buildCursor() {
        // Every mode other than VIDEO queries images.
        int mediaType = (mMode == GalleryFragment.MODE.VIDEO)
                ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        // The ? is bound to the numeric media type. SIZE > 0 drops zero-byte entries, and rows are
        // sorted by DATE_TAKEN with the newest first.
        return getContext().getContentResolver().query(FILES_URI, PROJECTION,
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.Files.FileColumns.SIZE + " > 0",
                new String[]{String.valueOf(mediaType)},
                MediaStore.Images.ImageColumns.DATE_TAKEN + " desc");
    }
}
