/*
 * Presents an incoming stream invite and handles the user's choice to join, ignore or block the
 * sender. The push data is read from the hosting activity's intent. populateData resolves a
 * display name and avatar, first from the contacts cache and then from the push itself. Joining
 * needs a network plus camera and microphone permissions, which are requested one group at a time;
 * once both are held it logs the accept, starts IncomingStreamHolderActivity and finishes.
 * Blocking goes through a confirmation dialog whose positive button starts ManageBlockService. A
 * cancel event for the same room closes the screen and posts a notification.
 */
package net.taldalor.xfinityshare.streaming;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.AnalyticsData.AttributeBundler;
import net.taldalor.xfinityshare.analytics.AnalyticsData.Event;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_PBPushData_Cancel;
import net.taldalor.xfinityshare.gcm.PBPushData;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.APIStub.GeneralError;
import net.taldalor.xfinityshare.notification.MediaStreamNotification;
import net.taldalor.xfinityshare.service.ManageBlockService;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.ui.base.RequestPermissionHelper.XSharePermission;
import net.taldalor.xfinityshare.utilities.ContactsCacheUtil;
import net.taldalor.xfinityshare.utilities.DisplayUtils;
import net.taldalor.xfinityshare.utilities.ImageUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.PermissionUtil;
import net.taldalor.xfinityshare.utilities.PhoneContact;
import net.taldalor.xfinityshare.utilities.XSStringUtils;
import net.taldalor.xfinityshare.view.CenterAlignedTextImageButton;
import net.taldalor.xfinityshare.view.RoundDrawable;
import net.taldalor.xfinityshare.view.TextDrawable;
import net.taldalor.xfinityshare.view.XfinityFontProvider;

