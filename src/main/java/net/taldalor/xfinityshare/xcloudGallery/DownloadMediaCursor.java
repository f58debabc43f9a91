package net.taldalor.xfinityshare.xcloudGallery;

import android.content.Context;
import android.database.Cursor;

import net.taldalor.xfinityshare.common.ui.PBACursorLoader;
import net.taldalor.xfinityshare.db.ActivityDataInterface;
import net.taldalor.xfinityshare.db.DBFactory;

/**
 * Loads every cloud photo and video of the user from the activity DB, newest first, and reloads
 * when a sync changes the events.
 */
public class DownloadMediaCursor extends PBACursorLoader {

    public DownloadMediaCursor(Context context) {
        super(context, ActivityDataInterface.EVENTS_MODIFIED_URI);
    }

    @Override
    protected Cursor buildCursor() {
        return DBFactory.getActivityDB(getContext()).getXCloudFilesList();
    }
}
