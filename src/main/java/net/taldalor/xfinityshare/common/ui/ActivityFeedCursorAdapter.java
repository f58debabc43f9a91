/*
 * Turns rows of an activity-feed cursor into EventPojo objects and binds each to a list row
 * showing a cover thumbnail, a title, a "shared by" or "shared with" label, a relative timestamp
 * and a photo or stream icon. The constructor looks up every column index once from the cursor it
 * is given, so any cursor read with these indexes must keep the same column names. getValueObject
 * splits comma-joined share-target columns into EventSharePojo entries, and setUserNameAndProfile
 * reads those entries to phrase the label. Names come from the contacts cache first, then from
 * stored display names, then from the raw ID. The mapped user ID read at construction decides
 * which sources and targets count as the user's own.
 */
package net.taldalor.xfinityshare.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.pojo.EventPojo;
import net.taldalor.xfinityshare.pojo.EventSharePojo;
import net.taldalor.xfinityshare.upload.MediaSource;
import net.taldalor.xfinityshare.utilities.ContactsCacheUtil;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.PhoneContact;
import net.taldalor.xfinityshare.utilities.TelephoneNumberUtils;
import net.taldalor.xfinityshare.utilities.XSDateUtils;
import net.taldalor.xfinityshare.view.ImageView_PBA;
import net.taldalor.xfinityshare.view.TextView_PBA;

import org.apache.commons.lang3.StringUtils;

public class ActivityFeedCursorAdapter extends AnimatingCursorAdapter<EventPojo> {
    private static final String TAG = ActivityFeedCursorAdapter.class.getSimpleName();

    /**
     * Column positions are found by name in the constructor; getColumnIndex gives -1 for a column
     * the cursor lacks.
     */
    private int COLUMN_INDEX_FILE_GUID;
    private int COLUMN_INDEX_ALBUM_GUID;
    private int COLUMN_INDEX_DATE;
    private int COLUMN_INDEX_SERVER_COVER_PATH;
    private int COLUMN_INDEX_SHARE_TO_DISPLAY_NAME;
    private int COLUMN_INDEX_SHARE_TO_SHARE_ID;
    private int COLUMN_INDEX_MEDIA_SRC;
    private int COLUMN_INDEX_LOCAL_COVER_PATH;
    private int COLUMN_INDEX_FIELD_TYPE;
    private int COLUMN_INDEX_DISPLAY_NAME;
    private int COLUMN_INDEX_SOURCE;
    private int COLUMN_INDEX_SOURCE_ID_TYPE;
    private int COLUMN_INDEX_TITLE;
    private int COLUMN_INDEX_TOTAL_FILES;
    private int COLUMN_INDEX_SHARED_COUNT;
    private int COLUMN_INDEX_SHARE_TO_TYPE;

    private Context mContext;
    /**
     * Compared with contains against share sources and targets, so one matching the user is shown
     * as home rather than resolved as a contact.
     */
    private String mUserID;
    /**
     * Tint for the action icon, loaded once and applied on every bind.
     */
    private ColorStateList mDrawableTint;

    private static final String _COMMA = ",";
    /**
     * Maximum label length passed to abbreviate in truncateName.
     */
    private static final int DISPLAY_NAME_MAX_CHARS = 33;

    /**
     * Event types are compared with these ignoring case; only PHOTO_SHARE selects the camera icon
     * in bindView.
     */
    public final static String PHOTO_SHARE = "PHOTO_SHARE";
    public final static String VIDEO_SHARE = "VIDEO_SHARE";
    public final static String ACTION_STREAM = "LIVE_STREAM";

