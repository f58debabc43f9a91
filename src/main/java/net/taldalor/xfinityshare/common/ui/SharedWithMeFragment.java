/*
 * Shows the shares that other users have shared with this user, as a list fed by a cursor loader
 * with id 0. onActivityCreated warns when the contacts permission is missing, starts the loader
 * and wires row clicks to open the share's media screen. Each finished load goes through
 * setAdapter, which builds the adapter on the first cursor, swaps the cursor on later loads and
 * shows the empty view when there are no rows. Swipe-to-sync is tied to the host activity when it
 * acts as a SyncManager, using the SHARES module.
 */
package net.taldalor.xfinityshare.common.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.notification.MediaShareNotification;
import net.taldalor.xfinityshare.pojo.SharedWithMePojo;
import net.taldalor.xfinityshare.ui.base.RequestPermissionHelper;
import net.taldalor.xfinityshare.ui.base.SwipeToSyncFragment;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.PermissionUtil;

public class SharedWithMeFragment extends SwipeToSyncFragment implements LoaderManager.LoaderCallbacks<Cursor>,View.OnClickListener{

	public static final String TAG = SharedWithMeFragment.class.getSimpleName();
	
	private ListView mListView = null;
	private SharedWithMeListAdapter mAdapter;
	/**
	 * Application context captured in onAttach, which runs before onCreateView and
	 * onActivityCreated, so it is set before the permission check, loader and adapter use it.
	 */
	private Context mAppContext;
	private LinearLayout mEmptyView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.collections_list, container, false);
		mListView = (ListView) view.findViewById(R.id.listview);
		mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);
		setHasOptionsMenu(true);	
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAppContext = activity.getApplicationContext();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		/* NOTE: Check Read Contact permission, as its necessary to display in Shared with me */
		if (!PermissionUtil.hasSelfPermission(mAppContext, RequestPermissionHelper.XSharePermission.CONTACTS.getPermissions())) {
			Toast.makeText(mAppContext, R.string.read_contacts_denied, Toast.LENGTH_LONG).show();
		}
		// Id 0 is the same id destroyed in onDestroy; initLoader reuses an existing loader with
		// this id instead of creating a second one.
		getLoaderManager().initLoader(0,null,this);
		// The list stays without an adapter until the first cursor arrives, because the adapter
		// reads its column indexes from that cursor.
		mListView.setAdapter(null);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mAdapter.getValueObjAt(position) != null) {
					// Opens the media screen with the row's share id and display name.
					CollectionsMediaHolderActivity.startActivity(getActivity(),(mAdapter.getValueObjAt(position)).getItemId(),(mAdapter.getValueObjAt(position)).getDisplayName(),false);
				}
			}
		});
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	
   @Override
    public void onClick(View v) {
    	
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new SharedWithMeLoader(mAppContext);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		setAdapter(data);
	}

	/**
	 * The first call creates the adapter from the cursor and attaches it to the list; every later
	 * call only swaps the cursor, so the column indexes read on creation are reused for each new
	 * cursor.
	 */
	private void setAdapter(Cursor data){
		if (mAdapter != null) {
			mAdapter.changeCursor(data);
		} else {
			mAdapter = new SharedWithMeListAdapter(mAppContext, data,R.layout.collections_list_item);
			mListView.setAdapter(mAdapter);
		}
		// The empty view is toggled on the UI thread from the adapter's row count: zero rows shows
		// it, any other count hides it.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mAdapter.getCount() == 0) {
					mEmptyView.setVisibility(View.VISIBLE);
				} else {
					mEmptyView.setVisibility(View.GONE);
				}
			}
		});
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor from the adapter when the loader resets, so the list stops reading from
		// it.
		if (null != mAdapter)
			mAdapter.changeCursor(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mListView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		// Tears down loader 0, which onActivityCreated started.
		getLoaderManager().destroyLoader(0);
	}

	public static SharedWithMeFragment getInstance(){
		return new SharedWithMeFragment();
	}

	@Override
	protected SyncManager getSyncManager() {
		FragmentActivity activity = getActivity();
		// Gives null when the host activity does not implement SyncManager.
		return (activity instanceof SyncManager) ? (SyncManager)activity : null;
	}

	@Override
	protected SyncManager.Module getModule() {
		return SyncManager.Module.SHARES;
	}

	@Override
	public void onSelected() {
		super.onSelected();
		// Selecting this tab clears the media-share notification.
		MediaShareNotification.clearNotification(mAppContext);
	}

	@Override
	protected void refreshUI() {
		Log.d(getClass().getSimpleName(), "refreshUI() +++ ");
	}

	@Override
	protected int[] getSwipeableChildrenIDs() {
		// Both the list and the empty view are given, so either of them can be the swipeable
		// child, whichever is showing.
		return new int[] {R.id.listview, R.id.empty_view};
	}

}
