/*
 * Shows one event photo in a zoomable image view, loaded either from a local file or from a remote
 * media URL that may need refreshing. getInstance packs the file record and its position into the
 * arguments. onCreateView uses the position for the content description, and onActivityCreated
 * starts the load. A local path goes straight to Glide. Otherwise a background task asks
 * XCloudLinkVerifier whether the stored URL still works and, if not, fetches a fresh record and
 * saves it to the activity DB before loading a cover image. Every Glide target in flight is kept
 * in mPhotoTarget so onDestroyView can cancel it.
 */
package net.taldalor.xfinityshare.streaming;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ortiz.touch.TouchImageView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.api.GetFileAPI;
import net.taldalor.xfinityshare.api.XCloudLinkVerifier;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.GeneralAPIException;
import net.taldalor.xfinityshare.common.http.ServerAPIErrorException;
import net.taldalor.xfinityshare.common.http.SessionExpiredException;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.utilities.ImageUtils;
import net.taldalor.xfinityshare.utilities.Log;

public class PhotoSlideHolderFragment extends BaseFragment {
    private static final String EXTRA_PHOTO_DATA = "net.taldalor.xfinityshare.extra.photodata";
    private static final String EXTRA_PHOTO_COUNT = "net.taldalor.xfinityshare.extra.photocount";
    /**
     * Set in onCreateView, which runs before onActivityCreated, so it already exists when either
     * load path begins and when the callbacks write the bitmap into it.
     */
    private TouchImageView mPhoto;

    /**
     * May be replaced on the background thread by getMediaUrl when the link has to be refreshed.
     */
    private EventFilePojo mEventFile;
    /**
     * The application context is used for the API calls and the DB write made off the main thread,
     * so those calls do not hold on to the activity.
     */
    private Context mAppContext;
    /**
     * A SimpleTarget is not bound to mPhoto, so Glide.clear(mPhoto) alone would not cancel it;
     * keeping it here lets onDestroyView clear it separately.
     */
    private SimpleTarget<Bitmap> mPhotoTarget;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppContext = activity.getApplicationContext();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getInstance stores the record as a nested Bundle under EXTRA_PHOTO_DATA.
        mEventFile = EventFilePojo.fromBundle(getArguments().getBundle(EXTRA_PHOTO_DATA));

        // With neither a local path nor a URL there is nothing to load, and the view keeps
        // whatever the layout gives it.
        if (mEventFile == null
                || (TextUtils.isEmpty(mEventFile.getLocalMediaPath()) && TextUtils
                .isEmpty(mEventFile.getMediaUrl()))) {
            return;
        }

