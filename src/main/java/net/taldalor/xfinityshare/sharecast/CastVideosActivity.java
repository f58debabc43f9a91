/*
 * Shows a swipeable pager of the device's videos, read from MediaStore newest first, while a cast
 * session held by Cast2TVService is running. The activity binds to the service in onStart and
 * unbinds in onStop. Once bound, it checks that the session is still connected, registers itself
 * for session events, and asks mHandler to drain queued cast requests. Session-end and error
 * callbacks show dialogs through runOnUiThread, and each dialog's OK button returns to the home
 * screen. The isHomePressed and shouldIgnoreSessionEnd flags decide whether leaving ends the
 * session and whether a session-end callback answers this screen's own request.
 */
package net.taldalor.xfinityshare.sharecast;

import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.common.pojo.VideoThumbnailInfo;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.dialogs.ButtonedDialogCompat;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.gallery.GalleryVideoAdapter;
import net.taldalor.xfinityshare.gallery.MediaItem;
import net.taldalor.xfinityshare.ui.base.DetailsActivity;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.VideoFrameImageLoader;
import net.taldalor.xfinityshare.view.CenterAlignedTextImageButton;
import net.taldalor.xfinityshare.view.CubeOutTransformer;
import net.taldalor.xfinityshare.view.TextView_PBA;

import cz.msebera.android.httpclient.util.TextUtils;

/**
 * Activity to interact with user instead of launching the gallery
 * applications.
 */
public class CastVideosActivity extends DetailsActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		ButtonedDialogCompat.DialogBtnClickListener, WebRTCCallbacks {

	private ViewPager viewPager;
	/**
	 * Holds the intent's "position" extra, which defaults to 0; onPostExecute compares it with
	 * each item's MediaStore ID, not its list index, to choose the page to show.
	 */
	private int position;
	/**
	 * Replaced with a new list on the background thread in doInBackground and read on the UI
	 * thread in onPostExecute.
	 */
	ArrayList<MediaItem> mediaItems;
	private VideoFrameImageLoader mVideoLoader;

	private static final String TAG = CastVideosActivity.class.getSimpleName();

	private boolean mBound = false;
	private Cast2TVService mService;
	/**
	 * True after every onResume. When it is still true in onStop, a connected session is ended and
	 * the activity finishes, so leaving by any route other than back, endSession or the end dialog
	 * stops casting.
	 */
	private boolean isHomePressed = true;
	/**
	 * Set by endSession so that the next onSessionEnd is treated as the echo of this screen's own
	 * request: it only resets the flag instead of showing the ended dialog.
	 */
	private boolean shouldIgnoreSessionEnd = false;

	/** Defines callbacks for service binding */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast holds only if Cast2TVService hands back its ShareCastServiceBinder from
			// onBind.
			Cast2TVService.ShareCastServiceBinder binder = (Cast2TVService.ShareCastServiceBinder) service;

