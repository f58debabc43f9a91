/*
 * Runs the home screen: a navigation drawer, a toolbar with its own title view, a fragment
 * container that starts with DownloadMediasFragment, and buttons for live stream, share, cast and
 * download-all. onCreate first checks XSDateUtils.checkAppValidOnDate; if the check fails it
 * starts a logout and shows a dialog whose OK finishes the activity, and none of the screen is
 * built. Dialog results come back through the three onDialog*BtnClick callbacks and are routed by
 * request code. Sync events from the event bus and the SyncManager methods both drive
 * ActivityFeedService and pass sync state to the current fragment. streamLive sets two static
 * flags that other classes read through static getters.
 */
package net.taldalor.xfinityshare.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.appirator.AppiratorManager;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.contacts.ShareToContactsHolderActivity;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Activity_Feed;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Download_Cover_Image_Event;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Sync_Started;
import net.taldalor.xfinityshare.login.FirstSyncActivity;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.notification.CampaignNotification;
import net.taldalor.xfinityshare.notification.MediaShareNotification;
import net.taldalor.xfinityshare.service.ActivityFeedService;
import net.taldalor.xfinityshare.service.LogoutService;
import net.taldalor.xfinityshare.settings.SettingsScreenHolderActivity;
import net.taldalor.xfinityshare.ui.base.BaseActivity;
import net.taldalor.xfinityshare.ui.base.SwipeToSyncFragment;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.upload.UploadProgressFragment;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.MediaReadException;
import net.taldalor.xfinityshare.utilities.XSDateUtils;
import net.taldalor.xfinityshare.utilities.XSFileUtils;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.view.CenterAlignedTextImageButton;
import net.taldalor.xfinityshare.view.TextView_PBA;
import net.taldalor.xfinityshare.xcloudGallery.DownloadMediasFragment;

