package net.taldalor.xfinityshare.common.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads the cursor that buildCursor returns on a worker thread and reloads it whenever a change is
 * notified on the given URI (ContentURINotifier for the app's own sqlite:// URIs, the media
 * provider for content:// URIs).
 */
public abstract class PBACursorLoader extends AsyncTaskLoader<Cursor> {

    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private final Uri mNotifyUri;
    private Cursor mCursor;

    public PBACursorLoader(Context context, Uri notifyUri) {
        super(context);
        mNotifyUri = notifyUri;
    }

    /** Runs on the loader's worker thread. */
    protected abstract Cursor buildCursor();

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = buildCursor();
        if (cursor != null) {
            // Fills the window here, off the main thread.
            cursor.getCount();
        }
        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor oldCursor = mCursor;
        mCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mNotifyUri != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            getContext().getContentResolver().registerContentObserver(mNotifyUri, true, mObserver);
        }
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        getContext().getContentResolver().unregisterContentObserver(mObserver);
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