			mService = binder.getService();
			// Set before onBound so that getShareCastProvider already returns the service while
			// onBound and the queue processing it triggers are running.
			mBound = true;
			onBound();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
			onUnbound();
		}
	};

	/**
	 * Message codes for mHandler: QUEUE_REQUEST stores a path/name Bundle, and PROCESS_REQUEST
	 * drains the stored bundles into castPhoto.
	 */
	private static final int QUEUE_REQUEST = 100;
	private static final int PROCESS_REQUEST = 101;

	/**
	 * Tells onDialogPositiveBtnClick which dialog's OK button was pressed.
	 */
	private static final int END_DIALOG_REQUEST_CODE = 111;
	private static final int ERROR_DIALOG_REQUEST_CODE = 222;

	/**
	 * Bundle keys written by createMessage and read back in handleMessage; both sides must use the
	 * same keys.
	 */
	private final String PATH = "image_path";
	private final String NAME = "image_name";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallery_item_view);

		// Keeps the screen awake while this cast screen is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// set up the toolbar
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((TextView_PBA) findViewById(R.id.toolbar_title))
				.setText(R.string.casting_now);

		viewPager = (ViewPager) findViewById(R.id.gallery_pager);
		position = getIntent().getExtras().getInt("position", 0);
		// load the videos from the MediaStore in the background
		new FetchGalleryItemsAsyncTask().execute();

		// Created after the fetch task is started, but onPostExecute cannot run until onCreate has
		// returned, so the loader exists before the adapter builds any page.
		mVideoLoader = new VideoFrameImageLoader(
				getApplicationContext(), 0,
				576,
				768);

		final CenterAlignedTextImageButton endBtn = (CenterAlignedTextImageButton) findViewById(R.id.endBtn);
		// The end button starts hidden and disabled, so ending from this screen goes through the
		// cancel menu item; onClick still handles the button's ID.
		endBtn.setVisibility(View.GONE);
		endBtn.setEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-armed on each resume because back, endSession or the end dialog may have cleared it
		// earlier.
		isHomePressed = true;
	}

	@Override
	public void onBackPressed() {
		// Cleared so that the onStop that follows finish leaves the session running.
		isHomePressed = false;
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// BIND_AUTO_CREATE creates the service if needed; the matching unbindService is in onStop.
		bindService(new Intent(this, Cast2TVService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			return true;
		case R.id.cancel:
			// endSession also clears isHomePressed, so the later onStop does not try to end the
			// session a second time.
			endSession();
			HomeActivity.startActivity(CastVideosActivity.this);
			// falls through to the default handling
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (isHomePressed) {
			// The session is ended only while it is still connected; either way the activity
			// finishes.
			if (mService != null && mService.isSessionConnected())
				endSession();
			finish();
		}

		// Unbind from the service; the bind made in onStart() is released even if the connection
		// callback has not arrived yet, and the listener is dropped only while it is still this screen.
		if (mService != null)
			mService.unregisterCastEventListener(this);
		unbindService(mConnection);
		mBound = false;

		if (mHandler != null) {
			// Drops a pending PROCESS_REQUEST, which would otherwise run after unbinding, when
			// getShareCastProvider returns null.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Runs on the UI thread once binding completes. If the session has already dropped, the screen
	 * has nothing to show and goes home. Otherwise it subscribes to session events and posts
	 * PROCESS_REQUEST, so requests queued before binding are cast once this callback returns.
	 */
	protected void onBound() {
		Log.d(TAG, "Bound to the service");

		if (!mService.isSessionConnected()) {
			onUnbound();
			HomeActivity.startActivity(CastVideosActivity.this);
			finish();

		} else {
			mService.registerCastEventListener(this);
			mHandler.sendEmptyMessage(PROCESS_REQUEST);
		}
	}

	protected void onUnbound() {
		Log.d(TAG, "Disconnected from Service");
		// Only the listener is cleared, and only while it is still this screen. mService keeps its reference.
		mService.unregisterCastEventListener(this);
	}

	/**
	 * Returns null while unbound, so callers check isBound first or run only after onBound.
	 */
	protected Cast2TVService getShareCastProvider() {
		return mBound ? mService : null;
	}

	protected boolean isBound() {
		return mBound;
	}

	/**
	 * Does nothing while unbound; the path is not kept for later.
	 */
	public void startSession(String path) {
		if (isBound()) {
			getShareCastProvider().startPhotoSession(path);
		}
	}

	/**
	 * Builds a QUEUE_REQUEST whose target is already mHandler, carrying path and name under the
	 * PATH and NAME keys.
	 */
	private Message createMessage(String path, String name) {
		final Message msg = mHandler.obtainMessage();
		msg.what = QUEUE_REQUEST;

		Bundle b = new Bundle();
		b.putString(PATH, path);
		b.putString(NAME, name);

		msg.setData(b);

		return msg;
	}

	public void castVideo(String path, String name) {
		Log.d(TAG, "Casting video :: path : " + path + " : name : " + name);

		if (!isBound()) {
			Log.i(TAG,"++++++++  Not Bound.....Enqueing ++++++++++");
		}

	}

	/**
	 * Sets shouldIgnoreSessionEnd before asking the service to end, so the resulting onSessionEnd
	 * does not reopen the ended dialog. It also clears isHomePressed so onStop will not end the
	 * session again. Does nothing while unbound.
	 */
	public void endSession() {
		if (isBound()) {
			shouldIgnoreSessionEnd = true;
			isHomePressed = false;
			getShareCastProvider().endPhotoSession(true);
		}
	}

	private Handler mHandler = new Handler() {
		// FIFO of pending cast requests. It is touched only inside handleMessage, on the thread
		// whose looper this Handler was created with.
		final Queue<Bundle> queue = new LinkedList<Bundle>();

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case QUEUE_REQUEST:
				Log.d(TAG, "Queing Message");
				queue.add(msg.getData());
				break;

			case PROCESS_REQUEST:
				Log.d(TAG, "Processing Queued Messages :" + queue.size());
				Bundle b;
				// Drains in arrival order; bundles with an empty or null path are dropped without
				// casting.
				while ((b = queue.poll()) != null) {
					String path = b.getString(PATH);
					String name = b.getString(NAME);

					if (!TextUtils.isEmpty(path)) {
						// Reached only after onBound has sent PROCESS_REQUEST, and onStop removes
						// pending messages, so the provider is non-null here.
						getShareCastProvider().castPhoto(path, name);
					}
				}
				// The queue is empty now, so any further PROCESS_REQUEST already posted would find
				// nothing to do.
				removeMessages(PROCESS_REQUEST);
				Log.d(TAG, "Queue processed (Pending Items): " + queue.size());
				break;
			}
		}
	};

	/**
	 * Builds the thumbnail request from the file path, while unLoadImage evicts by URI; both come
	 * from the same DATA column in doInBackground.
	 */
	public void loadImage(MediaItem mediaItem, ImageView imageView) {
		// 1 - is the type of thumbnail
		VideoThumbnailInfo imageInfo = new VideoThumbnailInfo(mediaItem.getmPath(), 1);
		Log.d(TAG, "Thumbnail Info :: " + imageInfo.toString());
		mVideoLoader.loadImage(imageInfo, imageView);
	}

	public void unLoadImage(MediaItem mediaItem) {
		mVideoLoader.removeImageFromMemory(mediaItem.getURI());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	private class FetchGalleryItemsAsyncTask extends
			AsyncTask<Void, Void, Void> {
		public FetchGalleryItemsAsyncTask() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			Cursor cursor = null;
			cursor = buildCursor();
			// Created after the query but before the try, so even if reading a row throws,
			// onPostExecute gets a list holding the rows read so far.
			mediaItems = new ArrayList<MediaItem>();
			try {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							MediaItem mediaItem = new MediaItem();
							mediaItem.setID(cursor.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)));
							// The URI is a file URI built from the DATA path, not a content URI.
							Uri uri = Uri.fromFile(new File(cursor.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))));
							mediaItem.setURI(uri);
							mediaItem.setmMimeType(cursor.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)));
							mediaItem
									.setmName(cursor.getString(cursor
											.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)));
							mediaItem.setmSize(cursor.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
							mediaItem.setmPath(cursor.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
							mediaItems.add(mediaItem);
						} while (cursor.moveToNext());
					}
				}
			} catch (Exception e) {
				// Any failure while reading rows is logged, and the rows already added are kept.
				Log.w(TAG, "Error loading image data", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// pass the items to our PagerAdapter
			// and set the ViewPager to the correct position in the video set
			Log.d(TAG, "FetchGalleryItemsAsyncTask::onPostExecute. Cursor count : "
					+ mediaItems.toString());
			int size = mediaItems.size();
			GalleryVideoAdapter adapter = new GalleryVideoAdapter(
					getSupportFragmentManager(), mediaItems);
			// Keeps one page on each side of the current page alive.
			viewPager.setOffscreenPageLimit(1);
			viewPager.addOnPageChangeListener(CastVideosActivity.this);
			viewPager.setPageTransformer(true, new CubeOutTransformer());
			viewPager.setAdapter(adapter);
			for (int i = 0; i < size; i++) {
				// Example: if position is 42 and the item at index 3 has ID 42, the pager moves to
				// page 3; if no ID matches, it stays on page 0.
				if (mediaItems.get(i).getID() == position) {
					final int fakePosition = i;
					viewPager.setCurrentItem(i);
					// Moving to the page that is already current fires no page-selected callback,
					// so index 0 reports it by hand.
					if (fakePosition == 0)
						onPageSelected(0);
				}
			}
		}
	}

	public void playVideo(MediaItem mediaItem) {
		// The name joins the ID and the display name, so ID 42 with "clip.mp4" gives "42clip.mp4".
		castVideo(mediaItem.getmPath(), mediaItem.getID() + mediaItem.getmName());
	}

	public void pauseVideo(MediaItem mediaItem) {
		String path = mediaItem.getmPath();
		String name = mediaItem.getID() + mediaItem.getmName();
	}

	/**
	 * Queries the external files table for videos larger than zero bytes, newest "datetaken"
	 * first. The caller owns the returned cursor and must close it.
	 */
	public Cursor buildCursor() {
		Uri baseUri = MediaStore.Files.getContentUri("external");
		String[] projection = { MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				"datetaken",
				MediaStore.Files.FileColumns._ID };

		// The constant values are written straight into the selection, so no selection arguments
		// are passed.
		String selection = new StringBuilder(1024)
				.append(MediaStore.Files.FileColumns.MEDIA_TYPE)
				.append("=")
				.append(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
				.append(" AND ").append(MediaStore.Files.FileColumns.SIZE)
				.append(" > 0").toString();
		String sortOrder = "datetaken" + " desc";

		return getContentResolver().query(baseUri, projection, selection, null,
				sortOrder);
	}

	@Override
	public void onPageSelected(int position) {
		Log.i(TAG," +++++++++ onPageSelected ++++++++++++"+position);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cancel, menu);
		return true;
	}

	/********************************************************************************/

	@Override
	public void onSessionEstablished(String sessionId) {
		// Nothing to do.
		Log.d(TAG, String.format("+++ Session [%s] Started()", sessionId));
	}

	/**
	 * If the end was not requested by this screen, it ends its side of the session and shows the
	 * ended dialog; the endSession call sets the flag, so a repeated end callback is swallowed. If
	 * this screen did request the end, the flag is just reset.
	 */
	@Override
	public void onSessionEnd(String id) {
		Log.d(TAG, String.format("+++ Session [%s] Ended()", id));
		if (!shouldIgnoreSessionEnd) {
			endSession();

			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CastVideosActivity.this.createEndDialog();
				}
			});
		} else {
			shouldIgnoreSessionEnd = false;
		}

	}

	/**
	 * Ends the session first, which sets shouldIgnoreSessionEnd, so a following onSessionEnd only
	 * resets the flag and the user sees the error dialog rather than the ended dialog.
	 */
	@Override
	public void onError(String sid, int errorCode, final String userErrorMsg) {
		Log.d(TAG, "+++ onError Callback ++");
		endSession();

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CastVideosActivity.this.createErrorDialog(userErrorMsg);
			}
		});
	}

	@Override
	public void onSessionAck(String sid) {
		Log.i(TAG,String.format("+++ Session [%s] Acknowledged ", sid));
	}

	@Override
	public void onSocketCreated() {

	}

	/**
	 * Not cancellable, so the user leaves only through OK, which onDialogPositiveBtnClick handles
	 * with END_DIALOG_REQUEST_CODE.
	 */
	private void createEndDialog() {
		final FragmentManager fm = this.getSupportFragmentManager();
		DialogBuilder.createBuilder(fm)
				.setButtonLabels(new int[] { R.string.ok }).setCancellable(false)
				.setTitle(R.string.session_ended).setMessage(getString(R.string.cast_ended))
				.setRequestCode(END_DIALOG_REQUEST_CODE).show(this, TAG);
	}

	private void createErrorDialog(String message) {
		final FragmentManager fm = this.getSupportFragmentManager();
		DialogBuilder.createBuilder(fm)
				.setButtonLabels(new int[] { R.string.ok }).setCancellable(false)
				.setTitle(R.string.session_ended).setMessage(message)
				.setRequestCode(ERROR_DIALOG_REQUEST_CODE).show(this, TAG);

	}

	/**
	 * Logs the analytics event before ending, because logUserIntentToEndSession reads the session
	 * ID from the still-bound service.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.endBtn) {
			Log.i(TAG,"End button clicked. Ending Cast session");
			logUserIntentToEndSession();
			endSession();
			HomeActivity.startActivity(CastVideosActivity.this);
			finish();
		}
	}

	@Override
	public void onDialogPositiveBtnClick(DialogFragment dialog, int requestCode) {
		super.onDialogPositiveBtnClick(dialog, requestCode);

		switch (requestCode) {
		case END_DIALOG_REQUEST_CODE:
			Log.i(TAG,"+++++ createEndDialog OK Button +++++++");
			// The session has already ended, so only isHomePressed is cleared; onStop then leaves
			// the service alone.
			isHomePressed = false;
			HomeActivity.startActivity(this);
			finish();
			break;
		case ERROR_DIALOG_REQUEST_CODE:
			Log.i(TAG,"+++++ createErrorDialog OK Button +++++++");
			// Ending again is harmless because endSession acts only while bound.
			endSession();
			HomeActivity.startActivity(this);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public AnalyticsData.Screen getScreenName() {
		return AnalyticsData.Screen.CAST_PHOTOS_SCREEN;
	}
	
	/**
	 * Logs CAST_ENDED only while bound, tagged with the service's session ID as roomId and the
	 * foreground task ID as traceId.
	 */
	@Override
	public void logUserIntentToEndSession() {
		if(mBound){
			String roomId = getShareCastProvider().getSessionId();
			AnalyticsData.Event castEvt = AnalyticsData.Event.CAST_ENDED;
			AnalyticsData.AttributeBundler bundler = new AnalyticsData.AttributeBundler()
					.with("roomId", roomId)
					.with("traceId",
						  XTaskTracker.getInstance().fetchForegroundTaskID());
			castEvt.setAttributes(bundler.build());

			XShareAnalytics.logEventData(getApplicationContext(), castEvt);
		}
	}
}