        // The local path wins whenever it is non-empty, even if a URL is also set.
        if (!TextUtils.isEmpty(mEventFile.getLocalMediaPath())) {
            Log.d(TAG, mEventFile.getLocalMediaPath());
            mPhotoTarget = Glide.with(getActivity()).load(mEventFile.getLocalMediaPath()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    mPhoto.setImageBitmap(resource);
                }
            });
        } else {
            // The URL branch makes blocking network calls, so it runs in an AsyncTask. The task is
            // not stored; onPostExecute checks that the fragment is still active before it touches
            // the view.
            GetMediaUrlAsync getMediaUrlAsync = new GetMediaUrlAsync(getActivity().getApplicationContext());
            getMediaUrlAsync.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_slide_view, parent, false);
        mPhoto = (TouchImageView) view.findViewById(R.id.uploaded_photo);
        mPhoto.setContentDescription(
                getResources().getString(R.string.photo_title) + (getArguments().getInt(EXTRA_PHOTO_COUNT) + 1));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Glide.clear(mPhoto);
        if (mPhotoTarget != null) {
            Glide.clear(mPhotoTarget);
            // Cleared to null so a later onDestroyView does not clear the same target again.
            mPhotoTarget = null;
        }
    }

    /**
     * eventFilePojo must be non-null because its toBundle is called. photoCount is used only for
     * the content description.
     */
    public static PhotoSlideHolderFragment getInstance(EventFilePojo eventFilePojo, int photoCount) {
        PhotoSlideHolderFragment photoSlideHolderFragment = new PhotoSlideHolderFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_PHOTO_DATA, eventFilePojo.toBundle());
        bundle.putInt(EXTRA_PHOTO_COUNT, photoCount);
        photoSlideHolderFragment.setArguments(bundle);
        return photoSlideHolderFragment;
    }

    private class GetMediaUrlAsync extends AsyncTask<Void, Void, String> {
        private String mMediaUrl;
        private Context mContext;

        public GetMediaUrlAsync(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(Void... voids) {
            final String url = getMediaUrl();
            // The result travels through mMediaUrl rather than the return value, so onPostExecute
            // reads the field and its url parameter is null.
            mMediaUrl = url;
            return null;
        }

        @Override
        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            if (isFragmentActive()) {
                // Loads the URL that ImageUtils.getCoverUrl builds from the resolved media URL,
                // and stores the new target so onDestroyView can clear it.
                mPhotoTarget = Glide.with(getActivity()).load(ImageUtils.getCoverUrl(mContext, mMediaUrl)).asBitmap()
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                mPhoto.setImageBitmap(resource);
                            }
                        });
            }
        }
    }

    /**
     * Returns the stored URL unless the verifier reports it invalid; in that case the record is
     * refetched and its URL is used. Any exception is logged and the URL read first is returned.
     * For example, SUCCESS keeps the URL, RESOURCE_NOT_FOUND triggers a refresh, and NO_CONNECTION
     * throws GeneralAPIException, which is caught, so the original URL is loaded.
     */
    private String getMediaUrl() {
        String url = mEventFile.getMediaUrl();
        Log.d("ss", "Url checking, url:" + url);
        try {
            if (!checkURLValidity(mEventFile)) {
                mEventFile = refreshEventFile(mEventFile);
                url = mEventFile.getMediaUrl();
            }
        } catch (Exception e) {
            Log.e("ss", e.getMessage(), e);
        }

        return url;
    }

    /**
     * Fetches the record by its file GUID. On SUCCESS it writes the new record to the activity DB
     * so later reads see the fresh URL; each other listed status becomes one of the three
     * exceptions.
     */
    private EventFilePojo refreshEventFile(EventFilePojo eventFilePojo)
            throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException {

        EventFilePojo newEventFile = null;
        ApiResponse<EventFilePojo> apiResponse = new GetFileAPI(mAppContext, eventFilePojo.getFileGuid())
                .makeCall(mAppContext);

        switch (apiResponse.getStatus()) {
            case SUCCESS:

                newEventFile = apiResponse.getResponseData();

                DBFactory.getActivityDB(mAppContext).updateEventFile(newEventFile);

                break;
            case SESSION_INVALID:
                throw new SessionExpiredException(apiResponse.getResponseMessage());
            case GENERAL_ERROR:
            case NO_CONNECTION:
                throw new GeneralAPIException(apiResponse.getResponseMessage());
            case API_ERROR:
            case NO_DATA_CHANGE:
            case RESOURCE_NOT_FOUND:
            case CUSTOM_STATE_1:
            case CUSTOM_STATE_2:
            case ABORTED:
                throw new ServerAPIErrorException(apiResponse.getResponseMessage());
        }

        return newEventFile;
    }

    /**
     * Returns true only for SUCCESS and false for RESOURCE_NOT_FOUND or CUSTOM_STATE_1, which are
     * the only cases that lead getMediaUrl to refresh. A SESSION_INVALID status throws
     * SessionExpiredException, GENERAL_ERROR and NO_CONNECTION throw GeneralAPIException, and any
     * other status throws ServerAPIErrorException.
     */
    private boolean checkURLValidity(EventFilePojo eventFilePojo)
            throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException {

        boolean valid = false;

        ApiResponse<String> apiResponse = new XCloudLinkVerifier(mAppContext, eventFilePojo.getMediaUrl())
                .makeCall(mAppContext);

        switch (apiResponse.getStatus()) {
            case SUCCESS:
                valid = true;
                break;
            case RESOURCE_NOT_FOUND:
            case CUSTOM_STATE_1:
                valid = false;
                break;
            case SESSION_INVALID:
                throw new SessionExpiredException(apiResponse.getResponseMessage());
            case GENERAL_ERROR:
            case NO_CONNECTION:
                throw new GeneralAPIException(apiResponse.getResponseMessage());
            default:
                throw new ServerAPIErrorException(apiResponse.getResponseMessage());
        }

        return valid;
    }
}