/**
 * Acts as the SyncManager for its fragments, gets click callbacks for the bottom action views, and
 * shows a one-time coach-mark dialog when UploadProgressFragment reports a finished upload.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener,SyncManager,UploadProgressFragment.uploadCompleteListner  {

	public static final String TAG = HomeActivity.class.getSimpleName();
	/**
	 * Used by prepareCanvas and the getScaled* helpers to shrink drawing to 15% of a view's size.
	 */
	private static final float SCALE_FACTOR_FOR_BITMAP_SCALING = 0.15f;
	private static final int MEDIA_NOT_AVAILABLE_REQUEST_CODE = 999;
	/**
	 * Request codes must differ from each other and from the codes 1, 44, 88 and 310
	 * handled in the dialog callbacks.
	 */
	private static final int LOW_STORAGE_DIALOG_CONFIRMATION = 666;
	private static final int DEVICE_FULL_DIALOG_CONFIRMATION = 555;
	private static final int APP_NOT_VALID_CODE = 333;
	private static final int COACH_MARKS_UPLOAD_COMPLETE = 777;
	/**
	 * Static, so the value is shared by every instance and lasts until the process ends; only
	 * streamLive writes it, and showDescriptionActivity reads it.
	 */
	private static boolean SHOW_DESCRIPTION_ACTIVITY = false;
	/**
	 * Also static and written only by streamLive; it is true after a low-storage result or a media
	 * read failure, and false otherwise.
	 */
	private static boolean IS_DEVICE_STORAGE_LOW = false;

	/**
	 * A positive click on a dialog that uses this code starts a logout in
	 * onDialogPositiveBtnClick.
	 */
	public static final int SIGN_OUT_DIALOG_REQ_CODE = 1;

	private Activity mActivity;
	/**
	 * Holds the fragment in activity_screen_container; the sync, click and dialog handlers all act
	 * on it through instanceof checks or casts.
	 */
	private Fragment mCurrentFragment;
	private LinearLayout mShareMenuLayout;
	private CenterAlignedTextImageButton downloadBtn;

	private NavigationView navigationView;
	private DrawerLayout drawerLayout;

	/**
	 * Read once in onCreate and used as the coach-mark message in uploadComplete; it stays null if
	 * onCreate took the expired-app branch.
	 */
	private  String LOCATE_UPLOAD_INSTRUCTION_TOOLTIP;

	private Toolbar mToolBar;
	private TextView_PBA mToolBarTitle;
	/**
	 * Created with the activity, so the Runnable posted in onResume runs on the main thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// An IOException from the rating prompt is only printed, so onStart still completes.
			AppiratorManager.showAppiratorDialog(this);
		} catch (IOException exc) {
			exc.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Everything up to the else branch sets up the normal screen; when the check fails, no
		// view or field is set up.
		if (XSDateUtils.checkAppValidOnDate(HomeActivity.this.getApplicationContext())){
			setContentView(R.layout.home_screen);
			mShareMenuLayout = (LinearLayout) findViewById(R.id.share_actions_layout);

			// After recreation the fragment manager restores the previous fragment, and
			// mCurrentFragment is taken from the container.
			if (savedInstanceState == null) {
				mCurrentFragment = new DownloadMediasFragment();
				updateFragment();
				XShareAnalytics.logScreen(getApplicationContext(), AnalyticsData.Screen.NAVIGATE_ACTIVITY_FEED);
			} else {
				Log.d(TAG, "onCreate invoked but savedInstance is not null, no need to recreate fragment");
				mCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.activity_screen_container);
			}
			mActivity = this;
			setToolBar();

			navigationView  = (NavigationView) findViewById(R.id.navigation_view);
			// Marks the Download item as checked to match the DownloadMediasFragment shown at
			// start.
			navigationView.getMenu().findItem(R.id.download).setChecked(true);

			((TextView_PBA) findViewById(R.id.live_stream)).setOnClickListener(this);
			((TextView_PBA) findViewById(R.id.share)).setOnClickListener(this);
			((TextView_PBA) findViewById(R.id.cast_to_tv)).setOnClickListener(this);

			downloadBtn=(CenterAlignedTextImageButton) findViewById(R.id.downloadall);
			downloadBtn.setOnClickListener(this);

			// Replaces the activity_tab_title text that setToolBar set a few lines earlier.
			mToolBarTitle.setText(R.string.Download);

			setAppSignature();

			// The listener runs only on later user taps, so it can use drawerLayout even though
			// drawerLayout is assigned after this call.
			navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
				@Override
				public boolean onNavigationItemSelected(MenuItem menuItem) {

					// Toggles the item's check state, but every case below sets it checked again,
					// so a handled item always ends up checked.
					if (menuItem.isChecked()) menuItem.setChecked(false);
					else menuItem.setChecked(true);

					switch(menuItem.getItemId()) {
					// The activity feed, my albums and shared cases only hide the download-all
					// button, close the drawer and log the screen; the hosted fragment stays as it
					// is.
					case R.id.activityfeed:
						findViewById(R.id.downloadall).setVisibility(View.INVISIBLE);
						drawerLayout.closeDrawer(navigationView);
						menuItem.setChecked(true);
						XShareAnalytics.logScreen(getApplicationContext(), AnalyticsData.Screen.NAVIGATE_ACTIVITY_FEED);
						break;

					// Help and settings open other activities and leave the drawer as it was.
					case R.id.help:
						menuItem.setChecked(true);
						SettingsScreenHolderActivity.startActivityForHelp(mActivity);
						break;

					case R.id.settings:
						menuItem.setChecked(true);
						SettingsScreenHolderActivity.startActivity(mActivity);
						break;

					case R.id.download:
						drawerLayout.closeDrawer(navigationView);
						mShareMenuLayout.setVisibility(View.INVISIBLE);
						findViewById(R.id.downloadall).setVisibility(View.VISIBLE);
						menuItem.setChecked(true);
						// The fragment is replaced only when the current one is not already a
						// DownloadMediasFragment, so picking Download again does not rebuild it.
						if (!(mCurrentFragment instanceof DownloadMediasFragment)) {
							mCurrentFragment = new DownloadMediasFragment();
							mToolBarTitle.setText(R.string.Download);
							updateFragment();
						}
						break;

					case R.id.myalbums:
						findViewById(R.id.downloadall).setVisibility(View.INVISIBLE);
						drawerLayout.closeDrawer(navigationView);
						menuItem.setChecked(true);
						XShareAnalytics.logScreen(getApplicationContext(),
								AnalyticsData.Screen.NAVIGATE_COLLECTIONS);
						break;

					case R.id.shared:
						findViewById(R.id.downloadall).setVisibility(View.INVISIBLE);
						drawerLayout.closeDrawer(navigationView);
						menuItem.setChecked(true);
						XShareAnalytics.logScreen(getApplicationContext(),
								AnalyticsData.Screen.NAVIGATE_SHARED_WITH_ME);
						break;
					}
					return true;
				}
			});


			drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
			// The toggle links the toolbar's navigation icon to the drawer; both overrides below
			// only call super.
			ActionBarDrawerToggle actionBarDrawerToggle= new ActionBarDrawerToggle(this,drawerLayout,mToolBar,R.string.openDrawer,R.string.closeDrawer){

				@Override
				public void onDrawerClosed(View drawerView) {
					super.onDrawerClosed(drawerView);
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
				}
			};
			drawerLayout.setDrawerListener(actionBarDrawerToggle);
			// Sets the drawer indicator to match the drawer's current open or closed state.
			actionBarDrawerToggle.syncState();
			LOCATE_UPLOAD_INSTRUCTION_TOOLTIP = ConfigStub.getLocateUploadInstructionTooltip(HomeActivity.this.getApplicationContext());
		}else{
			// Log out current user
			LogoutService.startLogout(getApplicationContext(), true, false);
			// Application Expired
			DialogBuilder.createBuilder(getSupportFragmentManager())
			.setButtonLabels(new int[] {R.string.ok})
			.setCancellable(false)
			.setTitle(R.string.app_not_valid_header)
			.setMessage(this.getString(R.string.app_not_valid_message))
			.setRequestCode(APP_NOT_VALID_CODE)
			.show(HomeActivity.this.getApplicationContext(), TAG);
		}
	}


	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		// Back closes an open drawer first. From CollectionsFragment or SharedWithMeFragment it
		// switches to ActivityScreenFragment instead of leaving, and in every other case it uses
		// the default behaviour.
		if (drawerLayout.isDrawerVisible(navigationView)) {
			drawerLayout.closeDrawer(navigationView);
		}else if (mCurrentFragment instanceof CollectionsFragment
				|| mCurrentFragment instanceof SharedWithMeFragment) {
			drawerLayout.closeDrawer(navigationView);
			navigationView.getMenu().findItem(R.id.activityfeed).setChecked(true);
			mCurrentFragment = new ActivityScreenFragment();
			mToolBarTitle.setText(R.string.activity_tab_title);
			updateFragment();
			XShareAnalytics.logScreen(getApplicationContext(),
					AnalyticsData.Screen.NAVIGATE_ACTIVITY_FEED);
		} else {
			super.onBackPressed();
		}
	}

	private void setToolBar() {
		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolBar);
		ActionBar ab = getSupportActionBar();
		// Hides the action bar's own title so that only the custom toolbar_title view shows text.
		ab.setDisplayShowTitleEnabled(false);
		mToolBarTitle = (TextView_PBA) findViewById(R.id.toolbar_title);
		mToolBarTitle.setText(R.string.activity_tab_title);
	}

	private void updateFragment() {
		if (mCurrentFragment != null) {
			// Gives the fragment the current intent's extras. setArguments only works before a
			// fragment is attached, and each of the three callers creates a new fragment before
			// calling here.
			mCurrentFragment.setArguments(getIntent().getExtras());
			// replace removes whatever fragment is in the container; commit is asynchronous, so
			// the fragment is not attached when this method returns.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.activity_screen_container, mCurrentFragment)
					.commit();
		}
	}

	public static boolean showDescriptionActivity() {
		return SHOW_DESCRIPTION_ACTIVITY;
	}

	public static boolean isDeviceStorageLow() {
		return IS_DEVICE_STORAGE_LOW;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a 50 ms delay, a sync that is already running is shown by calling
		// notifySyncStarted with an empty trace id.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// If a service is already running while activity resumes
				// show the progress bar and colour icon.
				if(isSyncing(Module.ALL))
					notifySyncStarted("");
			}
		}, 50);
		//clear the notification when activity is opened.
		MediaShareNotification.clearNotification(getApplicationContext());
		CampaignNotification.clearNotification(getApplicationContext());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so that a later updateFragment passes the latest extras, not those
		// from the first launch.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isProcessed = false;
		switch (item.getItemId()) {
		// The home/up item finishes the activity; every other item goes to the superclass, and its
		// result is returned.
		case android.R.id.home:
			finish();
			isProcessed = true;
			break;
		default:
			isProcessed = super.onOptionsItemSelected(item);
			break;
		}
		return isProcessed;
	}

	public static Intent getIntent(Context context) {
		Intent intent = new Intent(context, HomeActivity.class);
		// NEW_TASK with CLEAR_TASK clears the existing task, so HomeActivity becomes the root of a
		// fresh task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}

	/* Call this when you want to see notification recieved therein */
	public static Intent getIntentForNotification(Context context) {
		Intent intent = new Intent(context, HomeActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a running instance, which then gets the intent in
		// onNewIntent instead of being recreated.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	public static void startActivity(Activity activity) {
		activity.startActivity(HomeActivity.getIntent(activity));
	}

	public static void startActivityFromNotification(Activity activity) {
		// Uses the same task-clearing intent as startActivity, not getIntentForNotification.
		startActivity(activity);
	}

	private void streamLive() {
		// Increment Appirator Counters for Stream Screen
		AppiratorManager.incrementCounters(getApplicationContext(),
				AppiratorManager.Counter.STREAM_VISIT);
		// The trace id from the task tracker is attached to the analytics event so this stream
		// action can be followed in the logs.
		String traceId = XTaskTracker.getInstance().startTask(
				UploadActionType.ACTION_STREAM);

		AnalyticsData.Event event = AnalyticsData.Event.MENU_CHOSEN;
		event.setAttributes(new AnalyticsData.AttributeBundler().with("menu",
				"live_Stream").with("traceId", traceId).with("dir", "O")
				.build());
		XShareAnalytics.logEventData(getApplicationContext(), event);

		try {

			// available free space
			long availableFreeSpace = XSFileUtils.getAvailableFreeSpace();
			Log.i(TAG, "Actual Free Space : " + availableFreeSpace + " bytes");

			long lowStorageThresholdLimit = ConfigStub
					.getThresholdLowStorageMemoryLimit(getApplicationContext());
			long deviceFullThresholdLimit = ConfigStub
					.getThresholdDeviceFullMemoryLimit(getApplicationContext());

			Log.i(TAG, "Low Storage Threshold : " + lowStorageThresholdLimit);
			Log.i(TAG, "Device full Threshold : " + deviceFullThresholdLimit);

			// Subtracts the device-full reserve from free space when free space is larger than it.
			// With free 500, device-full 100 and low 300, usable space is 400, which is above both
			// limits, so streaming starts at once.
			if (availableFreeSpace > deviceFullThresholdLimit) {
				availableFreeSpace -= deviceFullThresholdLimit;
			}
			Log.i(TAG, "Available Free Space : " + availableFreeSpace
					+ " bytes");

			// With free 350, usable space is 250, which lies between the limits and gives the
			// low-storage alert. With free 150, usable space is 50, and free 80 is left at 80;
			// both are at or below 100 and give the device-full alert.
			if (availableFreeSpace <= lowStorageThresholdLimit &&
					availableFreeSpace > deviceFullThresholdLimit) {
				//LOW Storage Alert
				SHOW_DESCRIPTION_ACTIVITY = true;

				// In this branch SHOW_DESCRIPTION_ACTIVITY is true and IS_DEVICE_STORAGE_LOW
				// becomes true whether the dialog appears or streaming starts at once.
				lowStorageAlert();
				IS_DEVICE_STORAGE_LOW = true;
			} else if (availableFreeSpace <= deviceFullThresholdLimit) {
				SHOW_DESCRIPTION_ACTIVITY = false;

				//DEVICE full Alert
				deviceFullAlert();
				IS_DEVICE_STORAGE_LOW = false;
			} else {
				//NORMAL case
				IS_DEVICE_STORAGE_LOW = false;
				SHOW_DESCRIPTION_ACTIVITY =true;
				// Only the normal branch starts streaming directly; the two alert branches start
				// it from the dialog's positive button or from the don't-remind shortcut.
				ShareToContactsHolderActivity.startActivity(this, UploadActionType.ACTION_STREAM);
			}
		} catch (MediaReadException mre) {
			// When free space cannot be read, streaming is not started; the user sees a toast and
			// the media error dialog.
			Toast.makeText(HomeActivity.this.getApplicationContext(),
					R.string.media_not_ready, Toast.LENGTH_LONG).show();
			SHOW_DESCRIPTION_ACTIVITY = false;
			IS_DEVICE_STORAGE_LOW=true;
			showMediaErrorAlert();
		}
	}

	private void lowStorageAlert() {
		boolean isDontRemindChecked = XSPrefManager
				.getLowStorageDontRemindMeStatus(this.getApplicationContext(),
						false);
		// The dialog is not cancellable, so the user must choose continue or cancel. Once "don't
		// remind" has been saved, streaming starts without asking.
		if (!isDontRemindChecked) {
			DialogBuilder
			.createBuilder(getSupportFragmentManager())
			.setButtonLabels(
					new int[] { R.string.continue_stream,
							R.string.cancel })
							.setCancellable(false)
							.setTitle(R.string.low_storage_text)
							.setMessage(
									APIStub.getUserErrorMessage(
											this.getApplicationContext(),
											APIStub.UserErrorKey.UE_LOCAL_RECORD_STORAGE_LOW,
											R.string.low_storage_alert))
											.setRequestCode(LOW_STORAGE_DIALOG_CONFIRMATION)
											.setContentView(R.layout.stream_without_x1_dialog)
											.show(HomeActivity.this.getApplicationContext(), TAG);
		} else {
			// Reminder was turned off, go straight to streaming
			ShareToContactsHolderActivity.startActivity(this, UploadActionType.ACTION_STREAM);
		}

	}

	/**
	 * Cancellable and with no don't-remind checkbox, so it is shown on every media read failure.
	 */
	private void showMediaErrorAlert() {
		DialogBuilder
		.createBuilder(getSupportFragmentManager())
		.setButtonLabels(
				new int[] { R.string.continue_stream,
						R.string.cancel }).setCancellable(true)
						.setTitle(R.string.device_full_text)
						.setMessage(this.getString(R.string.media_not_ready))
						.setRequestCode(MEDIA_NOT_AVAILABLE_REQUEST_CODE)
						.show(HomeActivity.this.getApplicationContext(), TAG);
	}

	private void deviceFullAlert() {
		boolean isDontRemindChecked = XSPrefManager
				.getDeviceFullDontRemindMeStatus(this.getApplicationContext(),
						false);
		// Same flow as lowStorageAlert but cancellable, with its own don't-remind preference and
		// request code.
		if (!isDontRemindChecked) {
			DialogBuilder
			.createBuilder(getSupportFragmentManager())
			.setButtonLabels(
					new int[] { R.string.continue_stream,
							R.string.cancel }).setCancellable(true)
							.setTitle(R.string.device_full_text)
							.setMessage(APIStub.getUserErrorMessage(this.getApplicationContext(),
									APIStub.UserErrorKey.UE_LOCAL_RECORD_DEVICE_FULL,R.string.device_full_alert)).
									setRequestCode(DEVICE_FULL_DIALOG_CONFIRMATION)
									.setContentView(R.layout.stream_without_x1_dialog)
									.show(HomeActivity.this.getApplicationContext(), TAG);
		} else {
			// Reminder was turned off, go straight to streaming
			ShareToContactsHolderActivity.startActivity(this, UploadActionType.ACTION_STREAM);
		}
	}

	@Override
	public void onDialogPositiveBtnClick(DialogFragment dialogFragment,int reqCode) {
		// Each request code maps to one dialog. The don't-remind checkbox is read from the
		// dialog's content view, and its preference is only ever set to true here, never back to
		// false.
		if(reqCode == LOW_STORAGE_DIALOG_CONFIRMATION){
			// Low space warning for recording
			CheckBox checkBox=(CheckBox) dialogFragment.getDialog().findViewById(R.id.dont_remind_check);
			boolean isSelected = checkBox.isChecked();
			if (isSelected) {
				XSPrefManager.setLowStorageDontRemindMeStatus(
						this.getApplicationContext(), true);
			}
			// Streaming continues after the low-storage warning whether or not the box was
			// checked.
			ShareToContactsHolderActivity.startActivity(this, UploadActionType.ACTION_STREAM);
		} else if(reqCode == DEVICE_FULL_DIALOG_CONFIRMATION){
			// Device full warning for recording
			CheckBox checkBox = (CheckBox) dialogFragment.getDialog().findViewById(R.id.dont_remind_check);
			boolean isSelected = checkBox.isChecked();
			if (isSelected) {
				XSPrefManager.setDeviceFullDontRemindMeStatus(
						this.getApplicationContext(), true);
			}
			ShareToContactsHolderActivity.startActivity(this, UploadActionType.ACTION_STREAM);
		}else if(reqCode == MEDIA_NOT_AVAILABLE_REQUEST_CODE){
		}
		else if (reqCode == AppiratorManager.APPIRATOR_DIALOG) {
			// Appirator dialog: OK was tapped, so suppress prompts
			// and open the market
			AppiratorManager.suppressAppirator(dialogFragment.getActivity()
					.getApplicationContext());
			// Uses the dialog's host context to suppress further prompts before opening the store
			// page.
			AppiratorManager.launchMarket(getApplicationContext());
			dialogFragment.dismiss();
		}
		else if(reqCode == COACH_MARKS_UPLOAD_COMPLETE){
			CheckBox checkBox=(CheckBox) dialogFragment.getDialog().findViewById(R.id.dont_remind_check);
			boolean isSelected = checkBox.isChecked();
			if (isSelected) {
				// Once the box is checked, uploadComplete stops showing the coach-mark dialog.
				XSPrefManager.setUploadCompleteStatus(this.getApplicationContext(), true);
			}
			dialogFragment.dismiss();
		}else if (reqCode == SIGN_OUT_DIALOG_REQ_CODE) {
			LogoutService.startLogout(getApplicationContext(), true, true);
		}else if (reqCode == APP_NOT_VALID_CODE){
			dialogFragment.dismiss();
			// OK on the expired-app dialog closes this screen; logout was started back in
			// onCreate.
			finish();
		}
		else if (reqCode == DownloadMediasFragment.CELLULAR_DATA_WARN) {
			// Download over mobile data confirmed
			XSPrefManager.setDownloadOnWifiStatus(getApplicationContext(), false);
			// Turning off the Wi-Fi-only preference takes effect before the download starts; if
			// another fragment is current, only the preference changes.
			if (mCurrentFragment instanceof DownloadMediasFragment) {
				((DownloadMediasFragment) mCurrentFragment).startDownload();
			}
		}
		else if (reqCode == DownloadMediasFragment.COACH_MARKS_DECOMMISSION_MSG) {
			dialogFragment.dismiss();
		}
	}

	@Override
	public void onDialogNeutralBtnClick(DialogFragment dialogFragment, int reqCode) {
		// Only AppiratorManager.APPIRATOR_DIALOG is handled here; every other neutral click is ignored.
		if (reqCode == AppiratorManager.APPIRATOR_DIALOG) {
			// LATER selected; reset counters
			AppiratorManager.resetCounters(getApplicationContext());

			try {
				// An IOException here is only printed; the dialog is still dismissed.
				AppiratorManager.backOff(getApplicationContext());
			} catch (IOException exc) {
				exc.printStackTrace();
			}

			dialogFragment.dismiss();
		}
	}

	@Override
	public void onDialogNegativeBtnClick(DialogFragment dialogFragment, int reqCode) {
		// For the cellular warning, the click is also passed on to DownloadMediasFragment's
		// handler. Every negative click, whatever its code, dismisses the dialog at the end.
		if (reqCode == AppiratorManager.APPIRATOR_DIALOG) {
			// NO was tapped, so reset counters
			// and suppress prompts
			AppiratorManager.resetCounters(getApplicationContext());
			AppiratorManager.suppressAppirator(getApplicationContext());
		} else if (reqCode == DownloadMediasFragment.CELLULAR_DATA_WARN) {
			if (mCurrentFragment instanceof DownloadMediasFragment) {
				((DownloadMediasFragment) mCurrentFragment)
				.onDialogNegativeBtnClick(dialogFragment, reqCode);
			}
		}
		dialogFragment.dismiss();
	}

	private void shareCameraRoll() {
		//Increment Appirator Counters for Shared Photos
		AppiratorManager.incrementCounters(getApplicationContext(),
				AppiratorManager.Counter.SHARE_VISIT);
		// Only counts the visit, starts a tracked task and logs the menu choice; this method
		// starts no screen.
		String traceId =
				XTaskTracker.getInstance().startTask(UploadActionType.ACTION_SHARE_PHOTOS);
		AnalyticsData.Event event = AnalyticsData.Event.MENU_CHOSEN;
		event.setAttributes(
				new AnalyticsData.AttributeBundler()
				.with("menu", "camera_roll")
				.with("traceId", traceId).build());
		XShareAnalytics.logEventData(getApplicationContext(), event);

	}

	private void shareCast() {
		//Increment Appirator Counters for CAST TO TV.
		AppiratorManager.incrementCounters(getApplicationContext(), AppiratorManager.Counter.CAST_TO_TV);
		// Like shareCameraRoll, it only counts, tracks and logs, this time for the cast action.
		String traceId = XTaskTracker.getInstance().startTask(UploadActionType.ACTION_SHARE_CAST);

		AnalyticsData.Event event = AnalyticsData.Event.MENU_CHOSEN;
		event.setAttributes(
				new AnalyticsData.AttributeBundler()
				.with("menu", "cast")
				.with("traceId", traceId)
				.build());

		XShareAnalytics.logEventData(getApplicationContext(), event);

	}

	private Canvas prepareCanvas(Bitmap bmp, Context context) {
		// Drawing on the canvas is scaled by 0.15, so a bitmap sized with getScaledWidth and
		// getScaledHeight gets the whole view drawn into it, on a pba_grey background.
		Canvas canvas = new Canvas(bmp);
		canvas.scale(SCALE_FACTOR_FOR_BITMAP_SCALING,
				SCALE_FACTOR_FOR_BITMAP_SCALING);
		canvas.drawColor(context.getResources().getColor(R.color.pba_grey));
		return canvas;
	}

	private int getScaledHeight(View v) {
		// Truncates toward zero; for example, a height of 800 gives 120 and a height of 6 gives 0.
		return (int) (v.getHeight() * SCALE_FACTOR_FOR_BITMAP_SCALING);
	}

	private int getScaledWidth(View v) {
		return (int) (v.getWidth() * SCALE_FACTOR_FOR_BITMAP_SCALING);
	}

	public void onEventMainThread(EBO_Download_Cover_Image_Event downloadCoverImageEvent) {
		if(downloadCoverImageEvent == null)
			Log.d(TAG,"Received a null download image service event-bus");
		else{
			// Only failures reach the user, as a toast; successful cover downloads are ignored
			// here.
			if(downloadCoverImageEvent.isFailure()){
				Log.d(TAG,"Received download failure message: "+downloadCoverImageEvent.getMessage());
				Toast.makeText(getApplicationContext(), downloadCoverImageEvent.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	public void onEventMainThread(EBO_Activity_Feed activityFeedListResponse) {
		if(activityFeedListResponse == null)
			Log.d(TAG,"Received a null activity feed response event-bus");
		else{
			Log.d(TAG,"Received activity feed response event-bus: "+activityFeedListResponse.toString());
			// On failure the flag is set, a toast is shown and the fragment shows its failure
			// dialog; the sync-complete notice below goes out for both success and failure.
			if (!activityFeedListResponse.isSuccess()) {
				FirstSyncActivity.isServiceFailed = true;
				Toast.makeText(getApplicationContext(), activityFeedListResponse.getMessage(), Toast.LENGTH_LONG).show();
				((DownloadMediasFragment)mCurrentFragment).showServiceFailureDialog();
			}else{
				FirstSyncActivity.isServiceFailed = false;
			}
			// Passes the whole response as event data, along with its trace id.
			notifySyncComplete(Module.ALL, activityFeedListResponse, activityFeedListResponse.getTraceID());
		}
	}

	public void onEventMainThread(EBO_Sync_Started activityFeedSyncEvent){
		Log.d(TAG,"Received activity feed response event-bus: EBO_Sync_Started");

		if(activityFeedSyncEvent != null)
			notifySyncStarted(activityFeedSyncEvent.getTraceID());
	}

	private void notifySyncComplete(Module module, Object eventData,
			String traceId) {
		// Fragments that implement SwipeToSyncFragment get the completion callback; the calls
		// after it then mark the sync as finished in the download screen and refresh its UI.
		if (mCurrentFragment instanceof SwipeToSyncFragment) {
			((SwipeToSyncFragment) mCurrentFragment).onSyncComplete(module,
					eventData, traceId);
			FirstSyncActivity.isServiceFailed = false;
		}
		((DownloadMediasFragment)mCurrentFragment).setSyncStatus(true);
		((DownloadMediasFragment)mCurrentFragment).updateUiWhileManualRefresh();
	}

	private void notifySyncStarted(String traceId) {
		// Mirrors notifySyncComplete: it passes the start to the swipe fragment, then marks the
		// sync as not finished and enables the download button.
		if (mCurrentFragment instanceof SwipeToSyncFragment) {
			((SwipeToSyncFragment) mCurrentFragment).onSyncStarted(
					Module.ALL, traceId);
		}
		if (mCurrentFragment!=null) {
			((DownloadMediasFragment)mCurrentFragment).setSyncStatus(false);
			((DownloadMediasFragment)mCurrentFragment).enableDownloadButton();
		}
	}

	@Override
	public void syncNow(Module module) {
		// When no sync is running, a new trace id is made, the service is started and the fragment
		// is told right away. When one is already running, the fragment gets a completion with
		// null data and an empty trace id.
		if(!ActivityFeedService.isRunning()){
			String traceID = XTaskTracker.getTrackerId();
			ActivityFeedService.startService(getApplicationContext(), traceID);
			notifySyncStarted(traceID);
		} else {
			notifySyncComplete(module, null, "");
		}
	}

	@Override
	public void autoSync(Module module) {
		// Leaves it to ActivityFeedService to decide whether an automatic refresh is due; nothing
		// happens while the service is running.
		if(!ActivityFeedService.isRunning()){
			ActivityFeedService.checkAndStartAutoRefresh(getApplicationContext());
		}
	}

	@Override
	public void syncOnDataChange(Module module) {
		//Nothing to be implemented here
	}

	@Override
	public boolean isSyncing(Module module) {
		// The module argument is ignored; any running feed sync counts as syncing for every
		// module.
		return ActivityFeedService.isRunning();
	}

	@Override
	public AnalyticsData.Screen getScreenName() {
		return null;
	}

	/**
	 * updates app's version and signature.
	 */ 
	private void setAppSignature(){
		// Sets app version
		TextView_PBA appVersionTextView = ((TextView_PBA)navigationView.findViewById(R.id.sig_title));
		String appVersion = DeviceStateUtils.getAppVersionName(this);
		// The version name is formatted into the setting_footer_version string.
		String appVersionTitle = getString(R.string.setting_footer_version, appVersion);
		appVersionTextView.setText(appVersionTitle);

		// Set the icon inside the string
		ImageSpan miniIconSpan = new ImageSpan(this, R.drawable.icn_madewithlove);
		SpannableString madeWithIconSpannableString = new SpannableString(getResources().getString(R.string.setting_footer_finePrint));
		// The icon replaces the single character at index 10 of the fine-print string; the string
		// must be at least 11 characters long or setSpan throws.
		madeWithIconSpannableString.setSpan(miniIconSpan, 10, 11, 0);
		((TextView_PBA)(navigationView.findViewById(R.id.sig_summary))).setText(madeWithIconSpannableString);
	}

	@Override
	public void uploadComplete() {
		boolean isUploadCompleteShownPreviously = XSPrefManager.getUploadCompleteStatus(this, false);
		// Shown after every completed upload until the user checks "don't remind" and taps OK,
		// which stores the status in onDialogPositiveBtnClick.
		if (!isUploadCompleteShownPreviously) {
			DialogBuilder.createBuilder(getSupportFragmentManager())
			.setButtonLabels(new int[] {R.string.ok})
			.setCancellable(false)
			.setTitle(R.string.coach_marks_title)
			.setMessage(LOCATE_UPLOAD_INSTRUCTION_TOOLTIP)
			.setContentView(R.layout.stream_without_x1_dialog)
			.setRequestCode(COACH_MARKS_UPLOAD_COMPLETE)
			.show(HomeActivity.this.getApplicationContext(), TAG);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.downloadall :
			// Progress is reset before a new download starts; the click does nothing unless the
			// download screen is current.
			if(mCurrentFragment instanceof DownloadMediasFragment){
				((DownloadMediasFragment)mCurrentFragment).resetProgess();
				((DownloadMediasFragment)mCurrentFragment).downloadAssets();
			}
			break;
		case R.id.live_stream:
			// The bottom action views lead to these helpers; only streamLive goes on to open
			// another screen.
			streamLive();
			break;
		case R.id.share:
			shareCameraRoll();
			break;
		case R.id.cast_to_tv:
			shareCast();
			break;
		}
	}
}
