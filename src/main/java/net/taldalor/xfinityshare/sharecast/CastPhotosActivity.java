/*
 * Shows the device's images in a swipeable pager and casts whichever page is selected to the TV
 * through the bound Cast2TVService. onCreate starts a background MediaStore query that fills
 * mediaItems, and its onPostExecute installs the adapter and jumps to the item whose ID matches
 * the "position" extra. onStart binds the service; the connection callback sets mService and
 * mBound, then onBound either returns home when no session is connected or posts PROCESS_REQUEST
 * to send photos that were queued while unbound. Session callbacks end the phone's side and show a
 * dialog whose OK button returns home, and isHomePressed decides whether onStop ends the session.
 */
package net.taldalor.xfinityshare.sharecast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.dialogs.ButtonedDialogCompat;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.gallery.GalleryImageAdapter;
import net.taldalor.xfinityshare.gallery.MediaItem;
import net.taldalor.xfinityshare.ui.base.DetailsActivity;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.PhotoImageLoaderNew;
import net.taldalor.xfinityshare.view.CenterAlignedTextImageButton;
import net.taldalor.xfinityshare.view.CubeOutTransformer;
import net.taldalor.xfinityshare.view.TextView_PBA;

import cz.msebera.android.httpclient.util.TextUtils;

/**
 * Provides functionality to preview and cast images to the TV
 */
public class CastPhotosActivity extends DetailsActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        ButtonedDialogCompat.DialogBtnClickListener, WebRTCCallbacks {
    /**
     * The Constant POSITION.
     */
    private static final String POSITION = "position";

    /**
     * Message codes for mHandler: QUEUE_REQUEST stores one photo to cast later, and
     * PROCESS_REQUEST drains everything stored so far.
     */
    private static final int QUEUE_REQUEST = 100;

    private static final int PROCESS_REQUEST = 101;

    /**
     * The Constant TAG.
     */
    private static final String TAG = CastPhotosActivity.class.getSimpleName();

    /**
     * The position.
     */
    private int position;

    /**
     * The view pager.
     */
    private ViewPager viewPager;

    /**
     * Keys for the photo data held in queued messages
     */
    private final String PATH = "image_path";
    /**
     * Both keys are written by createMessage and read back when PROCESS_REQUEST drains the queue.
     */
    private final String NAME = "image_name";

    /**
     * True only between onServiceConnected and either onServiceDisconnected or onStop.
     * getShareCastProvider returns null whenever it is false.
     */
    private boolean mBound = false;
    private Cast2TVService mService;
    private PhotoImageLoaderNew mPhotoLoader;
    /**
     * Reset to true on every onResume and cleared by back, by endSession and by the end dialog's
     * OK. If it is still true at onStop, the screen was left some other way, so onStop ends a
     * connected session and finishes.
     */
    private boolean isHomePressed = true;

    /**
     * Set by endSession just before asking the service to end. The next onSessionEnd then only
     * clears it instead of showing the end dialog, so a session the phone ended itself raises no
     * dialog.
     */
    private boolean shouldIgnoreSessionEnd = false;

