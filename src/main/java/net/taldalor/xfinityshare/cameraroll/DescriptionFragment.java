/*
 * Drives the final step of sharing a video, a set of photos or a recorded stream. Intent extras
 * from the hosting activity supply the paths, upload type, thumbnail and preselected contacts, and
 * the view shows a cover, a size or photo count, a tag-backed auto-complete title and the
 * contacts. Finish resolves the title against cached tags and logs analytics; a background task
 * then builds an upload event with resized covers, hands it to the upload manager and returns
 * home. A fused location client, connected in onStart and disconnected in onStop, supplies a
 * location string. Location permission is asked for first, contacts permission second.
 */
package net.taldalor.xfinityshare.cameraroll;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.common.constants.Constants;
import net.taldalor.xfinityshare.common.pojo.VideoThumbnailInfo;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.contacts.ContactShareType;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.dialogs.OTTDialogManager;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.pojo.TagCacheItem;
import net.taldalor.xfinityshare.record.Trimmer;
import net.taldalor.xfinityshare.service.RefreshContactsService;
import net.taldalor.xfinityshare.streaming.SharedContactListAdapter;
import net.taldalor.xfinityshare.streaming.XShareVideoPlayerActivity;
import net.taldalor.xfinityshare.trimmer.VideoUtils;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.ui.base.RequestPermissionHelper.XSharePermission;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.upload.UploadEventPojo;
import net.taldalor.xfinityshare.upload.UploadException;
import net.taldalor.xfinityshare.upload.UploadManager;
import net.taldalor.xfinityshare.utilities.DiskIOException;
import net.taldalor.xfinityshare.utilities.LocationUtil;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.NoDiskSpaceException;
import net.taldalor.xfinityshare.utilities.PermissionUtil;
import net.taldalor.xfinityshare.utilities.VideoFrameImageLoader;
import net.taldalor.xfinityshare.utilities.XSFileUtils;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.view.CenterAlignedTextImageButton;
import net.taldalor.xfinityshare.view.TextView_PBA;
import net.taldalor.xfinityshare.view.XfinityFontProvider;

import org.apache.commons.io.FileUtils;

/**
 * Class used to view the video Thumb nail Details along with the Edit Text box to enter the video title and Share To
 * section Class implemented with Click Listener and Item Click Listener to enable Selection of desired Entries in the
 * setShareList
 */
public class DescriptionFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener  {

	/**
	 * Serves both as the log tag and as the tag passed to DialogBuilder.show for every dialog this
	 * fragment opens.
	 */
	public static final String TAG = DescriptionFragment.class.getSimpleName();

    /**
     * Local broadcast actions handled by mDescriptionScreenReceiver while it is registered,
     * between onResume and onPause. Success sends the user home; error shows an error dialog.
     */
    public static final String ACTION_STREAM_THUMBNAIL_ASYNC_SUCCESS = "net.taldalor.xfinityshare.cameraroll.move.stream.thumbnail.action.success";
    public static final String ACTION_STREAM_THUMBNAIL_ASYNC_ERROR = "net.taldalor.xfinityshare.cameraroll.move.stream.thumbnail.action.error";

	/**
	 * Extra keys read from the hosting activity's intent in handleIntent, plus EXTRA_TITLE in
	 * onCreate; the fragment takes no arguments bundle of its own.
	 */
	public static final String EXTRA_VIDEO_PATH = "extra_video_path";
	public static final String EXTRA_THUMBNAIL_PATH = "extra_thumbnail_path";
	public static final String EXTRA_THUMBNAIL_OBJECT = "extra_thumbnail_object";
	public static final String EXTRA_UPLOAD_TYPE = "extra_video_upload_type";
	public static final String EXTRA_UPLOAD_PHOTO_LIST = "extra_upload_photo_list";
	public static final String EXTRA_TITLE = "extra_title";
	/**
	 * Target-fragment request codes given to dialogs; onDialogPositiveBtnClick uses them to tell
	 * the discard confirmation apart from the change-title notice.
	 */
	private static final int DELETE_CONFIRMATION = 110;
	private static final int CHANGE_TITLE_ALERT = 210;

	/**
	 * Video and stream flows use mThumbnailObj, whose current position picks the cover frame; the
	 * photo flow uses mThumbnailPath instead.
	 */
	private VideoThumbnailInfo mThumbnailObj;
	private String mThumbnailPath;
	private String mVideoPath;
	/**
	 * Written by VideoSizeAsynch on its background thread and read back in that task's
	 * onPostExecute.
	 */
	private long mVideoSize;
	private UploadActionType mUploadType;
	/**
	 * Photo paths for the photo flow; null when the extra is absent, which setFieldLayout and
	 * onCreateOptionsMenu check for.
	 */
	private ArrayList<String> mUploadImagesList;
	private AutoCompleteTextView mAutoComplTvwVideoTitle;
	private TextView_PBA mVideoSizeView;
	private ProgressDialog mProgressDialog;
	/**
	 * Holds the progress dialog created by StartUploadAsynch, so onDestroy can dismiss it if the
	 * fragment goes away mid-upload.
	 */
	private ProgressDialog mUploadDialog;
	private GoogleApiClient mGoogleApiClient;

	private ImageView mCoverImage;
	/**
	 * Backs the contact adapter and becomes the upload's share targets. In the share and stream
	 * flows it is the same list object as mSelectedContact, so the home-contact replacement in
	 * StartUploadAsynch is also seen through mSelectedContact by getEventAttributeValue.
	 */
	private ArrayList<SharedContact> mSContactList;
	private SharedContactListAdapter sListAdapter;
	private String mTitle;
	private ArrayList<SharedContact> mSelectedContact;
	private TextView_PBA mToolBarTitle;

