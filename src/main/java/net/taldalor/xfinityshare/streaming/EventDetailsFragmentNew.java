/*
 * Shows the details of one shared event, which may be a photo share, a video share or another
 * kind, whose file guid and type arrive as extras on the host activity's intent. onCreate starts
 * loading the details through fetchEventDetails. setEventDetailFields and setSharedTarget render
 * mEventDetails and mFileDetailsList, and both must be set before either runs. The watch button
 * and the parallax view open a photo slideshow or the video player. A video whose media is not
 * ready first starts CheckMediaStatus, and the status handler then starts playback. Dialog request
 * codes send user answers to onDialogPositiveBtnClick, which deletes the event or closes the
 * screen.
 */
package net.taldalor.xfinityshare.streaming;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.dialogs.k;
import net.taldalor.xfinityshare.login.a.f;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.n;
import net.taldalor.xfinityshare.pojo.o;
import net.taldalor.xfinityshare.service.CheckMediaStatus;
import net.taldalor.xfinityshare.ui.base.ParallaxFragment;
import net.taldalor.xfinityshare.utilities.ai;
import net.taldalor.xfinityshare.utilities.ak;
import net.taldalor.xfinityshare.utilities.an;
import net.taldalor.xfinityshare.utilities.aq;
import net.taldalor.xfinityshare.utilities.au;
import net.taldalor.xfinityshare.utilities.aw;
import net.taldalor.xfinityshare.utilities.ba;
import net.taldalor.xfinityshare.view.CenterAlignedTextImageButton;
import net.taldalor.xfinityshare.view.CircularImageView;
import net.taldalor.xfinityshare.view.ObservableScrollView;
import net.taldalor.xfinityshare.view.TextView_PBA;

import org.apache.commons.lang3.StringUtils;

public class EventDetailsFragmentNew extends ParallaxFragment implements View.OnClickListener {

	/**
	 * Request code for the error dialogs; a positive answer finishes the activity.
	 */
	private static final int SHOW_ERROR_MSG = 100;
	/**
	 * Request code for the delete confirmation dialog, checked in onDialogPositiveBtnClick.
	 */
	private static final int DELETE_CONFIRMATION = 110;
	private static final int SERVICE_RUNNING = 1;
	private static final int SHOW_ERROR = 2;
	private static final int INVOKE_SERVICE = 3;
	private static final int NETWORK_ERROR = 4;
	private static final int EVENT_DETAILS_AVAILABLE = 0;
	/**
	 * Marker put in a recipient's avatar uri to select the current user's own picture.
	 */
	private static final String SELF = "Self";
	/**
	 * Compared case-insensitively against recipient ids, and also used as an avatar uri marker for
	 * the home target.
	 */
	private static final String HOME = "HOME";
	/**
	 * Limit passed to StringUtils.abbreviate in truncateName; it includes the leading space that
	 * caller adds.
	 */
	private static final int DISPLAY_NAME_MAX_CHARS = 25;

	public static final String EXTRA_EVENT_FILEGUID = "extra_event_fileguid";
	public static final String EXTRA_EVENT_TYPE = "extra_event_type";
	private String mEventFileGuid;
	private String mUserId;
	Context mAppContext;
	private View mParallaxedView;

	private CenterAlignedTextImageButton mWatchBtn;
	private TextView_PBA mTvwTitle;
	private TextView_PBA mTvwDuration;
	private TextView_PBA mTvwSharedBy;
	private TextView_PBA mTvwLocation;
	private ImageView mIvwThumbnail;
	private ImageView mPlayBtn;

	private LinearLayout mContactListLayout;

	ArrayList mFileDetailsList;

	static final String TAG = EventDetailsFragmentNew.class.getSimpleName();

	String mEventType;