    /**
     * Passed to DialogBuilder and matched in onDialogPositiveBtnClick to tell the two dialogs
     * apart.
     */
    private static final int END_DIALOG_REQUEST_CODE = 111;
    private static final int ERROR_DIALOG_REQUEST_CODE = 222;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_item_view);

        // Keeps the display awake for the whole cast.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setting up toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView_PBA titleTxt = (TextView_PBA) findViewById(R.id.toolbar_title);
        titleTxt.setText(getString(R.string.casting_now));
        viewPager = (ViewPager) findViewById(R.id.gallery_pager);
        // The launching intent must carry extras. The value is later compared with MediaStore IDs,
        // not with list indexes, and defaults to 0.
        position = getIntent().getExtras().getInt(POSITION, 0);

        // mediaItems stays null until this task's background step assigns it, and the pager gets
        // no adapter until it finishes.
        new FetchGalleryItemsAsyncTask().execute();

        mPhotoLoader = new PhotoImageLoaderNew(getApplicationContext(), 0, 576, 768);
        mPhotoLoader.addImageCache(getFragmentManager(), 0.6f);
        mPhotoLoader.setImageFadeIn(true);
        // hide the button
        final CenterAlignedTextImageButton endBtn = (CenterAlignedTextImageButton) findViewById(R.id.endBtn);
        // Ending is offered through the toolbar cancel item instead; onClick still handles this
        // button if it is shown.
        endBtn.setVisibility(View.GONE);
        endBtn.setEnabled(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground re-arms the rule that leaving by any means but back ends
        // the session.
        isHomePressed = true;
    }

    /*
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Clearing the flag first makes the following onStop skip endSession, so backing out
        // leaves the cast running.
        isHomePressed = false;
        finish();
    }

    // Connect to service
    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = new Intent(this, Cast2TVService.class);
        // BIND_AUTO_CREATE starts the service if needed. The result arrives later in mConnection,
        // so mService may still be null right after this call.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves exactly like the back key.
                onBackPressed();
                break;

            case R.id.cancel:
                Log.i(TAG, "Close menu button clicked. Ending Cast session");
                // Analytics is recorded before the session is ended, so the event carries the
                // session ID read at that moment. It is recorded only while bound.
                logUserIntentToEndSession();
                endSession();
                HomeActivity.startActivity(this);
                // falls through so the base class also handles the item

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop!");

        // Reached when the screen is hidden without back, the cancel item, or a dialog's OK, for
        // example by pressing home.
        if (isHomePressed) {
            if (mService != null && mService.isSessionConnected()) {
                endSession();
            }
            finish();
        }

        // Unbind from the service; the bind made in onStart() is released even if the connection
        // callback has not arrived yet, and the listener is dropped only while it is still this screen.
        if (mService != null)
            mService.unregisterCastEventListener(this);
        // The bind made in onStart is released even if the connection callback has not yet
        // arrived.
        unbindService(mConnection);
        mBound = false;

        if (mHandler != null) {
            // Drops messages still waiting in the looper, including QUEUE_REQUEST ones not yet
            // moved into the handler's queue. Bundles already in that queue stay there for the
            // next PROCESS_REQUEST.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Called when the service connection is established
     */
    protected void onBound() {
        Log.d(TAG, "Bound to the service");

        // Registers before checking the session so the session callbacks reach this screen.
        mService.registerCastEventListener(this);

        // When the session is gone, the listener is dropped and the screen returns home; mBound
        // stays true until onStop unbinds.
        if (!mService.isSessionConnected()) {
            // Session was terminated when the phone was off this Activity
            onUnbound();
            HomeActivity.startActivity(this);
            finish();
        } else {
            // sending a message to Queue for processing
            mHandler.sendEmptyMessage(PROCESS_REQUEST);
        }
    }

    /**
     * Called when the service connection is lost
     */
    protected void onUnbound() {
        Log.d(TAG, "Disconnected from Service");

        // The same listener is also removed in onStop whenever mService is set.
        mService.unregisterCastEventListener(this);
    }

    /**
     * @return Media content provider for the service
     */
    protected Cast2TVService getShareCastProvider() {
        // Callers check isBound first, so the null branch is not dereferenced there.
        return mBound ? mService : null;
    }

    /**
     * @return boolean representing whether the activity is currently bound to the cast service
     */
    protected boolean isBound() {
        return mBound;
    }

    public void startSession(String turl) {
        // When not bound, nothing is started and nothing is queued, unlike castPhoto.
        if (isBound()) {
            getShareCastProvider().startPhotoSession(turl);
        }
    }

    /**
     * The message comes from mHandler's pool, so it targets mHandler. Each bundle carries exactly
     * one photo's path and name.
     */
    private Message createMessage(String path, String name) {
        Message message = mHandler.obtainMessage();
        message.what = QUEUE_REQUEST;
        Bundle data = new Bundle();
        data.putString(PATH, path);
        data.putString(NAME, name);
        message.setData(data);
        return message;
    }

    /**
     * Photos sent before the service connects, such as the initial page, wait in mHandler's queue
     * in arrival order until onBound posts PROCESS_REQUEST.
     */
    public void castPhoto(String value, String fileName) {
        if (isBound()) {
            getShareCastProvider().castPhoto(value, fileName);
        } else {
            Log.i(TAG, "++++++++  Not Bound.....Enqueing ++++++++++");
            mHandler.sendMessage(createMessage(value, fileName));
        }
    }

    /**
     * Does nothing when unbound. When bound, it also clears isHomePressed, so a later onStop will
     * not try to end the same session again.
     */
    public void endSession() {
        Log.d(TAG, "@endSession with isBound() :: " + isBound());
        if (isBound()) {
            shouldIgnoreSessionEnd = true;
            isHomePressed = false;
            getShareCastProvider().endPhotoSession(true);
        }
    }

    /**
     * Decoding and caching are delegated to the shared loader and keyed by the item's URI;
     * unLoadImage evicts by the same key.
     */
    public void loadImage(MediaItem item, ImageView mImageView) {
        mPhotoLoader.loadImage(item.getURI(), mImageView);

    }

    public void unLoadImage(MediaItem item) {
        mPhotoLoader.removeImageFromMemory(item.getURI());

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // no-op
    }

    @Override
    public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
        // no-op

    }

    /**
     * Ignores the argument and reads the pager's current item, so the explicit onPageSelected(0)
     * call from onPostExecute still casts the item being shown.
     */
    @Override
    public void onPageSelected(int selectedPage) {
        Log.i(TAG, " +++++++++ onPageSelected ++++++++++++" + selectedPage);
        int mPosition = viewPager.getCurrentItem();
        MediaItem item = mediaItems.get(mPosition);
        // The cast name joins ID and display name with no separator; for example, ID 42 with
        // "IMG_1.jpg" gives "42IMG_1.jpg".
        castPhoto(item.getmPath(), item.getID() + item.getmName());
    }

    /**
     * Queries the external Files table for image entries larger than zero bytes, newest DATE_TAKEN
     * first. The result can be null, which the caller handles.
     */
    public Cursor buildCursor() {
        String[] columns = {
                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Files.FileColumns._ID
        };
        StringBuilder selection = new StringBuilder(1024);

        selection.append(MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        selection.append(" AND ");
        selection.append(MediaStore.Files.FileColumns.SIZE + " > 0");

        Uri uri = MediaStore.Files.getContentUri("external");
        String strSortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " desc";
        return getContentResolver().query(uri, columns, selection.toString(), null, strSortOrder);

    }

    /**
     * Assigned on the background thread in doInBackground and read on the main thread from
     * onPostExecute onward.
     */
    ArrayList<MediaItem> mediaItems;

    private class FetchGalleryItemsAsyncTask extends AsyncTask<Void, Void, Void> {

        public FetchGalleryItemsAsyncTask() {
            // Empty
        }

        @Override
        protected Void doInBackground(final Void... unused) {
            Cursor cursor;
            cursor = buildCursor();
            mediaItems = new ArrayList<MediaItem>();
            // A null cursor or an empty result leaves an empty list. An exception stops the loop
            // but keeps the items already added.
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.setID(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)));
                            // Both the file URI and the stored path are built from the same DATA
                            // column value.
                            mediaItem
                                    .setURI(Uri.fromFile(new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)))));
                            mediaItem.setmMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)));
                            mediaItem.setmName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)));
                            mediaItem.setmSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
                            mediaItem.setmPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
                            mediaItems.add(mediaItem);
                        } while (cursor.moveToNext());
                    }

                }

            } catch (Exception e) {
                Log.w(TAG, "Error loading image data", e);
            } finally {
                if (cursor != null) {
                    // The cursor is closed on every path, including after an exception.
                    cursor.close();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            Log.d(TAG, "FetchGalleryItemsAsyncTask->onPostExecute. cursor count " + mediaItems);
            int size = mediaItems.size();
            GalleryImageAdapter mGalleryImageAdapter = new GalleryImageAdapter(getSupportFragmentManager(), mediaItems, true);
            // Keeps one page on each side of the current one alive.
            viewPager.setOffscreenPageLimit(1);
            viewPager.addOnPageChangeListener(CastPhotosActivity.this);
            viewPager.setPageTransformer(true, new CubeOutTransformer());
            viewPager.setAdapter(mGalleryImageAdapter);
            // Selects every item whose ID equals the "position" extra. If none matches, the pager
            // stays on index 0 and nothing is cast until the user swipes.
            for (int i = 0; i < size; i++) {
                if (mediaItems.get(i).getID() == position) {
                    // Moving to a non-zero index fires onPageSelected through the listener
                    // registered above; index 0 needs the explicit call below.
                    viewPager.setCurrentItem(i);

                    // Condition where this is first loaded and to display the initial item we may not receive page selected event
                    if (i == 0) {
                        // triggering onPageSelected() if the position is currently shown on ZERO position
                        onPageSelected(0);
                    }
                }
            }

        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Cast the IBinder and get the service instance
            Cast2TVService.ShareCastServiceBinder binder = (Cast2TVService.ShareCastServiceBinder) service;
            // The cast assumes the service returns ShareCastServiceBinder, which holds because the
            // bind targets Cast2TVService in this process.
            mService = binder.getService();

            mBound = true;

            // Call methods after service has been bound
            CastPhotosActivity.this.onBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // mService is kept, so onUnbound can still unregister the listener.
            mBound = false;

            CastPhotosActivity.this.onUnbound();
        }
    };

    /**
     * Created with the activity on the main thread, so messages run on the main looper. The queue
     * is touched only in handleMessage, so it is used from that one thread.
     */
    private Handler mHandler = new Handler() {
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
                    Bundle data;
                    // Entries with an empty path are skipped. PROCESS_REQUEST is posted only from
                    // onBound, after mBound is set, and onStop drops it if it is still pending.
                    while ((data = queue.poll()) != null) {
                        String path = data.getString(PATH);
                        String name = data.getString(NAME);
                        if (!TextUtils.isEmpty(path)) {
                            getShareCastProvider().castPhoto(path, name);
                        }
                    }
                    // The queue is now empty, so any further pending drain requests are discarded.
                    mHandler.removeMessages(PROCESS_REQUEST);
                    Log.d(TAG, "Queue processed (Pending Items): " + queue.size());
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the cancel item that onOptionsItemSelected turns into ending the session.
        getMenuInflater().inflate(R.menu.cancel, menu);

        return true;
    }

    @Override
    public void onSessionEstablished(String sessionInfo) {
        Log.d(TAG, String.format("+++ Session [%s] Started()", sessionInfo));
    }

    @Override
    public void onSessionEnd(String sessionInfo) {
        Log.d(TAG, String.format("+++ Session [%s] Ended()", sessionInfo));
        // Example: the TV ends the session while the flag is false, so endSession sets it to true
        // and the end dialog appears. An end the phone requested only resets the flag to false.
        if (!shouldIgnoreSessionEnd) {
            // Terminate session from the phone
            endSession();
            // runOnUiThread posts the dialog to the main thread whichever thread delivers the
            // callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createEndDialog();
                }
            });
        } else {
            shouldIgnoreSessionEnd = false;
        }
    }

    @Override
    public void onError(String sessionInfo, int errorCode, final String userErrorMsg) {
        Log.d(TAG, "+++ onError Callback ++");
        // When bound, this sets shouldIgnoreSessionEnd, so a following onSessionEnd shows no
        // second dialog and only the error dialog appears.
        endSession();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createErrorDialog(userErrorMsg);
            }
        });
    }

    @Override
    public void onSessionAck(String sessionInfo) {
        Log.i(TAG, String.format("+++ Session [%s] Acknowledged ", sessionInfo));
    }

    private void createEndDialog() {

        // A single OK button and no cancel mean the user can leave this dialog only through
        // onDialogPositiveBtnClick.
        DialogBuilder.createBuilder(getSupportFragmentManager()).setButtonLabels(new int[]
        {
                R.string.ok
        }).setCancellable(false).setTitle(R.string.session_ended).setMessage(getString(R.string.cast_ended)).setRequestCode(
                END_DIALOG_REQUEST_CODE).show(this, TAG);
    }

    private void createErrorDialog(String msg) {

        // Same layout as the end dialog, but the message is the text supplied with the error
        // callback.
        DialogBuilder.createBuilder(getSupportFragmentManager()).setButtonLabels(new int[]
        {
                R.string.ok
        }).setCancellable(false).setTitle(R.string.session_ended).setMessage(msg).setRequestCode(
                ERROR_DIALOG_REQUEST_CODE).show(this, TAG);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.endBtn:
                Log.i(TAG, "End button clicked. Ending Cast session");
                // Same order as the cancel menu item, log then end, but this path also finishes
                // the activity.
                logUserIntentToEndSession();
                endSession();
                HomeActivity.startActivity(this);
                finish();
                break;
            default:
                break;

        }

    }

    @Override
    public void onDialogPositiveBtnClick(DialogFragment dialog, int requestCode) {
        // The base class handles the click first; this method then routes by request code.
        super.onDialogPositiveBtnClick(dialog, requestCode);

        switch (requestCode) {
            case END_DIALOG_REQUEST_CODE:

                Log.d(TAG, "+++++ createEndDialog OK Button +++++++");
                // Cleared so the onStop caused by finish does not try to end the session again.
                // The error branch relies on the endSession already run in onError to clear it
                // when bound.
                isHomePressed = false;
                HomeActivity.startActivity(CastPhotosActivity.this);
                finish();
                break;
            case ERROR_DIALOG_REQUEST_CODE:
                Log.i(TAG, "+++++ createErrorDialog OK Button +++++++");
                HomeActivity.startActivity(CastPhotosActivity.this);
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    public void onSocketCreated() {

    }

    @Override
    public AnalyticsData.Screen getScreenName() {
        // Identifies this screen to the analytics layer of the base activity.
        return AnalyticsData.Screen.CAST_PHOTOS_SCREEN;
    }

    @Override
    public void logUserIntentToEndSession() {
        // Logs only while bound, because the room ID is read from the service's current session.
        // The trace ID comes from the foreground task tracker.
        if (mBound) {
            String roomId = getShareCastProvider().getSessionId();
            AnalyticsData.Event event = AnalyticsData.Event.CAST_ENDED;
            event.setAttributes(new AnalyticsData.AttributeBundler().with("roomId", roomId)
                    .with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID()).build());

            XShareAnalytics.logEventData(getApplicationContext(), event);
        }
    }
}
