/*
 * Shows one shared event (a photo set, a video or a live stream), found by a file GUID taken from
 * the host activity's intent, and lets the user play, view or delete it. A background task reads
 * the event from the local activity database into shared fields, and `onPostExecute` then fills in
 * the header, the sharer line, the cover image and one row per share target. If the event is not
 * stored yet, the task may start the activity-feed service; its `EBO_Activity_Feed` reply triggers
 * one retry. Event-bus callbacks also handle media-status checks and cover-image downloads, and
 * dialog results are routed back by request code.
 */
package net.taldalor.xfinityshare.streaming;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.common.constants.Constants;
import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.db.ActivityDataInterface;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.dialogs.OTTDialogManager;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Activity_Feed;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Download_Cover_Image_Event;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_MediaStatus;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.EventPojo;
import net.taldalor.xfinityshare.pojo.EventSharePojo;
import net.taldalor.xfinityshare.service.ActivityFeedService;
import net.taldalor.xfinityshare.service.CheckMediaStatus;
import net.taldalor.xfinityshare.service.DeleteEventService;
import net.taldalor.xfinityshare.service.RefreshContactsService;
import net.taldalor.xfinityshare.ui.base.ParallaxFragment;
import net.taldalor.xfinityshare.ui.base.RequestPermissionHelper;
import net.taldalor.xfinityshare.upload.MediaSource;
import net.taldalor.xfinityshare.utilities.ContactsCacheUtil;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.DisplayUtils;
import net.taldalor.xfinityshare.utilities.ImageUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.PermissionUtil;
import net.taldalor.xfinityshare.utilities.PhoneContact;
import net.taldalor.xfinityshare.utilities.ProfilePicture;
import net.taldalor.xfinityshare.utilities.TelephoneNumberUtils;
import net.taldalor.xfinityshare.utilities.XSDateUtils;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.utilities.XSStringUtils;
import net.taldalor.xfinityshare.view.CenterAlignedTextImageButton;
import net.taldalor.xfinityshare.view.ImageView_PBA;
import net.taldalor.xfinityshare.view.ObservableScrollView;
import net.taldalor.xfinityshare.view.RoundDrawable;
import net.taldalor.xfinityshare.view.TextDrawable;
import net.taldalor.xfinityshare.view.TextView_PBA;
import net.taldalor.xfinityshare.view.XfinityFontProvider;

import org.apache.commons.lang3.StringUtils;