    public ActivityFeedCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);

        COLUMN_INDEX_FILE_GUID = cursor.getColumnIndex("evn_file_guid");
        COLUMN_INDEX_ALBUM_GUID = cursor.getColumnIndex("evn_albumguid");
        COLUMN_INDEX_DATE = cursor.getColumnIndex("evn_date");
        COLUMN_INDEX_SERVER_COVER_PATH = cursor.getColumnIndex("evn_server_cover_path");
        COLUMN_INDEX_LOCAL_COVER_PATH = cursor.getColumnIndex("evn_local_cover_path");
        COLUMN_INDEX_SOURCE = cursor.getColumnIndex("evn_from_source");
        COLUMN_INDEX_SOURCE_ID_TYPE = cursor.getColumnIndex("evn_source_id_type");
        COLUMN_INDEX_DISPLAY_NAME = cursor.getColumnIndex("evn_source_disp_name");
        COLUMN_INDEX_FIELD_TYPE = cursor.getColumnIndex("evn_type");
        COLUMN_INDEX_TITLE = cursor.getColumnIndex("evn_title");
        COLUMN_INDEX_TOTAL_FILES = cursor.getColumnIndex("evn_total_files");

        COLUMN_INDEX_SHARE_TO_DISPLAY_NAME = cursor.getColumnIndex("est_display_name");
        COLUMN_INDEX_SHARE_TO_SHARE_ID = cursor.getColumnIndex("est_share_id");
        COLUMN_INDEX_SHARE_TO_TYPE = cursor.getColumnIndex("est_id_type");

        COLUMN_INDEX_MEDIA_SRC = cursor.getColumnIndex("evn_media_src");
        COLUMN_INDEX_SHARED_COUNT = cursor.getColumnIndex("est_shared_count");

        mContext = context;
        // Read once here and not re-read anywhere in this class.
        mUserID = EStub.getMappedUid(mContext);

        mDrawableTint = mContext.getResources().getColorStateList(R.color.primaryTxtColor);
    }

    @Override
    protected EventPojo getValueObject(Cursor cursor) {
        EventPojo obj = new EventPojo();

        obj.setFileGuid(cursor.getString(COLUMN_INDEX_FILE_GUID));
        obj.setAlbumGuid(cursor.getString(COLUMN_INDEX_ALBUM_GUID));
        obj.setEventDate(cursor.getLong(COLUMN_INDEX_DATE));
        obj.setServerCoverUrl(cursor.getString(COLUMN_INDEX_SERVER_COVER_PATH));
        obj.setmLocalCoverPath(cursor.getString(COLUMN_INDEX_LOCAL_COVER_PATH));
        obj.setTitle(cursor.getString(COLUMN_INDEX_TITLE));
        obj.setType(cursor.getString(COLUMN_INDEX_FIELD_TYPE));
        obj.setShareSource(cursor.getString(COLUMN_INDEX_SOURCE));
        obj.setSourceIDType(cursor.getInt(COLUMN_INDEX_SOURCE_ID_TYPE));
        obj.setSourceDisplayName(cursor.getString(COLUMN_INDEX_DISPLAY_NAME));
        obj.setMediaSource(cursor.getString(COLUMN_INDEX_MEDIA_SRC));
        obj.setTotalFiles(cursor.getInt(COLUMN_INDEX_TOTAL_FILES));

        ArrayList<EventSharePojo> estList = new ArrayList<EventSharePojo>();
        // A shared count above one means the three share-target columns hold comma-joined lists
        // that are split in parallel. The count column must parse as a decimal integer string.
        if (Integer.parseInt(cursor.getString(COLUMN_INDEX_SHARED_COUNT)) > 1) {
            String shareIDS = cursor.getString(COLUMN_INDEX_SHARE_TO_SHARE_ID);
            String names = cursor.getString(COLUMN_INDEX_SHARE_TO_DISPLAY_NAME);
            String types = cursor.getString(COLUMN_INDEX_SHARE_TO_TYPE);

            String[] shareIDArray = shareIDS.split(_COMMA);
            String[] nameArray = names.split(_COMMA);
            String[] typesArray = types.split(_COMMA);

            // The share IDs drive the loop, and a shorter name or type list just leaves later
            // entries unset. For example, IDs "a,b,c", names "A,B" and types "1,2" give a third
            // target carrying only its ID. Each type piece must parse as an integer.
            for (int i = 0; i < shareIDArray.length; i++) {
                EventSharePojo est = new EventSharePojo(shareIDArray[i]);
                if (i < nameArray.length) {
                    est.setDisplayName(nameArray[i]);
                }
                if (i < typesArray.length) {
                    est.setIDType(Integer.parseInt(typesArray[i]));
                }
                estList.add(est);
            }
        } else {
            // A count of 0 or 1 builds one target straight from the raw columns, reading the type
            // as an int.
            EventSharePojo est = new EventSharePojo(cursor.getString(COLUMN_INDEX_SHARE_TO_SHARE_ID));
            est.setDisplayName(cursor.getString(COLUMN_INDEX_SHARE_TO_DISPLAY_NAME));
            est.setIDType(cursor.getInt(COLUMN_INDEX_SHARE_TO_TYPE));
            estList.add(est);
        }
        obj.setShareTargets(estList);
        return obj;
    }

    @Override
    public void bindView(View view, final Context context, final EventPojo obj) {
        //Set existing view holder or create it and build it
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The holder is built once per row view and kept in its tag, so a recycled view skips the
        // findViewById lookups.
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.imageview = (android.widget.ImageView) view.findViewById(R.id.thumbImage);
            viewHolder.tv = (TextView_PBA) view.findViewById(R.id.title_text);
            viewHolder.name = (TextView_PBA) view.findViewById(R.id.name);
            viewHolder.imageAction = (ImageView_PBA) view.findViewById(R.id.actionpic);
            viewHolder.timeStamp = (TextView_PBA) view.findViewById(R.id.timestamp);
            view.setTag(viewHolder);
        }

        // Only the local cover path is loaded; the poster-art placeholder shows while the load is
        // pending.
        Glide.with(mContext)
                .load(obj.getLocalCoverPath())
                .placeholder(R.drawable.posterart_activstrm_2x1)
                .crossFade()
                .into(viewHolder.imageview);
        viewHolder.imageview.setBackgroundResource(R.drawable.border);

        viewHolder.tv.setText(obj.getTitle());

        // Fills the name label and the timestamp.
        setUserNameAndProfile(context, obj, viewHolder);

        //set the proper icon
        if (obj.getType().equalsIgnoreCase(PHOTO_SHARE)) {
            viewHolder.imageAction.setImageResource(R.drawable.cameraroll_icon);
            viewHolder.imageAction.setContentDescription(context.getString(R.string.photo_title));
        } else {
            // Any type that is not PHOTO_SHARE ignoring case, VIDEO_SHARE and LIVE_STREAM
            // included, gets the stream icon.
            viewHolder.imageAction.setImageResource(R.drawable.stream_live_icon);
            viewHolder.imageAction.setContentDescription(context.getString(R.string.video_icon_desc));
        }

        // Reapplied on each bind because row views are recycled.
        viewHolder.imageAction.setDrawableTint(mDrawableTint);
    }

    /**
     * The label has two modes. If the share source is non-empty, is not home and is not contained
     * in the user ID, someone else shared the event and the label reads media word plus "shared
     * by" plus a name. Otherwise the user shared it and the label lists the targets. The result is
     * truncated to 33 characters and written together with the relative timestamp.
     */
    private void setUserNameAndProfile(Context context, EventPojo obj, ViewHolder viewHolder) {
        Date now = new Date();
        Date eventDate = null;
        try {
            eventDate = new Date(obj.getEventDate());
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        // The relative text is measured against the time of this bind; a null date leaves the
        // timestamp empty.
        String eventDateFormatted = ((eventDate != null) ? XSDateUtils.getDateDiffAsText(context, eventDate, now) : "");

        String messageToUser = "";
        String name = "";
        // The lower-cased source is used for the home and user-ID checks and for the contact
        // lookups.
        String text = obj.getShareSource().toLowerCase();

        // CAMERA_ROLL uses media_type_video, LOCAL_RECORDING uses media_type_stream, and any other
        // source uses the photo plural chosen by the total file count, so 1 and 5 files can give
        // different words.
        if (obj.getMediaSource().equals(MediaSource.CAMERA_ROLL)) {
            name = context.getResources().getString(R.string.media_type_video);
        } else if (obj.getMediaSource().equals(MediaSource.LOCAL_RECORDING)) {
            name = context.getResources().getString(R.string.media_type_stream);
        } else {
            name = mContext.getResources().getQuantityString(R.plurals.media_type_photo, obj.getTotalFiles());
        }

        if (!TextUtils.isEmpty(text) && !text.equalsIgnoreCase(context.getString(R.string.home)) && !mUserID.contains(text)) {
            // The sender name is taken from the contacts cache (phone lookup for SHARE_PHONE,
            // email lookup otherwise), then from the stored source display name, then from the
            // source itself, formatted as a phone number for SHARE_PHONE.
            switch (obj.getSourceIDType()) {
                case SHARE_PHONE:
                    PhoneContact contact = ContactsCacheUtil.getContactByPhoneNumber(mContext, text);
                    if (contact != null) {
                        messageToUser = name + mContext.getString(R.string.shared_by_text) + contact.getDisplayName();
                    }

                    //if the contacts cache has no name, fall back to the stored display name or the number
                    if (TextUtils.isEmpty(messageToUser)) {
                        String tnName = obj.getSourceDisplayName();
                        if (!TextUtils.isEmpty(tnName)) {
                            messageToUser = name + mContext.getString(R.string.shared_by_text) + tnName;
                        } else {
                            messageToUser = name + mContext.getString(R.string.shared_by_text) + TelephoneNumberUtils.formatTN(text);
                        }
                    }
                    break;
                default:
                    PhoneContact eContact = ContactsCacheUtil.getContactByEmailAddress(mContext, text);
                    if (eContact != null) {
                        messageToUser = name + mContext.getString(R.string.shared_by_text) + eContact.getDisplayName();
                    }
                    if (TextUtils.isEmpty(messageToUser)) {
                        String tnName = obj.getSourceDisplayName();
                        if (!TextUtils.isEmpty(tnName)) {
                            messageToUser = name + mContext.getString(R.string.shared_by_text) + tnName;
                        } else {
                            messageToUser = name + mContext.getString(R.string.shared_by_text) + text;
                        }
                    }
                    break;
            }
        } else {
            // With no share targets messageToUser stays empty and the label is blank.
            if (obj.getShareTargets() != null && obj.getShareTargets().size() > 0) {
                if (obj.getShareTargets().size() > 1) {
                    // Several targets: each is resolved and appended after the "shared with"
                    // prefix, separated by ", ".
                    messageToUser = name + mContext.getString(R.string.shared_with_text);
                    boolean hasRecipient = false;
                    for (int i = 0; i < obj.getShareTargets().size(); i++) {
                        String recipients = "";

                        // own, home or empty targets are shown as home; others are resolved through the contacts cache
                        if ((mUserID.contains(obj.getShareTargets().get(i).getShareID().toLowerCase())) || (obj.getShareTargets().get(i).getShareID().equalsIgnoreCase(context.getString(R.string.home))) ||
                                (TextUtils.isEmpty(obj.getShareTargets().get(i).getShareID()))) {
                            recipients = context.getString(R.string.home);
                        } else {
                            String shareIDValue = obj.getShareTargets().get(i).getShareID();
                            ContactModeType idTypeValue = obj.getShareTargets().get(i).getIDType();

                            // A target is resolved from the contacts cache first, then from its
                            // stored display name, then from its raw ID formatted by type; an ID
                            // the user ID contains becomes home in upper case.
                            recipients = getDisplayNameText(shareIDValue, idTypeValue);
                            if (TextUtils.isEmpty(recipients)) {
                                if (!TextUtils.isEmpty(obj.getShareTargets().get(i).getDisplayName())) {
                                    recipients = obj.getShareTargets().get(i).getDisplayName();
                                } else {
                                    if (!mUserID.contains(shareIDValue)) {
                                        switch (idTypeValue) {
                                            case SHARE_PHONE:
                                                recipients = TelephoneNumberUtils.formatTN(shareIDValue);
                                                break;
                                            default:
                                                recipients = shareIDValue;
                                                break;
                                        }
                                    } else {
                                        recipients = context.getString(R.string.home).toUpperCase();
                                    }
                                }
                            }
                        }

                        // The check searches the whole message, prefix included, so a recipient
                        // already present is not added again, and two home targets show home once.
                        // Recipients that resolved to an empty name are skipped.
                        if (!recipients.isEmpty() && !messageToUser.contains(recipients)) {
                            // The separator goes before every appended recipient except the first
                            // one.
                            if (hasRecipient) {
                                messageToUser += ", ";
                            }
                            messageToUser += recipients;
                            hasRecipient = true;
                        }
                    }
                } else {
                    // Single target: the user's own ID or home gives the "shared with home" string
                    // with no recipient appended. Any other ID clears the message so the block
                    // below builds a named recipient.
                    if ((mUserID.contains(obj.getShareTargets().get(0).getShareID())) || (obj.getShareTargets().get(0).getShareID().equalsIgnoreCase(context.getString(R.string.home)))) {
                        messageToUser = name + mContext.getString(R.string.shared_with_home);
                    } else {
                        messageToUser = "";
                    }

                    if (TextUtils.isEmpty(messageToUser)) {
                        messageToUser = name + mContext.getString(R.string.shared_with_text);
                        String recipients = "";
                        // Lower-cased here before the lookup and the fallback display, while the
                        // several-target branch passes IDs as stored.
                        String shareIDValue = obj.getShareTargets().get(0).getShareID().toLowerCase();
                        ContactModeType idTypeValue = obj.getShareTargets().get(0).getIDType();

                        recipients = getDisplayNameText(shareIDValue, idTypeValue);
                        if (!TextUtils.isEmpty(recipients)) {
                            messageToUser += recipients;
                        } else {
                            if (!TextUtils.isEmpty(obj.getShareTargets().get(0).getDisplayName())) {
                                messageToUser += obj.getShareTargets().get(0).getDisplayName();
                            } else {
                                if (!mUserID.contains(shareIDValue)) {
                                    switch (idTypeValue) {
                                        case SHARE_PHONE:
                                            messageToUser += TelephoneNumberUtils.formatTN(shareIDValue);
                                            break;
                                        default:
                                            messageToUser += shareIDValue;
                                            break;
                                    }
                                } else {
                                    messageToUser += context.getString(R.string.home).toUpperCase();
                                }
                            }
                        }
                    }

                    if (TextUtils.isEmpty(messageToUser)) {
                        messageToUser = name + mContext.getString(R.string.shared_with_text) + obj.getShareTargets().get(0).getDisplayName();
                    }
                }
            }
        }

        // abbreviate leaves text of 33 characters or fewer as it is and cuts longer text to 30
        // characters plus "...". For example, a 40-character label becomes 33 characters.
        StringBuilder shareLabel = new StringBuilder(truncateName(messageToUser));

        viewHolder.name.setText(shareLabel.toString());
        viewHolder.timeStamp.setText(eventDateFormatted);
    }

    private String truncateName(String messageToUser) {
        return StringUtils.abbreviate(messageToUser, DISPLAY_NAME_MAX_CHARS);
    }

    /**
     * A phone type looks up the contacts cache by number and any other type by email address. An
     * empty string means no cached contact was found, and callers take that as the signal to fall
     * back to stored names or the raw ID.
     */
    private String getDisplayNameText(String value, ContactModeType type) {
        String returnedValue = "";
        switch (type) {
            case SHARE_PHONE:
                PhoneContact contact = ContactsCacheUtil.getContactByPhoneNumber(mContext, value);
                if (contact != null) {
                    returnedValue = contact.getDisplayName();
                }
                break;
            default:
                PhoneContact eContact = ContactsCacheUtil.getContactByEmailAddress(mContext, value);
                if (eContact != null) {
                    returnedValue = eContact.getDisplayName();
                }
                break;
        }

        return returnedValue;
    }

    /**
     * Row views that bindView caches in each view's tag so it looks them up only once per view.
     */
    static class ViewHolder {
        android.widget.ImageView imageview;
        TextView_PBA tv;
        TextView_PBA name;
        ImageView_PBA imageAction;
        TextView_PBA timeStamp;

    }
}
