/*
 * Runs one upload control call on an AsyncTask background thread. The constructor stores an action
 * code, an upload id and an UploadMessenger, and doInBackground calls abortUpload, pauseUpload or
 * restartUpload on it. Nothing is sent unless mBound is true and the messenger is non-null, and
 * unknown codes do nothing.
 */
package net.taldalor.xfinityshare.service;

import android.os.AsyncTask;

import net.taldalor.xfinityshare.utilities.Log;

/**
 * Wrapper class to pass upload control actions to the upload service
 * 
 *
 */
public class SConnAsynch extends AsyncTask<Void, Void, Void> {
	private final static String TAG = SConnAsynch.class.getSimpleName();
	private int mAction;
	private Object mData;
	private boolean mBound;
	
	/**
	 * Service manager
	 */
	private UploadMessenger mServiceMgr;

	public SConnAsynch(int action, Object object ,UploadMessenger serviceMgr,
			boolean bound) {
		this.mAction = action;
		this.mData = object;
		this.mServiceMgr = serviceMgr;
		this.mBound = bound;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... params) {
		// mData must hold a Long; any other value or null throws on the cast, and like any failure
		// in the call it is only logged.
		try {
			// Action codes: 851 = abort, 854 = pause, 855 = restart
			switch (mAction) {
			case 851:
				if (mBound && mServiceMgr != null) {
					mServiceMgr.abortUpload((long) mData);
				}
				break;
			case 854:
				if (mBound && mServiceMgr != null) {
					mServiceMgr.pauseUpload((long) mData);
				}
				break;
			case 855:
				if (mBound && mServiceMgr != null) {
					mServiceMgr.restartUpload((long) mData);
				}
				break;
			}
		} catch (Exception e) {
			Log.w(TAG, "Send message to service failed", e);
		}
		return null;
	}
}
