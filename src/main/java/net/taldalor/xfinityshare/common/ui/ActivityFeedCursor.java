package net.taldalor.xfinityshare.common.ui;

import android.content.Context;
import android.database.Cursor;

import net.taldalor.xfinityshare.db.ActivityDataInterface;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;

/**
 * Returns a cursor of the last few activity events. Monitors
 * activity events for real time updating. 
 *
 */
public class ActivityFeedCursor extends PBACursorLoader {

	
	/**
	 * Returns an activity feed cursor
	 * @param context
	 */
	public ActivityFeedCursor(Context context) {
		// Passes the URI whose modifications the loader monitors for real-time updates.
		super(context, ActivityDataInterface.EVENTS_MODIFIED_URI);
	}
	
	@Override
	protected Cursor buildCursor() {
		// The limit is read on every rebuild, so a config change takes effect on the next reload.
		int numEvents = ConfigStub.getActivityFeedLimit(getContext()); 
		return DBFactory.getActivityDB(getContext()).getAllActiveEventCursor(getContext(), numEvents);
	}

}
