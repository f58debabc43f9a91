/*
 * Loads the share feed cursor from the activity database, capped at the configured activity-feed
 * limit. The base loader is given the shares-modified URI.
 */
package net.taldalor.xfinityshare.common.ui;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.db.ActivityDataInterface;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.login.utilities.EStub;

public class SharedWithMeLoader extends PBACursorLoader {

	public SharedWithMeLoader(Context context) {
		super(context, ActivityDataInterface.SHARES_MODIFIED_URI);

	}

	@Override
	protected Cursor buildCursor() {
		ArrayList<String> mSharedFilterTypes = new ArrayList<String>();
		mSharedFilterTypes.add(EStub.getMappedUid(getContext())); // Added current user
		mSharedFilterTypes.add(getContext().getString(R.string.home).toUpperCase());
		// The configured limit is passed straight to getShareFeedCursor to cap the rows returned.
		int limit = ConfigStub.getActivityFeedLimit(getContext());
		return DBFactory.getActivityDB(getContext()).getShareFeedCursor(limit);
	}

}