public class ReceiveStreamFragment extends BaseFragment implements OnClickListener {
    private static final String TAG = ReceiveStreamFragment.class.getSimpleName();
    /**
     * Key of the bundle extra that the hosting activity's intent must carry, since onCreate reads
     * it from there rather than from the fragment arguments.
     */
    public static final String EXTRA_RTCG_SESSION_DATA = "net.taldalor.xfinityshare.stream.rtcg.data";
    private final static int PERMISSION_ACCESS_DENIED = 210;
    /**
     * Request code of the no-network dialog; its OK button finishes the activity in
     * onDialogPositiveBtnClick.
     */
    private final static int NO_NETWORK = 511;
    /**
     * Request code of the block confirmation dialog, matched in onDialogPositiveBtnClick.
     */
    private static final int BLOCK_CONFIRMATION = 510;
    /**
     * For this category and SELF_SHARE_CATEGORY the block button is hidden; both are compared
     * case-insensitively.
     */
    public static final String PB_CATEGORY = "pb";
    public static final String SELF_SHARE_CATEGORY = "ugc-self-share";
    private Context mAppContext;
    private TextView mInviteType;
    private TextView mSource;
    private ImageView mAvatar;
    private PBPushData mRTCGData;
    /**
     * Filled by populateData and then used for the title, the initials avatar and the block
     * message.
     */
    private String mDisplayName = "";
    private CenterAlignedTextImageButton mBlockButton;
    /**
     * The default of 400 is replaced in onCreate by 40 dp in pixels, which is the square size the
     * contact photo is decoded at.
     */
    private int imageRect = 400;
    /**
     * Attached to every analytics event this screen logs.
     */
    private String mTraceID;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppContext = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRTCGData = PBPushData.fromBundle(getActivity().getIntent().getBundleExtra(EXTRA_RTCG_SESSION_DATA));
        // mRTCGData is dereferenced immediately, so the intent extra has to hold data that
        // PBPushData.fromBundle can parse.
        mTraceID = mRTCGData.getTraceID();
        imageRect = DisplayUtils.convertDPToPX(mAppContext, 40);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Runs after onCreateView has bound the views and after onCreate has read mRTCGData, both
        // of which populateData needs.
        populateData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and inflate the settings menu.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.receivestream, container, false);
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        mInviteType = (TextView) view.findViewById(R.id.invite_type);
        mSource = (TextView) view.findViewById(R.id.from_source_name);
        mAvatar = (ImageView) view.findViewById(R.id.avtar);
        view.findViewById(R.id.btnJoin).setOnClickListener(this);
        view.findViewById(R.id.btnIgnore).setOnClickListener(this);

        mBlockButton = (CenterAlignedTextImageButton) view.findViewById(R.id.btnBlockUser);
        mBlockButton.setOnClickListener(this);
    }

    /**
     * The name comes from a cached contact matched by the sender's email address, then from the
     * push's display name, then from the raw sender source. For example, with no contact and an
     * empty push name, a source of a@b becomes both the label and mDisplayName, and the avatar
     * shows its initial.
     */
    private void populateData() {
        mInviteType.setText(R.string.join_stream);

        Uri photoURI = null;
        PhoneContact phoneContact = ContactsCacheUtil.getContactByEmailAddress(mAppContext, mRTCGData.getFromSource());
        if (phoneContact != null) {
            mDisplayName = phoneContact.getDisplayName();
            final String photoUri = phoneContact.getPhotoUri();
            if (!TextUtils.isEmpty(photoUri)) {
                photoURI = Uri.parse(photoUri);
            }
        }

        if (TextUtils.isEmpty(mDisplayName)) {
            mDisplayName = mRTCGData.getDisplayName();
        }

        if (TextUtils.isEmpty(mDisplayName)) {
            mDisplayName = mRTCGData.getFromSource();
            mSource.setText(mRTCGData.getFromSource());
        } else {
            mSource.setText(mDisplayName);
        }

        if (photoURI != null) {
            // The contact photo is decoded on the calling thread as an imageRect-sized bitmap and
            // shown as a round drawable.
            Bitmap originalBitmap = ImageUtils.getBitmap(mAppContext, photoURI, imageRect, imageRect, true);
            mAvatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mAvatar.setImageDrawable(RoundDrawable.fromBitmap(originalBitmap));
        } else {
            setDefaultInitialText();
        }
        // Only pushes outside the two listed categories offer blocking the sender.
        if (PB_CATEGORY.equalsIgnoreCase(mRTCGData.getCategory()) || SELF_SHARE_CATEGORY.equalsIgnoreCase(mRTCGData.getCategory())) {
            mBlockButton.setVisibility(View.GONE);
        } else {
            mBlockButton.setVisibility(View.VISIBLE);
        }
        // The title uses the resolved name followed by the join-stream text, and is set only while
        // the fragment is attached.
        if (isAdded()) {
            getActivity().setTitle(mDisplayName + getString(R.string.join_stream));
        }
    }

    private void setDefaultInitialText() {
        // Builds a round avatar showing the initial of mDisplayName, with a 25 dp font and the
        // app's regular font, for senders without a contact photo.
        TextDrawable drawable = TextDrawable
                .builder()
                .beginConfig()
                .withBorder(2)
                .textColor(getResources().getColor(R.color.primaryTxtColor))
                .fontSize(DisplayUtils.convertDPToPX(mAppContext, 25))
                .useFont(XfinityFontProvider.getFont(mAppContext, XfinityFontProvider.REGULAR))
                .endConfig()
                .buildRound(XSStringUtils.getInitial(mDisplayName), getResources().getColor(android.R.color.transparent),
                        getResources().getColor(R.color.Gray));
        mAvatar.setImageDrawable(drawable);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private Intent getLActivityScreenIntent() {
        Intent intent = HomeActivity.getIntent(mAppContext);
        // NEW_TASK allows this intent to be started from the application context, and CLEAR_TOP
        // removes activities above an existing home instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onClick(View view) {
        // Every button, Ignore included, is blocked when there is no active network. The dialog's
        // OK then finishes the activity through the NO_NETWORK code.
        if (!isNetworkAvailable()) {
            final String errorMsg = APIStub.getErrorMessage(getActivity(), GeneralError.ERROR_NO_NETWORK);
            DialogBuilder.createBuilder(getFragmentManager())
                .setButtonLabels(new int[] { R.string.ok }).setCancellable(false)
                .setMessage(errorMsg).setTitle(R.string.error_alert_title).setTargetFragment(this, NO_NETWORK).show(mAppContext, TAG);
            return;
        }

        switch (view.getId()) {
            case R.id.btnJoin:
                // If the required permissions are granted, join the stream; otherwise request them
                if (PermissionUtil.hasSelfPermission(mAppContext, XSharePermission.CAMERA.getPermissions())
                        && PermissionUtil.hasSelfPermission(mAppContext, XSharePermission.MICROPHONE.getPermissions())) {
                    logAcceptStream();
                    // The invite screen finishes once the stream activity has been launched, so
                    // back does not return to it.
                    IncomingStreamHolderActivity.startActivityForStream(mAppContext, mRTCGData);
                    getActivity().finish();
                } else {
                    // Request for permissions
                    if (!PermissionUtil.hasSelfPermission(mAppContext, XSharePermission.CAMERA.getPermissions())) {
                        // Camera and microphone are requested separately, each with its own code,
                        // one at a time; the microphone follows the camera grant. The join happens
                        // in onRequestPermissionsResult once both are held.
                        requestPermissions(XSharePermission.CAMERA.getPermissions(), XSharePermission.CAMERA.getRequestCode());
                    } else if (!PermissionUtil.hasSelfPermission(mAppContext, XSharePermission.MICROPHONE.getPermissions())) {
                        requestPermissions(XSharePermission.MICROPHONE.getPermissions(), XSharePermission.MICROPHONE.getRequestCode());
                    }
                }
                break;
            case R.id.btnBlockUser:
                // Only opens the dialog; the block itself happens in onDialogPositiveBtnClick.
                blockConfirmation();
                break;
            case R.id.btnIgnore:
                getActivity().finish();
                return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "In onRequestPermission Result. RequestCode:" + requestCode);
        // Maps the request code back to its permission group, or null for codes that no group
        // uses.
        XSharePermission block = XSharePermission.getPermission(requestCode);
        if (PermissionUtil.verifyPermissions(grantResults)) {
            // permission was granted
            Log.d(TAG, " Permission granted");
            if (block != null) {
                // Rechecks the real permission state rather than relying only on grantResults.
                if (!PermissionUtil.hasSelfPermission(mAppContext, block.getPermissions())) {
                    handlePermissionDenial(block);
                } else {
                    // Join the stream once both camera and microphone permissions are granted
                    if (PermissionUtil.hasSelfPermission(mAppContext, XSharePermission.CAMERA.getPermissions())
                            && PermissionUtil.hasSelfPermission(mAppContext, XSharePermission.MICROPHONE.getPermissions())) {
                        logAcceptStream();
                        IncomingStreamHolderActivity.startActivityForStream(mAppContext, mRTCGData);
                        getActivity().finish();
                    } else if (!PermissionUtil.hasSelfPermission(mAppContext, XSharePermission.MICROPHONE.getPermissions())) {
                        requestPermissions(XSharePermission.MICROPHONE.getPermissions(), XSharePermission.MICROPHONE.getRequestCode());
                    }
                }
            }

        } else {
            // permission denied
            Log.d(TAG, "Permission denied");
            // Any rejected result goes through the same denial handling, which logs it and may
            // close the screen.
            handlePermissionDenial(block);
        }
    }

    /**
     * Only a critical group ends the screen with a toast; a non-critical denial leaves the invite
     * open.
     */
    private void handlePermissionDenial(XSharePermission block) {
        logPermissionDenial(block);
        if (block.isCritical()) {
            Toast.makeText(mAppContext, R.string.camera_storage_denied, Toast.LENGTH_LONG).show();
            finishActivity();
        }
    }

    private void logPermissionDenial(XSharePermission requestedPermission) {
        // Formats the permission array as a bracketed, comma-separated list for the analytics
        // attribute.
        String permissions = Arrays.toString(requestedPermission.getPermissions());
        Event event = AnalyticsData.Event.PERMISSION_DENIED;
        event.setAttributes(new AttributeBundler().with("permit", permissions).with("traceId", mTraceID).with("dir", "I").build());
        Log.d(TAG, " Permission denied :: " + event.toString());
        XShareAnalytics.logEventData(mAppContext, event);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Any active network counts; its connected state is not checked.
        return (activeNetworkInfo != null);
    }

    private void blockConfirmation() {

        // The dialog parses the message as HTML, so the name is escaped and passed as text. It uses
        // the sender's address when there is no display name.
        String msgString = TextUtils.isEmpty(mDisplayName) ? getString(R.string.block_contact_message, TextUtils.htmlEncode(mRTCGData.getFromSource()))
                : getString(R.string.block_contact_message, TextUtils.htmlEncode(mDisplayName));
        DialogBuilder.createBuilder(getFragmentManager())
            .setButtonLabels(new int[] { R.string.block, R.string.cancel }).setCancellable(false)
            .setTitle(R.string.block_contact_title).setMessage(msgString).setTargetFragment(this, BLOCK_CONFIRMATION)
            .show(mAppContext, TAG);
    }

    @Override
    public void onDialogPositiveBtnClick(DialogFragment dialog, int reqCode) {
        if (reqCode == BLOCK_CONFIRMATION) {
            Event contactBlocked = AnalyticsData.Event.CONTACT_BLOCKED;
            contactBlocked.setAttributes(new AttributeBundler().with("type", "Stream").with("traceId", mTraceID).with("dir", "I").build());
            XShareAnalytics.logEventData(mAppContext, contactBlocked);
            ArrayList<String> blockArrayList = new ArrayList<String>();
            blockArrayList.add(mRTCGData.getFromSource());
            ManageBlockService.startBlockService(mAppContext, blockArrayList, true, true);
            getActivity().finish();
        } else if (reqCode == NO_NETWORK) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.receive_stream_setting, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Receives stream cancel events on the main thread under the event bus's onEventMainThread
     * naming convention.
     */
    public void onEventMainThread(EBO_PBPushData_Cancel event) {
        if (event == null) {
            Log.d(TAG, "Received null RTCG Session Data on event-bus");
            return;
        }

        String sessionID = event.getRTCGSessionData().getRoomID();
        // Only a cancel for this invite's room closes it; the room IDs are compared
        // case-insensitively, and mRTCGData's room ID must be non-null.
        if (mRTCGData.getRoomID().equalsIgnoreCase(sessionID)) {
            if (isFragmentActive()) {
                Log.d(TAG, String.format("Received cancel event for session ID: %s. Removing Invite... ", sessionID));
                getActivity().finish();
                // Posts a notification for the cancelled stream built from the event's session
                // data.
                new MediaStreamNotification().notify(mAppContext, event.getRTCGSessionData());
            } else {
                Log.d(TAG, "Received cancel event:: but fragment not active :: Ignoring");
            }
        }
    }

    /**
     * Logs ACCEPT_STREAM with the trace and room IDs; both join paths call it just before starting
     * the stream activity.
     */
    private void logAcceptStream() {
        Event acceptStream = AnalyticsData.Event.ACCEPT_STREAM;
        acceptStream.setAttributes(new AttributeBundler().with("traceId", mTraceID).with("dir", "I").with("roomId", mRTCGData.getRoomID()).build());
        Log.d(TAG, " Permission denied :: " + acceptStream.toString());
        XShareAnalytics.logEventData(mAppContext, acceptStream);
    }
}