public class EventDetailsFragment extends ParallaxFragment implements
        android.view.View.OnClickListener {

    public static final String TAG = EventDetailsFragment.class.getSimpleName();
    /**
     * Request code for error dialogs; pressing their positive button finishes the host activity.
     */
    private static final int SHOW_ERROR_MSG = 100;
    /**
     * Request code for the delete prompt; pressing its positive button starts the background
     * delete and closes the screen.
     */
    private static final int DELETE_CONFIRMATION = 110;
    /**
     * Intent extra naming the event type; it is used only to choose the wording of the "removed
     * from server" error.
     */
    public static final String EXTRA_EVENT_TYPE = "extra_event_type";
    /**
     * Intent extra holding the file GUID of the event to show; if it is empty, an error dialog is
     * shown and nothing is fetched.
     */
    public static final String EXTRA_EVENT_FILEGUID = "extra_event_fileguid";
    /**
     * Maximum length passed to `StringUtils.abbreviate` for the sharer name, which includes the
     * leading space added by the caller.
     */
    private static final int DISPLAY_NAME_MAX_CHARS = 25;
    /**
     * Marker stored in a row's photo value to choose the user's own profile picture as the avatar.
     */
    private static final String SELF = "Self";
    /**
     * Device contact IDs already shown in the share list, so that two share targets resolving to
     * the same contact produce one row only.
     */
    private ArrayList<String> lookUpContactIds = new ArrayList<String>();
    /**
     * Request code for the album-view coach mark, whose positive button can save the "don't remind
     * me" choice.
     */
    private static final int COACH_MARKS_ALBUM_VIEW = 500;

    /**
     * Stays null until the fetch task finds the event, so click, menu and event-bus handlers check
     * it before use.
     */
    private EventPojo mEventDetails;
    private String mEventFileGuid;
    private String mEventType;
    private String mUserId;
    private Context mAppContext;
    private ImageView mIvwThumbnail;
    private ImageView mPlayBtn;
    private TextView_PBA mTvwTitle;
    private TextView_PBA mTvwSharedBy;
    private TextView_PBA mTvwDuration;
    private TextView_PBA mTvwLocation;
    private LinearLayout mContactListLayout;
    /**
     * Files of the event; playback, duration and media-status matching use only the first entry.
     */
    private ArrayList<EventFilePojo> mFileDetailsList;
    /**
     * Device contact for the event's share source, looked up off the main thread and read by
     * `getUserDisplayName`.
     */
    private PhoneContact mPhoneContact;
    private CenterAlignedTextImageButton mWatchBtn;
    private TextView_PBA mToolBarTitle;

    /**
     * Outcome codes returned by `doInBackground` and switched on in `onPostExecute`;
     * `SERVICE_RUNNING` falls to the default case and waits for the feed event.
     */
    private static final int EVENT_DETAILS_AVAILABLE = 0;
    private static final int SERVICE_RUNNING = 1;
    private static final int SHOW_ERROR = 2;
    private static final int INVOKE_SERVICE = 3;
    private static final int NETWORK_ERROR = 4;
    
    private View mParallaxedView;
    private ObservableScrollView mScrollView;

    /**
     * Coach-mark message read from configuration in `onCreate`.
     */
    private String LOCATE_MEDIA_INSTRUCTION_TOOLTIP;

    /**
     * Sentinel compared case-insensitively with share IDs and sources to mark the home account.
     */
    private static final String HOME= "HOME";

    /**
     * Caches the application context, which is used by `onCreate`, by both async tasks and by the
     * event handlers instead of the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppContext = activity.getApplicationContext();
    }

    /**
     * Asks for the contacts permission when it is missing; the answer arrives in
     * `onRequestPermissionsResult`, which may refresh the contacts cache.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!PermissionUtil.hasSelfPermission(mAppContext, RequestPermissionHelper.XSharePermission.CONTACTS.getPermissions())) {
            requestPermissions(RequestPermissionHelper.XSharePermission.CONTACTS.getPermissions(),RequestPermissionHelper.XSharePermission.CONTACTS.getRequestCode());
        }
    }

    /**
     * Reads the GUID and type from the host intent and starts the first fetch with the retry flag
     * set to false. An empty GUID gives a non-cancellable error dialog whose OK button finishes
     * the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = EStub.getMappedUid(mAppContext);
        mEventFileGuid = getActivity().getIntent().getStringExtra(
                EXTRA_EVENT_FILEGUID);
        mEventType = getActivity().getIntent().getStringExtra(EXTRA_EVENT_TYPE);
        if (!TextUtils.isEmpty(mEventFileGuid)) {
            fetchEventDetails(false);
        } else {
            Log.w(TAG, "Event-guid was passed as empty, should not happen");
            DialogBuilder.createBuilder(getFragmentManager())
                    .setButtonLabels(new int[] { R.string.ok })
                    .setCancellable(false)
                    .setMessage(getString(R.string.error_generic_critical))
                    .setTargetFragment(this, SHOW_ERROR_MSG)
                    .show(mAppContext, TAG);
        }
        LOCATE_MEDIA_INSTRUCTION_TOOLTIP = ConfigStub
                .getLocateMediaInstructionToolTip(mAppContext);
    }
    
    /**
     * Installs the layout's toolbar as the action bar and hides its built-in title, so the custom
     * title view shows the text. It also turns on the up arrow, which arrives as
     * `android.R.id.home` in `onOptionsItemSelected`.
     */
    private void setToolBar(View rootView){
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
        mToolBarTitle = (TextView_PBA) rootView.findViewById(R.id.toolbar_title);
    }

    /**
     * The flag tells the task whether this is a retry after a feed refresh; on a retry a missing
     * event becomes an error instead of another service start, which stops a fetch/refresh loop.
     */
    private void fetchEventDetails(boolean invokedAfterActivityRefresh) {
        new FetchEventDetailsAsyncTask(mAppContext, mEventFileGuid,
                invokedAfterActivityRefresh).execute(new Void[0]);

    }

    /**
     * Shows the coach mark only while the stored album-view flag reads false, with false as the
     * default. The dialog's checkbox is read in `onDialogPositiveBtnClick`, and checking it sets
     * the flag so the mark stops showing.
     */
    private void albumViewCoachMark() {
        if (!XSPrefManager.getAlbumViewStatus(mAppContext, false)) {
            DialogBuilder.createBuilder(getFragmentManager())
                    .setButtonLabels(new int[] { R.string.ok })
                    .setCancellable(false)
                    .setTitle(R.string.coach_marks_title)
                    .setMessage(LOCATE_MEDIA_INSTRUCTION_TOOLTIP)
                    .setContentView(R.layout.stream_without_x1_dialog)
                    .setTargetFragment(this, COACH_MARKS_ALBUM_VIEW)
                    .show(mAppContext, TAG);
        }
    }

    /**
     * Inflates the detail layout and caches its views for later use by `setEventDetailFields` and
     * the event handlers. The header view and the watch button share one click handler, and the
     * scroll view and header are handed to the parallax base class through the getters below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.detailvideo_new, container,
                false);
        mParallaxedView = rootView.findViewById(R.id.view_action);
        mParallaxedView.setOnClickListener(this);
        mScrollView = (ObservableScrollView)rootView.findViewById(R.id.scroll_view);
        mIvwThumbnail = (ImageView) rootView.findViewById(R.id.videothumbnail);
        mPlayBtn = (ImageView) rootView.findViewById(R.id.playbtn);
        mTvwTitle = (TextView_PBA) rootView.findViewById(R.id.videotitle);
        mTvwSharedBy = (TextView_PBA) rootView.findViewById(R.id.byme);
        mTvwDuration = (TextView_PBA) rootView.findViewById(R.id.duration);
        mContactListLayout = (LinearLayout) rootView.findViewById(R.id.contact_list);
        mWatchBtn = (CenterAlignedTextImageButton) rootView
                .findViewById(R.id.watch_button);
        mWatchBtn.setOnClickListener(this);
        mTvwLocation = (TextView_PBA) rootView
                .findViewById(R.id.location_text);
        setToolBar(rootView);
        return rootView;
    }

    /**
     * Inflates one row per share target without a parent, because the layout params are supplied
     * when `populateContactView` adds the row. The share source is lowercased once here and passed
     * to each row.
     */
    private void setSharedTarget() {
        ArrayList<EventSharePojo> shareTargets = mEventDetails.getShareTargets();

        for (EventSharePojo shareEvent : shareTargets) {
            View contactView = LayoutInflater.from(mAppContext).inflate(
                    R.layout.contact_list, null);
            populateContactView(shareEvent, contactView, mEventDetails
                    .getShareSource().toLowerCase());
        }
    }

    /**
     * Works out the name and avatar for one share target, then either adds the row to the contact
     * list or drops it when its device contact is already shown. The target can be the current
     * user ("You" or Home), another person looked up by ID, or, when the target ID is empty or
     * HOME, the share source looked up instead.
     */
    private void populateContactView(
            final EventSharePojo shareTargetPojo, View contactView, String shareSource) {


        ColorStateList grayColor= mAppContext.getResources().getColorStateList(R.color.transparent);
        final ColorStateList WhiteColor= mAppContext.getResources().getColorStateList(R.color.White);

        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView contactName = (TextView) contactView.findViewById(R.id.from);
        ImageView_PBA contactPhoto = (ImageView_PBA) contactView.findViewById(R.id.imageView1);
        TextView contactIdView = (TextView) contactView.findViewById(R.id.from_id);
   
        contactView.findViewById(R.id.unblockCheck).setVisibility(View.GONE);
        String nameText = shareTargetPojo.getDisplayName();
        String contactIdText = shareTargetPojo.getShareID().toLowerCase();
        String photoUri = "";
        String contactId="";
        PhoneContact contact=null;
        boolean doLookup = true;

        // The target is the current user, because the mapped user ID contains the lowercased
        // target ID (a substring check). If someone else shared the event, the row reads "You"
        // with the profile picture; otherwise it is labelled Home.
        if (!TextUtils.isEmpty(contactIdText) && mUserId.contains(contactIdText))
         {
            doLookup = false;
            if(!TextUtils.isEmpty(shareSource) && !shareSource.equalsIgnoreCase(HOME) && !mUserId.contains(shareSource))
            {
                nameText= getString(R.string.you);
                photoUri=SELF;
            }
            else
            {
                nameText= getString(R.string.home);
                photoUri=getString(R.string.home);
          }
        }

        else if (!TextUtils.isEmpty(contactIdText) && !contactIdText.equalsIgnoreCase(HOME))
         {
            doLookup = true;
           
          } 

        else if(mUserId.equalsIgnoreCase(shareSource))
        {
          doLookup = false;

          nameText= getString(R.string.home);

          photoUri=getString(R.string.home);
         
        }

        else
        {
          // Fall back to the share source as the lookup key
          doLookup = true;
          contactIdText=shareSource;
        }
               
        // The target's ID type chooses the lookup: phone targets are searched by number and fall
        // back to a formatted number, and all others are searched by email and fall back to the
        // raw ID. The server's display name is replaced only by a found contact, and a fallback
        // applies only when the resulting name is empty.
        if (doLookup) {

            switch (shareTargetPojo.getIDType()) {
            case SHARE_PHONE:
                contact = ContactsCacheUtil
                        .getContactByPhoneNumber(mAppContext, contactIdText);
                if (contact != null) {
                    nameText = contact.getDisplayName();
                    photoUri = contact.getPhotoUri();
                    contactId=contact.getContactId();
                }
                if (TextUtils.isEmpty(nameText)) {
                    nameText = TelephoneNumberUtils.formatTN(contactIdText);
                }
                break;

            default:
                contact = ContactsCacheUtil.getContactByEmailAddress(
                        mAppContext, contactIdText);
                if (contact != null) {
                    nameText = contact.getDisplayName();
                    photoUri = contact.getPhotoUri();
                    contactId=contact.getContactId();
                }
                if (TextUtils.isEmpty(nameText)) {
                    nameText = contactIdText;
                }
                break;
            }
        }
        // Skips a contact that is already listed. An empty `contactId` (no device match) never
        // matches, because only non-empty IDs are added below, so rows without a contact are never
        // dropped here.
        for(int i=0;i<lookUpContactIds.size();i++)
        {
            if(contactId.equalsIgnoreCase(lookUpContactIds.get(i)))
            {
                return;
            }
        }
        if(!TextUtils.isEmpty(contactId))
        {
        lookUpContactIds.add(contactId);
        }
        contactName.setText(nameText);
        // Uses the default avatar when no usable name exists: a phone target with no contact and
        // an empty name, or a name that reduces to the same string as the target ID once
        // formatting is removed and it is normalised to ten digits. In that second case the name
        // is only the number itself, which applies whether or not a contact was found.
        if ((contact == null && shareTargetPojo.getIDType() == ContactModeType.SHARE_PHONE
                && TextUtils.isEmpty(nameText))
                || (contact == null && TelephoneNumberUtils.formatTnTo10Digits(
                        TelephoneNumberUtils.removeTNFormatting(nameText))
                        .equalsIgnoreCase(contactIdText))
                || (contact != null && TelephoneNumberUtils.formatTnTo10Digits(
                        TelephoneNumberUtils.removeTNFormatting(contact
                                .getDisplayName())).equalsIgnoreCase(
                        contactIdText))) {
            // Show a default image for contacts without a name
            contactPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            contactPhoto.setImageResource(R.drawable.icn_avatar_default);
            contactPhoto.setDrawableTint(grayColor);

        } else if (TextUtils.isEmpty(photoUri)) {

            contactPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
            contactPhoto.setImageDrawable(setDefaultInitialText(nameText));
            contactPhoto.setDrawableTint(grayColor);

        } else if(photoUri.equalsIgnoreCase(HOME) || photoUri.equalsIgnoreCase(getString(R.string.home)))
        {
                
            contactPhoto.setScaleType(ImageView.ScaleType.CENTER);
            contactPhoto.setImageResource(R.drawable.home_icon);
            contactPhoto.setDrawableTint(WhiteColor);
          }

        else if(photoUri.equalsIgnoreCase(SELF))
        {
            contactPhoto.setScaleType(ImageView.ScaleType.FIT_XY);

         ProfilePicture mProfilePicture = new ProfilePicture(mAppContext);
         int width = DisplayUtils.convertDPToPX(mAppContext,50);
         Bitmap photo = mProfilePicture.getProfileImage(mAppContext, width);
         if (photo != null) {
            contactPhoto.setImageDrawable(RoundDrawable.fromBitmap(photo));
            
         } else {
            contactPhoto.setImageDrawable(setDefaultInitialText(nameText));
         }
         contactPhoto.setDrawableTint(grayColor);
        }

        else
        {
            contactPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int width = DisplayUtils.convertDPToPX(mAppContext, 50);
            Uri photo = Uri.parse(photoUri);
            Bitmap contactImage = ImageUtils.getBitmap(mAppContext, photo, width, width,true);
            contactPhoto.setImageDrawable(RoundDrawable.fromBitmap(contactImage));
            Drawable DrawableColor=DrawableCompat.wrap((RoundDrawable.fromBitmap(contactImage)));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DrawableCompat.setTint(DrawableColor, getResources().getColor(R.color.transparent));
            }
            else{

                DrawableColor.mutate().setColorFilter(getResources().getColor(R.color.transparent),PorterDuff.Mode.SRC_IN);
            }

        }

        // The raw ID line stays hidden, and the row is added at full width with its height
        // wrapping the content.
        contactIdView.setVisibility(View.GONE);
        mContactListLayout.addView(contactView, params);
    }


    /**
     * Builds a round text drawable from the name's first initial: transparent fill, gray border of
     * width 2, a 16dp regular-weight font and the primary text color.
     */
    private Drawable setDefaultInitialText(String nameString) {
        final int borderSize = 2;
        final String nameText = XSStringUtils.getInitial(nameString);
        final int borderColor = getResources().getColor(R.color.Gray); // Grey
        final Drawable drawable = TextDrawable
                .builder()
                .beginConfig().withBorder(borderSize)
                .textColor(getResources().getColor(R.color.primaryTxtColor))
                .fontSize(DisplayUtils.convertDPToPX(mAppContext, 16))
                .useFont(XfinityFontProvider.getFont(mAppContext, XfinityFontProvider.REGULAR))
                .endConfig()
                .buildRound(nameText, getResources().getColor(android.R.color.transparent),
                        borderColor);
        return drawable;
    }

    /**
     * Adds the cancel menu item, which `onOptionsItemSelected` routes to the delete confirmation.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.cancel, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            getActivity().finish();
            break;
        case R.id.cancel:
            confirmVideoDeletion();
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Handles both the header view and the watch button. Photo events open the slideshow. Videos
     * and live streams play the local copy if its file exists, and otherwise use the remote URL.
     * When configuration requires a media-status check and the first file is not ready, a progress
     * dialog is shown and the check service is started instead of playing; its result arrives as
     * an `EBO_MediaStatus` event. Other event types, or an empty file list, do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.view_action:
        case R.id.watch_button:
            if (mEventDetails == null) {
                Log.w(TAG, "Event details object is null, should not happen ...");
                return;
            }
            Log.d(TAG, "View/Watch button selected, type: " + mEventDetails.getType());
            if ("PHOTO_SHARE".equalsIgnoreCase(mEventDetails.getType())) {
                PhotoSlideActivity.startActivity(getActivity(), mEventDetails.getFileGuid());
            } else if ("VIDEO_SHARE".equalsIgnoreCase(mEventDetails.getType())
                    || "LIVE_STREAM".equalsIgnoreCase(mEventDetails.getType())) {
                if (!mFileDetailsList.isEmpty()) {
                    String mediaPath = mFileDetailsList.get(0).getLocalMediaPath();

                    if (TextUtils.isEmpty(mediaPath) || !new File(mediaPath).exists()) {
                        mediaPath = mFileDetailsList.get(0).getMediaUrl();
                        if (ConfigStub.shouldCheckMediaStatus(mAppContext)) {
                            final String mediaStatus = mFileDetailsList.get(0).getMediaStatus();
                            // The stored status string is mapped to the enum; any value other than
                            // `MEDIA_READY` defers playback to the status check.
                            if (Constants.MediaStatus.MEDIA_READY != Constants.MediaStatus.fromValue(mediaStatus)) {
                                // Optimistically show the progress...
                                OTTDialogManager.showProgressDialog(getFragmentManager(), TAG,
                                        getString(R.string.please_wait), false);
                                // Start the service to check status
                                CheckMediaStatus
                                        .startService(mAppContext, mFileDetailsList.get(0).getFileGuid());
                                // Leaves the switch early, so `playVideoNow` is skipped until the
                                // status event reports the media as ready.
                                break;
                            }
                        }
                    }
                    playVideoNow(getActivity(), mediaPath);
                }
            }
            break;
        default:
            break;
        }
    }

    private void playVideoNow(Activity activity, String videoPath) {
        // Just a wrapper around XShareVideoPlayer Activity here
        XShareVideoPlayerActivity
                .startActivity(activity, videoPath);
    }

    /**
     * Chooses the prompt text by event type: photo and video get their own wording, and any other
     * type, such as a live stream, uses the stream wording. Nothing is shown until the event
     * details have loaded.
     */
    private void confirmVideoDeletion() {
        if (mEventDetails != null && mEventDetails.getType() != null) {

            String stringBuilderMessage = getString(R.string.delete_stream_now);
            String type = mEventDetails.getType();
            if (type.equalsIgnoreCase("PHOTO_SHARE")) {
                stringBuilderMessage = getString(R.string.delete_photo_now);
            } else if (type.equalsIgnoreCase("VIDEO_SHARE")) {
                stringBuilderMessage = getString(R.string.delete_video_now);
            }

            DialogBuilder.createBuilder(getFragmentManager())
                    .setButtonLabels(new int[] { R.string.ok, R.string.cancel })
                    .setCancellable(false).setMessage(stringBuilderMessage)
                    .setTargetFragment(this, DELETE_CONFIRMATION)
                    .show(mAppContext, TAG);
        }
    }

    /**
     * Commons Lang abbreviate keeps strings of up to 25 characters; for example, a 30-character
     * string becomes its first 22 characters followed by "...".
     */
    private String truncateName(String displayName) {
        return StringUtils.abbreviate(displayName, DISPLAY_NAME_MAX_CHARS);
    }

    /**
     * Fills in the header for one of three cases: a photo set (plurals chosen by file count, play
     * button hidden), a video (title depends on whether it was a local recording), or any other
     * type, which is treated as a stream. Each `setTitle` call is guarded by `isAdded`, so
     * `getActivity` is reached only while the fragment is attached.
     */
    private void setEventDetailFields() {
        String type = mEventDetails.getType();
        if (type.equalsIgnoreCase("PHOTO_SHARE")) {
            mToolBarTitle
                    .setText(mAppContext.getResources()
                            .getQuantityString(R.plurals.photo_detail, mEventDetails.getFilesCount()));
            if(isAdded()){
              getActivity().setTitle(mAppContext.getResources()
                      .getQuantityString(R.plurals.photo_detail, mEventDetails.getFilesCount()));
            }
            mTvwDuration.setText(getResources().getQuantityString(R.plurals.photo_count, mEventDetails.getFilesCount(),mEventDetails.getFilesCount()));
            mWatchBtn.setText(mAppContext.getResources()
                    .getQuantityString(R.plurals.view_photo_label, mEventDetails.getFilesCount()));
            mPlayBtn.setVisibility(View.GONE);
        } else if (type.equalsIgnoreCase("VIDEO_SHARE")) {
            mPlayBtn.setVisibility(View.VISIBLE);
            if (mEventDetails.getMediaSource() == MediaSource.LOCAL_RECORDING) {
            	mToolBarTitle.setText(R.string.stream_detail);
                if(isAdded()){
                    getActivity().setTitle(R.string.stream_detail);
                   }
            } else {
            	mToolBarTitle.setText(R.string.video_detail);
                if(isAdded()){
                    getActivity().setTitle(R.string.video_detail);
                   }
            }
            if (!mFileDetailsList.isEmpty()) {
                mTvwDuration.setText(XSDateUtils.getFormattedDuration(mFileDetailsList.get(0)
                        .getDuration()));
            }
            mWatchBtn.setText(R.string.watch_label);
            mWatchBtn.setVisibility(View.VISIBLE);
        } else {
        	mToolBarTitle.setText(R.string.stream_detail);
            if(isAdded()){
                getActivity().setTitle(R.string.stream_detail);
               }
            if (!mFileDetailsList.isEmpty()) {
                mTvwDuration.setText(XSDateUtils.getFormattedDuration(mFileDetailsList.get(0)
                        .getDuration()));
            }
            mWatchBtn.setVisibility(View.VISIBLE);
            mWatchBtn.setText(R.string.watch_label);
            mPlayBtn.setVisibility(View.VISIBLE);
        }
        mTvwTitle.setText(mEventDetails.getTitle());
        String bySharedName = getUserDisplayName();
        // Builds the sharer line as a space plus the name, abbreviated, then a comma and the
        // relative date. For example, "You" with date text D gives " You, D", and an event date of
        // 0 gives " You, " because the date part is empty.
        bySharedName = truncateName(" " + bySharedName) + ", "
                + getDateDisplayString(mEventDetails.getEventDate());
        mTvwSharedBy.setText(bySharedName);
        if (TextUtils.isEmpty(mEventDetails.getLocation())) {
            mTvwLocation.setText(getString(R.string.location_unavailable));
        } else {
            mTvwLocation.setText(mEventDetails.getLocation());
        }
        // Loads the locally stored cover with a placeholder; a later cover-download event can
        // replace it.
        Glide.with(mAppContext).load(mEventDetails.getLocalCoverPath())
                .placeholder(R.drawable.posterart_activstrm_2x1)
                .dontAnimate().into(mIvwThumbnail);

    }

    /**
     * A zero timestamp means no date, so an empty string is returned. Otherwise the date is turned
     * into text relative to the current time.
     */
    private String getDateDisplayString(long eventDate) {
        String dateDisplayStr = "";
        if (eventDate == 0) {
            return "";
        }
        Date currentDate = new Date();
        Date fileDate = null;
        try {
            fileDate = new Date(eventDate);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        if (fileDate != null) {
            dateDisplayStr = XSDateUtils.getDateDiffAsText(mAppContext, fileDate, currentDate);
        }
        return dateDisplayStr;
    }

    /**
     * Another person shared the event when the source is non-empty, not HOME and not contained in
     * the user's ID. For that person, the name comes from the device contact found during the
     * fetch, then the server-provided name, then the formatted phone number or raw ID. An empty
     * source, a HOME source or the user's own source shows "You".
     */
    private String getUserDisplayName() {
        String userName = mEventDetails.getSourceDisplayName();
        String sourceId = mEventDetails.getShareSource().toLowerCase();
        if (!TextUtils.isEmpty(sourceId) && !sourceId.equalsIgnoreCase(HOME) && !mUserId.contains(sourceId)) 
        {
            switch (mEventDetails.getSourceIDType()) {
            case SHARE_PHONE:
                if (mPhoneContact != null) {
                    userName = mPhoneContact.getDisplayName();
                }
                if (TextUtils.isEmpty(userName)) {
                    userName = TelephoneNumberUtils.formatTN(sourceId);
                }
                break;

            default:
                if (mPhoneContact != null) {
                    userName = mPhoneContact.getDisplayName();
                }
                if (TextUtils.isEmpty(userName)) {
                    userName = sourceId;
                }
                break;
            }
        }
        else
        {
           userName= getString(R.string.you);
        }

        return userName;
    }

    /**
     * Acts only while the event is still missing, that is, while waiting after the fetch started
     * or found a running feed service. It clears the progress dialog the fetch left open. On
     * success it fetches again with the retry flag set; a failure shows the server message in a
     * dialog that finishes the activity. A null response only clears the dialog.
     */
    public void onEventMainThread(EBO_Activity_Feed response) {
        if (mEventDetails == null) {
            OTTDialogManager.dismissProgressDialog(getFragmentManager(), TAG);
            if (response == null) {
                Log.d(TAG, "Received a null activity feed response event-bus");
            } else {
                Log.d(TAG, "Received activity feed response event-bus: " + response.toString());
                if (response.isSuccess()) {
                    fetchEventDetails(true);
                } else {
                    DialogBuilder.createBuilder(getFragmentManager())
                            .setButtonLabels(new int[] { R.string.ok }).setCancellable(false)
                            .setMessage(response.getMessage()).setTargetFragment(this, SHOW_ERROR_MSG)
                            .show(mAppContext, TAG);
                }
            }
        }
    }

    /**
     * Result of the media-status check started in `onClick`; the progress dialog is always
     * dismissed first. When the status is ready, playback starts only if the reported GUID matches
     * the first file. Transcode failures, other not-ready statuses, removed media and connection
     * errors each show a short toast.
     */
    public void onEventMainThread(EBO_MediaStatus response) {
        OTTDialogManager.dismissProgressDialog(getFragmentManager(), TAG);

        if (response == null) {
            Log.w(TAG, "Received a null response on event-bus");
            return;
        }
        switch (response.getAPIStatus()) {
        case SUCCESS:
            Constants.MediaStatus status = response.getMediaStatus();
            if (status == Constants.MediaStatus.MEDIA_READY) {

                if (!mFileDetailsList.isEmpty()) {
                    EventFilePojo obj = mFileDetailsList.get(0);
                    String fileId = obj.getFileGuid();
                    if (fileId.equalsIgnoreCase(response.getFileGuid())) {
                        XShareVideoPlayerActivity.startActivity(mActivity, obj.getMediaUrl());
                    } else {
                        Log.w(TAG,
                                "Received callback for Video file that is not relevant for details in view");
                    }
                }

            } else if (status == Constants.MediaStatus.TRANSCODE_FAILED) {
                Toast.makeText(
                        mAppContext,
                        APIStub.getUserErrorMessage(mAppContext,
                                APIStub.UserErrorKey.UE_MEDIA_STATUS_TRANSCODE_FAILED,
                                R.string.error_media_status_transcode_failed),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(
                        mAppContext,
                        APIStub.getUserErrorMessage(mAppContext,
                                APIStub.UserErrorKey.UE_MEDIA_STATUS_NOT_READY,
                                R.string.error_media_status_not_ready), Toast.LENGTH_SHORT).show();
            }
            break;

        case RESOURCE_NOT_FOUND:
            Toast.makeText(
                    mAppContext,
                    APIStub.getUserErrorMessage(mAppContext,
                            APIStub.UserErrorKey.UE_VIDEO_REMOVED_FROM_SERVER,
                            R.string.error_video_deleted_on_server), Toast.LENGTH_SHORT).show();
            break;

        case NO_CONNECTION:
            String errorMessage = response.getErrorMsg();
            Toast.makeText(mAppContext, errorMessage, Toast.LENGTH_SHORT).show();
            break;
        default:
            Toast.makeText(mAppContext, response.getErrorMsg(), Toast.LENGTH_SHORT).show();
            break;
        }
    }

    /**
     * Swaps in a newly downloaded cover when its GUID matches the shown event. A failed download
     * shows its message when the GUID is empty or matches.
     */
    public void onEventMainThread(EBO_Download_Cover_Image_Event response) {
        if (response == null) {
            Log.d(TAG, "Received a null download image service event-bus");
        } else {
            Log.d(TAG, "Received download image service response event-bus: " + response.toString());
            if (response.isSuccess()) {
                if (mEventDetails != null
                        && response.getFileGuid().equalsIgnoreCase(mEventDetails.getFileGuid())) {
                    Glide.with(mAppContext).load(response.getPath())
                            .placeholder(R.drawable.posterart_activstrm_2x1)
                            .dontAnimate().into(mIvwThumbnail);
                }
            } else {
                if (TextUtils.isEmpty(response.getFileGuid())
                        || response.getFileGuid().equalsIgnoreCase(mEventDetails.getFileGuid())) {
                    Toast.makeText(mAppContext, response.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Handles the positive button for each request code. A delete starts on the thread pool with
     * the application context, and the activity finishes at once without waiting for it. Error
     * dialogs close the screen. The coach mark saves the "don't remind me" choice read from the
     * dialog's checkbox.
     */
    @Override
    public void onDialogPositiveBtnClick(DialogFragment dialog, int requestCode) {
        if (requestCode == DELETE_CONFIRMATION) {
            new DeleteEventAsynch(mAppContext).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, mEventDetails.getFileGuid());
            getActivity().finish();
        } else if (requestCode == SHOW_ERROR_MSG) {
            getActivity().finish();
        } else if (requestCode == COACH_MARKS_ALBUM_VIEW) {
            final CheckBox dontRemindMeCheckbox = (CheckBox) dialog.getDialog().findViewById(
                    R.id.dont_remind_check);
            if (dontRemindMeCheckbox.isChecked()) {
                XSPrefManager.setAlbumViewStatus(mAppContext, true);
            }
            dialog.dismiss();
           
        }
    }

    /**
     * Static, so it keeps only the application context and no reference to the fragment, and can
     * run after the activity has finished.
     */
    private static class DeleteEventAsynch extends AsyncTask<String, Void, Void> {

        private Context mContext;

        public DeleteEventAsynch(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(String... guids) {
            // Do it directly here, for immediate UI update for the list in the
            // Activity feed
            String fileGuid = guids[0];
            // Marks the event deleted in the local database first, so the activity-feed list
            // updates at once, and then hands the server delete to the service; only the first
            // GUID argument is used.
            DBFactory.getActivityDB(mContext).markEventAsDeleted(mContext, fileGuid);
            DeleteEventService.startService(mContext, fileGuid);

            // Check on, if we are empty so that we can re-load the feed
            ActivityFeedService.checkOnEventDeletion(mContext);
            return null;
        }
    }

    /**
     * An inner class, so its background step writes the fragment's `mEventDetails`,
     * `mFileDetailsList` and `mPhoneContact` directly; AsyncTask makes those writes visible to
     * `onPostExecute` on the main thread.
     */
    private class FetchEventDetailsAsyncTask extends AsyncTask<Void, Void, Integer> {

        private Context mContext;
        private String mEventFileGuid;
        /**
         * Set when the outcome means waiting for the feed service, which keeps the progress dialog
         * up until `onEventMainThread(EBO_Activity_Feed)` dismisses it.
         */
        private boolean showProgress = false;
        private boolean mInvokedAfterActivityRefresh;

        public FetchEventDetailsAsyncTask(Context context, String eventFileGuid,
                boolean invokedAfterActivityRefresh) {
            mContext = context;
            mEventFileGuid = eventFileGuid;
            mInvokedAfterActivityRefresh = invokedAfterActivityRefresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            OTTDialogManager.showCustomProgressDialog(getFragmentManager(), TAG,
                    getString(R.string.fetching_event_details), true, false);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Log.d(TAG, "Fetching Event Details from DB");
            try {
                ActivityDataInterface dataBase = DBFactory.getActivityDB(mContext);
                mEventDetails = dataBase.getEventDetails(mContext, mEventFileGuid);
                if (mEventDetails != null) {
                    mFileDetailsList = mEventDetails.getFilesList();

                    String sourceId = mEventDetails.getShareSource();
                    // Resolves the share source's device contact here, using the event's source ID
                    // type, so `getUserDisplayName` can read `mPhoneContact` on the main thread.
                    switch (mEventDetails.getSourceIDType()) {
                    case SHARE_PHONE:
                        mPhoneContact = ContactsCacheUtil.getContactByPhoneNumber(mContext,
                                sourceId);
                        break;

                    default:
                        mPhoneContact = ContactsCacheUtil.getContactByEmailAddress(mContext,
                                sourceId);
                        break;
                    }
                    return EVENT_DETAILS_AVAILABLE;
                } else {
                    Log.d(TAG, "Event not available in the DB, guid: " + mEventFileGuid + ", flag: "
                            + mInvokedAfterActivityRefresh);
                    // Chooses the outcome for a missing event: wait if the feed service is already
                    // running, report an error on a retry, start the service if the network is up,
                    // and otherwise report a network error. For example, on a first open while
                    // online with the service idle the task returns `INVOKE_SERVICE`, and if the
                    // event is still missing after the feed succeeds, the retry returns
                    // `SHOW_ERROR`.
                    if (ActivityFeedService.isRunning()) {
                        showProgress = true;
                        return SERVICE_RUNNING;
                    } else if (mInvokedAfterActivityRefresh) {
                        return SHOW_ERROR;
                    } else {
                        if (DeviceStateUtils
                                .isNetworkAvailable(mAppContext)) {
                            showProgress = true;
                            return INVOKE_SERVICE;
                        } else {
                            return NETWORK_ERROR;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while reading the database is logged and reported as a missing
                // event.
                Log.e(TAG, e.getMessage(), e);
                return SHOW_ERROR;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // The dialog stays up while waiting for the feed service, and no fragment-manager
            // calls are made once the fragment is no longer active.
            if (!showProgress && isFragmentActive()) {
                OTTDialogManager.dismissProgressDialog(getFragmentManager(), TAG);
            }
            if (isFragmentActive()) {
                switch (status) {
                case EVENT_DETAILS_AVAILABLE:
                    // Share rows are built first, then the header fields, then the coach mark,
                    // which can appear on top of the filled-in screen.
                    setSharedTarget();
                    setEventDetailFields();
                    albumViewCoachMark();
                    break;
                case INVOKE_SERVICE:
                    ActivityFeedService.startService(mContext);
                    break;
                case SHOW_ERROR:
                    String errorMsg;
                    // Uses the intent's type rather than the stored event (which was not found):
                    // the video message applies only to `VIDEO_SHARE`, and every other type gets
                    // the photo message.
                    if ("VIDEO_SHARE".equalsIgnoreCase(mEventType)) {
                        errorMsg = APIStub.getUserErrorMessage(
                                mContext, APIStub.UserErrorKey.UE_VIDEO_REMOVED_FROM_SERVER,
                                R.string.error_video_deleted_on_server);
                    } else {
                        errorMsg = APIStub.getUserErrorMessage(
                                mContext, APIStub.UserErrorKey.UE_PHOTO_COLLECTION_REMOVED_FROM_SERVER,
                                R.string.error_photo_deleted_on_server);
                    }
                    DialogBuilder.createBuilder(getFragmentManager())
                            .setButtonLabels(new int[] { R.string.ok }).setCancellable(false)
                            .setMessage(errorMsg).setTargetFragment(EventDetailsFragment.this, SHOW_ERROR_MSG)
                            .show(mAppContext, TAG);
                    break;
                case NETWORK_ERROR:
                    DialogBuilder.createBuilder(getFragmentManager())
                            .setButtonLabels(new int[] { R.string.ok })
                            .setCancellable(false)
                            .setMessage(getString(R.string.general_error_no_network))
                            .setTargetFragment(EventDetailsFragment.this, SHOW_ERROR_MSG)
                            .show(mAppContext, TAG);
                    break;
                default:
                    // Wait for status update for eventDetails
                    break;
                }
            } else {
                Log.d(TAG, "fragment is not active");
            }
        }
    }
    
  @Override
  public View getParallaxView() {
      return mParallaxedView;
  }

  @Override
  public ObservableScrollView getObservableScrollView() {
      return mScrollView;
  }

  @Override
  public boolean onBackPressed() {

      return false;
  }
  
    
    /**
     * Handles only the contacts request from `onActivityCreated`. When it is granted on Android M
     * or newer, the contacts refresh service is started. Any denial shows the contacts-denied
     * toast and logs an analytics event.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        Log.d(TAG, "In onRequestPermission Result. RequestCode:" + requestCode);
        final RequestPermissionHelper.XSharePermission grantedPermission = RequestPermissionHelper.XSharePermission.getPermission(requestCode);
        if (PermissionUtil.verifyPermissions(grantResults)) {
            Log.d(TAG, " Permission granted");
            if (grantedPermission != null
                    && (RequestPermissionHelper.XSharePermission.CONTACTS.getRequestCode() == grantedPermission
                        .getRequestCode())) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    RefreshContactsService.startService(this.getContext());
                }
                Log.d(TAG, "On Contacts permission granted, we are starting contacts service");
            } 
            
        } else {
            Log.d(TAG, "Permission denied");
            Toast.makeText(mAppContext, R.string.read_contacts_denied, Toast.LENGTH_LONG).show();

            logPermissionDenial(grantedPermission);
        }
    }
    
    /**
     * Logs a denial event whose `permit` attribute lists the permission names in `Arrays.toString`
     * form, for example "[a, b]", together with the current trace ID. The attributes are set on
     * the enum constant itself before it is logged.
     */
    private void logPermissionDenial(RequestPermissionHelper.XSharePermission permission) {
        final String permissionName = Arrays.toString(permission.getPermissions());
        AnalyticsData.Event event = AnalyticsData.Event.PERMISSION_DENIED;
        event.setAttributes(new AnalyticsData.AttributeBundler().with("permit", permissionName)
        		.with("traceId", XTaskTracker.getTrackerId()).build());
        Log.d(TAG, " Permission denied :: " + event.toString());
        XShareAnalytics.logEventData(mAppContext, event);
    }
}
