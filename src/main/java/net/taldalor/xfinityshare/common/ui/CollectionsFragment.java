/*
 * Shows the collections list from a loaded cursor, with an empty-state view and swipe-to-sync
 * support. onCreateView inflates the layout and keeps the list and empty views. onActivityCreated
 * starts loader 0, whose CollectionsLoader cursor reaches onLoadFinished. There it is put into
 * CollectionsListAdapter, which is created on the first delivery and has its cursor swapped on
 * later ones. Tapping a row opens CollectionsMediaHolderActivity with that row's item id and tag
 * name. The same loader id 0 is passed to initLoader and to destroyLoader in onDestroy.
 */
package net.taldalor.xfinityshare.common.ui;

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

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.ui.base.SwipeToSyncFragment;
import net.taldalor.xfinityshare.utilities.Log;

public class CollectionsFragment extends SwipeToSyncFragment implements LoaderManager.LoaderCallbacks<Cursor>{

    private LinearLayout mEmptyView;
    private ListView mListView = null;
    private CollectionsListAdapter mAdapter;

    private static final String TAG = CollectionsFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreate(bundle);
        View view = layoutInflater.inflate(R.layout.collections_list, viewGroup, false);

        mListView = (ListView)view.findViewById(R.id.listview);
        mEmptyView = (LinearLayout)view.findViewById(R.id.empty_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getLoaderManager().initLoader(0, null, this);

        // The list has no adapter until the first cursor arrives, when setAdapter attaches one.
        mListView.setAdapter(null);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // A null value object at the tapped position means the tap is ignored; otherwise
                // its id and tag name are read from the same position.
                if (mAdapter.getValueObjAt(position) != null)
                {
                	CollectionsMediaHolderActivity.startActivity(getActivity(), mAdapter.getValueObjAt(position).getItemId(), mAdapter.getValueObjAt(position).getTagName(), true);
                }
            }
        });

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new CollectionsLoader(mAppContext);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    	setAdapter(cursor);
    }

    private void setAdapter(Cursor cursor)
    {
    	// After the first load the adapter is kept and only its cursor is replaced. The column
    	// indexes it read from the first cursor in its constructor are reused for every later
    	// cursor.
    	if (mAdapter != null) {
            mAdapter.changeCursor(cursor);
        } else {
            mAdapter = new CollectionsListAdapter(mAppContext, cursor, R.layout.collections_list_item);
            mListView.setAdapter(mAdapter);
        }

        // The empty view is shown only when the adapter has zero rows, for example when a load
        // returns no collections, and is hidden otherwise.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter.getCount() == 0) {
                	mEmptyView.setVisibility(View.VISIBLE);
                } else {
                	mEmptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets, so the list no longer reads data the
        // loader has released.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        // Uses id 0, the same id passed to initLoader.
        getLoaderManager().destroyLoader(0);
    }

    public static CollectionsFragment getInstance()
    {
        return new CollectionsFragment();
    }

    @Override
    protected SyncManager getSyncManager() {
        FragmentActivity activity = getActivity();
        // Returns null when the hosting activity does not implement SyncManager.
        return activity instanceof SyncManager ? (SyncManager) activity : null;
    }
    
    @Override
    protected SyncManager.Module getModule() {
        return SyncManager.Module.COLLECTIONS;
    }
    
    @Override
    protected void refreshUI() {
        Log.d(getClass().getSimpleName(), "refreshUI() +++ ");
    }

    @Override
    protected int[] getSwipeableChildrenIDs() {
        // Lists the ids of both the list and the empty view; setAdapter keeps one visible and the
        // other gone.
        return new int[] { R.id.listview, R.id.empty_view };
    }

}
