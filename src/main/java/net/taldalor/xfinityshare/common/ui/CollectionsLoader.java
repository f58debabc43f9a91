/*
 * Loads the cursor behind the collections list. buildCursor asks the activity database for the tag
 * feed, capped at the activity feed limit from ConfigStub. The base loader is given
 * COLLECTIONS_MODIFIED_URI.
 */
package net.taldalor.xfinityshare.common.ui;

import android.content.Context;
import android.database.Cursor;

import net.taldalor.xfinityshare.db.ActivityDataInterface;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;

public class CollectionsLoader extends PBACursorLoader
{

	public CollectionsLoader(Context context) {
		super(context, ActivityDataInterface.COLLECTIONS_MODIFIED_URI);
	}

	@Override
	protected Cursor buildCursor()
	{
		int select = ConfigStub.getActivityFeedLimit(getContext());
		return DBFactory.getActivityDB(getContext()).getTagFeedCursor(select);
	}

}