	/**
	 * Application context taken in onAttach and used for resources, preferences, analytics and
	 * toasts, including from the AsyncTasks, which then need no activity reference for these
	 * calls.
	 */
	private Context mAppContext;
	private CenterAlignedTextImageButton mBtnFinish;
	/**
	 * Set when the user picks a suggestion, or looked up by name in finishShare;
	 * constructEventPojo clears it if its name no longer matches the title, ignoring case.
	 */
	private TagCacheItem tagCacheItem;
	/**
	 * Location string sent with the upload; null until onLocationChanged fires or
	 * constructEventPojo looks it up on demand.
	 */
	private String mLocation;
	/**
	 * Limits the change-title notice to once per fragment instance, although onStart runs on every
	 * return to the foreground; defValue is the default passed to the stored-preference lookup.
	 */
	private boolean isChangeTitleAlertShown = false;
	private boolean defValue = false;
	/**
	 * Lets the anonymous Runnable in onStart name this fragment as the dialog target, since inside
	 * the Runnable "this" refers to the Runnable.
	 */
	private Fragment selfFragment = this;

	/**
	 * On an Enter key-down, hides the soft keyboard. Returning false leaves the key event
	 * unconsumed, so the text view still handles it normally.
	 */
	View.OnKeyListener mAddTitleListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_ENTER) {
				// Hide the keyboard
				InputMethodManager inputManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager
						.hideSoftInputFromWindow(view.getApplicationWindowToken(),
								0);
			}
			return false;
		}

	};

	/**
	 * Caches the application context and reads the intent extras here, before onCreate, because
	 * onCreate branches on mUploadType.
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		this.mAppContext = activity.getApplicationContext();
		handleIntent();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSContactList = new ArrayList<SharedContact>();
		// The share and stream flows read the preselected contacts from the parcelable extra, and
		// mSContactList then points at that same list. For any other type mSelectedContact stays
		// unassigned.
		if (mUploadType == UploadActionType.ACTION_SHARE_VIDEO
				|| mUploadType == UploadActionType.ACTION_SHARE_PHOTOS) {
			mSelectedContact = getActivity().getIntent().getExtras()
					.getParcelableArrayList("net.taldalor.xfinityshare.contacts.SharedContact");
			mSContactList = mSelectedContact;
		} else if (mUploadType == UploadActionType.ACTION_STREAM) {
			mSelectedContact = getActivity().getIntent().getExtras()
					.getParcelableArrayList("net.taldalor.xfinityshare.contacts.SharedContact");
			mSContactList = mSelectedContact;
		}
		mTitle = getActivity().getIntent().getExtras().getString(EXTRA_TITLE);
		
		for (SharedContact contacts : mSelectedContact) {
			Log.d(TAG, contacts.toString());
		}
		// Built on the application context and connected in onStart; location updates are
		// requested only once it reports onConnected. mLocation starts out null for each new
		// fragment instance.
		mGoogleApiClient = new GoogleApiClient.Builder(mAppContext)
		.addApi(LocationServices.API)
		.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
		.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
		.build();
		mLocation = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this call onCreateOptionsMenu is never invoked for this fragment, and the cover,
		// trim and cancel items would not appear.
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.descriptionlayout, container,
				false);
		mBtnFinish = (CenterAlignedTextImageButton) view
				.findViewById(R.id.btnFinish);
		mBtnFinish.setOnClickListener(this);

		mAutoComplTvwVideoTitle = (AutoCompleteTextView) view
				.findViewById(R.id.autocomplete_title);
		// Prefills the title from EXTRA_TITLE; a null extra leaves the field empty, which
		// finishShare later turns into the default title.
		mAutoComplTvwVideoTitle.setText(mTitle);
		mAutoComplTvwVideoTitle.setTypeface(Typeface.DEFAULT);
		mAutoComplTvwVideoTitle.setOnKeyListener(mAddTitleListener);
		mAutoComplTvwVideoTitle.requestFocus();
		
		mAutoComplTvwVideoTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View focusedView, boolean hasFocus) {
				if(hasFocus)
					mAutoComplTvwVideoTitle.setCompoundDrawables(null, null, null, null);
			}
		});

		// Picking a suggestion stores its tag item and replaces the text with the tag name, with
		// the cursor at the end. finishShare keeps that item only while the text still matches it,
		// ignoring case.
		mAutoComplTvwVideoTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				//get the selected cache item on auto completion.
				tagCacheItem = ((TagsCacheCursorAdapter) mAutoComplTvwVideoTitle.getAdapter()).getTagCacheItem(position);
				if(tagCacheItem != null){
					Log.d(TAG, "Tag selected: "+tagCacheItem.getTagName());
					mAutoComplTvwVideoTitle.setText(tagCacheItem.getTagName());
					mAutoComplTvwVideoTitle.setSelection(tagCacheItem.getTagName().length()); //place the text one cursor at the end
				}
			}
		});

		// Both the suggestion click handler and finishShare cast getAdapter() to
		// TagsCacheCursorAdapter, so the field must keep an adapter of this type.
		mAutoComplTvwVideoTitle.setAdapter(new TagsCacheCursorAdapter(mAppContext));

		ListView contactList = (ListView) view.findViewById(R.id.contact_list);

		mVideoSizeView = (TextView_PBA) view
				.findViewById(R.id.video_size);
		View viewAction = view.findViewById(R.id.view_action);
		ImageView playButton = (ImageView) view
				.findViewById(R.id.playbtn);
		mCoverImage = (ImageView) view
				.findViewById(R.id.thumbnail);
		viewAction.setOnClickListener(this);
		setToolBar(view);
		// Photos get no play button; for video and stream the play button shows, and onClick
		// starts the player only for those two types.
		if (mUploadType == UploadActionType.ACTION_SHARE_PHOTOS) {
			playButton.setVisibility(View.GONE);
			mCoverImage.setContentDescription(getString(R.string.photo_thumbnail_desc));
		} else {
			playButton.setVisibility(View.VISIBLE);
			mCoverImage.setContentDescription(getString(R.string.video_thumbnail_desc));

		}
		TextView_PBA contactListHeader = (TextView_PBA) view.findViewById(R.id.contact_list_header);

		// The stream flow relabels the list header and the toolbar title. This has to run after
		// setToolBar, which assigns mToolBarTitle.
		if (UploadActionType.ACTION_STREAM == mUploadType) {
			contactListHeader.setText(R.string.share_stream_with);
			mToolBarTitle.setText(R.string.save_share_stream);
		}

		contactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		contactList.setOnItemClickListener(null);

		// Relies on mBtnFinish and mVideoSizeView having been found above; the video or stream
		// size is filled in later by VideoSizeAsynch.
		setFieldLayout();
		sListAdapter = new SharedContactListAdapter(mAppContext,
                R.layout.contact_list, mSContactList, mUploadType);
		contactList.setAdapter(sListAdapter);
		return view;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logAnalytics();
        // Location and contacts are requested separately, contacts after the location result,
        // and each result comes back in onRequestPermissionsResult under its own request code.
        if (!PermissionUtil.hasSelfPermission(mAppContext, XSharePermission.ACCESS_FINE_LOCATION.getPermissions())) {
            requestPermissions(XSharePermission.ACCESS_FINE_LOCATION.getPermissions(),
                    XSharePermission.ACCESS_FINE_LOCATION.getRequestCode());
        } else if (!PermissionUtil.hasSelfPermission(mAppContext, XSharePermission.CONTACTS.getPermissions())) {
            requestPermissions(XSharePermission.CONTACTS.getPermissions(),
                    XSharePermission.CONTACTS.getRequestCode());
        }
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Delegates to the adapter, which toggles the checkbox state of the contact at this
		// position.
		sListAdapter.toggleCheckBox(pos);
	}

	/**
	 * Installs the layout's toolbar as the support action bar, hides its built-in title in favour
	 * of mToolBarTitle, and enables Up, which arrives in onOptionsItemSelected as
	 * android.R.id.home.
	 */
	private void setToolBar(View view) {
		Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mToolBarTitle = (TextView_PBA) view.findViewById(R.id.toolbar_title);
		mToolBarTitle.setText(R.string.label_descriptionHolderActivity);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "Location service status in app: " + LocationUtil.isLocationServiceEnabled(mAppContext));
		mGoogleApiClient.connect();
		// Shows the change-title notice unless the stored preference suppresses it or it was
		// already shown. Its OK button returns through onDialogPositiveBtnClick with
		// CHANGE_TITLE_ALERT, where a ticked "don't remind" box saves the suppression.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (!XSPrefManager.getChangeTitleAlertShowStatus(mAppContext, defValue) && !isChangeTitleAlertShown) {
					DialogBuilder.createBuilder(getFragmentManager())
							.setButtonLabels(R.string.ok).setCancellable(false)
							.setMessage(getString(R.string.change_title_alert))
							.setContentView(R.layout.change_title_dialog)
							.setTargetFragment(selfFragment, CHANGE_TITLE_ALERT)
							.show(mAppContext, TAG);
					isChangeTitleAlertShown = true;
				}
			}
		});
	}

	@Override
	public void onStop() {
		// Disconnecting here pairs with the connect in onStart, so each start and stop cycle opens
		// and closes one connection.
		mGoogleApiClient.disconnect();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (mUploadDialog != null && mUploadDialog.isShowing()) {
			mUploadDialog.dismiss();
		}
		super.onDestroy();
	}

	private void setFieldLayout() {
		// Picks the finish-button label per flow. For photos, the size view shows a plural count;
		// for example, three paths give the photo_count quantity string for 3. ACTION_NO_SHARE
		// only logs an error.
		switch (mUploadType) {
		case ACTION_SHARE_VIDEO:
			mBtnFinish.setText(R.string.finish_share_text);
			break;
		case ACTION_SHARE_PHOTOS:
			mBtnFinish.setText(R.string.finish_share_text);

			if (mUploadImagesList != null && mUploadImagesList.size() > 0) {
				mVideoSizeView.setText(getResources().getQuantityString(
                        R.plurals.photo_count, mUploadImagesList.size(),
						mUploadImagesList.size()));
			}
			break;
		case ACTION_STREAM:
			mBtnFinish.setText(R.string.save_share_stream);
			break;
		case ACTION_NO_SHARE:
			Log.e(TAG, "This should not happen, upload type should be set to a valid value");
			break;
		default:
			break;
		}
	}

	/**
	 * The loader is sized to the cover dimensions and shows a placeholder while loading. Video and
	 * stream load a frame described by mThumbnailObj, while photos load the image at
	 * mThumbnailPath.
	 */
	private void loadThumbnailImage() {
		// Load the thumbnail image
		VideoFrameImageLoader imageLoader = new VideoFrameImageLoader(mAppContext, 0, (int) mAppContext
				.getResources().getDimension(R.dimen.selected_cover_width),
				(int) mAppContext.getResources().getDimension(
						R.dimen.selected_cover_height));
		imageLoader.setLoadingImage(R.drawable.posterart_activstrm_2x1);

		if (mUploadType == UploadActionType.ACTION_SHARE_VIDEO || mUploadType == UploadActionType.ACTION_STREAM) {
			imageLoader.loadImage(mThumbnailObj, mCoverImage);
		} else {
			imageLoader.loadImage(mThumbnailPath, mCoverImage);
		}
	}

	@Override
	public void onResume() {
		// Re-reads the intent on each resume, so for video and stream a new size task runs every
		// time, and then reloads the thumbnail; the receiver registered here is removed in
		// onPause.
		super.onResume();
		registerDescriptionReceiver();
		handleIntent();
		loadThumbnailImage();
	}

	/**
	 * Reads every extra afresh; a missing upload-type extra passes 0 to
	 * UploadActionType.fromValue. Only the video and stream flows start a size computation,
	 * because photos show a count instead.
	 */
	private void handleIntent() {
		mVideoPath = getActivity().getIntent().getExtras()
				.getString(EXTRA_VIDEO_PATH);
		mThumbnailPath = getActivity().getIntent().getExtras()
				.getString(EXTRA_THUMBNAIL_PATH);
		mThumbnailObj = getVideoThumbnailInfo(getActivity().getIntent());
		mUploadType = UploadActionType.fromValue(getActivity().getIntent().getExtras()
				.getInt(EXTRA_UPLOAD_TYPE, 0));

		mUploadImagesList = getActivity().getIntent().getExtras()
				.getStringArrayList(EXTRA_UPLOAD_PHOTO_LIST);

		if ((mUploadType == UploadActionType.ACTION_SHARE_VIDEO) || (mUploadType == UploadActionType.ACTION_STREAM)) {
			new VideoSizeAsynch(mVideoPath, mAppContext).execute();
		}
	}

	/**
	 * Returns null when the intent is null or has no thumbnail bundle; callers then pass null on
	 * to the loader and to the cover screens.
	 */
	private VideoThumbnailInfo getVideoThumbnailInfo(final Intent intent) {
		if (intent != null && intent.hasExtra(EXTRA_THUMBNAIL_OBJECT)) {
			final Bundle thumbObjBundle = intent
					.getBundleExtra(EXTRA_THUMBNAIL_OBJECT);
			return VideoThumbnailInfo.fromBundle(thumbObjBundle);
		}
		return null;
	}

	/**
	 * Dismisses any progress dialog first, whichever action arrives. Actions are compared ignoring
	 * case; success returns home and finishes the activity, and error shows a cancellable error
	 * dialog.
	 */
	private BroadcastReceiver mDescriptionScreenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context mContext, Intent intent) {

			String action = intent.getAction();
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (ACTION_STREAM_THUMBNAIL_ASYNC_SUCCESS
					.equalsIgnoreCase(action)) {
				HomeActivity.startActivity(getActivity());
				getActivity().finish();


			} else if (ACTION_STREAM_THUMBNAIL_ASYNC_ERROR
					.equalsIgnoreCase(action)) {
				DialogBuilder.createBuilder(getFragmentManager())
						.setButtonLabels(R.string.ok).setCancellable(true)
						.setTitle(R.string.file_activity_error)
						.setMessage(getString(R.string.file_activity_error_msg))
						.setTargetFragment(getTargetFragment(), 0)
						.show(mAppContext, TAG);
			}
		}
	};
	/**
	 * Guards against registering the receiver twice across repeated onResume calls; only
	 * unRegisterDescriptionReceiver resets it.
	 */
	boolean isreciverRegistered = false;

	private void registerDescriptionReceiver() {
		if (!isreciverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_STREAM_THUMBNAIL_ASYNC_SUCCESS);
			filter.addAction(ACTION_STREAM_THUMBNAIL_ASYNC_ERROR);
			LocalBroadcastManager.getInstance(mAppContext).registerReceiver(
					mDescriptionScreenReceiver, filter);
		}
		isreciverRegistered = true;
	}

	/**
	 * Unregisters only when registered, so onPause can run without a matching registration.
	 */
	private void unRegisterDescriptionReceiver() {
		if (isreciverRegistered) {
			LocalBroadcastManager.getInstance(mAppContext)
					.unregisterReceiver(mDescriptionScreenReceiver);
			isreciverRegistered = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		unRegisterDescriptionReceiver();
	}

	/**
	 * The trim item is hidden in both branches. In the photo flow the cover chooser is also hidden
	 * when there is exactly one photo, since the size() > 0 check adds nothing to size() == 1.
	 */
	@Override
	public void onCreateOptionsMenu(final Menu menu,
			final MenuInflater menuinflater) {
		menuinflater.inflate(R.menu.video_editing, menu);
		super.onCreateOptionsMenu(menu, menuinflater);
		if (mUploadType == UploadActionType.ACTION_SHARE_PHOTOS) {
			menu.findItem(R.id.trim_video_new).setVisible(false);
			if (mUploadImagesList != null && mUploadImagesList.size() > 0 && mUploadImagesList.size() == 1) {
				menu.findItem(R.id.choose_cover_new).setVisible(false);
			}
		} else {
			menu.findItem(R.id.trim_video_new).setVisible(false);
		}

	}

	/**
	 * Cover and trim save the typed title, start the next screen with the current data and finish
	 * this activity; they break out and fall through to super. Cancel always confirms, while Up
	 * confirms only for a stream and otherwise simply finishes.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.choose_cover_new:
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					OTTDialogManager.showProgressDialog(getFragmentManager(), getString(R.string.cover_image_tag), getString(R.string.create_cover_image_message), false);
				}
			});
			mTitle = mAutoComplTvwVideoTitle.getText().toString();

			if (mUploadType == UploadActionType.ACTION_SHARE_PHOTOS) {
				CoverFlowActivity.startActivity(getActivity(),
						mUploadImagesList, mSContactList, mThumbnailPath, true, mTitle);
			} else if ((mUploadType == UploadActionType.ACTION_SHARE_VIDEO)
					|| (mUploadType == UploadActionType.ACTION_STREAM)) {
				CoverFlowActivity.startActivity(getActivity(),
                        mVideoPath, mThumbnailObj, mUploadType,
						mSelectedContact, true, mTitle);
			}
			getActivity().finish();
			break;
		case R.id.cancel:
			confirmFlowTermination();
			return true;
		case R.id.trim_video_new:
			mTitle = mAutoComplTvwVideoTitle.getText().toString();
			Trimmer.startActivityFromDescFrag(getActivity(),
					mVideoPath, mThumbnailObj, mUploadType,
					mSContactList, mTitle);
			getActivity().finish();
			break;
		case android.R.id.home:
			if (UploadActionType.ACTION_STREAM == mUploadType){
				confirmFlowTermination();
			} else {
				getActivity().finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the discard message for the current flow; a stream gets only the stream message. The
	 * Discard button comes back to onDialogPositiveBtnClick under DELETE_CONFIRMATION; Cancel just
	 * closes the dialog.
	 */
	private void confirmFlowTermination() {
		StringBuilder strMessage = new StringBuilder(512);
		Resources resources = mAppContext.getResources();
		if (UploadActionType.ACTION_SHARE_PHOTOS == mUploadType) {
            strMessage.append(resources.getString(R.string.photo_discard_message))
					.append(resources.getString(R.string.discard_photo_now));
		} else if (UploadActionType.ACTION_SHARE_VIDEO == mUploadType) {
			strMessage.append(resources.getString(R.string.video_discard_message))
					.append(resources.getString(R.string.discard_now));
		}
		if (UploadActionType.ACTION_STREAM == mUploadType) {
			strMessage.append(resources.getString(R.string.stream_discard_message));
		}
		DialogBuilder.createBuilder(this.getFragmentManager())
				.setButtonLabels(R.string.discard_text, R.string.cancel)
				.setCancellable(false)
				.setMessage(strMessage.toString())
				.setTargetFragment(this, DELETE_CONFIRMATION)
				.show(mAppContext, TAG);

	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.view_action:
			if(mUploadType == UploadActionType.ACTION_SHARE_VIDEO || mUploadType == UploadActionType.ACTION_STREAM){
				XShareVideoPlayerActivity.startActivity(getActivity(), mVideoPath);
			}
			break;

		case R.id.btnFinish:
			finishShare();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs only for the three real flows. An empty field gives the default title, and other text
	 * is trimmed, so a title of only spaces becomes an empty string, which constructEventPojo
	 * later replaces with the untitled string.
	 */
	private void finishShare() {
		if (mUploadType == UploadActionType.ACTION_SHARE_VIDEO
				|| mUploadType == UploadActionType.ACTION_SHARE_PHOTOS
				|| mUploadType == UploadActionType.ACTION_STREAM) {
			if(TextUtils.isEmpty(mAutoComplTvwVideoTitle.getText())){
				Log.d(TAG, "Title field is empty, so add default values");
				mTitle = getDefaultTitle();
			} else {
				mTitle = mAutoComplTvwVideoTitle.getText().toString().trim();
			}

			//If a tag item is selected from the dropdown, then check if the item selected is same as the text
			// in the editText, if so go ahead and use the tagCacheItem which is already initialized.
			// if not, then check whether the entered data is part of an existing tag.
			if(tagCacheItem == null || !tagCacheItem.getTagName().equalsIgnoreCase(mTitle)){
				Log.d(TAG, "User has not selected any of the listed tags or he has re-entered "
						+ "different tag name after tag selection hence checking if the tag already exists");
				tagCacheItem = ((TagsCacheCursorAdapter) mAutoComplTvwVideoTitle.getAdapter()).fetchTagCacheItemByName(mTitle);
				if(tagCacheItem != null){
					Log.d(TAG, "Tag already exists in db:" + tagCacheItem.getTagName());
				}
			}

			// Logs the attempt before the upload starts, with the flow type from
			// getFlowTypeAttributeValue and the foreground trace id.
			AnalyticsData.Event attemptedEvent = AnalyticsData.Event.SAVE_AND_SHARE_ATTEMPTED;
			attemptedEvent.setAttributes(new AnalyticsData.AttributeBundler()
					.with("type", getFlowTypeAttributeValue()).with(
							"traceId", XTaskTracker.getInstance().fetchForegroundTaskID())
					.build());
			XShareAnalytics.logEventData(mAppContext, attemptedEvent);

			// Runs on the thread-pool executor, so the upload does not queue behind other
			// AsyncTasks, such as VideoSizeAsynch, on the default serial executor.
			new StartUploadAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * returns flow type attribute value which is used in some of the events.
	 */
	public String getFlowTypeAttributeValue(){
		// Returns "MediaShare" for photos or video, "RecordedStream" for a stream, and an empty
		// string for any other type.
		String val = "";

		if(mUploadType == UploadActionType.ACTION_SHARE_PHOTOS || mUploadType == UploadActionType.ACTION_SHARE_VIDEO){
			val = "MediaShare";
		} else if(mUploadType == UploadActionType.ACTION_STREAM){
			val = "RecordedStream";
		}

		return val;
	}

	/**
	 * Computes the file size off the UI thread into mVideoSize and returns nothing. onPostExecute
	 * formats it with commons-io; for example, 5,242,880 bytes shows as "5 MB", because the unit
	 * is picked by whole 1024 divisions.
	 */
	private class VideoSizeAsynch extends AsyncTask<Void, Void, String> {

		private String mVideoPath;
		private Context mContext;

		public VideoSizeAsynch(String mVideoPath, Context mContext) {
			this.mVideoPath = mVideoPath;
			this.mContext = mContext;
		}

		@Override
		protected String doInBackground(Void... params) {
			mVideoSize = XSFileUtils.getFileSize(mContext, mVideoPath);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mVideoSizeView.setText(FileUtils.byteCountToDisplaySize(mVideoSize));
		}
	}

	/**
	 * The progress dialog cannot be cancelled, so the user waits until onPostExecute. It is also
	 * stored in mUploadDialog so onDestroy can close it, and the message view gets the regular app
	 * font when found.
	 */
	private class StartUploadAsynch extends AsyncTask<Void,Void,String>{
		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(getString(R.string.upload_msg_start));
			pDialog.setIndeterminate(true);;
			pDialog.setCancelable(false);
			pDialog.show();
			mUploadDialog = pDialog;
			TextView tvw = (TextView)pDialog.findViewById(android.R.id.message);
			Typeface typeface = XfinityFontProvider.getFont(getActivity(), XfinityFontProvider.REGULAR);
			if(tvw!=null)
				tvw.setTypeface(typeface);
		}

		@Override
		protected String doInBackground(Void... params) {
			// For a stream, the recording is first added to the media store. If the first contact
			// is not selected, the whole list is replaced with one home contact addressed to the
			// user's own mapped uid. get(0) throws on an empty list.
			if (mUploadType == UploadActionType.ACTION_STREAM){
				//inserting the local recording in the media Store
				VideoUtils.insertLocalRecording(mAppContext, mVideoPath);
				Log.i(TAG, "Inserting the local recording in the media Store");

				//populate contact with me
				SharedContact mSharedContact = mSContactList.get(0);
				if (!mSharedContact.isSelected()) {
					mSContactList.clear();
					SharedContact mContact = new SharedContact();
					mContact.setDisplayName(mAppContext.getResources().getString(R.string.home));
					mContact.setShareType(ContactShareType.SHARE_LINK_EMAIL);
					mContact.setPhotoURI(mAppContext.getResources().getString(R.string.home));
					mContact.setModeType(ContactModeType.SHARE_EMAIL);
					mContact.setModeValue(EStub.getMappedUid(mAppContext));
					mContact.setMappedId(EStub.getMappedUid(mAppContext));
					mContact.setSelected(false);
					mSContactList.add(mContact);
				}
			}

			// mTitle was set in finishShare before this task started. Keeping the default title
			// logs no TITLE_CHANGED event; the stream flow adds an extra "dir" attribute to the
			// event.
			String title = mTitle;
			boolean hasTitleChanged = !getDefaultTitle().equals(title);
			if(hasTitleChanged){
				AnalyticsData.Event evt = AnalyticsData.Event.TITLE_CHANGED;
				if (UploadActionType.ACTION_STREAM == mUploadType) {
					evt.setAttributes(new AnalyticsData.AttributeBundler()
							.with("type", getEventAttributeValue())
                            .with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID())
                            .with("dir", "O").build());
				} else {
					evt.setAttributes(new AnalyticsData.AttributeBundler()
							.with("type", getEventAttributeValue())
							.with("traceId",
                                    XTaskTracker.getInstance().fetchForegroundTaskID()).build());

				}
				XShareAnalytics.logEventData(mAppContext, evt);
			}

            String userMessage = ""; // Unless an error message is set this will be treated as success.
			try {
				UploadEventPojo uep = constructEventPojo();
				UploadManager.getInstance(mAppContext).upload(mAppContext, uep);
			} catch (NoDiskSpaceException | DiskIOException ex) {
				userMessage = APIStub.getErrorMessage(mAppContext, APIStub.GeneralError.ERROR_FILE_SYSTEM);
			} catch (UploadException e) {
				userMessage = APIStub.getUserErrorMessage(mAppContext, APIStub.UserErrorKey.UE_MAX_UPLOAD_LIMIT_EXCEEDED, R.string.multiple_upload_error);
			}
			return userMessage;
		}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed only while the fragment is active; a non-empty message is
			// shown as a toast. Whether the upload succeeded or failed, the user is sent home if
			// the fragment is still attached.
			if(isFragmentActive() == true) {
				if ((pDialog != null) && (pDialog.isShowing())) {
					pDialog.dismiss();
				}
			}
			
			if (result != null) {
				if (!TextUtils.isEmpty(result)) {
					Toast.makeText(mAppContext, result, Toast.LENGTH_LONG).show();
				}
			}
			Activity activity = getActivity();
			if (activity != null) {
				HomeActivity.startActivity(activity);
				activity.finish();
			}
		}

	}

	/**
	 * Fills in the date, type, source uid and name, and trace id, then a cover and the files for
	 * the flow, then the title. Any DiskIOException or NoDiskSpaceException from creating the
	 * files propagates to StartUploadAsynch.
	 */
	private UploadEventPojo constructEventPojo() throws DiskIOException, NoDiskSpaceException {
		UploadEventPojo uep = new UploadEventPojo();

		// Upload date, user has no say on this
		uep.setUploadDate(System.currentTimeMillis());

		// Set the upload type
		uep.setUploadType(mUploadType);

		// Set the source details
		uep.setSource(EStub.getMappedUid(mAppContext), ContactModeType.SHARE_EMAIL);
		uep.setDisplayName(EStub.getDisplayName(mAppContext));
        uep.setTraceId(XTaskTracker.getInstance().fetchForegroundTaskID());

		// Looks up the location only when fine-location permission is held and no value has been
		// stored yet; otherwise mLocation is used as left by onLocationChanged, possibly null.
		if(PermissionUtil.hasSelfPermission(mAppContext, XSharePermission.ACCESS_FINE_LOCATION.getPermissions())){
			if(mLocation == null || TextUtils.isEmpty(mLocation)){
				mLocation = LocationUtil.getLocationCityCountry(mAppContext);
			}
		}
		uep.setLocation(mLocation);

		// The video cover is a frame taken at the thumbnail object's current position and sized by
		// the video spec. The video and its cover are added with a final flag of false, while
		// photos pass true.
		if (mUploadType == UploadActionType.ACTION_SHARE_VIDEO) {
			//Create the resized cover image from the video
			Constants.ImageSpec spec = ConfigStub.getVideoThumbSpec(mAppContext);
			Log.d(TAG, String.format("Video share: thumbnail spec = %s", spec.toString()));
			String coverImagePath = XSFileUtils.createResizedCoverFromVideoFrame(mAppContext, mVideoPath,
                    mThumbnailObj.getCurrentPosition(), spec.width, spec.height, spec.qualityFactor, true);
			uep.setCoverPath(coverImagePath);

			//Set the media file path and cover image file by adding to file list
			uep.addFile(mAppContext, mVideoPath, coverImagePath, false);

			//Set the share targets to which this got to be shared
			uep.setShareTargets(mSContactList);
		} else if (mUploadType == UploadActionType.ACTION_SHARE_PHOTOS) {
			//Create the resized cover image from the tag associated with photo
			Constants.ImageSpec spec = ConfigStub.getTagThumbSpec(mAppContext);
			Log.d(TAG, String.format("Photo share : Tag thumbnail spec = %s", spec.toString()));
			String coverImagePath = XSFileUtils.createResizedCoverImageFile(mAppContext, mThumbnailPath, spec.width, spec.height, spec.qualityFactor, true);
			uep.setCoverPath(coverImagePath);

			spec = ConfigStub.getImageThumbSpec(mAppContext);
			Log.d(TAG, String.format("Photo share : Image thumbnail spec = %s", spec.toString()));
			//Then for each of the photos, create the resized cover image and add to the file list to be shared
			for (String photo : mUploadImagesList) {
				String photoCoverPath = XSFileUtils.createResizedCoverImageFile(mAppContext, photo, spec.width, spec.height, spec.qualityFactor, true);
				uep.addFile(mAppContext, photo, photoCoverPath, true);
			}

			//Set the share targets to which this got to be shared
			uep.setShareTargets(mSContactList);
		} else if (mUploadType == UploadActionType.ACTION_STREAM) {
			//Create the resized video cover image from the local recording
			Constants.ImageSpec spec = ConfigStub.getVideoThumbSpec(mAppContext);
			Log.d(TAG, String.format("Locally Recorded/Streamed Video share: thumbnail spec = %s", spec.toString()));
			String coverImagePath = XSFileUtils.createResizedCoverFromVideoFrame(mAppContext, mVideoPath,
                    mThumbnailObj.getCurrentPosition(), spec.width, spec.height, spec.qualityFactor, true);
			uep.setCoverPath(coverImagePath);

			uep.addFile(mAppContext, mVideoPath, coverImagePath, false);

			//Set the share targets to which this got to be shared
			uep.setShareTargets(mSContactList);
		} else {
			Log.d(TAG, "Unsupported upload type, should not happen, type: " + mUploadType.getTypeId());
		}

		String titleVal = mTitle;

		// Drop the selected tag when the title no longer matches it, so that the title
		// and the tagGuid set in the upload pojo stay consistent.
		if(tagCacheItem != null && !tagCacheItem.getTagName().equalsIgnoreCase(titleVal)){
			tagCacheItem = null;
		}

		// With a tag, the title is the tag's stored name; for example, typed "beach" is sent as
		// the cached "Beach", along with its guid. Without a tag, an empty title becomes the
		// untitled string.
		if(tagCacheItem != null){
			Log.d(TAG, "Setting tag name:"+tagCacheItem.getTagName() + " tagGuid:"+tagCacheItem.getTagGuid());
			uep.setTitle(tagCacheItem.getTagName());
			uep.setTagGuid(tagCacheItem.getTagGuid());
		} else {
			uep.setTitle(TextUtils.isEmpty(titleVal) ? this.getString(R.string.untitled) : titleVal);
		}

		return uep;
	}

	@Override
	public boolean onBackPressed() {
		if (UploadActionType.ACTION_STREAM == mUploadType) {
			confirmFlowTermination();
		} else {
			this.getActivity().finish();
		}
		return false;
	}

	// DialogFragemnt Button Event Listeners
	@Override
	public void onDialogPositiveBtnClick(final DialogFragment dialog, int requestCode) {
		// On discard, a stream's recording is deleted on a background task and the event gets the
		// extra "dir" attribute; then every flow goes home. The delete task uses only the
		// application context and mVideoPath, so it can run on after the activity finishes.
		if (requestCode == DELETE_CONFIRMATION) {
			AnalyticsData.Event streamDiscard = AnalyticsData.Event.STREAM_DISCARDED;
			if (mUploadType == UploadActionType.ACTION_STREAM) {
				new DeleteFileAsync().execute();
				streamDiscard.setAttributes(new AnalyticsData.AttributeBundler()
						.with("type", getEventAttributeValue())
                        .with("traceId", XTaskTracker.getInstance()
                                .fetchForegroundTaskID())
						.with("dir", "O")
						.build());
			} else {
				streamDiscard.setAttributes(new AnalyticsData.AttributeBundler()
						.with("type", getEventAttributeValue())
                        .with("traceId", XTaskTracker.getInstance()
                                .fetchForegroundTaskID()).build());
			}
			XShareAnalytics.logEventData(mAppContext, streamDiscard);
			HomeActivity.startActivity(getActivity());
			getActivity().finish();
		}
		else {
			try {
				// The change-title notice's checkbox persists the suppression only when ticked;
				// the dialog is dismissed either way. Any exception while reading the dialog is
				// caught and dropped.
				if(requestCode == CHANGE_TITLE_ALERT
						&& dialog.getDialog() != null
						&& dialog.getDialog().findViewById(R.id.dont_remind_check) != null) {
					boolean isCheckBoxChecked = ((CheckBox)dialog.getDialog().findViewById(R.id.dont_remind_check)).isChecked();
					if(isCheckBoxChecked) {
						XSPrefManager.setChangeTitleAlertShowStatus(mAppContext, true);
					}
					dialog.dismiss();
				}
			}catch (Exception e){

			}
		}
	}

	/**
	 * Each update replaces the previous string, so the upload carries the most recent processed
	 * fix.
	 */
	@Override
	public void onLocationChanged(Location aLocation) {
		mLocation = LocationUtil.processLocation(mAppContext, aLocation);
		Log.d(TAG, "Location fetched: " + mLocation);
	}

	// GoogleApiClient Connection Event Listeners
	@Override
	public void onConnectionFailed(ConnectionResult aConnectionResult) {
		Log.w(TAG, "Location retrieval has failed, code: " + aConnectionResult.getErrorCode());
	}

	/**
	 * Asks for low-power updates, delivered to this fragment's onLocationChanged, only when
	 * fine-location permission is held; without it the client stays connected but gets no updates.
	 */
	@Override
	public void onConnected(Bundle aBundle) {
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
		if (PermissionUtil.hasSelfPermission(mAppContext,
				Manifest.permission.ACCESS_FINE_LOCATION)) {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
		}
	}

	@Override
	public void onConnectionSuspended(int aMetaInfo) {
		Log.w(TAG, "Location retrieval suspended, meta: " + aMetaInfo);
	}

	/**
	 * Deletes the recording and logs whether that worked, then asks the media scanner to rescan
	 * the path so the media store reflects the file's removal.
	 */
	private class DeleteFileAsync extends AsyncTask<Void,Void,String> {

		@Override
		protected String doInBackground(Void... params) {
			// Delete the file
			if(XSFileUtils.deleteFile(mVideoPath))
				Log.i(TAG, "Local stream recorded Video file Deleted.");
			else
				Log.w(TAG, "Local stream recorded Video file NOT Deleted!!");

			// Update the Media Scanner
			Log.d(TAG, "Media Scanner Started ");
			MediaScannerConnection.scanFile(mAppContext, new String[] {
							new File(mVideoPath).getPath() }, new String[] { "mp4"}, new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Log.d(TAG, "Media Scanner Finished scanning " + path);
						}
					});
			return null;
		}
	}

	/**
	 * Builds the event code from the flow and whether the first selected contact is home; for
	 * example, a video to home gives "VSS" and a video to anyone else "VS". Other types give an
	 * empty string. This needs a non-empty mSelectedContact.
	 */
	public String getEventAttributeValue() {
		String eventType = "";
		if (mUploadType == UploadActionType.ACTION_SHARE_PHOTOS) {
			eventType = "PSS";
			if (!mSelectedContact.get(0).isHome(mAppContext)) {
				eventType = "PS";
			}
		} else if (mUploadType == UploadActionType.ACTION_SHARE_VIDEO) {
			eventType = "VSS";
			if (!mSelectedContact.get(0).isHome(mAppContext)) {
				eventType = "VS";
			}
		} else if (mUploadType == UploadActionType.ACTION_STREAM) {
			eventType = "SSS";
			if (!mSelectedContact.get(0).isHome(mAppContext)) {
				eventType = "SS";
			}
		}
		return eventType;
	}

	/**
	 * Retrieve the default title based on upload type.
	 */
	private String getDefaultTitle() {
		// A stream defaults to the live-stream title and every other flow to the share title;
		// StartUploadAsynch compares against this value to detect a changed title.
		String defaultTitle = UploadActionType.ACTION_STREAM == mUploadType
                ? getString(R.string.live_stream_default_title) : getString(R.string.share_default_title);
		return defaultTitle;
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "In onRequestPermission Result. RequestCode:" + requestCode);
		// Maps the request code back to its permission enum. When granted contacts on Android M or
		// later, the contacts refresh service starts; a denial shows a toast and logs analytics
		// for that permission.
		XSharePermission xSharePermission = XSharePermission.getPermission(requestCode);
        if (PermissionUtil.verifyPermissions(grantResults)) {
            Log.d(TAG, " Permission granted");
			if (xSharePermission != null && XSharePermission.CONTACTS.getRequestCode() == xSharePermission.getRequestCode()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// If the permission is granted then start the contacts service
					RefreshContactsService.startService(getContext());
				}
				Log.d(TAG, "On Contacts permission granted, we are starting contacts service");
			}
        } else {
            Log.d(TAG, "Permission denied");
			if (XSharePermission.CONTACTS.getRequestCode() == xSharePermission.getRequestCode()) {
				Toast.makeText(mAppContext, R.string.read_contacts_denied, Toast.LENGTH_LONG).show();
				// Log contacts Denial
				logPermissionDenial(xSharePermission);
			}
			if(XSharePermission.ACCESS_FINE_LOCATION.getRequestCode() == xSharePermission.getRequestCode() ) {
				Toast.makeText(mAppContext, R.string.fine_location_denied, Toast.LENGTH_LONG).show();
				// Log location Denial
				logPermissionDenial(xSharePermission);
			}
        }
        // After the location result, whether granted or denied, contacts is requested if not yet
        // held, completing the sequence started in onActivityCreated.
        if (XSharePermission.ACCESS_FINE_LOCATION.getRequestCode() == requestCode
                && !PermissionUtil.hasSelfPermission(mAppContext, XSharePermission.CONTACTS.getPermissions())) {
            requestPermissions(XSharePermission.CONTACTS.getPermissions(),
                    XSharePermission.CONTACTS.getRequestCode());
        }
    }

	private void logPermissionDenial(final XSharePermission xSharePermission) {
		// Arrays.toString renders the permission list in the "[a, b]" form used as the "permit"
		// attribute value.
		String permitType = Arrays.toString(xSharePermission.getPermissions());
		AnalyticsData.Event permissionDeined = AnalyticsData.Event.PERMISSION_DENIED;
		permissionDeined.setAttributes(new AnalyticsData.AttributeBundler()
				.with("permit", permitType)
				.with("traceId",
                        XTaskTracker.getInstance().fetchForegroundTaskID())
				.build());
		Log.d(TAG, " Permission denied :: "+ permissionDeined.toString());
		XShareAnalytics.logEventData(mAppContext, permissionDeined);
	}

    private void logAnalytics() {
        // Logs that the save-and-share screen was shown, tagged with the foreground trace id; it
        // is called once from onActivityCreated.
        AnalyticsData.Event savedShared = AnalyticsData.Event.SAVE_SHARE_SCREEN_SHOWN;
        savedShared.setAttributes(new AnalyticsData.AttributeBundler().with("traceId",
                XTaskTracker.getInstance().fetchForegroundTaskID()).build());
        XShareAnalytics.logEventData(mAppContext, savedShared);
    }

}
