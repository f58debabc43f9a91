/*
 * Lets the user pick recipients for a photo share, video share, stream or share-cast, either by
 * tapping rows of a loader-backed contacts list or by typing into a chip field. Typed or tapped
 * entries other than the user's own "home" entry go to an asynchronous eligibility lookup, and the
 * result arrives in onEventMainThread, which turns mSharedContact into chips or shows an error
 * dialog. Stream and share-cast keep a single chip, while the other modes cap the field at five.
 * The Next button commits any trailing text first, then finishScreen opens the next activity for
 * the mode. The flags isNextButtonTapped, isDialogShown and callFinish decide when a pending
 * result or dialog moves the screen on.
 */
package net.taldalor.xfinityshare.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.util.Rfc822Tokenizer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ex.chips.RecipientEditTextView;
import com.android.ex.chips.RecipientsAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.cameraroll.DescriptionHolderActivity;
import net.taldalor.xfinityshare.common.pojo.VideoThumbnailInfo;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.dialogs.OTTDialogManager;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_User_Eligibility_Lookup_Event;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.pojo.UserEligibilityPojo;
import net.taldalor.xfinityshare.service.LogoutService;
import net.taldalor.xfinityshare.service.RefreshContactsService;
import net.taldalor.xfinityshare.service.UserEligibilityLookupService;
import net.taldalor.xfinityshare.streaming.VideoStreamingHolderActivity;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.ui.base.RequestPermissionHelper;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.ContactsUtil;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.PermissionUtil;
import net.taldalor.xfinityshare.utilities.RecipientEditTextViewValidator;
import net.taldalor.xfinityshare.utilities.TelephoneNumberUtils;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.view.CenterAlignedTextImageButton;
import net.taldalor.xfinityshare.view.TextView_PBA;

/**
 * ShareToContactsFragment holds the contacts which are needed to be selected
 * from the list for both photo share, video share or streaming
 * 
 */
public class ShareToContactsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, RecipientEditTextView.ChipsCallBackListener {

	/**
	 * Used both as the log tag and as the fragment tag for every dialog and progress dialog this
	 * screen shows.
	 */
	public static final String TAG = ShareToContactsFragment.class.getSimpleName();

	/**
	 * Mode values that contain this marker are treated as email entries, and all others as phone
	 * numbers.
	 */
	private static final String _AT = "@";
	private Context mAppContext;
	private ListView mlvwContacts = null;
	private RecipientEditTextView mEdtTo;
	/**
	 * Holds the list position of the last tapped row, and is reset to -1 when
	 * toggleContactCheckbox reports that a row was toggled.
	 */
	private int mLastSelectedItem = -1;
	private ContactsCursorAdapter mContactsCursorAdapter;
	private CenterAlignedTextImageButton mNextbtn;
	/**
	 * True while recipients come from typing. A list tap sets it to false and the chip view's
	 * updateManualEntry callback sets it back. While it is true, makeUserEligibilityCall forces a
	 * non-recents lookup, and ineligible results strip the trailing separator.
	 */
	private boolean isManualEntry = true;
	private UploadActionType mUploadType;
	/**
	 * Set in onPause and cleared in onResume, so isAppFromBackground reports whether the fragment
	 * is currently paused.
	 */
	private boolean isFromBackground = false;
	/**
	 * One-shot guard for startedTyping, so the limit warning appears at most once per fragment
	 * instance.
	 */
	private boolean showedErrorPopupUponTyping = false;
	/**
	 * The contact whose lookup is in flight. It must be assigned before the lookup starts, because
	 * onEventMainThread edits it in place with the server's answer and then chips it.
	 */
	private SharedContact mSharedContact;
	/**
	 * These three tooltip texts are read in onCreateView. The coach marks that use them are shown
	 * from onStart and later, so the values are already set.
	 */
	private String LIVESTREAM_CONTACT_LIMIT_TOOLTIP;
	private String LIVESTREAM_CONTACT_SELECTION_TOOLTIP;
	private String SHARE_CONTACT_SELECTION_TOOLTIP;

	/**
	 * Show single contact coach mark is TO field is empty & user selects any
	 * contact & click on right arrow
	 */
	private boolean isDialogShown;

