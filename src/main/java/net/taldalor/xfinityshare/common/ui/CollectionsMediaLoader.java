/*
 * Loads the file list for one tag as a Cursor from the activity database. It reads either the
 * tag's own files or its shared files, depending on the flag given at construction.
 */
package net.taldalor.xfinityshare.common.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import net.taldalor.xfinityshare.db.ActivityDataInterface;
import net.taldalor.xfinityshare.db.DBFactory;

public class CollectionsMediaLoader extends PBACursorLoader {

    private String mTagGuid;

    private boolean mIsCollectionTab;
    
    public CollectionsMediaLoader(final Context context,final String tagGuid,final boolean isCollectionTab,
            final Uri notificationUri) {
        super(context, notificationUri);
        mTagGuid = tagGuid;
        mIsCollectionTab = isCollectionTab;
    }

    @Override
    protected Cursor buildCursor() {
        ActivityDataInterface activityDB = DBFactory.getActivityDB(getContext());
        Cursor retVal = null;
        // True selects getTagFilesListCursor and false selects getShareFilesListCursor; both
        // receive the same tag guid.
        if(mIsCollectionTab){
            retVal = activityDB.getTagFilesListCursor(mTagGuid);
        }else {
            retVal = activityDB.getShareFilesListCursor(mTagGuid);
        }
        return retVal;
    }

}
