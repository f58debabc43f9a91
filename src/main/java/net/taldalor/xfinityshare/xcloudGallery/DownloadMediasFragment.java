/*
 * Shows a grid of media items loaded through a cursor loader and downloads either the selected
 * items or all of them into a Camera subfolder of the external DCIM directory, reporting progress
 * in the view and in a status notification. Data enters through onLoadFinished into the adapter;
 * startDownload checks free space and the network type, then posts a DownloadSelectedAssetsAsync
 * task that walks the adapter items, streams each file and reports through the shared values
 * array. A connectivity receiver, registered in onResume, pauses the task when the network is lost
 * or cellular is not allowed and calls downloadAssets to resume it. Resuming works because the
 * static assetCount index and values survive a cancelled task; cancel and completion reset them.
 */
package net.taldalor.xfinityshare.xcloudGallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.ui.SyncManager;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.login.FirstSyncActivity;
import net.taldalor.xfinityshare.service.LogoutService;
import net.taldalor.xfinityshare.service.OnRemoveAppFromRecentsService;
import net.taldalor.xfinityshare.types.DerivedFileType;
import net.taldalor.xfinityshare.ui.base.SwipeToSyncFragment;
import net.taldalor.xfinityshare.upload.MediaUploadStatusNotification;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSDateUtils;
import net.taldalor.xfinityshare.utilities.XSFileUtils;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.view.CenterAlignedTextImageButton;
import net.taldalor.xfinityshare.view.ImageView_PBA;
import net.taldalor.xfinityshare.view.TextView_PBA;

public class DownloadMediasFragment extends SwipeToSyncFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, DownloadMediasListAdapter.OnDownloadItemClickedListener {

	private static final String TAG = DownloadMediasFragment.class.getSimpleName();
	private DownloadMediasListAdapter mAdapter;
	private GridView mGridview;
	private TextView mediaCount, downloadStatus, downloadSize;
	private ProgressBar progressView;
	private RelativeLayout mProgressDialog;
	private LinearLayout mProgressLayout;
	private CenterAlignedTextImageButton mCellularDialogBtn;
	private ImageView_PBA cancel;
	private ImageView downloadComplete;
	private TextView_PBA mSelectedDisplayText;
	private CenterAlignedTextImageButton mDownloadBtn;
	/**
	 * Index of the item currently being downloaded; both download loops start from it, so a new
	 * task after a pause skips items already handled. It is static, so it outlives this fragment
	 * instance; resetProgess sets it back to 0.
	 */
	private static int assetCount;
	private IntentFilter intentFilter;
	/**
	 * Only an HTTP 200 response makes downloadFile write a file.
	 */
	private static final int SUCCESS_STATUS_CODE = 200;
	/**
	 * Created idle in onCreate so status checks elsewhere have an object to query; startDownload
	 * replaces it with a fresh instance because an AsyncTask can execute only once.
	 */
	private DownloadSelectedAssetsAsync downloadSelectedAsync;
	
	/**
	 * Bytes per megabyte (1024 * 1024); every byte size is divided by this before it is shown or
	 * compared with free space.
	 */
	private static long  MEGABYTE = 1048576;
	
	private TextView noNetworkWarn;
	private static final String SUFFIX_PNG = ".png";
	private static final String SUFFIX_MP4 = ".mp4";
	private static final String CARRIER = "carrier";
	private static final String WIFI = "wifi";
	/**
	 * Built once when the class loads, from the external storage root, DCIM and a Camera
	 * subfolder.
	 */
	private static String DOWNLOAD_LOCATION = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ Environment.DIRECTORY_DCIM
			+ File.separator
			+ "Camera"
			+ File.separator
			+ "XFINITY Share";
	private MediaUploadStatusNotification mStatusNotification;
	private TextView saveConfirmationText;
	/**
	 * Request codes passed to DialogBuilder and matched again in onDialogPositiveBtnClick.
	 */
	public static final int CELLULAR_DATA_WARN = 44;
	public static final int COACH_MARKS_DECOMMISSION_MSG = 88;
	public static final int STORAGE_FULL_MSG = 99;
	private static final int DELETE_CONFIRMATION = 110;
	public static final int SERVICE_FAILURE_CODE = 610;
	/**
	 * When true, the connectivity receiver takes its pause path even if no download seems active;
	 * each resume path sets it back to false.
	 */
	private boolean isConnectExceptionOccured;
	/**
	 * Set when the receiver restarts a paused download, so startDownload shows the resuming text
	 * instead of the start text; cleared by resetProgess.
	 */
	public boolean isDownloadResumed;

	/**
	 * Cached byte total (not MB) of the selected items; startDownload zeroes it and
	 * checkAssetsTotalSize fills it on its next call.
	 */
	private double selectedAssestTotalSize = 0.0;

	/**
	 * Progress state shared by the background task and the UI: [0] percent done, [1] bytes counted
	 * so far, [2] item count for this run, [3] "0" while items remain and "1" once the loop ends.
	 * It is passed to publishProgress and read by the formatting helpers.
	 */
	private String[] values = { "0", "0", "0", "0" };
	/**
	 * Photo/video count text for the current run, picked in startDownload and appended to each
	 * status line.
	 */
	private String statusCountText = "";
	/**
	 * Total size of all items in whole megabytes, set by calculateTotalAssetSize and used as the
	 * required space when nothing is selected.
	 */
	private long assetsTotalSize = 0;
	private String allAssetCountData = "";
	private String selectedAssetCountData = "";
	/**
	 * Gates enableDownloadButton: while false the download button stays disabled.
	 */
	private boolean isSyncCompleted = true;
	/**
	 * User permission to download over mobile data for this run; set by the cellular button or the
	 * Wi-Fi-only preference and cleared by resetProgess and cancel.
	 */
	private boolean downloadOnCellular = false;
	/**
	 * Keeps the decommission dialog from being stacked; it is cleared again only when that
	 * dialog's OK is pressed.
	 */
	private boolean mbShownDecommissionDialog = false;

