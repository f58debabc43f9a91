/*
 * Adds pull-to-refresh to a fragment: a swipe calls onRefresh, which asks the subclass's
 * SyncManager to sync the subclass's module. The manager then reports back through onSyncStarted
 * and onSyncComplete, which log timing analytics, make accessibility announcements and turn the
 * spinner on or off; completion also calls refreshUI. The layout is looked up in onViewCreated, so
 * the spinner helpers do nothing before then. mStartTime carries the start time from the start
 * callback to the completion callback so the sync duration can be measured.
 */
package net.taldalor.xfinityshare.ui.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.util.concurrent.atomic.AtomicLong;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.common.ui.SyncManager;
import net.taldalor.xfinityshare.common.ui.SyncStateListener;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.view.MultiSwipeRefreshLayout;

/**
 * Class extends BaseFragment with SwipeRefreshLayout, which on swipe
 * will issue a request for the sync manager call back to check for an update
 * on the server from which it got data.
 */
public abstract class SwipeToSyncFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, SyncStateListener {
    protected static final String TAG = SwipeToSyncFragment.class.getSimpleName();

    /**
     * Assigned in onViewCreated and null until then, which is why the spinner helpers and onStop
     * check it first.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Wall-clock millis of the latest onSyncStarted; onSyncComplete subtracts it, so a start at
     * 1000 and a completion at 4500 log dur "3500".
     */
    private AtomicLong mStartTime = new AtomicLong();

    /**
     * The module passed to syncNow, checked with isSyncing in onSelected, and appended to the
     * start-of-refresh announcement.
     */
    protected abstract SyncManager.Module getModule();

    protected abstract SyncManager getSyncManager();

    /**
     * Sub types need to implement this method
     * UI refresh now!
     */
    protected abstract void refreshUI();

    /**
     * Returns the view ids that are swipeable, in case of more than one view children
     */
    protected abstract int[] getSwipeableChildrenIDs();

    /**
     * When no manager is available, the spinner that the layout showed on its own when the user
     * pulled is turned off, so it does not keep spinning with no sync behind it.
     */
    private void requestSync(SyncManager.Module module) {
        SyncManager manager = getSyncManager();
        if (manager != null) {
            manager.syncNow(module);
        } else {
            stopSyncAnimation();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclass layouts must contain a SwipeRefreshLayout with this id; a missing one fails at
        // once with a RuntimeException.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        if (mSwipeRefreshLayout == null) {
            throw new RuntimeException("SwipeToSyncFragment must have SwipeRefreshLayout with Id = @+id/swipe_container");
        }
        // Configure the refreshing colors
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.pba_swipe_refresh_blue, R.color.pba_swipe_refresh_green,
                R.color.pba_swipe_light_green);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Only a MultiSwipeRefreshLayout takes the ids of the children that may start a swipe;
        // with a plain layout, getSwipeableChildrenIDs is never called.
        if (mSwipeRefreshLayout instanceof MultiSwipeRefreshLayout)
          ((MultiSwipeRefreshLayout)mSwipeRefreshLayout).setSwipeableChildren(getSwipeableChildrenIDs());
    }

    /**
     * We overlook syncing here and rely on Sync Complete callback to synchronize the UI
     * Every fragment should have a Module Id to request sync from the server
     */
    public void onSelected() {
        Log.d(this.getClass().getSimpleName(), "onSelected() +++ ");
        if(isFragmentActive()){
            // Starts no sync itself: it sets the spinner to match whether the manager already has
            // a sync running for this module, then redraws from the current data.
            if (getSyncManager().isSyncing(getModule())) {
                startSyncAnimation();
            }else{
                stopSyncAnimation();
            }

            refreshUI();
        }else{
            Log.d(this.getClass().getSimpleName(), "Fragment is not attached to the Activity:: overlook onSelected()");
        }
    }

    @Override
    public boolean onBackPressed() {
        /**
         * Overlook Back key press for swipable fragments
         */
        return false;
    }

    @Override
    public void onSyncStarted(SyncManager.Module module, String traceId) {
        Log.d(this.getClass().getSimpleName(), "onSyncStarted() +++ ");
        // The start time is recorded even when the fragment is inactive, so the duration logged on
        // completion is still measured.
        mStartTime.set(System.currentTimeMillis());
        String val = String.valueOf(mStartTime.get());

        AnalyticsData.Event ev = AnalyticsData.Event.ACTIVITY_FEED_REFRESH_START;
        ev.setAttributes(new AnalyticsData.AttributeBundler().with("start",
                val).with("traceId", traceId).build());
        Log.d(TAG, " Sync Started :: " + ev.toString());
        XShareAnalytics.logEventData(mAppContext, ev);

        // The announcement and the spinner need an attached fragment for getView and getString, so
        // they are skipped otherwise.
        if(isFragmentActive()){
            getView().announceForAccessibility(getString(R.string.start_refresh) + getModule());
            startSyncAnimation();
        }else{
            Log.d(this.getClass().getSimpleName(), "Fragment is not attached to the Activity:: overlook onSyncStarted()");
        }

    }

    @Override
    public void onSyncComplete(SyncManager.Module module, Object success, String traceId) {
        Log.d(this.getClass().getSimpleName(), "onSyncCompleted() +++ ");
        // Elapsed milliseconds since the last onSyncStarted, sent as the "dur" attribute.
        long result = System.currentTimeMillis() - mStartTime.get();
        String val = String.valueOf(result);

        AnalyticsData.Event ev = AnalyticsData.Event.ACTIVITY_FEED_REFRESH_COMPLETED;
        ev.setAttributes(new AnalyticsData.AttributeBundler().with("dur",
                val).with("traceId", traceId).build());
        Log.d(TAG, " Sync Completed :: " + ev.toString());
        XShareAnalytics.logEventData(mAppContext, ev);


        // On completion the spinner stops and refreshUI reloads the data; both are skipped while
        // the fragment is detached.
        if(isFragmentActive()){
            getView().announceForAccessibility(getString(R.string.end_refresh));
            stopSyncAnimation();
            refreshUI();

        }else{
            Log.d(this.getClass().getSimpleName(), "Fragment is not attached to the Activity:: overlook onSyncComplete()");
        }

    }

    protected void startSyncAnimation() {
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    protected void stopSyncAnimation() {
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Called by the layout when the user swipes down, after the layout has already shown the
        // spinner.
        requestSync(getModule());
    }

    /*
     *  Stops the refresh spinner if the user swipes and walks away from the app
     */
    @Override
    public void onStop() {
        super.onStop();
        // Clears a spinner left running when the fragment stops, for example when the user leaves
        // mid-sync; the sync request itself is not cancelled here.
        if(mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

}
