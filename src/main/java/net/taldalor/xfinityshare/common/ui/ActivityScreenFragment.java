/*
 * Shows an activity feed as a list backed by a cursor loader, with pull-to-sync behaviour
 * inherited from SwipeToSyncFragment. Once the activity is created, an entitled user gets loader 0
 * started and, if needed, a contacts permission request; anyone else sees a message and is logged
 * out. Loader results arrive in onLoadFinished and feed a single adapter, which is built once and
 * afterwards has its cursor swapped; each swap also shows or hides the empty view. A long-press
 * stores the row's event in mSelectedEvent and opens a confirm dialog. Confirming it starts a
 * background task that marks the event deleted, starts the delete service, logs analytics and asks
 * the host SyncManager to resync the feed.
 */
package net.taldalor.xfinityshare.common.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Arrays;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.notification.MediaShareNotification;
import net.taldalor.xfinityshare.pojo.EventPojo;
import net.taldalor.xfinityshare.service.DeleteEventService;
import net.taldalor.xfinityshare.service.LogoutService;
import net.taldalor.xfinityshare.service.RefreshContactsService;
import net.taldalor.xfinityshare.streaming.EventDetailsHolderActivity;
import net.taldalor.xfinityshare.ui.base.RequestPermissionHelper;
import net.taldalor.xfinityshare.ui.base.SwipeToSyncFragment;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.PermissionUtil;