	/**
	 * Cleared whenever the view is built, so it only reflects back presses made since then.
	 */
	private boolean isBackPressed;
	/**
	 * True when a recents row, possibly a group, was tapped. In that case the lookup sends every
	 * comma-separated member, and the result adds one chip per eligible member.
	 */
	private boolean isRecentsCall;
	/**
	 * Set by Next. When an eligibility result arrives and this is still true, the screen finishes.
	 * Error dialogs, duplicate alerts, typing and finishScreen all clear it, so only a clean
	 * result moves on.
	 */
	private boolean isNextButtonTapped;
	/**
	 * Shown while contacts permission is missing, and hidden once it is granted.
	 */
	private TextView_PBA mPermissionMessage;
	//To check for single contact selection, we need to finish screen.
	private boolean callFinish;
	/**
	 * Request codes that tell onDialogPositiveBtnClick which dialog was confirmed. Every value
	 * must differ from the others for that dispatch to work.
	 */
	private static final int END_CONFIRMATION = 110;
	private static final int USER_ELIGIBILITY_ERROR = 310;
	private static final int CONTACT_NOT_ELIGIBLE = 210;
	private static final int ALERT_DUPLICATE_CONTACT = 510;
	private static final int ALERT_INVALID_CONTACT = 555;
	private static final int COACH_MARKS_STREAM_CONTACT = 500;
	private static final int COACH_MARKS_SHARE_CONTACT = 600;
	private static final int RECIPIENT_LIMIT_REACHED = 410;
	private static final int ALERT_SINGLE_CONTACT = 666;
	private static final int COACH_MARKS_SINGLE_CONTACT_SELECTTOIN = 700;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Needed so onCreateOptionsMenu is called and adds the cancel item.
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.share_to_contacts_content, container, false);
		Bundle bnd = getArguments();
		// The arguments bundle must be present. A missing type extra defaults to 0 before it is
		// mapped to an upload type.
		mUploadType = UploadActionType.fromValue(bnd.getInt("extra_video_upload_type", 0));

		mlvwContacts = (ListView) rootView.findViewById(R.id.contacts_list);
		mPermissionMessage = (TextView_PBA) rootView.findViewById(R.id.permission_message);
		mNextbtn = (CenterAlignedTextImageButton) rootView.findViewById(R.id.next_button);
		mlvwContacts.setOnItemClickListener(this);
		mlvwContacts.setOnScrollListener(this);
		// Lets several rows stay checked at once, one for each chip in the field.
		mlvwContacts.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mEdtTo = (RecipientEditTextView) rootView.findViewById(R.id.to_field);
		// Suggestions start after the first typed character.
		mEdtTo.setThreshold(1);
		mEdtTo.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The IME Done key commits whatever follows the last chip.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideKeyBoard(mEdtTo);
					handled = true;
					// Below five chips, the typed text is validated and looked up. At the limit,
					// the limit dialog appears only if there is uncommitted text after the last
					// comma.
					if (mEdtTo.getAllContacts().size() < 5) {
						final String checkForTNorMN = mEdtTo.getEditableText().toString().trim();
						checkGeneratedContact(checkForTNorMN);
					} else {
						if (!TextUtils.isEmpty(getNonChipValue())) {
							showDialog(R.string.recipient_limit_reached_title, getString(R.string.recipient_limit_reached_message), RECIPIENT_LIMIT_REACHED);
						}
					}
				}
				// Returning true consumes Done, so the default editor action does not also run.
				return handled;
			}
		});
		setToolBar(rootView);
		// mAppContext is already set here because onAttach runs before onCreateView.
		final RecipientsAdapter recipientsAdapter = new RecipientsAdapter(mAppContext, mEdtTo);
		mEdtTo.setAdapter(recipientsAdapter);
		showKeyBoard(mEdtTo);
		mNextbtn.setEnabled(false);
		mNextbtn.setOnClickListener(this);

		// Passes this fragment as the chip view's callback listener, so chip events come back
		// through makeEligibilityCall, toggleContactCheckBox, unCheckRecentItems and the other
		// overrides below.
		mEdtTo.SetControlledList(isManualEntry, this);
		// Recipients chosen and looked up before this screen (the stream/share chooser) start as chips.
		if (savedInstanceState == null && bnd.getParcelableArrayList("net.taldalor.xfinityshare.contacts.SharedContact") != null) {
			// Only on first creation. After a configuration change, savedInstanceState is non-null
			// and these chips are not added a second time.
			for (SharedContact chosen : bnd.<SharedContact>getParcelableArrayList("net.taldalor.xfinityshare.contacts.SharedContact")) {
				mEdtTo.createChipFromEntry(chosen);
			}
		}
		// Cleared on each view build, so a stale press from an earlier view is not reported.
		isBackPressed = false;

		// Configuration values
		LIVESTREAM_CONTACT_SELECTION_TOOLTIP = ConfigStub.getLiveStreamContactSelectionTooltip(mAppContext);
		LIVESTREAM_CONTACT_LIMIT_TOOLTIP = ConfigStub.getLiveStreamContactLimitTooltip(mAppContext);
		SHARE_CONTACT_SELECTION_TOOLTIP = ConfigStub.getShareContactSelectionTooltip(mAppContext);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Asks for contacts permission when it is missing, and the answer arrives in
		// onRequestPermissionsResult under the CONTACTS request code.
		if (!PermissionUtil.hasSelfPermission(mAppContext, RequestPermissionHelper.XSharePermission.CONTACTS.getPermissions())) {
			requestPermissions(RequestPermissionHelper.XSharePermission.CONTACTS.getPermissions(), RequestPermissionHelper.XSharePermission.CONTACTS.getRequestCode());
		}
	}
	
	private void setToolBar(View rootView) {
		// Casts the host to AppCompatActivity, so this fragment requires such a host. The
		// toolbar's title text stays hidden, and a mode-specific hint shows instead.
		final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TextView_PBA tvTitle = (TextView_PBA) rootView.findViewById(R.id.toolbar_title);
		if ((mUploadType == UploadActionType.ACTION_STREAM || mUploadType == UploadActionType.ACTION_SHARE_CAST)) { // single contact
			tvTitle.setHint(R.string.enter_a_recipient);
		} else { // multiple (limit 5) contacts
			tvTitle.setHint(R.string.enter_up_to_5_recipients);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.cancel, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.cancel:
			// Photo and video shares ask first, and the END_CONFIRMATION answer returns to the
			// home screen. Stream and share-cast close at once.
			if (mUploadType == UploadActionType.ACTION_SHARE_PHOTOS || mUploadType == UploadActionType.ACTION_SHARE_VIDEO) {
				DialogBuilder.createBuilder(getFragmentManager()).setButtonLabels(new int[] { R.string.ok, R.string.cancel }).setCancellable(false).setMessage(getResources().getString(R.string.discard_selection)).setTargetFragment(this, END_CONFIRMATION).show(mAppContext, TAG);
			} else {
				getActivity().finish();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	private void checkHome() {
		// In single-recipient modes, every earlier chip is cleared before the home chip is added.
		// When removeSelectedContactChip returns false, the single-contact coach mark is shown.
		// mSharedContact must already be set, and its contact id must parse as a long.
		if ((mUploadType == UploadActionType.ACTION_STREAM) || (mUploadType == UploadActionType.ACTION_SHARE_CAST)) { // single contact
			// Remove all previously added contacts
			if (!mEdtTo.removeSelectedContactChip(Long.valueOf(mSharedContact.getContactId()), mSharedContact.getModeValue(), mUploadType)) {
				singleContactSelectionCoachMark();
			}
			mEdtTo.removeAllSelectedContacts();
		}
		// The home entry counts as eligible through the user's mapped uid, so no server lookup is
		// needed.
		mSharedContact.addEligibleEmailId(EStub.getMappedUid(mAppContext), EStub.getDisplayName(mAppContext));
		mEdtTo.createChipFromEntry(mSharedContact);
		// Runs after adding the chip so that a repeated home entry is reported and removed.
		alertDuplicateContacts();
	}

	public void initiateLiveStream() {
		Log.d(TAG, "@ initiateLiveStream");
		// Only streaming moves on straight away. Other modes wait for the Next button.
		if (mUploadType == UploadActionType.ACTION_STREAM) {
			Log.d(TAG, "Creating VideoStreamingHolderActivity from createdTokenByLastCharacter");
			finishScreen();
		}
	}

	private boolean validateInput(final String checkForTNorMN) {
		return ContactsUtil.validateRecipientEditTextViewInput(checkForTNorMN);
	}

	protected void checkGeneratedContact(String checkForTNorMN) {
		final String nonChipValue = getNonChipValue();
		if (!TextUtils.isEmpty(nonChipValue) || checkForTNorMN.contains(",")) {
			checkForTNorMN = nonChipValue;
		}
		if (!TextUtils.isEmpty(checkForTNorMN)) {
			// The localized "home" word, in any letter case, becomes a chip for the user's own id
			// without a server lookup.
			if (checkForTNorMN.equalsIgnoreCase(mAppContext.getResources().getString(R.string.home))) {
				SharedContact sharedContact = new SharedContact();
				sharedContact.setDisplayName(checkForTNorMN);
				sharedContact.setModeValue(XSPrefManager.getUserID(mAppContext));
				mSharedContact = sharedContact;
				checkHome();
				initiateLiveStream();
			} else {
				SharedContact sharedContact = new SharedContact();
				sharedContact.setDisplayName(checkForTNorMN);
				sharedContact.setModeValue(checkForTNorMN);
				// Only input that passes validation goes to the asynchronous lookup. Anything else
				// shows the invalid-contact dialog, whose OK strips the trailing separator.
				if (validateInput(checkForTNorMN)) {
					makeUserEligibilityCall(sharedContact);
				} else {
					showDialog(0, getString(R.string.error_not_valid_uid), ALERT_INVALID_CONTACT);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Each mode shows its own coach mark until its "don't remind" box has been checked.
		if ((mUploadType == UploadActionType.ACTION_STREAM) || (mUploadType == UploadActionType.ACTION_SHARE_CAST)) {
			streamLiveCoachMark();
		} else if (mUploadType == UploadActionType.ACTION_SHARE_PHOTOS || mUploadType == UploadActionType.ACTION_SHARE_VIDEO) {
			shareCoachMark();
		}
		// Resets the single-contact selection preference every time the screen starts.
		XSPrefManager.setSingleContactSelectionStatus(mAppContext, false);
	}

	private void streamLiveCoachMark() {
		// The preference is set only when OK is pressed with the "don't remind" box checked, as
		// handled in onDialogPositiveBtnClick.
		final boolean isCoachMarkShown = XSPrefManager.getStreamLiveContactStatus(mAppContext, false);
		if (!isCoachMarkShown) {
			DialogBuilder.createBuilder(getFragmentManager()).setButtonLabels(new int[] { R.string.ok }).setCancellable(false).setTitle(R.string.coach_marks_title).setMessage(LIVESTREAM_CONTACT_SELECTION_TOOLTIP).setContentView(R.layout.stream_without_x1_dialog).setTargetFragment(this, COACH_MARKS_STREAM_CONTACT).show(mAppContext, TAG);
		}
	}

	private void shareCoachMark() {
		final boolean isCoachMarkShown = XSPrefManager.getShareContactStatus(mAppContext, false);
		if (!isCoachMarkShown) {
			DialogBuilder.createBuilder(getFragmentManager()).setButtonLabels(new int[] { R.string.ok }).setCancellable(false).setTitle(R.string.coach_marks_title).setMessage(SHARE_CONTACT_SELECTION_TOOLTIP).setContentView(R.layout.stream_without_x1_dialog).setTargetFragment(this, COACH_MARKS_SHARE_CONTACT).show(mAppContext, TAG);
		}
	}

	private void singleContactSelectionCoachMark() {
		/**
		 * Show single contact coachmark is TO field is empty & user selects any
		 * contact & click on right arrow
		 */
		if (!isDialogShown) {
			// While isDialogShown is true, the stream flow defers initiateLiveStream. Pressing OK
			// on this dialog clears the flag and, if callFinish is set, starts the stream then.
			DialogBuilder.createBuilder(getFragmentManager()).setButtonLabels(new int[] { R.string.ok }).setCancellable(false).setTitle(R.string.coach_marks_title).setMessage(LIVESTREAM_CONTACT_LIMIT_TOOLTIP).setContentView(R.layout.single_contact_selection_alert).setTargetFragment(this, COACH_MARKS_SINGLE_CONTACT_SELECTTOIN).show(mAppContext, TAG);
			isDialogShown = true;
			Log.d(TAG, "isDialogShown @ singleContactSelectionCoachMark() :: " + isDialogShown);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		final RecipientEditTextViewValidator validator = new RecipientEditTextViewValidator();

		// The tokenizer and validator are attached here and removed in onPause, so chips are
		// parsed only while the screen is resumed.
		mEdtTo.setTokenizer(new Rfc822Tokenizer());
		mEdtTo.setValidator(validator);

		mEdtTo.clearFocus();

		// Runs on every resume, so the contact list reloads after returning from settings or the
		// background.
		fetchSearchResultsLoader();
		isFromBackground = false;
	}

	public boolean isAppFromBackground() {
		return isFromBackground;
	}

	@Override
	public void onPause() {
		super.onPause();
		isFromBackground = true;
		// Detached while paused and attached again in onResume.
		mEdtTo.setTokenizer(null);
		mEdtTo.setValidator(null);
		// Closes any lookup progress dialog, because the screen may be gone before the result
		// arrives.
		OTTDialogManager.dismissProgressDialog(getFragmentManager(), TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroys contacts loader
		getLoaderManager().destroyLoader(0);
	}

	private void fetchSearchResultsLoader() {
		// Restarting drops the old results and reloads them, and initLoader creates the loader on
		// first use. Both use id 0 and this fragment as the callbacks, so onCreateLoader builds a
		// ContactsLoader.
		if (getLoaderManager().getLoader(0) != null) {
			getLoaderManager().restartLoader(0, null, this);
		} else {
			getLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application context outlives the activity, and it is used for preferences, services,
		// strings and the keyboard.
		mAppContext = getActivity().getApplicationContext();
	}

	private void makeUserEligibilityCall(SharedContact sharedContact) {
		// Typed entries always take the address-based route below, even if a recents tap happened
		// earlier.
		if (isManualEntry) {
			isRecentsCall = false;
		}
		mSharedContact = sharedContact;
		// The && order matters. For a recents group the contact id is a comma-joined list, and
		// because isRecentsCall is checked first that list is never parsed. A single contact with
		// a positive id is looked up by id.
		if ((mSharedContact != null) && !isRecentsCall && (Integer.parseInt(sharedContact.getContactId()) > 0)) {
			isRecentsCall = false;
			UserEligibilityLookupService.startService(mAppContext, sharedContact.getContactId() + "");
		} else {
			ArrayList<String> mailIds = new ArrayList<String>();
			ArrayList<String> phoneNumbers = new ArrayList<String>();
			final List<String> contactsList = Arrays.asList(sharedContact.getModeValue().split("\\,"));
			for (final String contact : contactsList) {
				if (contact.contains(_AT)) {
					mailIds.add(contact);
				} else {
					phoneNumbers.add(contact);
				}
			}

			// Check with user eligibility from server
			UserEligibilityLookupService.startService(mAppContext, mailIds, phoneNumbers);

		}
		// Stays up until onEventMainThread or onPause dismisses it.
		OTTDialogManager.showProgressDialog(getFragmentManager(), TAG, getString(R.string.user_eligibility_check), false);

	}

	/**
	 * An event-bus method that will be triggered when
	 * EBO_User_Eligibility_Lookup_Event has been posted.
	 * 
	 * @param eboUEEvent
	 *            the posted EBO_User_Eligibility_Lookup_Event instance, may be
	 *            null.
	 */

	public void onEventMainThread(EBO_User_Eligibility_Lookup_Event eboUEEvent) {

		// Runs before the null check so that every outcome, including a null event, ends the
		// waiting state.
		OTTDialogManager.dismissProgressDialog(getFragmentManager(), TAG);
		LookupManager.getInstance(mAppContext).clearMap();

		if (null == eboUEEvent) {
			Log.d(TAG, "Received a null user eligibility response event-bus");
			trackAnalyticsData("User Eligibility : Null Response");
			return;
		}

		Log.d(TAG, "Received user eligibility response event-bus: " + eboUEEvent.toString());
		// isSuccess and a valid user is marked as eligible
		if (eboUEEvent.isSuccess()) {
			// Picks the result that fits the current mode, falling back to the first one.
			final UserEligibilityPojo eligiblePojo = getEligiblePojo(eboUEEvent);
			if (mUploadType == UploadActionType.ACTION_STREAM) {
				// Streaming takes the mode type, id and display name from the chosen result and
				// writes them onto mSharedContact.
				mSharedContact.setModeType(eligiblePojo.getModeType());
				if (eligiblePojo.isStreamable()) {
					if (eligiblePojo.getModeType() == ContactModeType.SHARE_EMAIL) {
						mSharedContact.setMappedId(eligiblePojo.getmMappedID());
						mSharedContact.setModeValue(eligiblePojo.getUserId());
					} else {
						// Phone results are mapped back to the number as it is stored on the
						// device, when that number can be found.
						mSharedContact.setModeValue(getUnformattedTN(eligiblePojo.getUserId()));
					}
					mSharedContact.setRegisteredUsername(eligiblePojo.getDisplayName());

					// Remove all previously added contacts
					if (!mEdtTo.removeSelectedContactChip(Long.valueOf(mSharedContact.getContactId()), mSharedContact.getModeValue(), mUploadType)) {
						Log.d(TAG, " single contact showing coach mark");
						singleContactSelectionCoachMark();
						callFinish = true;
					}
					// Streaming keeps exactly one chip, the one just looked up.
					mEdtTo.removeAllSelectedContacts();
					mEdtTo.createChipFromEntry(mSharedContact);
					Log.d(TAG, "isDialogShown :: " + isDialogShown);
					// If the coach mark was just shown, the stream start waits for its OK, through
					// callFinish.
					if (!isDialogShown) {
						Log.d(TAG, "Creating VideoStreamingHolderActivity from onEventMainThread 1");
						initiateLiveStream();
					}
				} else {

					// Dashes become underscores so the code names a UserErrorKey constant. A code
					// with no matching constant falls back to the default message.
					final String errorKey = eligiblePojo.getmStreamCode().replace("-", "_");
					// The text may contain a {contact} placeholder. It is filled with the display
					// name, or else the email, or else the formatted number. quoteReplacement
					// keeps any $ or backslash in the name literal.
					String errorMessage = getUserErrorMessage(errorKey, R.string.error_contact_not_eligible_for_stream);
					if (!mSharedContact.getDisplayName().isEmpty()) {
						errorMessage = errorMessage.replaceAll("\\{contact\\}", Matcher.quoteReplacement(mSharedContact.getDisplayName()));
					} else if (mSharedContact.getModeValue().contains(_AT)) {
						errorMessage = errorMessage.replaceAll("\\{contact\\}", Matcher.quoteReplacement(mSharedContact.getModeValue()));
					} else {
						errorMessage = errorMessage.replaceAll("\\{contact\\}", TelephoneNumberUtils.formatTN(mSharedContact.getModeValue()));
					}

					trackAnalyticsData("Contact not eligible for stream");
					showUEErrorDialog(errorMessage, R.string.title_contact_not_eligible_for_stream, CONTACT_NOT_ELIGIBLE);
					// Cleared so a pending Next does not finish the screen after an error.
					isNextButtonTapped = false;
					if (isManualEntry) {
						// Drops the separator the user typed after the rejected entry.
						removeLastCharacter();
					}
				}
			} else {
				if (eligiblePojo.isSharable()) {
					// Adds every sharable result to mSharedContact as an eligible email id or
					// phone id.
					getEligibleContacts(eboUEEvent);
					Log.d(TAG, "UE Contacts : " + mSharedContact.toString());
					if (isRecentsCall) {
						Log.d(TAG, "Is a recent call");
						// A recents group becomes chips only when every member is sharable. Each
						// matched member gets its own chip.
						if (isRecentContactsEligible(eboUEEvent)) {
							ArrayList<SharedContact> sharedContacts = getRecentContactsList(eboUEEvent.getUserEligibilityList());
							for (int i = 0; i < sharedContacts.size(); i++) {
								SharedContact contact = sharedContacts.get(i);
								mEdtTo.createChipFromEntry(sharedContacts.get(i));
							}
							alertDuplicateContacts();
						}
					} else {

						mSharedContact.setRegisteredUsername(eligiblePojo.getDisplayName());
						mSharedContact.setModeType(eligiblePojo.getModeType());
						Log.d(TAG, "UE:" + eligiblePojo.toString());

						if (eligiblePojo.getModeType() == ContactModeType.SHARE_EMAIL) {
							mSharedContact.setMappedId(eligiblePojo.getmMappedID());
							mSharedContact.setModeValue(eligiblePojo.getUserId());
						} else {
							mSharedContact.setModeValue(getUnformattedTN(eligiblePojo.getUserId()));
						}
						// Share-cast keeps one recipient, so the earlier chips are cleared before
						// the new one is added.
						if (UploadActionType.ACTION_SHARE_CAST == mUploadType) {
							// Remove all previously added contacts
							mEdtTo.removeSelectedContactChip(Long.valueOf(mSharedContact.getContactId()), mSharedContact.getModeValue(), mUploadType);
							mEdtTo.removeAllSelectedContacts();
							mEdtTo.createChipFromEntry(mSharedContact);
						} else {
							mEdtTo.createChipFromEntry(mSharedContact);
							// Multi-recipient shares append the chip and then report and remove
							// any duplicate.
							alertDuplicateContacts();
						}
					}
				} else {
					// Uses the same placeholder filling as the stream branch, but with the share
					// code and share-specific defaults.
					final String errorKey = eligiblePojo.getmShareCode().replace("-", "_");
					String errorMessage = getUserErrorMessage(errorKey, R.string.error_contact_not_eligible_for_share);
					if (!mSharedContact.getDisplayName().isEmpty()) {
						errorMessage = errorMessage.replaceAll("\\{contact\\}", Matcher.quoteReplacement(mSharedContact.getDisplayName()));
					} else if (mSharedContact.getModeValue().contains(_AT)) {
						errorMessage = errorMessage.replaceAll("\\{contact\\}", Matcher.quoteReplacement(mSharedContact.getModeValue()));
					} else {
						errorMessage = errorMessage.replaceAll("\\{contact\\}", TelephoneNumberUtils.formatTN(mSharedContact.getModeValue()));
					}

					trackAnalyticsData("Contact not eligible for share");
					showUEErrorDialog(errorMessage, R.string.title_contact_not_eligible_for_share, CONTACT_NOT_ELIGIBLE);
					isNextButtonTapped = false;
					if (isManualEntry) {
						removeLastCharacter();
					}
				}
			}

			// Reached only on success. If Next was tapped and no error or duplicate cleared the
			// flag since, the screen moves on now.
			if (isNextButtonTapped) {
				finishScreen();
				Log.d(TAG, "Creating VideoStreamingHolderActivity from onEventMainThread 2");
			}

		} else if (eboUEEvent.isClientSunset()) {
			// A client-sunset answer shows the server message and then logs the user out.
			Toast.makeText(mAppContext, eboUEEvent.getMessage(), Toast.LENGTH_LONG).show();
			LogoutService.startLogout(mAppContext, false, true);
		} else {
			trackAnalyticsData("User Eligibilty Failure");
			showUEErrorDialog(eboUEEvent.getMessage(), 0, USER_ELIGIBILITY_ERROR);
		}
	}

	/**
	 * Looks up the contact's stored numbers for one that matches the 10 digit
	 * number from the server and returns it in its stored form.
	 */
	private String getUnformattedTN(String tn) {
		// Only phone values of contacts with a positive id are searched. Each stored number is
		// stripped and normalized before comparison, and the first match is returned as stored.
		// Otherwise tn comes back unchanged.
		if (!tn.contains(_AT) && (Integer.parseInt(mSharedContact.getContactId()) > 0)) {
			for (String number : ContactsUtil.getTNListForContact(mAppContext, mSharedContact.getContactId())) {
				String modifiedTn = TelephoneNumberUtils.formatTnTo10Digits(TelephoneNumberUtils.removeTNFormatting(number));
				if (modifiedTn.equalsIgnoreCase(tn)) {
					return number;
				}
			}
		}
		return tn;
	}

	private String getUserErrorMessage(String errorKey, int defaultResId) {
		try {
			// valueOf throws IllegalArgumentException for a key that names no UserErrorKey
			// constant, and in that case the localized default is used instead.
			return APIStub.getUserErrorMessage(mAppContext, APIStub.UserErrorKey.valueOf(errorKey), defaultResId);
		} catch (IllegalArgumentException e) {
			return mAppContext.getString(defaultResId);
		}
	}

	private void showUEErrorDialog(String errorMessage, int title, int requestCode) {

		// Every error dialog cancels a pending Next, so the result cannot also finish the screen.
		isNextButtonTapped = false;
		final DialogBuilder<Fragment, FragmentManager> dialogBuilder = DialogBuilder.createBuilder(getFragmentManager()).setButtonLabels(new int[] { R.string.ok }).setCancellable(false).setMessage(errorMessage).setTargetFragment(this, requestCode);
		// A title of 0 means the dialog has only a message.
		if (title > 0) {
			dialogBuilder.setTitle(title);
		}
		dialogBuilder.show(mAppContext, TAG);
	}

	public void checkRecentItems() {

		if (null != mContactsCursorAdapter) {

			// Gets list of all recent contacts which includes groups too
			Map<Integer, SharedContact> list = mContactsCursorAdapter.getRecentsList();
			for (Map.Entry<Integer, SharedContact> entry : list.entrySet()) {

				// Fetches value from each entry and checks if it is present in
				// our struct list
				final SharedContact contact = entry.getValue();
				List<String> contactIds = Arrays.asList(contact.getContactId().split("\\,"));
				List<String> contactModes = Arrays.asList(contact.getModeValue().split("\\,"));
				int recentGroupSize = contactIds.size();
				int groupMatchCount = 0;
				// Outer loop is for group chips
				for (int recentIndex = 0; recentIndex < contactIds.size(); recentIndex++) {
					// Inner loop is for individual chips in To field
					for (SharedContact sharedContact : mEdtTo.getAllContacts()) {
						// The chip's contact id is parsed only in this branch, so chips compared
						// by mode value need no numeric id.
						if (Integer.parseInt(contactIds.get(recentIndex)) > 0) {
							// Not mapped id, simply check with contact ID
							if (Integer.parseInt(contactIds.get(recentIndex)) == Integer.parseInt(sharedContact.getContactId())) {
								groupMatchCount++;
							}
						} else {
							if (contactModes.get(recentIndex).equalsIgnoreCase(sharedContact.getModeValue())) {
								groupMatchCount++;
							}
						}
					}
				}

				final String key = contact.getModeValue();
				// The row is checked only when the match count equals the number of members in the
				// group.
				if (groupMatchCount == recentGroupSize) {
					mContactsCursorAdapter.toggleItem(true, key);
				}
			}
		}
	}

	private void uncheckRecentItems(long id, String key) {

		// Runs when a chip is removed. Every recents row containing that id, or, for a
		// non-positive id, that key or the user's own id, is taken off the field and unchecked.
		// This keeps the list and the chips in step.
		if (null != mContactsCursorAdapter) {

			// Gets list of all recent contacts which includes groups too
			Map<Integer, SharedContact> list = mContactsCursorAdapter.getRecentsList();
			for (Map.Entry<Integer, SharedContact> entry : list.entrySet()) {

				// Fetches value from each entry and checks if it is present in
				// our struct list
				final SharedContact contact = entry.getValue();
				List<String> stringContactList = Arrays.asList(contact.getContactId().split("\\,"));
				List<Long> contactsList = new ArrayList<Long>();
				for (int index = 0; index < stringContactList.size(); index++) {
					// Each comma-separated id must parse as a long.
					contactsList.add(Long.valueOf(stringContactList.get(index)));
				}
				List<String> contactModes = Arrays.asList(contact.getModeValue().split("\\,"));
				if (id > 0) {
					if (contactsList.contains(id)) {
						final String recentKey = contact.getModeValue();
						mEdtTo.removeContact(contact);
						mContactsCursorAdapter.toggleItem(false, recentKey);
					}
				} else {
					if (contactModes.contains(key) || contactModes.contains(XSPrefManager.getUserID(mAppContext))) {
						final String recentKey = contact.getModeValue();
						mEdtTo.removeContact(contact);
						mContactsCursorAdapter.toggleItem(false, recentKey);
					}
				}
			}
		}
	}

	@Override
	public void onDialogPositiveBtnClick(DialogFragment dialog, int requestCode) {

		// Dispatches on the request code given to setTargetFragment. ALERT_DUPLICATE_CONTACT and
		// ALERT_SINGLE_CONTACT have no branch, so nothing more happens for them here.
		if ((requestCode == CONTACT_NOT_ELIGIBLE) || (requestCode == USER_ELIGIBILITY_ERROR)) {
			dialog.dismiss();
		} else if (requestCode == COACH_MARKS_STREAM_CONTACT) {
			final Dialog mdialog = dialog.getDialog();
			// The checkbox comes from the coach mark's custom content layout. Checking it stops
			// that coach mark from appearing on later starts.
			CheckBox dontShow = (CheckBox) mdialog.findViewById(R.id.dont_remind_check);
			if (dontShow.isChecked()) {
				XSPrefManager.setStreamLiveContactStatus(mAppContext, true);
			}
			dialog.dismiss();
		} else if (requestCode == COACH_MARKS_SHARE_CONTACT) {
			final Dialog mdialog = dialog.getDialog();
			CheckBox dontShow = (CheckBox) mdialog.findViewById(R.id.dont_remind_check);
			if (dontShow.isChecked()) {
				XSPrefManager.setShareContactStatus(mAppContext, true);
			}
			dialog.dismiss();
		} else if (requestCode == COACH_MARKS_SINGLE_CONTACT_SELECTTOIN) {
			dialog.dismiss();
			// Clears the guard so the coach mark can appear again. If a stream start was deferred
			// behind it, the stream starts now.
			isDialogShown = false;
			if (callFinish) {
				Log.d(TAG, "Creating VideoStreamingHolderActivity from onDialogPositiveBtnClick");
				initiateLiveStream();
				callFinish = false;
			}

		} else if (requestCode == RECIPIENT_LIMIT_REACHED) {
			final String finalContent = mEdtTo.getEditableText().toString().trim();

			String checkForTNorMN = getNonChipValue();
			Log.d(TAG, "@ checkForUncommittedText with TO field text : " + checkForTNorMN);
			// With no comma, the whole field is the uncommitted text.
			if (TextUtils.isEmpty(checkForTNorMN) && !finalContent.contains(",")) {
				checkForTNorMN = finalContent;
			}

			if (!TextUtils.isEmpty(checkForTNorMN)) {
				Editable text = mEdtTo.getText();
				final int end = mEdtTo.getSelectionEnd();
				if (end >= 0) {
					text.replace(finalContent.lastIndexOf(checkForTNorMN), end, "");
				}
			}
			dialog.dismiss();
		} else if (requestCode == ALERT_INVALID_CONTACT) {
			// The rejected entry's trailing separator is removed so the user can retype.
			removeLastCharacter();
		} else if (requestCode == END_CONFIRMATION) {
			// The share is discarded: the keyboard is hidden, the home screen opens and this
			// activity closes.
			hideKeyBoard(mEdtTo);
			HomeActivity.startActivity(getActivity());
			getActivity().finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// A list tap is not manual entry, and updateManualEntry switches this back.
		isManualEntry = false;
		mLastSelectedItem = position;

		final SharedContact contact = mContactsCursorAdapter.getSelectedContact();

		// Checked or unchecked toggle
		if (mContactsCursorAdapter.getCheckBoxValue()) {
			List<String> stringContactList = Arrays.asList(contact.getContactId().split("\\,"));
			List<String> contactModes = Arrays.asList(contact.getModeValue().split("\\,"));
			if (mContactsCursorAdapter.isRecentItemClicked(position)) {
				for (int index = 0; index < stringContactList.size(); index++) {
					mEdtTo.removeSelectedContactChip(Long.valueOf(stringContactList.get(index)), contactModes.get(index), mUploadType);
				}
			} else {
				mEdtTo.removeSelectedContactChip(Long.valueOf(contact.getContactId()), contact.getModeValue(), mUploadType);
			}
		} else {
			// Additions are allowed only below five chips. A recents group must also fit inside
			// the limit once its members already in the field are left out.
			if (mEdtTo.getAllContacts().size() < 5) {
				if (mContactsCursorAdapter.isRecentItemClicked(position)) {
					isRecentsCall = true;
					if (isMaxContactLimitReached(contact)) {
						return;
					}
				} else {
					isRecentsCall = false;
				}
				hideKeyBoard(mEdtTo);
				mSharedContact = contact;
				// The home row is chipped locally. Any other row goes through the eligibility
				// lookup.
				if (contact.getDisplayName().equalsIgnoreCase(mAppContext.getResources().getString(R.string.home))) { //checking home
					checkHome();
					// Outside streaming, or while the coach mark is up, callFinish is set instead.
					// initiateLiveStream still acts only in stream mode.
					if (mUploadType == UploadActionType.ACTION_STREAM && !isDialogShown) {
						Log.d(TAG, "Creating VideoStreamingHolderActivity from onItemClick");
						initiateLiveStream();
					} else {
						callFinish = true;
					}
				} else {
					makeUserEligibilityCall(contact);
				}
			} else {
				showDialog(R.string.recipient_limit_reached_title, getString(R.string.recipient_limit_reached_message), RECIPIENT_LIMIT_REACHED);
			}
		}

	}

	private boolean isMaxContactLimitReached(final SharedContact contact) {
		// Counts group members that are already chips, at most one per chip because of the break.
		// For example, 3 chips plus a group of 3 with 1 already present gives 3+3-1=5, which is
		// allowed. A group of 4 with none present gives 7, which shows the limit dialog.
		List<String> tempContactsList = Arrays.asList(contact.getModeValue().split("\\,"));
		boolean isLimitReached = false;
		List<String> duplicateList = new ArrayList<String>();
		if (mEdtTo.getAllContacts().size() > 0) {
			// Check in TO field
			Iterator<SharedContact> listiterator = mEdtTo.getAllContacts().iterator();
			while (listiterator.hasNext()) {
				SharedContact sharedContact = listiterator.next();
				for (String tempContact : tempContactsList) {

					String displayModeValue = sharedContact.getModeValue();
					if (displayModeValue.equalsIgnoreCase(tempContact)) {
						duplicateList.add(tempContact);
						break;
					}
				}
			}
		}

		if ((mEdtTo.getAllContacts().size() + tempContactsList.size()) - duplicateList.size() > 5) {
			showDialog(R.string.recipient_limit_reached_title, getString(R.string.recipient_limit_reached_message), RECIPIENT_LIMIT_REACHED);
			isLimitReached = true;
		}
		return isLimitReached;
	}

	private void showDialog(int title, String alertMessage, int requestCode) {
		// Every dialog from this helper has a single OK button, cannot be cancelled, and sends its
		// answer back through onDialogPositiveBtnClick.
		DialogBuilder.createBuilder(getFragmentManager()).setButtonLabels(new int[] { R.string.ok }).setCancellable(false).setMessage(alertMessage).setTitle(title).setTargetFragment(this, requestCode).show(mAppContext, TAG);
	}

	private void removeLastCharacter() {
		final String finalContent = mEdtTo.getEditableText().toString();
		// Removes only one trailing comma, semicolon or space, and leaves the text unchanged when
		// there is none.
		if (finalContent.length() > 0 && (finalContent.endsWith(",") || finalContent.endsWith(";") || finalContent.endsWith(" "))) {
			mEdtTo.getText().delete(finalContent.length() - 1, finalContent.length());
			return;
		}
	}

	private String getNonChipValue() {
		String finalContent = mEdtTo.getEditableText().toString().trim();
		Pattern p = Pattern.compile(".*,\\s*(.*)");
		Matcher m = p.matcher(finalContent);
		String filterText = "";
		if (m.find()) {
			filterText = m.group(1);
		}
		return filterText;
	}

	/**
	 * To check duplicate contacts in chips and display pop up with the
	 * duplicate contacts if found
	 */
	public void alertDuplicateContacts() {
		// The duplicates are listed in the dialog and then removed from the field. A pending Next
		// is cancelled so the user sees the alert first.
		if (mEdtTo.getDuplicateContacts().size() > 0) {
			isNextButtonTapped = false;
			String duplicateContacts = TextUtils.join(",", mEdtTo.getDuplicateContacts());
			DialogBuilder.createBuilder(getFragmentManager()).setButtonLabels(new int[] { R.string.ok }).setCancellable(false).setMessage(getString(R.string.duplicate_contact_message, duplicateContacts)).setTitle(R.string.duplicate_contact_title).setTargetFragment(this, ALERT_DUPLICATE_CONTACT).show(mAppContext, TAG);
			mEdtTo.removeAllDuplicateContacts();
		}
	}

	@Override
	public boolean onBackPressed() {
		isBackPressed = true;
		return false;
	}

	public boolean isBackPressed() {
		return isBackPressed;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// A new adapter is built when none exists or when onLoaderReset has left it without a
		// cursor. Otherwise only the cursor is swapped. The permission message is updated only
		// when the adapter is rebuilt.
		if (((null == mContactsCursorAdapter) || ((null != mContactsCursorAdapter) && (null == mContactsCursorAdapter.getCursor())))) {
			mContactsCursorAdapter = new ContactsCursorAdapter(mAppContext, data, mUploadType);
			mlvwContacts.setAdapter(mContactsCursorAdapter);
			if (!PermissionUtil.hasSelfPermission(mAppContext, RequestPermissionHelper.XSharePermission.CONTACTS.getPermissions())) {
				mPermissionMessage.setVisibility(View.VISIBLE);
			} else {
				mPermissionMessage.setVisibility(View.GONE);
			}
		} else if (null != mContactsCursorAdapter.getCursor()) {
			mContactsCursorAdapter.changeCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		// Releases the cursor. The adapter now has a null cursor, so the next onLoadFinished
		// builds a fresh adapter.
		if (null != mContactsCursorAdapter) {
			mContactsCursorAdapter.changeCursor(null);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Loads contacts filtered for the current upload type.
		return (new ContactsLoader(mAppContext, mUploadType));
	}

	private void showKeyBoard(EditText edtText) {
		InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edtText, 0);
	}

	private void hideKeyBoard(EditText edtText) {
		InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtText.getWindowToken(), 0);
		// Also sets the window's soft input mode so the keyboard stays hidden when the window
		// regains focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onClick(View v) {

		hideKeyBoard(mEdtTo);
		switch (v.getId()) {
		case R.id.next_button:
			Log.d(TAG, "Next button tapped");
			// The flag is set before the commit so that an asynchronous lookup started by
			// checkForUncommittedText finishes the screen when it succeeds.
			isNextButtonTapped = true;
			checkForUncommittedText();
			break;

		default:
			break;
		}
	}

	private void saveRecents() {
		// Saves the recipients as recents unless the only recipient is the user's home entry.
		if (!toSelf(mEdtTo.getAllContacts())) {
			DBFactory.getContactsDB(mAppContext).saveSuccessfulStream(mAppContext, removeFormatting(mEdtTo.getAllContacts()), mUploadType);
		}
	}

	private void finishScreen() {
		// Cleared first so a later eligibility result cannot trigger a second finish. Share-cast
		// has no branch, so nothing is launched here for it.
		isNextButtonTapped = false;
		if (mUploadType == UploadActionType.ACTION_SHARE_PHOTOS) {
			Log.d(TAG, "Finish Screen :: All Contacts :: " + mEdtTo.getAllContacts().toString());
			String thumbnailPath = getActivity().getIntent().getExtras().getString("extra_thumbnail_path");
			// removeFormatting rewrites the chips' phone values in place before they are handed to
			// the next screen.
			DescriptionHolderActivity.startActivityForImageShare(getActivity(), thumbnailPath, getActivity().getIntent().getExtras().getStringArrayList("extra_upload_photo_list"), removeFormatting(mEdtTo.getAllContacts()), "");
			saveRecents();
		} else if (mUploadType == UploadActionType.ACTION_SHARE_VIDEO) {
			final String videoPath = getActivity().getIntent().getExtras().getString("extra_video_path");
			final VideoThumbnailInfo thumbnailInfo = getVideoThumbnailInfo(getActivity().getIntent());
			DescriptionHolderActivity.startActivityForVideoShare(getActivity(), videoPath, thumbnailInfo, removeFormatting(mEdtTo.getAllContacts()), "");
			saveRecents();
		} else if (mUploadType == UploadActionType.ACTION_STREAM) {
			// Streaming goes ahead only when no text follows the last comma. Otherwise a
			// one-contact warning appears.
			if (isLimitToOneContact()) {
				hideKeyBoard(mEdtTo);
				Log.d(TAG, "Creating VideoStreamingHolderActivity from Finish Screen");
				VideoStreamingHolderActivity.startActivityForStream(getActivity(), removeFormatting(mEdtTo.getAllContacts()));
				saveRecents();
			} else {
				showDialog(0, getString(R.string.one_contact_limit_message), ALERT_SINGLE_CONTACT);
			}
		}

	}

	private boolean toSelf(final ArrayList<SharedContact> allContacts) {
		// True only for a single chip that is the home entry.
		if (allContacts != null && allContacts.size() == 1 && allContacts.get(0).isHome(mAppContext)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether it is a single contact selected.
	 */
	private boolean isLimitToOneContact() {
		final String finalContent = mEdtTo.getEditableText().toString();
		Pattern p = Pattern.compile(".*,\\s*(.*)");
		Matcher m = p.matcher(finalContent);
		String text = "";
		if (m.find()) {
			text = m.group(1);
		}
		if (TextUtils.isEmpty(text)) {
			return true;
		}
		return false;
	}

	private void trackAnalyticsData(String errorMsg) {
		AnalyticsData.Event event = AnalyticsData.Event.CONTACT_INELIGIBLE;
		// Logs a contact-ineligible event tagged with the foreground task id as traceId.
		event.setAttributes(new AnalyticsData.AttributeBundler().with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID()).build());
		XShareAnalytics.logEventData(mAppContext, event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scrolling the list hides the keyboard so more rows are visible.
		hideKeyBoard(view);

	}

	private void hideKeyBoard(AbsListView view) {
		InputMethodManager imm = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}

	private void toggleContactCheckbox(long contactId, String key, boolean isHome) {

		if (mContactsCursorAdapter != null) {

			// Row checkboxes follow chips only in the photo and video share modes.
			if ((UploadActionType.ACTION_SHARE_PHOTOS == mUploadType || UploadActionType.ACTION_SHARE_VIDEO == mUploadType)) {
				// A key of "home" is mapped to the user's id, the same mode value that home chips
				// carry.
				if (mContactsCursorAdapter.toggleItem(contactId, key.equalsIgnoreCase(mAppContext.getResources().getString(R.string.home)) ? XSPrefManager.getUserID(mAppContext) : key, isHome)) {
					mLastSelectedItem = -1;
				}
			}

		}
	}

	/**
	 * Gets eligible pojo which matches the upload type, or the first one if
	 * none matches
	 */
	private UserEligibilityPojo getEligiblePojo(EBO_User_Eligibility_Lookup_Event eboUEEvent) {
		final ArrayList<UserEligibilityPojo> contacts = eboUEEvent.getUserEligibilityList();
		// The list must hold at least one result, or get(0) throws. The method returns the first
		// result that fits the current mode, or the first result when none fits.
		UserEligibilityPojo firstPojo = contacts.get(0);
		for (int index = 0; index < contacts.size(); index++) {
			UserEligibilityPojo pojo = contacts.get(index);

			boolean result;
			if (mUploadType == UploadActionType.ACTION_STREAM) {
				result = pojo.isStreamable();
			} else {
				result = pojo.isSharable();
			}

			if (result) {
				return pojo;
			}
		}
		return firstPojo;
	}

	/**
	 * Checks for the eligible ones and goes on adding them to mSharedContact
	 * 
	 * @param eboUEEvent
	 */
	private void getEligibleContacts(EBO_User_Eligibility_Lookup_Event eboUEEvent) {
		final ArrayList<UserEligibilityPojo> contacts = eboUEEvent.getUserEligibilityList();
		for (int index = 0; index < contacts.size(); index++) {
			final UserEligibilityPojo pojo = contacts.get(index);

			// Sharable emails are recorded by mapped id and phones by user id. Non-sharable
			// results are skipped.
			if (pojo.isSharable()) {
				if (pojo.getModeType() == ContactModeType.SHARE_EMAIL) {
					mSharedContact.addEligibleEmailId(pojo.getmMappedID(), pojo.getDisplayName());
				} else {
					mSharedContact.addEligibleTnId(pojo.getUserId(), pojo.getDisplayName());
				}
			}
		}
	}

	private boolean isRecentContactsEligible(EBO_User_Eligibility_Lookup_Event eboUEEvent) {
		boolean isEligible = false;
		final ArrayList<UserEligibilityPojo> contacts = eboUEEvent.getUserEligibilityList();
		// Returns false as soon as any result is not sharable, and true for an empty list.
		for (int index = 0; index < contacts.size(); index++) {
			final UserEligibilityPojo pojo = contacts.get(index);
			if (!pojo.isSharable()) {
				return isEligible;
			}
		}
		return true;

	}

	private ArrayList<SharedContact> getRecentContactsList(ArrayList<UserEligibilityPojo> eligibleList) {
		ArrayList<SharedContact> sharedContacts = new ArrayList<SharedContact>();
		List<String> contactList = Arrays.asList(mSharedContact.getModeValue().split("\\,"));
		List<String> contactIdsList = Arrays.asList(mSharedContact.getContactId().split("\\,"));

		for (int index = 0; index < contactList.size(); index++) {
			for (int i = 0; i < eligibleList.size(); i++) {
				String recentContact = contactList.get(index);
				recentContact = recentContact.contains(_AT) ? recentContact : TelephoneNumberUtils.formatTnTo10Digits(TelephoneNumberUtils.removeTNFormatting(recentContact));
				if (recentContact.equalsIgnoreCase(eligibleList.get(i).getUserId())) {
					SharedContact sharedContact = new SharedContact();
					sharedContact.setModeType(eligibleList.get(i).getModeType());
					sharedContact.setContactId(contactIdsList.get(index));
					sharedContact.setRegisteredUsername(eligibleList.get(i).getDisplayName());
					if (eligibleList.get(i).getModeType() == ContactModeType.SHARE_EMAIL) {
						sharedContact.setMappedId(eligibleList.get(i).getmMappedID());
						sharedContact.setModeValue(contactList.get(index));
						sharedContact.addEligibleEmailId(eligibleList.get(i).getmMappedID(), eligibleList.get(i).getDisplayName());
					} else if (eligibleList.get(i).getModeType() == ContactModeType.SHARE_PHONE) {
						sharedContact.setModeValue(contactList.get(index));
						sharedContact.addEligibleTnId(eligibleList.get(i).getUserId(), eligibleList.get(i).getDisplayName());
					}
					sharedContacts.add(sharedContact);
					break;
				}

			}
		}
		return sharedContacts;
	}

	private void checkForUncommittedText() {
		// The trailing text is the part after the last comma, or the whole field when there is no
		// comma.
		final String finalContent = mEdtTo.getEditableText().toString().trim();
		String checkForTNorMN = "";
		Log.d(TAG, "@ checkForUncommittedText with TO field text : " + finalContent);
		Pattern p = Pattern.compile(".*,\\s*(.*)");
		Matcher m = p.matcher(finalContent);
		if (m.find()) {
			checkForTNorMN = m.group(1);
		}
		if (TextUtils.isEmpty(checkForTNorMN) && !finalContent.contains(",")) {
			checkForTNorMN = finalContent;
		}
		final int size = mEdtTo.getAllContacts().size();
		if (!TextUtils.isEmpty(checkForTNorMN)) {
			SharedContact contact = new SharedContact();
			contact.setDisplayName(checkForTNorMN);
			contact.setModeValue(checkForTNorMN);
			// If the user types their own id, the chip's photo is set to the home marker.
			if (checkForTNorMN.equalsIgnoreCase(XSPrefManager.getUserID(mAppContext))) {
				contact.setPhotoURI(getString(R.string.home));
			}

			if (UploadActionType.ACTION_STREAM == mUploadType) {
				// Streaming looks up typed text only when the field has no chips. With one chip,
				// the single-contact coach mark appears, and with two or more nothing happens.
				if (size == 0) {
					if (validateInput(checkForTNorMN)) {
						makeUserEligibilityCall(contact);
					} else {
						showDialog(0, getString(R.string.error_not_valid_uid), ALERT_INVALID_CONTACT);
					}
				} else if (size < 2) {
					singleContactSelectionCoachMark();
				}
			} else {
				if (size < 5) {
					if (validateInput(checkForTNorMN)) {
						makeUserEligibilityCall(contact);
					} else {
						showDialog(0, getString(R.string.error_not_valid_uid), ALERT_INVALID_CONTACT);
					}
				} else {
					showDialog(R.string.recipient_limit_reached_title, getString(R.string.recipient_limit_reached_message), RECIPIENT_LIMIT_REACHED);
				}
			}
		} else {
			if (!(finalContent.matches("^[,]+")) && (size != 0)) {
				Log.d(TAG, "Going to next screen from Check for uncommitted text");
				finishScreen();
			} else {
				showDialog(0, getString(R.string.error_not_valid_uid), ALERT_INVALID_CONTACT);
			}
		}
	}

	@Override
	public void makeEligibilityCall(SharedContact sharedContact) {
		Log.d(TAG, "@makeEligibilityCall with " + sharedContact.toString());
		// Callbacks that arrive after the fragment is detached are ignored.
		if (isAdded()) {
			// Verify for home
			if (sharedContact.isHome(mAppContext)) {
				// The home entry is filled in locally from the stored display name and mapped uid,
				// as a share-to-TV contact, so no server lookup happens.
				sharedContact.setModeValue(mAppContext.getResources().getString(R.string.home));
				sharedContact.setRegisteredUsername(EStub.getDisplayName(mAppContext));
				sharedContact.setMappedId(EStub.getMappedUid(mAppContext));
				sharedContact.setShareType(ContactShareType.SHARE_2_TV);
				sharedContact.setPhotoURI(mAppContext.getResources().getString(R.string.home));

				sharedContact.addEligibleEmailId(EStub.getMappedUid(mAppContext), EStub.getDisplayName(mAppContext));
				String finalContent = mEdtTo.getEditableText().toString();
				// In streaming, when the text does not end with a separator, the home chip
				// replaces every other chip. Otherwise it is appended.
				if ((mUploadType == UploadActionType.ACTION_STREAM) && !(finalContent.endsWith(",") || finalContent.endsWith(";") || finalContent.endsWith(" "))) {
					// Remove all previously added contacts
					if (!mEdtTo.removeSelectedContactChip(Long.valueOf(sharedContact.getContactId()), sharedContact.getModeValue(), mUploadType)) {
						singleContactSelectionCoachMark();
						callFinish = true;
					}
					mEdtTo.removeAllSelectedContacts();
					mEdtTo.createChipFromEntry(sharedContact);
					if (!isDialogShown) {
						initiateLiveStream();
					}
				} else {
					mEdtTo.createChipFromEntry(sharedContact);
				}
				alertDuplicateContacts();

			} else {
				// Check for user eligibility
				makeUserEligibilityCall(sharedContact);
			}
		}
	}

	@Override
	public void showPopUpDialog(int title, String message) {
		// Every popup from the chip view uses the invalid-contact code, so its OK strips the
		// trailing separator.
		if (isAdded()) {
			showDialog(title, message, ALERT_INVALID_CONTACT);
		}
	}

	@Override
	public void toggleContactCheckBox(long id, String key, boolean isHome) {
		// Guarded like the other callbacks so no UI work runs while detached.
		if (isAdded()) {
			toggleContactCheckbox(id, key, isHome);
		}
	}

	@Override
	public void unCheckRecentItems(long id, String key) {
		if (isAdded()) {
			uncheckRecentItems(id, key);
		}
	}

	private ArrayList<SharedContact> removeFormatting(ArrayList<SharedContact> allContacts) {
		// Rewrites phone values in place with formatTN and returns the same list. Values
		// containing "@" are left as they are.
		for (SharedContact contact : allContacts) {
			if (!contact.getModeValue().contains(_AT)) {
				contact.setModeValue(contact.formatTN(contact.getModeValue()));
			}
		}
		return allContacts;
	}

	@Override
	public void updateManualEntry() {
		isManualEntry = true;
	}

	@Override
	public void showSettings() {
		// Opens this app's system details page, where the user can grant the contacts permission.
		Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.setData(Uri.parse("package:" + "net.taldalor.xfinityshare"));
		startActivityForResult(i, 0);
	}

	@Override
	public void checkRecentItem() {
		if (isAdded()) {
			checkRecentItems();
		}
	}

	public void disableNextButton() {
		mNextbtn.setEnabled(false);
	}

	public void enableNextButton() {
		mNextbtn.setEnabled(true);
	}

	public void startedTyping() {
		// Any typing cancels a pending Next. The limit warning is shown once, when streaming
		// already has one chip or another mode has five.
		isNextButtonTapped = false;
		Log.d(TAG, "showedErrorPopupUponTyping :: " + showedErrorPopupUponTyping);
		if (!showedErrorPopupUponTyping) {
			if (UploadActionType.ACTION_STREAM == mUploadType) {
				if (mEdtTo.getAllContacts().size() == 1) {
					singleContactSelectionCoachMark();
					showedErrorPopupUponTyping = true;
				}
			} else if (mEdtTo.getAllContacts().size() == 5) {
				showDialog(R.string.recipient_limit_reached_title, getString(R.string.recipient_limit_reached_message), RECIPIENT_LIMIT_REACHED);
				showedErrorPopupUponTyping = true;
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		Log.d(TAG,"In onRequestPermission Result. RequestCode:"+requestCode);
		RequestPermissionHelper.XSharePermission permission = RequestPermissionHelper.XSharePermission.getPermission(requestCode);
		// After a grant of contacts permission on Android M or later, the contacts service is
		// refreshed and the message hidden. After a denial, the event is logged and the message
		// shown.
		if (PermissionUtil.verifyPermissions(grantResults)) {
			Log.d(TAG," Permission granted");
			if (permission!= null && RequestPermissionHelper.XSharePermission.CONTACTS.getRequestCode() == permission.getRequestCode()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					RefreshContactsService.startService(mAppContext);
					mPermissionMessage.setVisibility(View.GONE);
				}
				Log.d(TAG, "On Contacts permission granted, we are starting contacts service");
			}
		} else {
			Log.d(TAG, "Permission denied");
			logPermissionDenial(permission);
			mPermissionMessage.setVisibility(View.VISIBLE);
		}
	}
	
	private void logPermissionDenial(RequestPermissionHelper.XSharePermission permission) {
		// Logs the denied permission names and the foreground task id as attributes of a
		// permission-denied event.
		final String permit = Arrays.toString(permission.getPermissions());
		AnalyticsData.Event event = AnalyticsData.Event.PERMISSION_DENIED;
		event.setAttributes(new AnalyticsData.AttributeBundler().with("permit", permit).with("traceId", XTaskTracker.getInstance().fetchForegroundTaskID()).build());
		Log.d(TAG," Permission denied :: " + event.toString());
		XShareAnalytics.logEventData(mAppContext, event);
	}
	
	private VideoThumbnailInfo getVideoThumbnailInfo(Intent intent) {
		// Returns null when the intent lacks the thumbnail bundle, and the video share then
		// receives a null thumbnail.
		if (intent != null && intent.hasExtra("extra_thumbnail_object")) {
			Bundle bundle = intent.getBundleExtra("extra_thumbnail_object");
			return VideoThumbnailInfo.fromBundle(bundle);
		}
		return null;
	}

}