	private ObservableScrollView mScrollView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept because onCreate needs a context to look up the user id, and onAttach runs before
		// onCreate.
		mAppContext = activity.getApplicationContext();

	}

	/**
	 * This provides the root view for the fragment. Inflates the layout
	 * resource.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.detailvideo_new, container, false);

		// This view and the watch button both route to onClick, which handles them the same way.
		mParallaxedView = view.findViewById(R.id.view_action);
		mParallaxedView.setOnClickListener(this);
		mScrollView = (ObservableScrollView) view.findViewById(R.id.scroll_view);

		mIvwThumbnail = (ImageView) view.findViewById(R.id.videothumbnail);
		mPlayBtn = (ImageView) view.findViewById(R.id.playbtn);
		mTvwTitle = (TextView_PBA) view.findViewById(R.id.videotitle);
		mTvwSharedBy = (TextView_PBA) view.findViewById(R.id.byme);
		mTvwDuration = (TextView_PBA) view.findViewById(R.id.duration);
		mContactListLayout = (LinearLayout) view.findViewById(R.id.contact_list);

		mWatchBtn = (CenterAlignedTextImageButton) view.findViewById(R.id.watch_button);
		mWatchBtn.setOnClickListener(this);
		mTvwLocation = (TextView_PBA) view.findViewById(R.id.location_text);

		return view;
	}

	@Override
	public void onStop() {
		// Closes the share details cursor when the fragment stops, if one was set.
		if (mShareDetailsCursor != null) {
			mShareDetailsCursor.close();
		}
		super.onStop();
	}

	/**
	 * Takes care of initialization that is called from onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mUserId = ba.f(mAppContext);
		// Both extras come from the host activity's intent, not from fragment arguments.
		mEventFileGuid = getActivity().getIntent().getStringExtra(EXTRA_EVENT_FILEGUID);
		mEventType = getActivity().getIntent().getStringExtra(EXTRA_EVENT_TYPE);
		// A missing or empty guid leaves nothing to load, so a one-button critical error dialog is
		// shown instead; its OK finishes the activity through SHOW_ERROR_MSG.
		if (!TextUtils.isEmpty(mEventFileGuid)) {
			fetchEventDetails(false);
		} else {
			ai.f();
			k dialog = k.a(getFragmentManager());
			dialog.d = new int[] { R.string.ok };
			dialog.e = false;
			dialog.c = getString(R.string.error_generic_critical);
			dialog.a(this, SHOW_ERROR_MSG).a(TAG);
		}
	}

	/**
	 * Executes a request built from this fragment, the app context, the guid and the flag; the
	 * flag is false on first load and true on the retry after a response whose b() is true.
	 */
	private void fetchEventDetails(boolean checkNetwork) {
		d aftReq = new d(this, mAppContext, mEventFileGuid, checkNetwork);
		aftReq.execute();
	}

	ak mPhoneContact;
	Cursor mShareDetailsCursor;
	n mEventDetails;

	/**
	 * Inflates one contact_list row per recipient from mEventDetails.l() and appends it full width
	 * to mContactListLayout; rows are never cleared, so each call adds another full set.
	 */
	final void setSharedTarget() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		for (o contact : (ArrayList<o>) mEventDetails.l()) {
			View convertView = LayoutInflater.from(mAppContext).inflate(R.layout.contact_list, null);
			populateContactView(contact, convertView);
			mContactListLayout.addView(convertView, lp);
		}
	}

	/**
	 * Picks the name, avatar and secondary id line for one recipient, then applies them to the row
	 * views.
	 */
	private void populateContactView(o contact, View viewLayout) {
		String userId = null;
		TextView from = (TextView) viewLayout.findViewById(R.id.from);
		CircularImageView avatar = (CircularImageView) viewLayout.findViewById(R.id.imageView1);
		TextView fromId = (TextView) viewLayout.findViewById(R.id.from_id);
		String userName = contact.c();
		String uri = null;
		String id = contact.a();

		// An empty id or HOME gives the home label and icon. An id that occurs anywhere inside
		// mUserId (a substring test, not equality) gives the you label and the user's own avatar.
		// Any other id goes through a contact lookup, by phone number for SHARE_PHONE and by id
		// for other kinds.
		if (!TextUtils.isEmpty(id) && !id.equalsIgnoreCase(HOME)) {

			// This needs to be checked for null and NPE prevention--TBD
			if (mUserId.contains(id)) {
				uri = SELF;
				userName = getString(R.string.you);
			} else {
				ak phoneContact;
				switch (contact.b()) {
				case SHARE_PHONE:
					String originalId = id;
					id = aq.d(id); // Formatted Phone #
					// The lookup uses the raw id, while the formatted number is kept for display.
					phoneContact = net.taldalor.xfinityshare.utilities.l.a(mAppContext, originalId);
					if (phoneContact != null) {
						userName = phoneContact.b;
						uri = phoneContact.d;
					}

					// With no name found, the formatted number becomes the name and userId stays
					// null, so the secondary line is hidden. With a name found, the formatted
					// number shows beneath it.
					if (TextUtils.isEmpty(userName)) {
						userName = aq.d(originalId);
					} else {
						userId = id;
					}

					break;
				default:
					phoneContact = net.taldalor.xfinityshare.utilities.l.b(mAppContext, id);
					if (phoneContact != null) {
						userName = phoneContact.b;
						uri = phoneContact.d;
					}
					// Same rule for other kinds: an unknown id is itself the name, and a known one
					// shows under the contact's name.
					if (TextUtils.isEmpty(userName)) {
						userName = id;
					} else {
						userId = id;
					}
					break;
				}
			}
		} else {
			uri = HOME;
			userName = getString(R.string.home);
		}

		from.setText(userName);
		// uri doubles as an avatar selector: empty gives the default icon, HOME and SELF give
		// fixed choices, and anything else is parsed as an image URI.
		if (TextUtils.isEmpty(uri)) {
			avatar.setImageResource(R.drawable.icn_avatar_default);
		} else if (uri.equalsIgnoreCase(HOME)) {
			avatar.setImageResource(R.drawable.icn_share_sharetohome);
		} else if (uri.equalsIgnoreCase(SELF)) {
			new an(mAppContext);
			// A null bitmap falls back to the default avatar.
			Bitmap bmp = an.a(mAppContext, 80);
			if (bmp != null) {
				avatar.setImageDrawable(new BitmapDrawable(getResources(), bmp));
			} else {
				avatar.setImageResource(R.drawable.icn_avatar_default);
			}
		} else {
			avatar.setImageURI(Uri.parse(uri));
		}

		if (!TextUtils.isEmpty(userId)) {
			fromId.setText(userId);
		} else {
			fromId.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.video_detail_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Handles clicked on menu options.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so that only the default branch can report the item as unhandled.
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			break;
		case R.id.menuitem:
			// Nothing is deleted here; the delete starts in onDialogPositiveBtnClick after the
			// user confirms.
			confirmVideoDeletion();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.view_action:
		case R.id.watch_button:
			ai.a();
			// Clicks that arrive before the details have loaded are ignored.
			if (mEventDetails == null) {
				break;
			}
			if (mEventDetails.b().equalsIgnoreCase("PHOTO_SHARE")) {
				PhotoSlideActivity.startActivity(getActivity(), mEventDetails.g());
			} else if (mEventDetails.b().equalsIgnoreCase("VIDEO_SHARE")) {
				// Video Share
				String uri = ((EventFilePojo) mFileDetailsList.get(0)).i();
				if (TextUtils.isEmpty(uri)) {
					uri = ((EventFilePojo) mFileDetailsList.get(0)).h();
					// When i() is empty, h() is used instead. If login.a.g.l returns true and the
					// media state is not MEDIA_READY, a wait dialog shows, CheckMediaStatus starts
					// with the file's e() value, and the method leaves without playing. The
					// SUCCESS branch of the status handler then plays h() once the guid matches.
					if (net.taldalor.xfinityshare.login.a.g.l(mAppContext)) {
						String fileId = ((EventFilePojo) mFileDetailsList.get(0)).g();
						net.taldalor.xfinityshare.common.a.c mediaState = net.taldalor.xfinityshare.common.a.c.a(fileId);
						if (mediaState != net.taldalor.xfinityshare.common.a.c.MEDIA_READY) { // Check state
							net.taldalor.xfinityshare.dialogs.l.a(getFragmentManager(), TAG, getString(R.string.please_wait));
							CheckMediaStatus.startService(mAppContext, ((EventFilePojo) mFileDetailsList.get(0)).e());
							break;
						}
					}
				}
				playVideoNow(getActivity(), uri);
			}
			break;

		default:
			break;
		}
	}

	private void playVideoNow(Activity activity, String uri) {
		XShareVideoPlayerActivity.startActivity(activity, uri);

	}

	private void confirmVideoDeletion() {
		// show confirmation dialog.
		String msg = getString(R.string.delete_stream_now);
		// The message defaults to the stream wording and changes for photo or video shares.
		String type = mEventDetails.b();
		if (type.equalsIgnoreCase("PHOTO_SHARE")) {
			msg = getString(R.string.delete_photo_now);
		} else if (type.equalsIgnoreCase("VIDEO_SHARE")) {
			msg = getString(R.string.delete_video_now);
		}
		k dialog = k.a(getFragmentManager());
		// Two buttons, but only the positive answer is acted on, through DELETE_CONFIRMATION.
		dialog.d = new int[] { R.string.pop_up_ok, R.string.cancel };
		dialog.e = false;
		dialog.c = msg;
		dialog.a(this, DELETE_CONFIRMATION).a(TAG);
	}

	private String truncateName(String userName) {
		// Strings of up to 25 characters pass unchanged. Longer ones keep 22 characters plus three
		// dots, so a 29-character name with its leading space (30 characters) shrinks to 25.
		return StringUtils.abbreviate(userName, DISPLAY_NAME_MAX_CHARS);
	}

	/**
	 * Reads mEventDetails, which must be set. The video and other branches also read the first
	 * element of mFileDetailsList, so that list must not be empty for them.
	 */
	final void setEventDetailFields() {
		ActionBar actionBar;

		String type = mEventDetails.b();
		if (type.equalsIgnoreCase("PHOTO_SHARE")) {
			actionBar = getActivity().getActionBar();
			actionBar.setTitle(R.string.photo_detail);
			// A count of 1 takes the singular label, giving "1 " plus single_photo_count_label; 3
			// gives "3 " plus photo_count_label.
			if (mEventDetails.k() == 1) {
				mTvwDuration.setText(mEventDetails.k() + " " + getString(R.string.single_photo_count_label));
			} else {
				mTvwDuration.setText(mEventDetails.k() + " " + getString(R.string.photo_count_label));
			}
			mWatchBtn.setText(R.string.view_photo_label);
			mPlayBtn.setVisibility(View.GONE);
		} else if (type.equalsIgnoreCase("VIDEO_SHARE")) {
			mPlayBtn.setVisibility(View.VISIBLE);
			actionBar = getActivity().getActionBar();
			actionBar.setTitle(R.string.video_detail);
			mTvwDuration.setText(aw.a(((EventFilePojo) mFileDetailsList.get(0)).n()) + " min");
			mWatchBtn.setText(R.string.watch_label);
		} else {
			actionBar = getActivity().getActionBar();
			actionBar.setTitle(R.string.stream_detail);
			mTvwDuration.setText(aw.a(((EventFilePojo) mFileDetailsList.get(0)).n()) + " min");
			mWatchBtn.setVisibility(View.GONE);
			mPlayBtn.setVisibility(View.GONE);
		}

		mTvwTitle.setText(mEventDetails.a());
		String dateStr = getDateDisplayString(mEventDetails.d);
		// Truncation happens before the date is appended, so the date is never cut; the text reads
		// as name, comma, date.
		String userName = truncateName(" " + getUserDisplayName());
		userName = userName + ", " + dateStr;
		mTvwSharedBy.setText(userName);

		// An empty location shows the fixed word Unavailable.
		if (TextUtils.isEmpty(mEventDetails.h())) {
			mTvwLocation.setText("Unavailable");
		} else {
			mTvwLocation.setText(mEventDetails.h()); // location shared by the user
		}
		// The cover loads at feed cover size only when the i() path exists on disk. Otherwise a
		// placeholder poster shows, which the cover download handler may later replace.
		File f = new File(mEventDetails.i());
		if (f.exists()) {
			int width = (int) getResources().getDimension(R.dimen.feed_cover_width);
			int height = (int) getResources().getDimension(R.dimen.feed_cover_height);

			au coverImageLoader = new au(mAppContext, width, height);
			coverImageLoader.a(mEventDetails.i(), mIvwThumbnail);

		} else {
			Drawable dr = mAppContext.getResources().getDrawable(R.drawable.posterart_activstrm_2x1);
			mIvwThumbnail.setImageDrawable(dr);
		}
	}

	/**
	 * A timestamp of 0 means no date and yields an empty string; other values are formatted by
	 * aw.a together with the current time.
	 */
	private String getDateDisplayString(long ts) {
		String dateStr = "";

		if (ts == 0L) {
			return dateStr;
		}

		Date now = new Date();
		Date d = null;

		try {
			d = new Date(ts);
		} catch (Exception e) {
			e.getMessage();
			ai.c();
		}
		if (d != null) {
			dateStr = aw.a(mAppContext, d, now);
		}
		return dateStr;
	}

	/**
	 * Starts from the event's d() name and its c() id. Unlike recipients, an empty id or HOME here
	 * means the current user. Otherwise mPhoneContact's name replaces it when that field is set,
	 * and an empty result falls back to the formatted number for SHARE_PHONE or to the raw id.
	 */
	private String getUserDisplayName() {
		String userName = mEventDetails.d();

		String id = mEventDetails.c();
		if (!TextUtils.isEmpty(id) && !id.equalsIgnoreCase(HOME)) {

			// This needs to be checked for null and NPE prevention--TBD
			if (mUserId.contains(id)) {
				userName = getString(R.string.you);
			} else {
				switch (mEventDetails.e()) {
				case SHARE_PHONE:
					if (mPhoneContact != null) {
						userName = mPhoneContact.b;
					}
					if (TextUtils.isEmpty(userName)) {
						userName = aq.d(id);
					}
					break;
				default:
					if (mPhoneContact != null) {
						userName = mPhoneContact.b;
					}
					if (TextUtils.isEmpty(userName)) {
						userName = id;
					}
					break;
				}
			}
		} else {
			userName = getString(R.string.you);
		}
		return userName;
	}
	
	/**
	 * Acts only while no details have loaded. A response whose b() is true triggers a retry with
	 * network checking. Otherwise its a() text appears in an error dialog whose OK closes the
	 * activity.
	 */
	public void onEventMainThread(net.taldalor.xfinityshare.c.a.a_2 response) {
		if (mEventDetails == null) {
			net.taldalor.xfinityshare.dialogs.l.a(getFragmentManager(), TAG);
			if (response == null) {
				ai.a();
			} else {
				ai.a();
				if (response.b()) {
					fetchEventDetails(true);
				} else {
					k dialog = k.a(getFragmentManager());
					dialog.d = new int[] { R.string.ok };
					dialog.e = false;
					dialog.c = response.a();
					dialog.a(this, SHOW_ERROR_MSG).a(TAG);
				}
			}
		}
	}

	/**
	 * Handles the media status answer requested from onClick. Playback starts only on SUCCESS with
	 * MEDIA_READY and when field a matches the first file's e() guid; every other result shows a
	 * toast.
	 */
	public void onEventMainThread(net.taldalor.xfinityshare.c.a.g aftResponse) {
		net.taldalor.xfinityshare.dialogs.l.a(getFragmentManager(), TAG);
		if (aftResponse == null) {
			ai.f();
			return;
		}
		switch (aftResponse.c) {
		case SUCCESS:
			if (aftResponse.b == net.taldalor.xfinityshare.common.a.c.MEDIA_READY) {
				EventFilePojo obj = (EventFilePojo) mFileDetailsList.get(0);
				String cgId = obj.e(); // holds the content-guid of file

				// invoke playback
				if (cgId.equalsIgnoreCase(aftResponse.a)) {
					XShareVideoPlayerActivity.startActivity(mActivity, obj.h());
				} else {
					ai.f();
				}
			} else {
				Toast.makeText(mAppContext, net.taldalor.xfinityshare.login.a.a_2.a(mAppContext, f.UE_MEDIA_STATUS_NOT_READY, R.string.error_media_status_not_ready), Toast.LENGTH_SHORT).show();
			}
			break;
		case RESOURCE_NOT_FOUND:
			Toast.makeText(mAppContext, net.taldalor.xfinityshare.login.a.a_2.a(mAppContext, f.UE_VIDEO_REMOVED_FROM_SERVER, R.string.error_video_deleted_on_server), Toast.LENGTH_SHORT)
					.show();
			break;
		case NO_CONNECTION:
			Toast.makeText(mAppContext, aftResponse.e, Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(mAppContext, aftResponse.e, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * A cover download success whose b() equals the event's g() reloads the thumbnail at feed
	 * cover size from field b, passing an empty string when b is empty. For any other result, the
	 * a() message shows when b() is empty or names this event.
	 */
	public void onEventMainThread(net.taldalor.xfinityshare.c.a.d response) {
		if (response == null) {
			ai.a();
		} else {
			ai.a();
			if ("api_download_cover_image_service_success".equalsIgnoreCase(response.a)) {
				if (response.b().equalsIgnoreCase(mEventDetails.g())) {
					int width = (int) getResources().getDimension(R.dimen.feed_cover_width);
					int height = (int) getResources().getDimension(R.dimen.feed_cover_height);

					au coverImageLoader = new au(mAppContext, width, height);
					ai.a();
					coverImageLoader.a(TextUtils.isEmpty(response.b) ? "" : response.b, mIvwThumbnail);
				}
			} else {
				if (TextUtils.isEmpty(response.b()) || response.b().equalsIgnoreCase(mEventDetails.g())) {
					Toast.makeText(mAppContext, response.a(), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * The delete task runs on the thread pool with the event's g() value, and the activity
	 * finishes at once without waiting for the result.
	 */
	@Override
	public void onDialogPositiveBtnClick(DialogFragment dialog, int requestCode) {
		if (requestCode == DELETE_CONFIRMATION) {
			c request = new c(mAppContext);
			request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mEventDetails.g());
			getActivity().finish(); // exit
		} else if (requestCode == SHOW_ERROR_MSG) {
			getActivity().finish(); // exit
		}
	}

	/**
	 * Returns the view captured in onCreateView, so it is null before that method runs.
	 */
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

}
