/*
 * Lets the user send a stream, a recording or a media share either to their own home or to another
 * contact, and lists recently used contacts that a cursor loader supplies. The wording and the
 * screen opened next depend on the upload action type read from the fragment arguments. Tapping a
 * recent contact turns its cursor row into a SharedContact, refills the email and phone lists and
 * starts an eligibility lookup service. The result event adds the eligible ids to that contact and
 * then opens the recording, streaming or media share screen, or shows an error dialog. onStart
 * asks the lookup manager about the same lists, so a lookup that finished while the screen was
 * away can still move on.
 */
package net.taldalor.xfinityshare.contacts;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.regex.Matcher;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_User_Eligibility_Lookup_Event;
import net.taldalor.xfinityshare.cameraroll.ShareDeviceMediaActivity;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.login.utilities.ServiceName;
import net.taldalor.xfinityshare.pojo.UserEligibilityPojo;
import net.taldalor.xfinityshare.pojo.UserEligibilityResult;
import net.taldalor.xfinityshare.record.VideoRecordingHolderActivity;
import net.taldalor.xfinityshare.service.UserEligibilityLookupService;
import net.taldalor.xfinityshare.streaming.VideoStreamingHolderActivity;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.TelephoneNumberUtils;
import net.taldalor.xfinityshare.view.TextView_PBA;

/**
 * Acts as the loader callback for the recents list, the click listener for the two target buttons
 * and the item listener for recent contacts.
 */
