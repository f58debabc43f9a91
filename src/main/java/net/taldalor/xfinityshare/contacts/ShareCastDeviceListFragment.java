/*
 * Lets the user pick a cast-ready set-top box and starts, switches or ends a cast session through
 * the hosting ShareCastContactsHolderActivity. The device list is first read from the entitlement
 * database in onActivityCreated. It may later be replaced by a fresh list delivered to
 * onEventMainThread after the request made in onCreate, and both paths rebuild the radio buttons
 * through populateViews. Radio button IDs are list indices, which is how onClick maps the checked
 * button back to an STBDevice. The Next button's label doubles as state: while it reads Cancel a
 * press acts as back, and confirmation dialogs report back to onDialogPositiveBtnClick by request
 * code.
 */
package net.taldalor.xfinityshare.contacts;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Share_Cast_Event;
import net.taldalor.xfinityshare.gallery.GalleryFragment;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.pojo.STBDevice;
import net.taldalor.xfinityshare.service.ShareCastService;
import net.taldalor.xfinityshare.sharecast.CastGalleryActivity;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.view.CenterAlignedTextImageButton;
import net.taldalor.xfinityshare.view.CircularProgressDrawable;
import net.taldalor.xfinityshare.view.TextView_PBA;

public class ShareCastDeviceListFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = ShareCastDeviceListFragment.class.getSimpleName();
	private ArrayList<STBDevice> mDeviceList;
	private TextView_PBA mScreenHint;
	private CenterAlignedTextImageButton mNextButton;
	private RadioGroup mRadioGroup;
	private TextView_PBA mMessage;
	private TextView_PBA mMessageHeader;
	private TextView_PBA mMessageText;
	/**
	 * Length of the connect animation in milliseconds. The 20000 default (20 s) is overwritten
	 * from config in every onActivityCreated, and because it is static the value is shared by all
	 * instances.
	 */
	public static int CONNECTION_TIME_OUT_INTERVAL = 20000;
	/**
	 * Host activity that owns the session and its handler. It is set in initViews only when the
	 * host is a ShareCastContactsHolderActivity and is cleared in onDetach, so the session methods
	 * here need an attached host of that type.
	 */
	private ShareCastContactsHolderActivity mCastProvider;
	private CircularProgressDrawable mCircularProgressDrawable;
	private ObjectAnimator mProgressAnimation;
	private ObjectAnimator mColorAnimator;
	private RelativeLayout mBlurrBackground;
	private LinearLayout mIconTvLayout;
	private ImageView mCancelIcon;
	/**
	 * Request code passed to confirmFlowTermination and matched in onDialogPositiveBtnClick;
	 * CHANGE_CONFIRMATION below plays the same role for switching boxes.
	 */
	private static final int END_CONFIRMATION = 110;
	private String mDeviceID;
	private static final int CHANGE_CONFIRMATION = 120;
	/**
	 * Filled in initViews from APIStub user error messages, with local string resources as the
	 * fallback text.
	 */
	private String STB_NOT_FOUND="";
	private String STB_NOT_COMPATIBLE="";
	private String STB_NOT_AVAILABLE="";
	/**
	 * Used as the what of handler messages built by createMessage, not as a dialog request code.
	 */
	private static final int ERROR = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		String traceId = XTaskTracker.getInstance().fetchForegroundTaskID();
		// Asks the service for a fresh device list under the current foreground trace ID; the
		// answer arrives later as an EBO_Share_Cast_Event.
		ShareCastService.getDeviceList(mAppContext, traceId);
	}

	// Parse the list of STB devices and update UI.
	public void onEventMainThread(EBO_Share_Cast_Event event) {
		try {
			// A failed event leaves the database-loaded list in place, and any exception while
			// rebuilding the views is only logged.
			if (event.isSuccess()) {
				mDeviceList = event.getDeviceList();
				populateViews();
			}
		} catch (Exception e) {
			Log.w(TAG, "Failed to update device list");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View view = inflater.inflate(R.layout.share_cast_contacts, container, false);
		// initialize all the views once the layout is inflated
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		STB_NOT_FOUND = APIStub.getUserErrorMessage(mAppContext, APIStub.UserErrorKey.UE_STB_NOT_FOUND,
				getString(R.string.stb_not_found_msg));
		STB_NOT_COMPATIBLE = APIStub.getUserErrorMessage(mAppContext, APIStub.UserErrorKey.UE_STB_NOT_COMPATIBLE,
				getString(R.string.stb_not_compatible_msg));
		STB_NOT_AVAILABLE = APIStub.getUserErrorMessage(mAppContext, APIStub.UserErrorKey.UE_SUPORTED_STB_NOT_VISIBLE,
				getString(R.string.supported_stb_not_avail_msg));
		mMessageHeader = (TextView_PBA) view.findViewById(R.id.message_header);
		mMessageText = (TextView_PBA) view.findViewById(R.id.message_text);
		mScreenHint = (TextView_PBA) view.findViewById(R.id.screen_hint);
		mMessage = (TextView_PBA) view.findViewById(R.id.message);
		mNextButton = (CenterAlignedTextImageButton) view.findViewById(R.id.NextBtn);
		mNextButton.setOnClickListener(this);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.myRadioGroup);
		mBlurrBackground = (RelativeLayout) view.findViewById(R.id.background);
		mCancelIcon = (ImageView) view.findViewById(R.id.cancel_icon);
		mIconTvLayout = (LinearLayout) view.findViewById(R.id.icon_tv);
		mBlurrBackground = (RelativeLayout) view.findViewById(R.id.background);
		// This hint sits above the radio buttons; the not-found text is shown only on the
		// empty-list overlay.
		mMessage.setText(STB_NOT_AVAILABLE);
		// show the Toolbar instead of ActionBar
		Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TextView_PBA mTitleTextView = (TextView_PBA) view.findViewById(R.id.toolbar_title);
		mTitleTextView.setText(R.string.cast_to);
		if (isAdded()) {
			getActivity().setTitle(R.string.cast_to);
		}
		setHasOptionsMenu(true);

		FragmentActivity parentActivity = getActivity();
		if (parentActivity instanceof ShareCastContactsHolderActivity) {
			mCastProvider = (ShareCastContactsHolderActivity) parentActivity;
		}
	}

	@Override
	public boolean onBackPressed() {
		Log.d(TAG, "Onback pressed");
		// The overlay counts as visible when the icon layout is VISIBLE, as after updateOverlay or
		// showUserMessage; hideOverLay sets it back to GONE.
		boolean isOverlayVisible = isOverLayVisible() == View.VISIBLE;
		if (isOverlayVisible) {
			hideOverLay();
			Log.d(TAG, "overlay hidden");
			// A live session always needs confirmation; the answer comes back to
			// onDialogPositiveBtnClick with END_CONFIRMATION.
			if (mCastProvider.isServiceConnected()) {
				confirmFlowTermination(getString(R.string.screen_cast_end_text), END_CONFIRMATION);
			} else {
				endSessionActivity();
			}
		} else {
			if (mCastProvider.isServiceConnected()) {
				confirmFlowTermination(getString(R.string.screen_cast_end_text), END_CONFIRMATION);
			} else
				finishActivity();
		}
		// Always true, so the host activity never handles this back press itself.
		return true;
	}

	private void endSessionActivity() {
		// End session, go back to contact list screen or finish activity depending on flow
		mCastProvider.logUserIntentToEndSession();
		mCastProvider.endSession();
		// Checked after endSession: with one cast-ready box or an empty list there is nothing left
		// to choose, so the screen closes; otherwise the user stays to pick again. isSingleSTB
		// reads isServiceConnected, so its answer here follows the state endSession leaves.
		if (isSingleSTB() || mDeviceList.isEmpty()) {
			finishActivity();
		} else {
			setNextButtonText(getResources().getString(R.string.next_text));
		}
	}

	private Message createMessage(String deviceId) {
		// Obtained from the host handler so it can be queued there; the device ID travels in the
		// data bundle under device_id, with what set to ERROR.
		Message message = mCastProvider.mHandler.obtainMessage();
		message.what = ERROR;
		Bundle bundle = new Bundle();
		bundle.putString("device_id", deviceId);
		message.setData(bundle);
		return message;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// get the list of STB devices 
		mDeviceList = DBFactory.getEntitlementDB(mAppContext).getDeviceInfo(mAppContext, XSPrefManager.getUserID(mAppContext));
		// Reports the count of all devices, cast-ready or not. This must run after the list load
		// above, and mCastProvider must already have been set by initViews.
		mCastProvider.setDeviceCount(mDeviceList.size());
		CONNECTION_TIME_OUT_INTERVAL = ConfigStub.getCastToTVConnectionTimeout(mAppContext);
		// Show the devices; with a single cast-ready STB, start the session right away.
		populateViews();
		// Example: three boxes with one cast-ready and no session gives true, so the session
		// starts without a tap; with two cast-ready boxes the user must choose.
		if (isSingleSTB()) {
			mDeviceID = getDeviceId();
			logNewSTBSelected(mDeviceID);
			if (mCastProvider.isBound()) {
				mCastProvider.startSession(mDeviceID);
			} else {
				Log.i(TAG, "++++++++  Not Bound.....Enqueing ++++++++++");
				// When the host service is not bound yet, the start is queued as a handler message
				// carrying the device ID instead of calling startSession.
				mCastProvider.mHandler.sendMessage(createMessage(mDeviceID));
			}
		}

	}

	private String getDeviceId() {
		String deviceid = "";
		// Keeps the last cast-ready ID and returns an empty string when no device is cast-ready.
		// It is called only after isSingleSTB returns true, so exactly one device matches.
		for (STBDevice device : mDeviceList) {
			if (device.isCastReady()) {
				deviceid = device.getDeviceId();
			}
		}
		return deviceid;
	}

	public boolean isSingleSTB() {
		boolean isSingle = false;
		int validCount = 0;
		// Returns false whenever a session is connected, even with one cast-ready box, so
		// populateViews and endSessionActivity then behave as in the multi-box case.
		if (!mCastProvider.isServiceConnected() && !mDeviceList.isEmpty()) {
			for (STBDevice device : mDeviceList) {
				if (device.isCastReady())
					validCount++;
			}
			if (validCount == 1) {
				isSingle = true;
			}
		}
		return isSingle;
	}

	@Override
    public void onDetach() {
        super.onDetach();
        mCastProvider = null;
    }

	public void populateViews() {
		if (mDeviceList.isEmpty()) {
			// Show an error screen that says no supported STBs
			updateOverlay();
			setMessages(getResources().getString(R.string.stb_not_found_header), STB_NOT_FOUND);
			showErrorProgressDrawable();
		} else {
			// Update the hint to select an STB
			ShowSTB();
			// Cleared first because populateViews runs again when the event list arrives.
			mRadioGroup.removeAllViews();
			// Each button is 140 px high with a 10 px bottom margin and is followed by a 25 px
			// transparent spacer.
			RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.MATCH_PARENT, 140);
			rprms.setMargins(0, 0, 0, 10);
			for (int index = 0; index < mDeviceList.size(); index++) {
				STBDevice device = mDeviceList.get(index);
				if (device.isCastReady()) {
					// only cast-ready devices get a button, so a single one is always the one to check
					boolean isChecked = isSingleSTB();
					// The list index becomes the button ID, so skipped devices leave gaps. For
					// example, if only devices 0 and 2 are ready, the IDs are 0 and 2, and onClick
					// can still index mDeviceList directly.
					RadioButton radioButton = createRadioButton(rprms, index, device.getName(), isChecked);
					// add it to the group
					mRadioGroup.addView(radioButton);
					// The same listener is installed again for each button. It enables Next only
					// while a button is checked, with -1 meaning none is.
					mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(final RadioGroup group, final int checkedId) {
							if (group.getCheckedRadioButtonId() == -1) {
								mNextButton.setEnabled(false);
								TextView textView = (TextView) mNextButton.findViewById(R.id.textView);
								textView.setTextColor(getResources().getColor(R.color.title_text_color));
							} else {
								mNextButton.setEnabled(true);
								TextView textView = (TextView) mNextButton.findViewById(R.id.textView);
								textView.setTextColor(getResources().getColor(R.color.White));
							}
						}
					});

					View freespace = new View(mAppContext);
					freespace.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
							25));
					freespace.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					mRadioGroup.addView(freespace);
				}
			}
			// Cast button must be disabled by default in multi-STB scenario, prompting user to select.
			if (isSingleSTB()) {
				mNextButton.setEnabled(true);
				TextView textView = (TextView) mNextButton.findViewById(R.id.textView);
				textView.setTextColor(getResources().getColor(R.color.White));
			} else {
				mNextButton.setEnabled(false);
				TextView textView = (TextView) mNextButton.findViewById(R.id.textView);
				textView.setTextColor(getResources().getColor(R.color.title_text_color));
			}
		}
	}

	private RadioButton createRadioButton(RadioGroup.LayoutParams rprms, int index, String name, boolean isChecked) {
		// Inflated without a parent, so the layout parameters passed in are applied explicitly.
		RadioButton radioButton = (RadioButton) LayoutInflater.from(mAppContext).inflate(R.layout.device_radio_item,
				null);
		radioButton.setLayoutParams(rprms);
		radioButton.setPadding(60, 15, 15, 15);
		radioButton.setBackgroundResource(R.drawable.grey_rounded_rect);
		radioButton.setId(index);
		radioButton.setText(name);
		radioButton.setChecked(isChecked);
		return radioButton;
	}

	/**
	 * Message-only state: header, text and icon layout are shown and every selection control is
	 * hidden; ShowSTB is its inverse.
	 */
	private void showUserMessage() {
		mMessageHeader.setVisibility(View.VISIBLE);
		mMessageText.setVisibility(View.VISIBLE);
		mRadioGroup.setVisibility(View.GONE);
		mScreenHint.setVisibility(View.GONE);
		mMessage.setVisibility(View.GONE);
		mNextButton.setVisibility(View.GONE);
		mIconTvLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Selection state; hiding the icon layout also makes isOverLayVisible report the overlay as
	 * hidden.
	 */
	private void ShowSTB() {
		mMessageHeader.setVisibility(View.GONE);
		mMessageText.setVisibility(View.GONE);
		mRadioGroup.setVisibility(View.VISIBLE);
		mScreenHint.setVisibility(View.VISIBLE);
		mMessage.setVisibility(View.VISIBLE);
		mNextButton.setVisibility(View.VISIBLE);
		mIconTvLayout.setVisibility(View.GONE);
	}

	private void confirmFlowTermination(String message, int framentKey) {
		StringBuilder msgBldr = new StringBuilder(512);
		msgBldr.append(message);
		// The dialog can only be closed with a button, and framentKey comes back as requestCode to
		// onDialogPositiveBtnClick.
		DialogBuilder.createBuilder(getFragmentManager())
				.setButtonLabels(new int[] { R.string.ok, R.string.cancel }).setCancellable(false)
				.setMessage(msgBldr.toString()).setTargetFragment(this, framentKey)
				.show(mAppContext, TAG);
	}

	@Override
	public void onDialogPositiveBtnClick(DialogFragment dialog, int requestCode) {
		super.onDialogPositiveBtnClick(dialog, requestCode);
		// CHANGE_CONFIRMATION uses the mDeviceID that onClick stored before opening the dialog;
		// only positive answers are acted on.
		if (requestCode == CHANGE_CONFIRMATION) {
			logNewSTBSelected(mDeviceID);
			mCastProvider.startSession(mDeviceID);
		} else if (requestCode == END_CONFIRMATION) {
			endSessionActivity();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.cancel, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Both the up arrow and the cancel menu item go through onBackPressed, so they share its
		// confirmation logic.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				handled = true;
				break;

			case R.id.cancel:
				onBackPressed();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.NextBtn:
				// The label reads Cancel only after showConnectAnimation, so a press while
				// connecting is treated as back.
				if (mNextButton.getText().equalsIgnoreCase(getResources().getString(R.string.cancel))) {
					// Cancel button behaves like back press
					onBackPressed();
				} else {
					// Get the Radio index from view
					int checkedButton = mRadioGroup.getCheckedRadioButtonId();
					// The checked ID is the list index given in createRadioButton, and Next is
					// enabled only while a button is checked.
					STBDevice device = mDeviceList.get(checkedButton);
					String deviceid = device.getDeviceId();
					// Three cases: a session with another box asks before switching, a session
					// with this box opens the gallery, and no session starts a new one.
					if (mCastProvider.isServiceConnected() && !mCastProvider.getmDeviceID().equalsIgnoreCase(deviceid)) {
						Log.d(TAG, "Session already connected, new STB selected");
						mDeviceID = deviceid;
						confirmFlowTermination(getString(R.string.select_other_stb), CHANGE_CONFIRMATION);
					} else if (mCastProvider.isServiceConnected() && mCastProvider.getmDeviceID().equalsIgnoreCase(deviceid)) {
						Log.d(TAG, "Session connected already so showing gallery fragment");
						// If pressed HOME , make sure to remove flag before showing fragment
						mCastProvider.setHomePressed(false);
						CastGalleryActivity.startActivity(getActivity(), deviceid, GalleryFragment.MODE.IMAGES);
					} else { // Try again, start a new session.
						Log.d(TAG, "Try Again");
						// reset the trace id while trying again
						XTaskTracker.getInstance().startTask(UploadActionType.ACTION_SHARE_CAST);
						mDeviceID = deviceid;
						logNewSTBSelected(deviceid);
						mCastProvider.startSession(deviceid);
						showConnectAnimation();
					}
				}
				break;
		}
	}

	public void setNextButtonText(String text) {
		// Does nothing while the fragment is not active. Next and Try Again get the blue style;
		// any other label, such as Cancel, gets the cast style.
		if (isFragmentActive()) {
			mNextButton.setText(text);
			mNextButton.setEnabled(true);
			if (mNextButton.getText().equalsIgnoreCase(getString(R.string.next_text))
					|| mNextButton.getText().equalsIgnoreCase(getResources().getString(R.string.try_again_text))) {
				mNextButton.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
			} else {
				mNextButton.setBackground(getResources().getDrawable(R.drawable.cast_btn_selector));
			}
		}
	}

	public void updateOverlay() {
		mBlurrBackground.setVisibility(View.VISIBLE);
		mMessageHeader.setVisibility(View.VISIBLE);
		mMessageText.setVisibility(View.VISIBLE);
		mIconTvLayout.setVisibility(View.VISIBLE);
	}

	public void setMessages(String header, String text) {
		mMessageHeader.setText(header);
		mMessageText.setText(text);
	}

	public void showConnectAnimation() {
		mCancelIcon.setVisibility(View.GONE);
		setNextButtonText(getResources().getString(R.string.cancel));
		mCircularProgressDrawable = new CircularProgressDrawable.Builder()
				.setRingWidth(getResources().getDimensionPixelSize(R.dimen.progress_drawable_ring_width))
				.setOutlineColor(getResources().getColor(R.color.pba_grey))
				.setRingColor(getResources().getColor(R.color.Red))
				.setCenterColor(getResources().getColor(R.color.transparent)).create();
		mIconTvLayout.setBackground(mCircularProgressDrawable);
		AnimatorSet animSetXY = new AnimatorSet();
		// The ring fills from 0 to 1 over CONNECTION_TIME_OUT_INTERVAL (20000 ms with the
		// default), so a full ring coincides with the connection timeout.
		mProgressAnimation = ObjectAnimator.ofFloat(mCircularProgressDrawable, "progress", 0.0f, 1.0f);
		mProgressAnimation.setDuration(CONNECTION_TIME_OUT_INTERVAL);
		mProgressAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		// The start and end colours are both pba_blue, so the ring is drawn blue for the whole
		// animation, replacing the red set in the builder.
		mColorAnimator = ObjectAnimator.ofInt(mCircularProgressDrawable, "ringColor", getResources().getColor(R.color.pba_blue), getResources().getColor(R.color.pba_blue));
		mColorAnimator.setEvaluator(new ArgbEvaluator());
		mColorAnimator.setDuration(CONNECTION_TIME_OUT_INTERVAL);
		animSetXY.playTogether(mProgressAnimation, mColorAnimator);
		animSetXY.start();
	}

	public void showErrorProgressDrawable() {
		if (isFragmentActive()) {
			// Error state: a red outline and ring with the cancel icon shown, and no animation.
			mCancelIcon.setVisibility(View.VISIBLE);
			mCircularProgressDrawable = new CircularProgressDrawable.Builder()
					.setRingWidth(getResources().getDimensionPixelSize(R.dimen.progress_drawable_ring_width))
					.setOutlineColor(getResources().getColor(R.color.Red))
					.setRingColor(getResources().getColor(R.color.Red))
					.setCenterColor(getResources().getColor(R.color.transparent)).create();
			mIconTvLayout.setBackground(mCircularProgressDrawable);
		}
	}

	public void endAnimation() {
		// Both animators are created by showConnectAnimation, so this must run only after it; it
		// collapses both durations to zero.
		mProgressAnimation.setDuration(0);
		mColorAnimator.setDuration(0);
	}

	public int isOverLayVisible() {
		// Returns the raw visibility constant, which callers compare with View.VISIBLE.
		return mIconTvLayout.getVisibility();
	}

	public void hideOverLay() {
		mIconTvLayout.setVisibility(View.GONE);
		mMessageHeader.setVisibility(View.GONE);
		mMessageText.setVisibility(View.GONE);
		mCancelIcon.setVisibility(View.GONE);
		mBlurrBackground.setVisibility(View.GONE);
		// Resetting the label also restores the blue Next style through setNextButtonText.
		setNextButtonText(getResources().getString(R.string.next_text));
	}

	public void logNewSTBSelected(String strDeviceID) {
		AnalyticsData.Event eventtype = AnalyticsData.Event.CAST_DEVICE_SELECTED;
		// Attaches the device ID and the current foreground trace ID, so a call right after
		// startTask in onClick records the new trace.
		eventtype.setAttributes(new AnalyticsData.AttributeBundler()
						.with("deviceID", strDeviceID)
						.with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID())
						.build()
		);
		XShareAnalytics.logEventData(getActivity(), eventtype);
	}
}