public class ActivityScreenFragment extends SwipeToSyncFragment implements  View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = ActivityScreenFragment.class.getSimpleName();

	private ListView feedView = null;

	/**
	 * Stays null until the first load result arrives, which is why the scroll listener and
	 * onLoaderReset check it before use.
	 */
	private ActivityFeedCursorAdapter mAdapter;
	private LinearLayout mEmptyView;
	/**
	 * Passed to the dialog as the target-fragment request code and matched again in
	 * onDialogPositiveBtnClick.
	 */
	private static final int DELETE_FILE_DIALOG_REQ_CODE = 0;

	/**
	 * Holds the event from the latest long-press; it is read only when the delete dialog is
	 * confirmed, so a newer long-press replaces the target.
	 */
	private EventPojo mSelectedEvent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.activity_feed_fragment, container, false);
		findAllViews(view);
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(EStub.isEntitled(mAppContext)) {
			// Loader id 0 here must match destroyLoader(0) in onDestroy; the list has no adapter
			// until onLoadFinished supplies a cursor.
			getLoaderManager().initLoader(0, null, this);
			feedView.setAdapter(null);
			// The request is made only when the permissions are not already held; the outcome
			// returns to onRequestPermissionsResult under the CONTACTS request code.
			if(!PermissionUtil.hasSelfPermission(mAppContext, RequestPermissionHelper.XSharePermission.CONTACTS.getPermissions())){
				requestPermissions(RequestPermissionHelper.XSharePermission.CONTACTS.getPermissions(),
						RequestPermissionHelper.XSharePermission.CONTACTS.getRequestCode());
			}
		} else {
			String messageText = EStub.getMessage(mAppContext);
			android.widget.Toast.makeText(mAppContext, messageText, Toast.LENGTH_LONG).show();
			// On this branch no loader is started, so the feed never loads.
			LogoutService.startLogout(mAppContext, false, true);
		}
	}

	/**
	 * Find all views.
	 *
	 * @param view the view
	 */
	private void findAllViews(View view) {
		feedView = (ListView) view.findViewById(R.id.listview);
		mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);
		feedView.setLongClickable(true);
		feedView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Rows with no event object still consume the long-press but open no dialog.
				if(mAdapter.getValueObjAt(position) != null) {
					mSelectedEvent = mAdapter.getValueObjAt(position);
					DialogBuilder.createBuilder(getFragmentManager())
					.setButtonLabels(new int[] { R.string.ok, R.string.cancel })
					.setCancellable(false)
					.setTitle(R.string.file_delete_label)
					.setMessage(getString(R.string.file_delete_message))
					.setTargetFragment(ActivityScreenFragment.this, DELETE_FILE_DIALOG_REQ_CODE)
					.show(mAppContext, TAG);
				}
				// Returning true marks the long-press as handled, so the same touch is not also
				// delivered as an item click.
				return true;
			}

		});

		feedView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				EventPojo event = mAdapter.getValueObjAt(position);
				if(event != null) {
					// The details screen is opened by file GUID and event type rather than by list
					// position.
					EventDetailsHolderActivity.startActivity(getActivity(), event.getFileGuid(), event.getType());
				}
			}
		});
		feedView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Passes the list's scroll state to the adapter; the null check covers scroll
				// events that arrive before the first load result.
				if(mAdapter != null)
					mAdapter.setScrollState(scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onDialogPositiveBtnClick(DialogFragment dlgFragment, int requestCode) {
		switch(requestCode) {
		case DELETE_FILE_DIALOG_REQ_CODE:
			if(mSelectedEvent != null)
				new DeleteEventAsynch(mAppContext, mSelectedEvent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		}
	}

	@Override
	public void onClick(View v) {


	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new ActivityFeedCursor(mAppContext);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		setAdapter(cursor);
	}

	/**
	 * The first result creates the adapter and attaches it to the list; later results only call
	 * changeCursor. The empty view then follows the row count: a cursor with zero rows shows it,
	 * and one with three rows hides it.
	 */
	private void setAdapter(Cursor cursor) {
		if(mAdapter != null) {
			mAdapter.changeCursor(cursor);
		} else {
			mAdapter = new ActivityFeedCursorAdapter(mAppContext, cursor, R.layout.activity_feed_item);
			feedView.setAdapter(mAdapter);
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mAdapter.getCount() == 0){
					mEmptyView.setVisibility(View.VISIBLE);
				} else {
					mEmptyView.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor the loader is releasing.
		if(mAdapter != null)
			mAdapter.changeCursor(null);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		feedView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		// Tears down the loader started in onActivityCreated, so a new instance starts fresh.
		getLoaderManager().destroyLoader(0);
	}


	@Override
	public boolean onBackPressed() {
		return false;
	}


	@Override
	public void onSelected() {
		super.onSelected();
		// Selecting this tab clears the media-share notification.
		MediaShareNotification.clearNotification(mAppContext);
	}


	@Override
	protected SyncManager getSyncManager() {
		FragmentActivity activity = getActivity();
		// Returns null when the host activity does not implement SyncManager; every caller in this
		// class checks for null first.
		return (activity instanceof SyncManager) ? (SyncManager) activity : null;
	}


	@Override
	protected SyncManager.Module getModule() {
		return SyncManager.Module.ACTIVITY_FEED;
	}


	@Override
	protected int[] getSwipeableChildrenIDs() {
		// Both the list and the empty placeholder are listed, so the swipe gesture is covered
		// whether or not the feed has rows.
		return new int[] { R.id.listview, R.id.empty_view };
	}
	@Override
	protected void refreshUI() {
		Log.d(TAG, "refreshUI() +++ ");
		
	};


	/**
	 * Captures the context and event when the task is built, so the work uses the confirmed event
	 * even if mSelectedEvent changes later.
	 */
	private class DeleteEventAsynch extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		private EventPojo mEvent;

		public DeleteEventAsynch(Context context, EventPojo event) {
			this.mContext = context;
			this.mEvent = event;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String fileGuid = mEvent.getFileGuid();
			// The local row is marked deleted before the delete service is started for the same
			// GUID.
			DBFactory.getActivityDB(mContext).markEventAsDeleted(mContext, fileGuid);
			DeleteEventService.startService(mContext, fileGuid);
			// Track metrics
			AnalyticsData.Event eventData = AnalyticsData.Event.EVENT_CARD_DELETED;
			eventData.setAttributes(new AnalyticsData.AttributeBundler()
					.with("type", mEvent.getType())
					.with("id", fileGuid)
					.with("src", mEvent.getMediaSource().getSource())
					.with("traceId", XTaskTracker.getTrackerId())
					.build());
			XShareAnalytics.logEventData(mContext, eventData);
			// Runs on the background thread and asks the host to resync the activity-feed module
			// after the local change.
			SyncManager syncManager = getSyncManager();
			if (syncManager != null) {
				syncManager.syncOnDataChange(getModule());
			}
			return null;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			SyncManager syncManager = getSyncManager();
			// After the task, if a feed sync is already running, onSyncStarted is called so the
			// swipe UI reflects it.
			if (syncManager != null && syncManager.isSyncing(getModule())) {
				onSyncStarted(getModule(), "");
			}

		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onRequestPermissionsResult(int, java.lang.String[], int[])
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		Log.d(TAG, "In onRequestPermission Result. RequestCode:" + requestCode);
		RequestPermissionHelper.XSharePermission permission =
				RequestPermissionHelper.XSharePermission.getPermission(requestCode);
		// If verifyPermissions fails, the user gets a toast and the denial is logged to analytics.
		if (PermissionUtil.verifyPermissions(grantResults)) {
			// permission was granted.
			Log.d(TAG, " Permission granted");
			if (permission != null &&
					(RequestPermissionHelper.XSharePermission.CONTACTS.getRequestCode() == permission.getRequestCode())) {
				// The contacts refresh is started only on Android M and later, where runtime
				// permission grants apply.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					RefreshContactsService.startService(this.getContext());
				Log.d(TAG, "On Contacts permission granted, we are starting contacts service");
			}

		} else {
			Log.d(TAG, "Permission denied");
			Toast.makeText(mAppContext, R.string.read_contacts_denied, Toast.LENGTH_LONG).show();
			logPermissionDenial(permission);
		}
	}


	/**
	 * Logs a PERMISSION_DENIED analytics event. The requested permission strings are rendered with
	 * Arrays.toString, so a single permission becomes "[name]".
	 */
	private void logPermissionDenial(RequestPermissionHelper.XSharePermission permission) {
		String permStr = Arrays.toString(permission.getPermissions());
		AnalyticsData.Event eventData = AnalyticsData.Event.PERMISSION_DENIED;
		eventData.setAttributes(new AnalyticsData.AttributeBundler()
		.with("permit", permStr)
		.with("traceId", XTaskTracker.getTrackerId())
		.build());
		Log.d(TAG, " Permission denied :: " + eventData.toString());
		XShareAnalytics.logEventData(mAppContext, eventData);

	}
}