	/**
	 * Reacts to connectivity changes, pausing an active download when the network drops or moves
	 * to cellular without permission, and resuming it when an allowed network returns.
	 */
	private BroadcastReceiver NWChangeListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (!DeviceStateUtils.isActiveNetworkAvailable(context)) { // No
																		// Network
				Log.d(TAG, getString(R.string.no_network_msg));
				noNetworkWarn.setText(getString(R.string.no_network_msg));
				noNetworkWarn.setVisibility(View.VISIBLE);
				mCellularDialogBtn.setVisibility(View.GONE);
				
				// With no task running, no pending exception flag and no progress panel shown,
				// only the button state changes; otherwise the download in progress is paused.
				if ((downloadSelectedAsync.getStatus() != AsyncTask.Status.RUNNING) && !isConnectExceptionOccured && mProgressLayout.getVisibility() != View.VISIBLE ) {
					Log.d(TAG, "No network.... set enabled");
					if(mAdapter != null && mAdapter.getCount() == 0) {
						mDownloadBtn.setEnabled(false);
					} else {
						enableDownloadButton();
					}
				} else {
					
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Cancelling triggers onCancelled, which steps assetCount back one
							// item so the interrupted file is fetched again on resume.
							downloadSelectedAsync.cancel(true);
							mProgressDialog.setVisibility(View.VISIBLE);
							mDownloadBtn.setEnabled(false);
							String message = getString(R.string.download_paused);
							downloadStatus.setText(Html.fromHtml(message + " " + statusCountText));
							updateStatusBar(getFormattedText(getString(R.string.download_paused_status)));
							isConnectExceptionOccured = false;
						}
					});
				}
			} else {
				noNetworkWarn.setVisibility(View.GONE);
				mCellularDialogBtn.setVisibility(View.GONE);
				enableDownloadButton();

				// The type string is compared case-insensitively with the WIFI and CARRIER
				// constants; any other value leaves only the button re-enabled above.
				String networkType = DeviceStateUtils.getNetworkType(context);

				if (networkType.equalsIgnoreCase(WIFI)) {

					Log.d(TAG, "Wi-Fi Network");
					
					// The label reflects the selection: "Download" when items are selected,
					// "Download all" otherwise.
					if(mAdapter != null && mAdapter.getSelectedItemsCount() > 0) {
						mDownloadBtn.setText(getString(R.string.Download));
					} else {
						mDownloadBtn.setText(getString(R.string.Download_all));
					}
					mDownloadBtn.setBackgroundResource(R.drawable.green_download_btn_selector);
					
					// A visible progress panel means a download was paused; it is resumed here
					// with isDownloadResumed set so the status shows resuming text.
					if(mProgressLayout.getVisibility() == View.VISIBLE) {
						mDownloadBtn.setEnabled(false);
						isConnectExceptionOccured = false;
						isDownloadResumed = true;
						downloadAssets();
					} else if ((mAdapter != null && mAdapter.getCount() == 0) || (downloadComplete.getVisibility() == View.VISIBLE)) {
						mDownloadBtn.setEnabled(false);
					} else {
						enableDownloadButton();
					}
					

				} else if (networkType.equalsIgnoreCase(CARRIER)) {

					Log.d(TAG, "Cellular Network");

					// Cellular without permission: an active or interrupted download is paused and
					// the cellular button is offered, whose click sets downloadOnCellular and
					// restarts.
					if (!downloadOnCellular) { // Download Paused
						if (mProgressLayout.getVisibility() == View.VISIBLE || isConnectExceptionOccured) {
							downloadSelectedAsync.cancel(true);
							mCellularDialogBtn.setVisibility(View.VISIBLE);
							String message = getString(R.string.download_paused);
							downloadStatus.setText(Html.fromHtml(message + " " + statusCountText));
							mCellularDialogBtn.setVisibility(View.VISIBLE);
							noNetworkWarn.setText(getString(R.string.no_wifi_msg));
							noNetworkWarn.setVisibility(View.VISIBLE);
							mDownloadBtn.setEnabled(false);
							updateStatusBar(getFormattedText(getString(R.string.download_paused_status)));
						}
					} else {
						// Cellular is allowed, so a paused download continues just as on Wi-Fi.
						if (mProgressLayout.getVisibility() == View.VISIBLE) {
							mDownloadBtn.setEnabled(false);
							isConnectExceptionOccured = false;
							isDownloadResumed = true;
							downloadAssets();
						} else if(mAdapter != null && mAdapter.getCount() == 0) {
							mDownloadBtn.setEnabled(false);
						} else {
							enableDownloadButton();
						}

					}					
				}
			}
		}
	};

	/**
	 * Set by startDownload from the current selection; it chooses which total checkAssetsTotalSize
	 * returns and which count doInBackground stores in values[2].
	 */
	private boolean bSelectedAssetsOnly = false;
	/**
	 * Total size for the current run in MB; below 1 the progress text uses the KB string and two
	 * decimals.
	 */
	private double totalSizeInMB;


	/**
	 * Runs delayed work: the decommission check, the task start one second after startDownload and
	 * the delayed finish after logout. Cancel and onDestroy clear all of its pending callbacks.
	 */
	Handler mHandler = new Handler();

	@Override
	protected SyncManager getSyncManager() {
		FragmentActivity activity = getActivity();
		if (!(activity instanceof SyncManager))
			return null;

		return (SyncManager) activity;
	}

	@Override
	protected SyncManager.Module getModule() {
		return SyncManager.Module.ACTIVITY_FEED;
	}
	
	
	/**
	 * Restores the "Download all" state after a manual refresh: hides the selection banner,
	 * rebinds the adapter and clears the selection. The count and size are recomputed only after
	 * the selection is cleared, so getMediaCount counts every item.
	 */
	public void updateUiWhileManualRefresh() {
		hideSelectedTextView();
		mDownloadBtn.setText(getString(R.string.Download_all));
		mAdapter.notifyDataSetChanged();
		mGridview.setAdapter(mAdapter);
		mAdapter.removeSelectedItems();
		if (mAdapter != null && mAdapter.getCount() > 0) {
			fetchCountAndSize();
			mediaCount.setText(getString(
					R.string.media_count_total, allAssetCountData, Long.toString(assetsTotalSize)));
			mediaCount.setVisibility(View.VISIBLE);
			enableDownloadButton();
		}
	}

	/**
	 * The download button is enabled only once sync has completed; otherwise it is forced off.
	 */
	public void enableDownloadButton() {
		if (isSyncCompleted) {
			mDownloadBtn.setEnabled(true);
		} else {
			mDownloadBtn.setEnabled(false);
		}
	}

	@Override
	protected void refreshUI() {
		Log.d(TAG, "refresh completed inside download media");

	}
	@Override
	protected int[] getSwipeableChildrenIDs() {
		return new int[] { R.id.CollectionsImageGrid };
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Shown at most once until its OK button clears mbShownDecommissionDialog in
	 * onDialogPositiveBtnClick.
	 */
	private void showDecommissionDialog() {
		
		Log.d(TAG, "showDecommissionDialog :: " + mbShownDecommissionDialog);
		
		if (!mbShownDecommissionDialog) {
			mbShownDecommissionDialog = true;
			DialogBuilder
					.createBuilder(getFragmentManager())
					.setButtonLabels(new int[] { R.string.ok })
					.setCancellable(false)
					.setTitle(R.string.decommission_header)
					.setMessage(getString(R.string.decommission_msg))
					.setRequestCode(COACH_MARKS_DECOMMISSION_MSG).show(mAppContext, TAG);
		}
	}

	// Show service failure dialog when services return code 610 in case of FTS and TN
	public void showServiceFailureDialog() {
		// Uses request code SERVICE_FAILURE_CODE and a single OK button; the dialog cannot be
		// dismissed without pressing it.
		DialogBuilder
				.createBuilder(getFragmentManager())
				.setButtonLabels(new int[] { R.string.ok })
				.setCancellable(false)
				.setTitle(R.string.error)
				.setMessage(getString(R.string.pull_to_refresh))
				.setRequestCode(SERVICE_FAILURE_CODE).show(mAppContext, TAG);
		
	}

	/**
	 * Binds the fragment's views. The download button and the selection banner are looked up in
	 * the activity's layout, not in this fragment's view, so the activity's content must already
	 * be set when this runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		View view = inflater
				.inflate(R.layout.download_media, container, false);
		mGridview = (GridView) view.findViewById(R.id.CollectionsImageGrid);
		mediaCount = (TextView) view
				.findViewById(R.id.tag_name);
		mDownloadBtn = (CenterAlignedTextImageButton) getActivity()
				.findViewById(R.id.downloadall);
		progressView = (ProgressBar) view
				.findViewById(R.id.progressnew);
		downloadStatus = (TextView) view
				.findViewById(R.id.downloadstatus);
		downloadSize = (TextView) view
				.findViewById(R.id.downloadsize);
		mProgressDialog = (RelativeLayout) view
				.findViewById(R.id.progress_dialog);
		mProgressDialog.setOnClickListener(this);

		// selected count text view
		mSelectedDisplayText = (TextView_PBA) getActivity()
				.findViewById(R.id.selecteddisplaytext);

		cancel = (ImageView_PBA) view.findViewById(R.id.canceldownload);
		cancel.setOnClickListener(this);
		mCellularDialogBtn = (CenterAlignedTextImageButton) view
				.findViewById(R.id.cellular_dlg_btn);
		mCellularDialogBtn.setOnClickListener(this);
		noNetworkWarn = (TextView) view.findViewById(R.id.no_network_layout);
		mProgressLayout = (LinearLayout) view
				.findViewById(R.id.layoutProgress);
		downloadComplete = (ImageView) view
				.findViewById(R.id.download_complete_check);
		saveConfirmationText = (TextView) view
				.findViewById(R.id.save_confirmation_text);
		return view;
	}

    /**
     * Called from outside to report sync state; it takes effect the next time enableDownloadButton
     * runs.
     */
    public void setSyncStatus(boolean isSync) {
    	isSyncCompleted = isSync;
	}

	/**
	 * Starts loader 0, whose cursor reaches onLoadFinished; the grid stays without an adapter
	 * until that first load finishes.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getLoaderManager().initLoader(0, null, this);
		mGridview.setAdapter(null);
		if(FirstSyncActivity.isServiceFailed) {
			showServiceFailureDialog();
		}
		
	}
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new DownloadMediaCursor(mAppContext);
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		
		if (mAdapter != null) {
			mAdapter.changeCursor(cursor);
		} else {
			Log.d(TAG, "Load finished");
			mAdapter = new DownloadMediasListAdapter(mAppContext, cursor,
					R.layout.download_media_item, this);
			mAdapter.notifyDataSetChanged();
			mGridview.setAdapter(mAdapter);
			
			fetchCountAndSize();
		}
		
		
		if (TextUtils.isEmpty(allAssetCountData)) {
			mediaCount.setText("");
			mDownloadBtn.setEnabled(false);
		} else {		
			// Posted with zero delay so the decommission check runs after this callback returns;
			// it is skipped while a download task is running.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if ( XSDateUtils.checkAppValidOnDate(mAppContext)
							 && (downloadSelectedAsync == null || downloadSelectedAsync.getStatus() != AsyncTask.Status.RUNNING )) {
						showDecommissionDialog();
					}
				}
			}, 0);

			mediaCount.setText(getString(
					R.string.media_count_total, allAssetCountData, Long.toString(assetsTotalSize)));
			enableDownloadButton();		
		}
	}
	
	/**
	 * getMediaCount may start logout when the adapter is empty, before the size is computed.
	 */
	private void fetchCountAndSize() {
		allAssetCountData = getMediaCount();
		Log.d(TAG, "allAssetCountData :: "
				+ allAssetCountData);
		calculateTotalAssetSize();
	}
	
	/**
	 * Sums byte sizes as longs, then divides by MEGABYTE in integer arithmetic, so the result is
	 * truncated: items of 3,000,000 and 2,000,000 bytes give 5,000,000 / 1,048,576 = 4 MB.
	 * Long.parseLong throws NumberFormatException if a size string is not numeric.
	 */
	private void calculateTotalAssetSize() {
		Log.d(TAG, "@calculateTotalAssetSize()");
		for(int iteration = 0; iteration < mAdapter.getCount(); iteration++) {
			String size = mAdapter.getItem(iteration).getFileSize();
			Log.d(TAG, "Adaptor position : " + iteration + " : Asset name : " + mAdapter.getItem(iteration).getId() + " : File Size : " + ( Long.parseLong(size)));
			assetsTotalSize += ( Long.parseLong(size));
		}
		assetsTotalSize = ( assetsTotalSize/MEGABYTE);
		Log.d(TAG, "assetsTotalSize :: " + assetsTotalSize);
	}

	/**
	 * Same sum over the selected items, but divided as a double so fractions survive: one
	 * 524,288-byte item gives 0.5.
	 */
	private double calculateSelectedAssetSize() {
		double selectedAssetsTotalSize = 0;
		for(int iteration = 0; iteration < mAdapter.getSelectedItems().size(); iteration++) {
			String size = mAdapter.getSelectedItems().get(iteration).getFileSize();
			selectedAssetsTotalSize += Long.parseLong(size);
		}
		selectedAssetsTotalSize /= (MEGABYTE);
		return selectedAssetsTotalSize;
	}

	@Override
	public void onStart() {
		super.onStart();		
	}

	/**
	 * Registered here and unregistered in onDestroy, so the receiver stays registered through
	 * onPause and onStop.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		getActivity().registerReceiver(NWChangeListener, intentFilter);
	}

	/**
	 * Creates the idle task before any view or download code queries its status, and builds the
	 * connectivity filter that onResume registers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		downloadSelectedAsync = new DownloadSelectedAssetsAsync(mAppContext, false);
		intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);

		getActivity().startService(
				new Intent(mAppContext, OnRemoveAppFromRecentsService.class));

	}
	
	/**
	 * Removes the download notification when the string "App killed" arrives; other strings, or a
	 * missing notification, are ignored.
	 */
	public void onEventMainThread(String killApp) {
		
		if (killApp.equalsIgnoreCase("App killed")
				&& mStatusNotification != null) {
			mStatusNotification.remove();
			mStatusNotification = null;
		}
	}
	
	@Override
	public void onDownloadItemClicked(final Object item) {
		
		Log.d(TAG, "@onDownloadItemClicked :: " + item.toString());
		
		if(mAdapter.getSelectedItemsCount() > 0) {
			showSelectedTextView();
		} else {
			hideSelectedTextView();
		}
		if(!(mDownloadBtn.getText().contains(getString(R.string.Cellular_btn_download)))){
			if(mAdapter.getSelectedItemsCount() > 0) {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mDownloadBtn.setText(getString(R.string.Download));
					}
				});
				
			} else {
				mDownloadBtn.setText(getString(R.string.Download_all));
			}
			
			mDownloadBtn.setBackgroundResource(R.drawable.green_download_btn_selector);
		}
	}

	/**
	 * Gives the grid a 57dp bottom margin (114 px at density 2.0) and keeps it below the count
	 * text, hiding the selection banner.
	 */
	private void hideSelectedTextView() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// 57dp bottom margin
		int bottomMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 57, mAppContext.getResources()
						.getDisplayMetrics());
		layoutParams.bottomMargin = bottomMargin;
		layoutParams.addRule(RelativeLayout.BELOW, R.id.tag_name);
		mGridview.setLayoutParams(layoutParams);
		mSelectedDisplayText.setVisibility(View.GONE);
	}

	/**
	 * Uses 87dp instead, which leaves 30dp for the banner, and fills the banner with the selected
	 * count and size.
	 */
	private void showSelectedTextView() {	
						
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// 87dp bottom margin
		int bottomMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 87, mAppContext.getResources()
						.getDisplayMetrics());
		layoutParams.bottomMargin = bottomMargin;
		layoutParams.addRule(RelativeLayout.BELOW, R.id.tag_name);
		mGridview.setLayoutParams(layoutParams);
		mSelectedDisplayText.setVisibility(View.VISIBLE);
		
		selectedAssetCountData = getMediaCount();

		double assetSize = calculateSelectedAssetSize();
		
		// Under 1 MB the size keeps two decimals (0.5 shows as "0.50"); from 1 MB up it is rounded
		// to a whole number (12.6 shows as "13").
		if(assetSize < 1) {
			mSelectedDisplayText.setText(getString(
					R.string.media_selected, selectedAssetCountData, String.format("%.2f", assetSize)));
		} else {
			mSelectedDisplayText.setText(getString(
					R.string.media_selected, selectedAssetCountData, String.format("%.0f", assetSize)));
		}
	}

	/**
	 * Converts values[1] from bytes to MB and picks the KB or MB resource string by the run's
	 * total size.
	 */
	private void updateProgressDownloadSize() {

		double downloadedValue = (double)(Long.parseLong(values[1])/MEGABYTE);
		
		if(totalSizeInMB < 1) {
			downloadSize.setText(getString(R.string.download_size_kb, downloadedValue, totalSizeInMB));
		} else {
			downloadSize.setText(getString(R.string.download_size_mb, downloadedValue, totalSizeInMB));
		}
	}

	/**
	 * Offers OK and "Don't allow"; OK only logs in onDialogPositiveBtnClick.
	 */
	private void showCellularDataWarningDialog() {
		DialogBuilder
				.createBuilder(getFragmentManager())
				.setButtonLabels(
						new int[] { R.string.ok,
								R.string.dont_allow })
				.setCancellable(false)
				.setTitle(R.string.cellular_data_warn_title)
				.setMessage(getString(R.string.cellualr_data_warn_message))
				.setRequestCode(CELLULAR_DATA_WARN).show(mAppContext, TAG);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursor) {
		if (mAdapter != null) {
			mAdapter.changeCursor(null);
		}
	}

	@Override
	public void onClick(View view) {
		Log.d(TAG, "OnClick called");
		switch (view.getId()) {
		// Tapping the panel dismisses it only after completion, when the check mark is shown; it
		// then re-enables the button.
		case R.id.progress_dialog:
			if (downloadComplete.getVisibility() == View.VISIBLE) {
				mProgressDialog.setVisibility(View.INVISIBLE);
				downloadComplete.setVisibility(View.GONE);
				saveConfirmationText.setVisibility(View.GONE);
				Log.d(TAG, "downloadComplete Gone");
				enableDownloadButton();
			}
			break;
		case R.id.canceldownload:
			// Full stop: pending handler posts (including a task start not yet run) are dropped,
			// the task and notification are removed, and the selection and counters are reset so
			// the next run starts at item 0.
			Log.d(TAG, "Download Cancelled!");
			mHandler.removeCallbacksAndMessages(null);
			downloadOnCellular = false;
			if (mStatusNotification != null) {
				mStatusNotification.remove();
				mStatusNotification = null;
			}
			if (downloadSelectedAsync.getStatus() == AsyncTask.Status.RUNNING) {
				downloadSelectedAsync.cancel(true);
			}
			mProgressDialog.setVisibility(View.GONE);
			mProgressLayout.setVisibility(View.GONE);
			enableDownloadButton();
			mAdapter.removeSelectedItems();
			resetProgess();
			mDownloadBtn.setText(getString(R.string.Download_all));
			if(!isSyncCompleted) 
				mDownloadBtn.setBackgroundResource(R.drawable.green_btn_selector);
			hideSelectedTextView();			
			// Zeroing values here keeps the next run from adding to this run's byte count.
			values[0] = "0";
			values[1] = "0";
			values[2] = "0";
			values[3] = "0";
			break;
		case R.id.cellular_dlg_btn:

			// Grants mobile data for this run and restarts the download; resetProgess or cancel
			// clears the grant again.
			downloadOnCellular = true;
			mCellularDialogBtn.setVisibility(View.GONE);
			noNetworkWarn.setVisibility(View.GONE);
			downloadAssets();
			
			break;
		}
	}

	@Override
	public void onDialogPositiveBtnClick(DialogFragment dialog,
			int requestCode) {

		if (requestCode == STORAGE_FULL_MSG) {
			dialog.dismiss();
		} else if (requestCode == CELLULAR_DATA_WARN) {
			Log.d(TAG, "CELLULAR_DATA_WARN btn Click");
		} else if(requestCode == COACH_MARKS_DECOMMISSION_MSG){
			mbShownDecommissionDialog = false;
		}
	}

	/**
	 * Called from doInBackground; the size is computed and the text updated on the UI thread.
	 */
	public void fetchTotalAssetSize() {

		// May be called from the background task, so post to the UI thread

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				totalSizeInMB = checkAssetsTotalSize();
				updateProgressDownloadSize();
			}
		});
	}

	/**
	 * Returns the run's size in MB. In selected mode it sums the selected byte sizes once per run
	 * into selectedAssestTotalSize, then divides: two selected items of 1,048,576 bytes give 2.0.
	 * Otherwise it returns assetsTotalSize, which is already in whole MB.
	 */
	public double checkAssetsTotalSize() {

		double size = 0;
		
		if (bSelectedAssetsOnly) {

			if (selectedAssestTotalSize == 0)
			{
				for (int iteration = 0; iteration < mAdapter.getSelectedItemsCount(); iteration++) {
					String filesize = mAdapter
							.getSelectedItems().get(iteration).getFileSize();
					Log.d(TAG, "Index value" + iteration + " : File Size : " + (Long.parseLong(filesize)));
					size += ( Long.parseLong(filesize));
				}
				selectedAssestTotalSize = size;
			}	
			
			size = ( selectedAssestTotalSize/MEGABYTE);	
		} else {
			size =  assetsTotalSize ;
		}
		return size;
	}

	/**
	 * Hides both progress views and removes the notification on the UI thread; used when there is
	 * not enough free space.
	 */
	private void discardDialog() {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mProgressDialog.setVisibility(View.GONE);
				mProgressLayout.setVisibility(View.GONE);
				if (mStatusNotification != null) {
					mStatusNotification.remove();
					mStatusNotification = null;
				}
				enableDownloadButton();
			}
		});
	}

	/**
	 * Returns progress state to the start of a run: item index 0, empty bar, no cellular grant and
	 * no resume flag.
	 */
	public void resetProgess() {

		downloadOnCellular = false;
		progressView.setProgress(0);
		assetCount = 0;
		isDownloadResumed = false;
	}

	/**
	 * Uses request code STORAGE_FULL_MSG, whose OK press dismisses the dialog.
	 */
	private void showStorageFullDialog() {
		DialogBuilder.createBuilder(getFragmentManager())
				.setButtonLabels(new int[] { R.string.ok })
				.setCancellable(false)
				.setTitle(R.string.storage_full_header)
				.setMessage(getString(R.string.storage_full_msg))
				.setRequestCode(STORAGE_FULL_MSG).show(mAppContext, TAG);
	}

	/**
	 * Builds "message count (done MB / total MB)". With a 0.5 MB total both numbers show two
	 * decimals; from 1 MB up they are rounded to whole numbers.
	 */
	private String getFormattedText(String message) {

		double downloadedValue = (double)(Long.parseLong(values[1])/MEGABYTE);
		
		if(totalSizeInMB < 1) {
			message = message + " " + statusCountText + " (" + String.format("%.2f", downloadedValue) + "MB / " + String.format("%.2f", totalSizeInMB) + "MB" + ")".trim();
		} else {
			message = message + " " + statusCountText + " (" + String.format("%.0f", downloadedValue) + "MB / " + String.format("%.0f", totalSizeInMB) + "MB" + ")".trim();
		}
		return message;
	}

	/**
	 * Updates the notification's text and percent from values[0] on the UI thread; does nothing
	 * once the notification has been removed.
	 */
	private void updateStatusBar(final String text) {

		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if (mStatusNotification != null) {
					mStatusNotification.setContentText(Html.fromHtml(text));
					mStatusNotification.setProgress(Integer.parseInt(values[0]));
					mStatusNotification.show();
				}
			}
		});
	}

	/**
	 * Ignores the request while a task is already running, so repeated network events cannot start
	 * a second one.
	 */
	public void downloadAssets() {
		if(downloadSelectedAsync.getStatus() != AsyncTask.Status.RUNNING) {
			startDownload();
		}
	}

	/**
	 * Decides whether the run covers the selection or every item, checks free space, shows the
	 * progress panel and notification, then either starts the task or shows the paused state.
	 */
	public void startDownload() {

		bSelectedAssetsOnly = false;

		if (mAdapter.getSelectedItemsCount() > 0) {
			bSelectedAssetsOnly = true;
		}
		
		// Cleared so checkAssetsTotalSize recomputes the total for the current selection.
		selectedAssestTotalSize = 0;
		
		// Free space in whole MB, compared with the required MB; not enough space discards the
		// progress views and shows the storage-full dialog.
		long storageSpaceAvailable = XSFileUtils.getAvailableFreeSpace(Environment
				.getExternalStorageDirectory()) / MEGABYTE;
		Log.d(TAG, "Storage Space Available :: " + storageSpaceAvailable); 
		Log.d(TAG, "Storage Space Required  :: " + checkAssetsTotalSize());
		if (checkAssetsTotalSize() > storageSpaceAvailable) {
			Log.d(TAG, "Space Not Available.");
			discardDialog();
			showStorageFullDialog();
		} else {
			mProgressDialog.setVisibility(View.VISIBLE);
			mProgressLayout.setVisibility(View.VISIBLE);
			mCellularDialogBtn.setVisibility(View.GONE);
			downloadComplete.setVisibility(View.GONE);
			saveConfirmationText.setVisibility(View.GONE);
			Log.d(TAG, "downloadComplete Gone");
			
			// The count text shown during the run matches what is downloaded: all items, or the
			// selection.
			if(mAdapter.getSelectedItemsCount() == 0) {
				statusCountText = allAssetCountData;
			} else {
				statusCountText = selectedAssetCountData;
			}
			
			// The notification uses id 123; it is removed on cancel, on completion, on destroy and
			// on the "App killed" event.
			mStatusNotification = MediaUploadStatusNotification
					.createNotificationItem(mAppContext,
							123,
							R.drawable.share_notification,
							getString(R.string.media_downloading));
			mStatusNotification.setProgress(0);

			// "Download on Wi-Fi only" switched off in settings (or by HomeActivity's cellular
			// dialog) allows mobile data as the cellular button does.
			downloadOnCellular |= !XSPrefManager.getDownloadOnWifiStatus(mAppContext);
			// isWifi and isCellular come from the same type string, so at most one of them is
			// true.
			boolean isWifi = false;
			boolean isCellular = false;

			String networkType = DeviceStateUtils.getNetworkType(mAppContext);

			if (CARRIER.equalsIgnoreCase(networkType)) {
				isCellular = true;
			}
			if (WIFI.equalsIgnoreCase(networkType)) {
				isWifi = true;
			}

			// On cellular, download only when allowed by the user; otherwise only on Wi-Fi
			if (isCellular ? !downloadOnCellular : !isWifi) {

				fetchTotalAssetSize();
				String message = getString(R.string.download_paused);
				updateStatusBar(getFormattedText(getString(R.string.download_paused_status)));
				downloadStatus.setText(Html.fromHtml(message + " " + statusCountText));
				mDownloadBtn.setEnabled(false);
				mCellularDialogBtn.setVisibility(View.VISIBLE);
				noNetworkWarn.setText(getString(R.string.no_wifi_msg));
				noNetworkWarn.setVisibility(View.VISIBLE);
				// The no-Wi-Fi text set above stays for cellular without permission; with no
				// network at all it becomes the no-network text and the cellular button is hidden.
				if (DeviceStateUtils.isActiveNetworkAvailable(mAppContext)
						&& isCellular && !downloadOnCellular) {
					noNetworkWarn.setText(getString(R.string.no_wifi_msg));
					noNetworkWarn.setVisibility(View.VISIBLE);
				} else if (!DeviceStateUtils.isActiveNetworkAvailable(mAppContext)) {
					noNetworkWarn
							.setText(getString(R.string.no_network_msg));
					mCellularDialogBtn.setVisibility(View.GONE);
				}

			} else {

				// Clears the size line; the task's first progress update fills it again.
				downloadSize.setText("");
				if (isDownloadResumed) {					
					downloadStatus.setText(Html.fromHtml(getString(R.string.download_resuming)+ " " + statusCountText));
					updateStatusBar(getFormattedText(getString(R.string.download_resuming)));
				} else {
					downloadStatus.setText(Html.fromHtml(statusCountText));
					updateStatusBar(getFormattedText(getString(R.string.download_msg_start)));
				}
				
				// The task starts one second later. The running check covers a task started
				// meanwhile, and a new instance is made because an AsyncTask can execute only
				// once.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (downloadSelectedAsync.getStatus() == AsyncTask.Status.RUNNING) {
							return;
						}
						downloadSelectedAsync = new DownloadSelectedAssetsAsync(mAppContext,
								bSelectedAssetsOnly);
						downloadSelectedAsync.execute();
					}
				}, 1000);
				
			}
		}

	}

	/**
	 * Counts photos and treats every other type as video, over the selection if there is one, else
	 * over all items. For 3 photos and 1 video it returns the photo plural, ", ", then the video
	 * plural.
	 */
	private String getMediaCount() {

		int iPhotoCount = 0, iVideoCount = 0;
		String count = "";

		if (mAdapter.getSelectedItemsCount() > 0) {
			for (DownloadMediaItem item : mAdapter.getSelectedItems()) {
				if (DerivedFileType.PHOTO.getTypeValue() == item.getType()) {
					iPhotoCount++;    // increase photo count using derived file type
				} else {
					iVideoCount++;   // increase video count
				}
			}
		} else {
			
			for (int i = 0; i<mAdapter.getCount(); i++) {
				if(mAdapter.getItem(i).getType() == DerivedFileType.PHOTO.getTypeValue()) {
					iPhotoCount++;
				} else {
					iVideoCount++;
				}
			}
		}
		
		
		// No items at all starts logout and finishes the activity one second later, unless first
		// sync flagged a service failure.
		if (iPhotoCount == 0 && iVideoCount == 0) {
			if (!FirstSyncActivity.isServiceFailed) {
				Log.d(TAG, " No Media to Download, so logging out!!");
				XSPrefManager.setNoMedia(mAppContext, true);
				LogoutService.startLogout(mAppContext, true, true);
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finishActivity();					
					}
				}, 1000);
			}
		}
	
		if (iPhotoCount > 0) {
			count = mAppContext.getResources().getQuantityString(R.plurals.photo_count, iPhotoCount, iPhotoCount);
			if (iVideoCount > 0) {
				count += ", ";
			}
		}
		if (iVideoCount > 0) {
			count += mAppContext.getResources().getQuantityString(R.plurals.video_count, iVideoCount, iVideoCount);
		}
		
		Log.d(TAG, "@getMediaCount() :: " + count);
		
		return count;
	}

	/**
	 * Unregisters the receiver registered in onResume and stops all pending work, so no posted
	 * runnable or task callback reaches this fragment after it is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(NWChangeListener);
		mHandler.removeCallbacksAndMessages(null);
		if (downloadSelectedAsync.getStatus() == AsyncTask.Status.RUNNING) {
			downloadSelectedAsync.cancel(true);
		}
		if (mStatusNotification != null) {
			mStatusNotification.remove();
			mStatusNotification = null;
		}
	}

	/**
	 * Downloads items one by one from assetCount onward. It keeps the current file name so
	 * onCancelled can delete a partial file, and writes progress into the fragment's values array.
	 */
	private class DownloadSelectedAssetsAsync extends AsyncTask<String, String, Void> {

		private String path = "";
		private String fileGuid;
		private String filename = "";
		String fileSize = "";
		private boolean mSelected;
		private Context mContext;
		private File RootFile;

		/**
		 * selectedAssets picks which loop doInBackground runs; values[2] uses bSelectedAssetsOnly,
		 * which startDownload sets from the same selection.
		 */
		public DownloadSelectedAssetsAsync(Context context, boolean selectedAssets) {
			mContext = context;
			mSelected = selectedAssets;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Keeps the user from starting a second run while this one is active.
			mDownloadBtn.setEnabled(false);
		}

		@Override
		protected Void doInBackground(String... selectedMediaCount) {

			Log.d(TAG, "entered  doInBackground()");

			values[3] = "0"; // progress bar close mode 1 - when download is
								// finished batch
		
			RootFile = new File(DOWNLOAD_LOCATION);
			// mkdirs also creates the missing DCIM and Camera parents; if the folder already
			// exists nothing changes.
			RootFile.mkdirs();
			
			// Initialize asset count 
			if(!bSelectedAssetsOnly) {
				values[2] = Integer.toString(mAdapter.getCount());	
			} else {
				values[2] = Integer.toString(mAdapter.getSelectedItemsCount());
			}
			
			fetchTotalAssetSize();

			if (mSelected) {

				Log.d(TAG, "Download selected ... ");

				// Starting at assetCount makes a new task after a pause continue from the
				// interrupted item.
				for (int iterator = assetCount; iterator < mAdapter
						.getSelectedItemsCount(); iterator++) {

					DownloadMediaItem item = mAdapter
							.getSelectedItems().get(iterator);

					path = item.getAssetUrl();
					fileGuid = item.getFileGuid();
					fileSize = item.getFileSize();
					// Photos are saved with the .png suffix and every other type with .mp4, both
					// named by file GUID.
					if (item.getType() == DerivedFileType.PHOTO.getTypeValue()) {
						filename = fileGuid;
						filename = filename + SUFFIX_PNG;
					} else {						
						filename = fileGuid;
						filename = filename + SUFFIX_MP4;
					}

					downloadFile(path, filename, iterator);

					// downloadFile gives no result, so cancellation and network loss are checked
					// here to stop before the item is counted.
					if (downloadSelectedAsync.isCancelled() || !DeviceStateUtils.isActiveNetworkAvailable(mAppContext)) {
						return null;
					}

					// Percent from items finished: index 2 of 5 selected gives (3 * 100) / 5 = 60.
					int progress = ((iterator+1) * 100) / mAdapter.getSelectedItemsCount();

					values[0] = Integer.toString(progress);
					// The item's size is added whether the file was downloaded, already on disk or
					// answered with a non-200 code.
					values[1] = String.valueOf(Long.parseLong(values[1])
							+ Long.parseLong(fileSize));
					Log.d(TAG, "publishProgress with values[0] : " + values[0]
							+ " : values[1] : " + values[1]);
					publishProgress(values);

				}

			} else {
				// download all
				Log.d(TAG, "Download All ... ");

				for (int iterator = assetCount; iterator < mAdapter.getCount(); iterator++) {

					DownloadMediaItem item = mAdapter
							.getItem(iterator);
					Log.d(TAG, "New Download of Adapter item: " + iterator);

					path = item.getAssetUrl();
					fileGuid = item.getFileGuid();
					fileSize = item.getFileSize();

					Log.d(TAG, "Adapter item Count with item values: " + iterator
							+ ": Path: " + path + ": AssetId: " + fileGuid);

					if (item.getType() == DerivedFileType.PHOTO.getTypeValue()) {
						filename = fileGuid;
						filename = filename + SUFFIX_PNG;
					} else {
						filename = fileGuid;
						filename = filename + SUFFIX_MP4;
					}
					
					downloadFile(path, filename, iterator);
					
					if(downloadSelectedAsync.isCancelled() || !DeviceStateUtils.isActiveNetworkAvailable(mAppContext)) {
						return null;
					}
					// Same percent over all items: index 0 of 4 gives 25.
					int progress = ((iterator+1) * 100) / mAdapter.getCount();
					
					values[0] = Integer.toString(progress);
					values[1] = String.valueOf(Long.parseLong(values[1])
							+ Long.parseLong(fileSize));

					Log.d(TAG, "publishProgress with values[0] : " + values[0]
							+ " : values[1] : " + values[1]);
					publishProgress(values);

				}

			}

			Log.d(TAG, "publishProgress with values[0] : " + values[0]
					+ " : values[1] : " + values[1] + " : values[2] : " + values[2] + " : values[3] : " + values[3]);

			// Marks the end of the loop so onProgressUpdate shows the finishing state with a full
			// bar.
			values[3] = Integer.toString(1);

			publishProgress(values);

			return null;
		}

		/**
		 * Records assetIndex in assetCount while the run is still active, skips files already on
		 * disk, and otherwise sends a GET and copies a 200 body to the folder in 1 KB chunks. The
		 * copy stops on cancellation or network loss, leaving a partial file that onCancelled
		 * deletes. On an exception the file is deleted; other response codes are only logged.
		 */
		private void downloadFile(String fileUrl, String fileName, int assetIndex) {

			Log.d(TAG, "Downloading file: " + fileName + " @ Index: " + assetIndex);

			URL url;

			if (!downloadSelectedAsync.isCancelled()
					&& DeviceStateUtils.isActiveNetworkAvailable(mAppContext))
				assetCount = assetIndex;
			
			// Set destination path
			File file = new File(DOWNLOAD_LOCATION + File.separator + fileName);
			if (!downloadSelectedAsync.isCancelled()
					&& DeviceStateUtils.isActiveNetworkAvailable(mAppContext)) {
				// Skipping existing files lets a resumed or repeated run pass items saved earlier
				// without fetching them again.
				if (!file.exists()) {
					HttpURLConnection urlConnection = null;
					try {
						url = new URL(fileUrl);
						urlConnection = (HttpURLConnection) url
								.openConnection();
						urlConnection.setRequestMethod("GET");
						urlConnection.setDoOutput(false);

						urlConnection.connect(); // Start Connection

						Log.d(TAG, "File URL : " + fileUrl);
						Log.d(TAG, "Response Code : " + urlConnection.getResponseCode());

						if (urlConnection.getResponseCode() == SUCCESS_STATUS_CODE) 
						{ //  Success 200
							// RootFile is the same folder as DOWNLOAD_LOCATION, so this is the
							// path checked by exists above.
							FileOutputStream fileOutStream = new FileOutputStream(new File(RootFile, fileName));
							InputStream inStream = null;
							try {
								inStream = urlConnection.getInputStream();
								byte[] buffer = new byte[1024];
								int bufferLength = 0; // used to store a temporary
														// size of the buffer

								// read bytes (a buffer size is 1024 bytes)
								// from input stream and write to output stream
								while ((bufferLength = inStream.read(buffer)) > 0
										&& !downloadSelectedAsync.isCancelled()
										&& DeviceStateUtils.isActiveNetworkAvailable(mAppContext)) {
									fileOutStream.write(buffer, 0, bufferLength);
								}
							} finally {
								// close the streams when complete
								try {
									fileOutStream.close();
								} finally {
									if (inStream != null) {
										inStream.close();
									}
								}
							}
							Log.d(TAG, "FILE DOWNLOADED successfully : "
									+ fileName);

						} else {
							Log.d(TAG, getString(R.string.media_not_found) + " : " + fileName);
						}

					} catch (Exception e) {
						Log.d(TAG, e.toString());
						file.delete();
					} finally {
						// The connection is released on every path, including after a non-200
						// response.
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
					}

				} else {

					Log.d(TAG, getString(R.string.media_already_downloaded) + " : " + fileName + " : File URL : " + fileUrl);
				}
			}
		}
		
		@Override
		public void onProgressUpdate(String... progressValues) {
			if (isCancelled()) {
				return;
			}
			Log.d(TAG, "@ onProgressUpdate() with values[0] : " + progressValues[0]
							+ " : values[1] : " + progressValues[1]);
			
			totalSizeInMB = checkAssetsTotalSize();
			updateProgressDownloadSize();
			
			// "0" means items remain and the bar follows values[0]; any other value means the loop
			// finished, so the bar is set to 100 with the finishing text.
			if(Integer.parseInt(progressValues[3]) == 0) {
				progressView.setProgress(Integer.parseInt(progressValues[0]));
				downloadStatus.setText(Html.fromHtml(statusCountText));
				updateStatusBar(getFormattedText(""));
	
			} else {
	
				String message = getString(R.string.upload_msg_finishing);
				progressView.setProgress(100);
				downloadStatus.setText(Html.fromHtml(message + " " + statusCountText));
				updateStatusBar(getFormattedText(""));
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();	
			
			Log.d(TAG, "Async Task cancelled"); 
			
			if(isFragmentActive()) {
				String message = getString(R.string.download_paused);
				downloadStatus.setText(Html.fromHtml(message + " " + statusCountText));

				totalSizeInMB = checkAssetsTotalSize();
				updateProgressDownloadSize();

				updateStatusBar(getFormattedText(getString(R.string.download_paused_status)));
			}
			// If the task stopped at index 3, assetCount becomes 2 and item 2's size is taken out
			// of values[1]; the resumed loop starts at 2 and adds it back.
			if(assetCount > 0) {
				assetCount = assetCount - 1;
				// The item at the new index is counted again when the loop passes it on resume.
				String stepBackSize = mSelected
						? mAdapter.getSelectedItems().get(assetCount).getFileSize()
						: mAdapter.getItem(assetCount).getFileSize();
				values[1] = String.valueOf(Long.parseLong(values[1]) - Long.parseLong(stepBackSize));
			}
			
			// Remove the partially downloaded file
			File Download_Location = new File(DOWNLOAD_LOCATION);			
			// Deletes only the file named by the last filename set in doInBackground, matched
			// case-insensitively.
			File[] files = Download_Location.listFiles();
			
			for(File iterator : files) {
				if(iterator.getName().equalsIgnoreCase(filename)) {
					Log.d(TAG, filename + " File Deleted");
					iterator.delete();
				}
			}			
			
		}
		
		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);

			Log.d(TAG, "on Post Execute...");
			if(mSelected) {
				// With a single selected item the last index is 0, so assetCount 0 already counts
				// as complete.
				if(assetCount >= (mAdapter.getSelectedItemsCount() - 1))
				{
					progressView.setProgress(100);
					values[0] = "0";
					values[1] = "0";
					values[2] = "0";
					values[3] = "0";
					Toast.makeText(mContext, getString(R.string.media_downloaded), Toast.LENGTH_LONG).show();
					Log.d(TAG, getString(R.string.media_downloaded));
					mProgressDialog.setVisibility(View.VISIBLE);
					mProgressLayout.setVisibility(View.GONE);
					downloadComplete.setVisibility(View.VISIBLE);
					saveConfirmationText.setVisibility(View.VISIBLE);
					Log.d(TAG, "downloadComplete Visible");
					mDownloadBtn.setText(getString(R.string.Download_all));
					if(!isSyncCompleted) {
						mDownloadBtn.setBackgroundResource(R.drawable.green_btn_selector); 
					}
					hideSelectedTextView();
					if (mStatusNotification != null) {
						mStatusNotification.remove();
						mStatusNotification = null;
					}
					mAdapter.removeSelectedItems(); //  clear selected images after download selected
				}
				
			} else {
			
				// Same completion test over all adapter items instead of the selection.
				if (assetCount >= (mAdapter.getCount() - 1)) 
				{

					progressView.setProgress(100);
					values[0] = "0";
					values[1] = "0";
					values[2] = "0";
					values[3] = "0";
					Toast.makeText(mContext, getString(R.string.media_downloaded), Toast.LENGTH_LONG).show();
					Log.d(TAG, getString(R.string.media_downloaded));
					mProgressDialog.setVisibility(View.VISIBLE);
					mProgressLayout.setVisibility(View.GONE);
					downloadComplete.setVisibility(View.VISIBLE);
					saveConfirmationText.setVisibility(View.VISIBLE);
					Log.d(TAG, "downloadComplete Visible");
					mDownloadBtn.setText(getString(R.string.Download_all));
					if(!isSyncCompleted) 
						mDownloadBtn.setBackgroundResource(R.drawable.green_btn_selector);  
					hideSelectedTextView();
					if (mStatusNotification != null) {
						mStatusNotification.remove();
						mStatusNotification = null;
					}
					mAdapter.removeSelectedItems(); //  clear selected images after download selected
				} 
			}
		}
	}
}