public class StreamToFragment extends BaseFragment implements
        LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener{
    private static final String TAG = StreamToFragment.class.getSimpleName();

    /**
     * This is the only loader id, and initLoader and destroyLoader must use the same value.
     */
    private static final int LOADER_ID = 0;
    /**
     * These request codes go to the dialogs as target requests, and onDialogPositiveBtnClick only
     * dismisses the dialog whatever the code.
     */
    private static final int ENTITLEMENT_DIALOG_REQ_CODE = 100;
    private static final int CONTACT_NOT_ELIGIBLE = 210;
    private static final int USER_ELIGIBILITY_ERROR = 310;

    private TextView_PBA mRecentsHeader;
    private TextView_PBA mShareToHomeTitle;
    private TextView_PBA mShareToOtherContactsTitle;
    private TextView_PBA mShareToHomeDesc;
    private TextView_PBA mShareToOtherContactsDesc;

    /**
     * Stays null until the first onLoadFinished creates it; later loads swap its cursor instead.
     */
    private RecentContactsCursorAdapter mAdapter;
    private Context mAppContext;
    private UploadActionType mUploadType;

    private ListView mContactsListView;
    private ProgressBar mProgressBar;
    /**
     * Holds the contact from the last recent-item click and is null before any click; the
     * eligibility handler and getLookUpStatus both read it.
     */
    private SharedContact mSharedContact;

    /**
     * Hold at most one id after a click, because onItemClick clears them and adds one or none. The
     * same instances go to the lookup service and to the status query, so that query always
     * matches the last request.
     */
    private ArrayList mEmailList = new ArrayList();
    private ArrayList mTnList = new ArrayList();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The loader, the entitlement checks and the dialogs below all receive this application
        // context rather than the activity.
        mAppContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.share_to_layout, container, false);
        view.findViewById(R.id.share_to_home).setOnClickListener(this);
        view.findViewById(R.id.share_to_contact).setOnClickListener(this);
        mRecentsHeader = (TextView_PBA) view.findViewById(R.id.recents_label);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mContactsListView = (ListView) view.findViewById(R.id.contacts_list);
        mContactsListView.setOnItemClickListener(this);
        mShareToHomeTitle = (TextView_PBA) view.findViewById(R.id.share_to_home_title);
        mShareToOtherContactsTitle = (TextView_PBA) view.findViewById(R.id.share_to_contact_title);
        mShareToHomeDesc = (TextView_PBA) view.findViewById(R.id.share_to_home_desc);
        mShareToOtherContactsDesc = (TextView_PBA) view.findViewById(R.id.share_to_contact_desc);

        // A missing extra reads as 0 and is passed to fromValue unchanged.
        int uploadTypeValue = getArguments().getInt("extra_video_upload_type", 0);
        mUploadType = UploadActionType.fromValue(uploadTypeValue);
        // Only ACTION_STREAM gets the stream wording; every other type, recording included, gets
        // the share wording.
        if (mUploadType == UploadActionType.ACTION_STREAM) {
            // Set the UI text strings according to stream share
            getActivity().setTitle(R.string.stream_to_title);
            mShareToHomeTitle.setText(R.string.stream_to_home_title);
            mShareToOtherContactsTitle.setText(R.string.stream_to_contact_title);
            mShareToHomeDesc.setText(R.string.stream_to_home_desc);
            mShareToOtherContactsDesc.setText(R.string.stream_to_contact_desc);
        } else {
            getActivity().setTitle(R.string.shareto);
            mShareToHomeTitle.setText(R.string.share_to_home_title);
            mShareToOtherContactsTitle.setText(R.string.share_to_contact_title);
            mShareToHomeDesc.setText(R.string.share_to_home_desc);
            mShareToOtherContactsDesc.setText(R.string.share_to_contact_desc);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The single recents loader is started here, and its results reach onLoadFinished.
        getLoaderManager().initLoader(LOADER_ID, null, this);
        // The list stays empty until onLoadFinished attaches the adapter.
        mContactsListView.setAdapter(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, so a lookup started before leaving is
        // picked up on return.
        getLookUpStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The spinner is hidden when the screen is left; onStart shows it again if the lookup is
        // still in progress.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Routes a stream to the streaming screen and a recording to the recording screen, and sends
     * every other type to the media share screen together with that type. Nothing happens once the
     * fragment is no longer active.
     */
    void placeACall(SharedContact sharedContact) {
        if (isFragmentActive()) {
            if (mUploadType == UploadActionType.ACTION_STREAM) {
                VideoStreamingHolderActivity.startActivityForStream(getActivity(), sharedContact);
            } else if (mUploadType == UploadActionType.ACTION_RECORD) {
                VideoRecordingHolderActivity.startActivityForRecording(getActivity(), sharedContact);
            } else {
                ShareDeviceMediaActivity.startActivity(getActivity(), mUploadType, sharedContact);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_to_home: {
                // The home target skips the eligibility lookup, so the entitlement check alone
                // decides. The contact uses the signed-in account's mapped uid as an email-mode,
                // SHARE_2_TV target, and a denied check shows the personal broadcast service
                // error.
                if (isAllowedToSelf()) {
                    SharedContact contact = new SharedContact();
                    contact.setDisplayName("Home");
                    contact.setShareType(ContactShareType.SHARE_2_TV);
                    contact.setPhotoURI("Home");
                    contact.setModeType(ContactModeType.SHARE_EMAIL);
                    contact.setModeValue(EStub.getMappedUid(mAppContext));
                    contact.addEligibleEmailId(EStub.getMappedUid(mAppContext), EStub.getDisplayName(mAppContext));
                    placeACall(contact);
                } else {
                    DialogBuilder.createBuilder(getFragmentManager())
                            .setButtonLabels(R.string.ok)
                            .setCancellable(false)
                            .setTitle(R.string.subscription_label)
                            .setMessage(EStub.getErrorMessage(mAppContext,
                                            ServiceName.SERVICE_PERSONAL_BROADCAST))
                            .setTargetFragment(this, ENTITLEMENT_DIALOG_REQ_CODE)
                            .show(mAppContext, TAG);
                }
                break;
            }
            case R.id.share_to_contact: {
                // Another contact is picked on a separate screen that gets the same upload type; a
                // denied check shows the broadcast service error.
                if (isAllowedToOthers()) {
                    ShareToContactsHolderActivity.startActivity(getActivity(), mUploadType);
                } else {
                    DialogBuilder.createBuilder(getFragmentManager())
                            .setButtonLabels(R.string.ok)
                            .setCancellable(false)
                            .setTitle(R.string.subscription_label)
                            .setMessage(EStub.getErrorMessage(mAppContext,
                                            ServiceName.SERVICE_BROADCAST))
                            .setTargetFragment(this, ENTITLEMENT_DIALOG_REQ_CODE)
                            .show(mAppContext, TAG);
                }
                break;
            }
        }
    }

    /**
     * A stream is checked against the stream-to-self entitlement, and every other type against the
     * share-to-self one.
     */
    private boolean isAllowedToSelf() {
        if (mUploadType == UploadActionType.ACTION_STREAM)
            return EStub.canStreamToSelf(mAppContext);
        else
            return EStub.canShareToSelf(mAppContext);
    }

    /**
     * The same split as isAllowedToSelf, applied to the entitlements for others.
     */
    private boolean isAllowedToOthers() {
        if (mUploadType == UploadActionType.ACTION_STREAM)
            return EStub.canStreamToOthers(mAppContext);
        else
            return EStub.canShareToOthers(mAppContext);
    }

    @Override
    public boolean onBackPressed() {
        // Returning false tells the holder activity to finish on back.
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and the args are ignored because this fragment starts only one loader.
        return new RecentContactsLoader(mAppContext);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The header is shown only when rows exist and is never hidden here, so it stays visible
        // even if a later load is empty.
        if (data != null && data.getCount() > 0) {
            mRecentsHeader.setVisibility(View.VISIBLE);
        }
        if (mAdapter != null) {
            mAdapter.changeCursor(data);
        } else {
            mAdapter = new RecentContactsCursorAdapter(mAppContext, data);
            mContactsListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The cursor is released so the adapter holds no reference to data the loader is
        // resetting.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recents loader is torn down together with the fragment.
        getLoaderManager().destroyLoader(LOADER_ID);
    }

    @Override
    public void onDialogPositiveBtnClick(DialogFragment dialog, int requestCode) {
        // Every request code, including unknown ones, falls to the same branch and only dismisses
        // the dialog.
        switch (requestCode) {
            case ENTITLEMENT_DIALOG_REQ_CODE:
            default:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Cursor cursor = mAdapter.getCursor();
        // The adapter's cursor is left on the last bound row, so move it to the clicked one
        cursor.moveToPosition(i);
        // The clicked row becomes a new SharedContact that replaces any earlier selection.
        mSharedContact = buildPojo(cursor);

        // Both lists are emptied so that the lookup covers only the clicked contact.
        if (null != mEmailList)
            mEmailList.clear();
        if (null != mTnList)
            mTnList.clear();

        if (mSharedContact.getModeType() == ContactModeType.SHARE_EMAIL) {
            mEmailList.add(mSharedContact.getModeValue());
        } else if (mSharedContact.getModeType() == ContactModeType.SHARE_PHONE) {
            // Buttons into the same 10-digit form that buildPojo produces, so the lookup and the
            // status query use matching numbers.
            mTnList.add(TelephoneNumberUtils.formatTnTo10Digits(TelephoneNumberUtils.removeTNFormatting(mSharedContact.getModeValue())));
        }

        // The lookup runs asynchronously and its result arrives as an event; the spinner stays up
        // until that event or until onPause.
        UserEligibilityLookupService.startService(mAppContext, mEmailList, mTnList);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the lookup result event on the main thread, following the event bus's
     * onEventMainThread naming. It relies on mSharedContact having been set by onItemClick.
     */
    public void onEventMainThread(EBO_User_Eligibility_Lookup_Event event) {

        mProgressBar.setVisibility(View.GONE);

        // A null event is only logged and tracked, and the user stays on this screen without a
        // dialog.
        if (event == null) {
            Log.d(TAG, "Eligibility result is null");
            trackAnalyticsData("UserEligibility : Received NUll");
        } else {
            Log.d(TAG, "Eligibility result: " + event);
            if (event.isSuccess()) {
                // The contact carries the ids it was found eligible under, as the contacts screen's do.
                for (UserEligibilityPojo found : event.getUserEligibilityList()) {
                    // A sharable email result sets both the mapped id and an eligible email id, so
                    // when several qualify the last one's mapped id wins. Sharable results of any
                    // other mode are added as phone ids keyed by user id, and non-sharable results
                    // are skipped.
                    if (found.isSharable() && found.getModeType() == ContactModeType.SHARE_EMAIL) {
                        mSharedContact.setMappedId(found.getmMappedID());
                        mSharedContact.addEligibleEmailId(found.getmMappedID(), found.getDisplayName());
                    } else if (found.isSharable()) {
                        mSharedContact.addEligibleTnId(found.getUserId(), found.getDisplayName());
                    }
                }
                // Each branch decides from the first list element alone, cast to
                // UserEligibilityResult. Recording and the other non-stream types use isEligible,
                // while streaming uses isStreamEligible.
                if (mUploadType == UploadActionType.ACTION_RECORD) {
                    //Eligibility check for recording
                    if (((UserEligibilityResult) event.getUserEligibilityList().get(0)).isEligible()) {
                        VideoRecordingHolderActivity.startActivityForRecording(getActivity(),
                                mSharedContact);
                    } else {
                        // Dashes become underscores to match an ErrorCode constant name, so "X-1"
                        // becomes "X_1". A code with no matching constant falls back to the default
                        // message.
                        String recordingCode = ((UserEligibilityResult) event.getUserEligibilityList().get(0))
                                .getShareErrorCode().replace("-", "_");

                        //Show error dialog
                        String recordFailureMsg = getUserErrorMessage(recordingCode,
                                R.string.error_contact_not_eligible_for_share);
                        //Set contact name in message
                        if (!mSharedContact.getDisplayName().isEmpty()) {
                            // The {contact} placeholder is filled with the display name if it is
                            // not empty, otherwise with the email address, otherwise with the
                            // formatted number. quoteReplacement keeps a name such as "A$1"
                            // literal instead of reading "$1" as a group reference.
                            recordFailureMsg = recordFailureMsg.
                                    replaceAll("\\{contact\\}", Matcher.quoteReplacement(mSharedContact.getDisplayName()));
                        } else if (mSharedContact.getModeType() == ContactModeType.SHARE_EMAIL) {
                            recordFailureMsg = recordFailureMsg.
                                    replaceAll("\\{contact\\}", Matcher.quoteReplacement(mSharedContact.getModeValue()));
                        } else {
                            recordFailureMsg = recordFailureMsg.replaceAll("\\{contact\\}",
                                    TelephoneNumberUtils.formatTN(mSharedContact.getModeValue()));
                        }
                        // The failure is recorded under the share event here, since recording is
                        // not a stream type.
                        trackAnalyticsData("Contact not eligible for share");

                        // The CONTACT_NOT_ELIGIBLE request code means the OK button only dismisses
                        // this dialog.
                        DialogBuilder.createBuilder(getFragmentManager())
                                .setButtonLabels(R.string.ok)
                                .setCancellable(false)
                                .setMessage(recordFailureMsg)
                                .setTitle(R.string.title_contact_not_eligible_for_share)
                                .setTargetFragment(this, CONTACT_NOT_ELIGIBLE)
                                .show(mAppContext, TAG);
                    }
                } else if (mUploadType != UploadActionType.ACTION_STREAM) {
                    //Entitlement check for share
                    if (((UserEligibilityResult) event.getUserEligibilityList().get(0)).isEligible()) {
                        // The share path opens the media share screen with the upload type and the
                        // contact, now carrying its eligible ids.
                        ShareDeviceMediaActivity.startActivity(getActivity(), mUploadType,
                                mSharedContact);
                    } else {
                        // Uses the share error code and the same dash-to-underscore mapping as the
                        // recording branch.
                        String uploadsCode = ((UserEligibilityResult) event.getUserEligibilityList().get(0))
                                .getShareErrorCode().replace("-", "_");

                        //Show error dialog
                        String uploadsFailureMsg = getUserErrorMessage(uploadsCode,
                                R.string.error_contact_not_eligible_for_share);
                        //Set contact name in message
                        if (!mSharedContact.getDisplayName().isEmpty()) {
                            // Fills the {contact} placeholder with the same order of preference as
                            // the recording branch.
                            uploadsFailureMsg = uploadsFailureMsg.
                                    replaceAll("\\{contact\\}", Matcher.quoteReplacement(mSharedContact.getDisplayName()));
                        } else if (mSharedContact.getModeType() == ContactModeType.SHARE_EMAIL) {
                            uploadsFailureMsg = uploadsFailureMsg.
                                    replaceAll("\\{contact\\}", Matcher.quoteReplacement(mSharedContact.getModeValue()));
                        } else {
                            uploadsFailureMsg = uploadsFailureMsg.replaceAll("\\{contact\\}",
                                    TelephoneNumberUtils.formatTN(mSharedContact.getModeValue()));
                        }
                        trackAnalyticsData("Contact not eligible for share");

                        DialogBuilder.createBuilder(getFragmentManager())
                                .setButtonLabels(R.string.ok)
                                .setCancellable(false)
                                .setMessage(uploadsFailureMsg)
                                .setTitle(R.string.title_contact_not_eligible_for_share)
                                .setTargetFragment(this, CONTACT_NOT_ELIGIBLE)
                                .show(mAppContext, TAG);
                    }
                } else {
                    //Entitlement check for stream
                    if (((UserEligibilityResult) event.getUserEligibilityList().get(0)).isStreamEligible()) {
                        // The stream path uses the stream-specific eligibility flag, error code,
                        // default message and dialog title instead of the share ones.
                        VideoStreamingHolderActivity.startActivityForStream(getActivity(),
                                mSharedContact);
                    } else {
                        // A stream error code with no matching key falls back to
                        // R.string.error_contact_not_eligible_for_stream.
                        String streamCode = ((UserEligibilityResult) event.getUserEligibilityList().get(0))
                                .getStreamErrorCode().replace("-", "_");

                        //Show error dialog
                        String streamFailureMsg = getUserErrorMessage(streamCode,
                                R.string.error_contact_not_eligible_for_stream);
                        //Set contact name in message
                        if (!mSharedContact.getDisplayName().isEmpty()) {
                            streamFailureMsg = streamFailureMsg.
                                    replaceAll("\\{contact\\}", Matcher.quoteReplacement(mSharedContact.getDisplayName()));
                        } else if (mSharedContact.getModeType() == ContactModeType.SHARE_EMAIL) {
                            streamFailureMsg = streamFailureMsg.
                                    replaceAll("\\{contact\\}", Matcher.quoteReplacement(mSharedContact.getModeValue()));
                        } else {
                            streamFailureMsg = streamFailureMsg.replaceAll("\\{contact\\}",
                                    TelephoneNumberUtils.formatTN(mSharedContact.getModeValue()));
                        }
                        // Unlike the share branches, this failure is logged under the stream
                        // event.
                        trackAnalyticsData("Contact not eligible for stream");

                        DialogBuilder.createBuilder(getFragmentManager())
                                .setButtonLabels(R.string.ok)
                                .setCancellable(false)
                                .setMessage(streamFailureMsg)
                                .setTitle(R.string.title_contact_not_eligible_for_stream)
                                .setTargetFragment(this, CONTACT_NOT_ELIGIBLE)
                                .show(mAppContext, TAG);
                    }
                }
            } else {
                // Inform the user of the error
                trackAnalyticsData("User Eligibility Failure");

                // A failed lookup shows the event's own message with no title, under the
                // USER_ELIGIBILITY_ERROR request code.
                DialogBuilder.createBuilder(getFragmentManager())
                        .setButtonLabels(R.string.ok)
                        .setCancellable(false)
                        .setMessage(event.getMessage())
                        .setTargetFragment(this, USER_ELIGIBILITY_ERROR)
                        .show(mAppContext, TAG);
            }
        }
    }

    /**
     * Stream failures are logged as FAILURE_STREAM and every other type, photos included, as
     * FAILURE_SHARE, each with the reason as its only attribute.
     */
    private void trackAnalyticsData(String reason) {
        if (mUploadType == UploadActionType.ACTION_SHARE_PHOTOS) {
            AnalyticsData.Event event = AnalyticsData.Event.FAILURE_SHARE;
            event.setAttributes(new AnalyticsData.AttributeBundler().with("reason", reason).build());
            XShareAnalytics.logEventData(mAppContext, event);
        } else if (mUploadType == UploadActionType.ACTION_STREAM) {
            AnalyticsData.Event event = AnalyticsData.Event.FAILURE_STREAM;
            event.setAttributes(new AnalyticsData.AttributeBundler().with("reason", reason).build());
            XShareAnalytics.logEventData(mAppContext, event);
        } else {
            AnalyticsData.Event event = AnalyticsData.Event.FAILURE_SHARE;
            event.setAttributes(new AnalyticsData.AttributeBundler().with("reason", reason).build());
            XShareAnalytics.logEventData(mAppContext, event);
        }
    }

    /**
     * valueOf throws IllegalArgumentException for a name that is not a UserErrorKey constant. In
     * that case the default resource string is returned, so a code such as "X_9" with no matching
     * constant yields the generic message.
     */
    private String getUserErrorMessage(String code, int defaultResId) {
        try {
            return APIStub.getUserErrorMessage(mAppContext, APIStub.UserErrorKey.valueOf(code),
                    defaultResId);
        } catch (IllegalArgumentException e) {
            return mAppContext.getString(defaultResId);
        }
    }

    /**
     * Asks the lookup manager about the current lists. Not started and failure hide the spinner,
     * and in progress shows it. Both sharable statuses open the media share screen for non-stream
     * types but do nothing for streams.
     */
    public void getLookUpStatus() {
        LookUpStatusType status = LookupManager.getInstance(mAppContext).getStatus(mEmailList, mTnList);
        switch (status) {
            case STATUS_NOT_STARTED:
                mProgressBar.setVisibility(View.GONE);
                break;
            case STATUS_INPROGRESS:
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case STATUS_STREAM_SHARE:
            case STATUS_SHARABLE:
                if (mUploadType != UploadActionType.ACTION_STREAM) {
                    ShareDeviceMediaActivity.startActivity(getActivity(), mUploadType,
                            mSharedContact);
                }
                break;
            case STATUS_FAILURE:
                mProgressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the row's columns by name. A share type of "email", in any letter case, becomes email
     * mode, with SHARE_2_TV when the id matches the account's own mapped uid (also ignoring case)
     * and a link email otherwise. "number" becomes phone mode with a link SMS and a normalized id.
     * Any other share type leaves mode and share type unset and keeps the raw id.
     */
    public SharedContact buildPojo(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex("display_name"));
        String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
        String shareType = cursor.getString(cursor.getColumnIndex("share_type"));
        String _id = cursor.getString(cursor.getColumnIndex("rec_share_id"));
        SharedContact sharedContact = new SharedContact();

        sharedContact.setDisplayName(name);
        sharedContact.setPhotoURI(photoUri);
        if (shareType.equalsIgnoreCase("email")) {
            sharedContact.setModeType(ContactModeType.SHARE_EMAIL);
            if (_id.equalsIgnoreCase(EStub.getMappedUid(mAppContext))) {
                sharedContact.setShareType(ContactShareType.SHARE_2_TV);
            } else {
                sharedContact.setShareType(ContactShareType.SHARE_LINK_EMAIL);
            }
        } else if (shareType.equalsIgnoreCase("number")) {
            sharedContact.setModeType(ContactModeType.SHARE_PHONE);
            sharedContact.setShareType(ContactShareType.SHARE_LINK_SMS);
            //Normalize the phone number
            String digits = _id.replaceAll("\\D", "");
            digits = TelephoneNumberUtils.formatTnTo10Digits(digits);
            _id = TelephoneNumberUtils.formatTnTo10Digits(TelephoneNumberUtils.removeTNFormatting(digits));
        }
        // For both email and phone rows the id becomes the mode value that onItemClick sends to
        // the lookup.
        sharedContact.setModeValue(_id);

        return sharedContact;
    }

}
