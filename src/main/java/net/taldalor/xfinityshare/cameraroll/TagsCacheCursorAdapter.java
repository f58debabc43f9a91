/*
 * Lists cached tags from a cursor whose rows have _id, tag_name and tag_guid columns. It starts
 * with no cursor; filtering loads either the matching tags or all tags from the activity database.
 * Each row is shown as its tag name. Two helpers build a TagCacheItem, one from a list position
 * and one from a case-insensitive name match. Both helpers move the adapter's shared cursor
 * position.
 */
package net.taldalor.xfinityshare.cameraroll;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.pojo.TagCacheItem;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.view.TextView_PBA;

public class TagsCacheCursorAdapter extends CursorAdapter {

    private static final String TAG = TagsCacheCursorAdapter.class.getSimpleName();


    public TagsCacheCursorAdapter(Context context) {
        // Starts with no cursor; rows appear only after a cursor is supplied, for example through
        // filtering.
        super(context, null);
    }

    /**
     * Returns null when no cursor is set or the position is out of range, because moveToPosition
     * then returns false.
     */
    public TagCacheItem getTagCacheItem(int position) {
        TagCacheItem cacheItem = null;
        Cursor cachCursor = getCursor();
        if (cachCursor != null) {
            if (cachCursor.moveToPosition(position)) {
                cacheItem = new TagCacheItem();
                cacheItem.setId(cachCursor.getInt(cachCursor.getColumnIndex("_id")));
                cacheItem.setTagName(cachCursor.getString(cachCursor.getColumnIndex("tag_name")));
                cacheItem.setTagGuid(cachCursor.getString(cachCursor.getColumnIndex("tag_guid")));
            }
        }
        return cacheItem;
    }

    /**
     * Scans the rows from the first one and returns the first tag whose name matches, ignoring
     * case; for example, "Beach" matches a row named "beach". It returns null when nothing
     * matches. tagName must not be null, and the cursor is left on the matching row or past the
     * last one.
     */
    public TagCacheItem fetchTagCacheItemByName(String tagName) {
        TagCacheItem cacheItem = null;
        Cursor cachCursor = getCursor();
        if (cachCursor == null) {
            Log.w(TAG, "Fetch-Tag-By-Name: cursor is null");
        } else {
            if (cachCursor.moveToFirst()) {
                do {
                    String tag = cachCursor.getString(cachCursor.getColumnIndex("tag_name"));
                    // A null tag_name value simply fails the comparison, because equalsIgnoreCase
                    // returns false for null.
                    if (tagName.equalsIgnoreCase(tag)) {
                        cacheItem = new TagCacheItem();
                        cacheItem.setId(cachCursor.getInt(cachCursor.getColumnIndex("_id")));
                        cacheItem.setTagName(cachCursor.getString(cachCursor.getColumnIndex("tag_name")));
                        cacheItem.setTagGuid(cachCursor.getString(cachCursor.getColumnIndex("tag_guid")));
                        return cacheItem;
                    }
                } while (cachCursor.moveToNext());
            }
        }
        return cacheItem;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cachCursor = null;

        if (!TextUtils.isEmpty(constraint)) {
            // mContext is the context held by CursorAdapter.
            cachCursor = DBFactory.getActivityDB(mContext).getFilteredTagsCacheCursor(mContext, constraint.toString());
        } else {
            cachCursor = DBFactory.getActivityDB(mContext).getTagsCacheCursor(mContext);
        }
        return cachCursor;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder is created on the first bind of a view and kept in its tag, so recycled views
        // skip the findViewById lookup.
        ViewHolder vh = (ViewHolder) view.getTag();
        if (vh == null) {
            vh = new ViewHolder();
            vh.tagName = (TextView_PBA) view.findViewById(R.id.tagName);
            view.setTag(vh);
        }
        String tagName = cursor.getString(cursor.getColumnIndex("tag_name"));
        vh.tagName.setText(tagName);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so only the row view is created and binding happens later in
        // bindView.
        View v = LayoutInflater.from(context).inflate(R.layout.tag_cache_list_item, null, false);
        return v;
    }

    /**
     * Caches the tag-name view of one row.
     */
    static class ViewHolder {
        private TextView_PBA tagName;
    }
}
