/*
 * Shows one page of a video cast slideshow. getInstance stores the item and page position. The
 * page shows a thumbnail loaded by the host and a play button whose taps alternate between
 * playVideo and pauseVideo on the host. The host must be a CastVideosActivity, since every host
 * call casts getActivity() to it. videoStatus records which call was made last.
 */
package net.taldalor.xfinityshare.gallery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.sharecast.CastVideosActivity;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * Fragment class to load VIDEOS while swiping on slide show.
 */

public class GalleryVideoItemHolderFragment extends BaseFragment implements View.OnClickListener
{

    private static final String EXTRA_VIDEOCOUNT = "net.taldalor.xfinityshare.extra.videocount";

    private static final String EXTRA_VIDEODATA = "net.taldalor.xfinityshare.extra.videodata";

    protected static final String TAG = GalleryVideoItemHolderFragment.class.getSimpleName();

    /*
     * Captures the state of the currently played video in the view for casting.
     */
    private enum VideoStatus
    {
        /**
         * Each status carries an int id that fromValue maps back to the status.
         */
        NONE(0), PLAYING(1), PAUSED(2);
        private int typeId;

        private VideoStatus(int id) {
            this.typeId = id;
        }

        public final int getTypeId() {
            return this.typeId;
        }

        /**
         * Returns the VideoStatus for the corresponding id, or NONE if no status matches.
         */
        public static VideoStatus fromValue(int id) {
            // Linear search over the three values.
            for (VideoStatus type : values()) {
                if (type.getTypeId() == id) {
                    return type;
                }
            }
            // An unmatched id, such as 5, gives NONE.
            return NONE;
        }
    }

    private ImageView mVideoImageView;

    private ImageView mPlayBtn;

    /**
     * Set in onActivityCreated and toggled in onClick.
     */
    VideoStatus videoStatus;

    private MediaItem mMediaItem;

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sets the play icon again, without changing videoStatus.
        mPlayBtn.setImageResource(R.drawable.icn_actions_playtrim);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause sets the play icon again, without changing videoStatus.
        mPlayBtn.setImageResource(R.drawable.icn_actions_playtrim);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMediaItem = (MediaItem) getArguments().getParcelable(EXTRA_VIDEODATA);

        // Default video status is playing.
        videoStatus = VideoStatus.PLAYING;

        // Loading is skipped when the item is missing or its URI string is empty.
        if (null == mMediaItem || TextUtils.isEmpty(mMediaItem.getURI().toString())) {
            return;
        }

        ((CastVideosActivity) getActivity()).loadImage(mMediaItem, mVideoImageView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.video_slide_view, container, false);

        mVideoImageView = (ImageView) rootView.findViewById(R.id.uploaded_photo);
        mPlayBtn = (ImageView) rootView.findViewById(R.id.playbtn);

        // The description is the video label followed by position plus one, so page 2 reads as
        // video 3.
        mVideoImageView.setContentDescription(getResources().getString(R.string.video_icon_desc)
                + (getArguments().getInt(EXTRA_VIDEOCOUNT) + 1));

        // Play-button taps go to onClick, and the rest of the view has no listener.
        mPlayBtn.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((CastVideosActivity) getActivity()).unLoadImage(mMediaItem);
    }

    public static GalleryVideoItemHolderFragment getInstance(MediaItem mediaItem, int position) {
        GalleryVideoItemHolderFragment galleryItemHolderFragment = new GalleryVideoItemHolderFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_VIDEODATA, mediaItem);
        bundle.putInt(EXTRA_VIDEOCOUNT, position);
        galleryItemHolderFragment.setArguments(bundle);
        return galleryItemHolderFragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(final View view) {
        Log.d(TAG, "Clicked ... ");

        switch (view.getId()) {
            case R.id.playbtn:

                // Because the status starts as PLAYING, the first tap sets PAUSED, shows the pause
                // icon and calls pauseVideo. The next tap sets PLAYING and calls playVideo.
                if (videoStatus == VideoStatus.PAUSED) {
                    videoStatus = VideoStatus.PLAYING;
                    mPlayBtn.setImageResource(R.drawable.icn_actions_playtrim);
                    ((CastVideosActivity) getActivity()).playVideo(mMediaItem);
                } else {
                    videoStatus = VideoStatus.PAUSED;
                    mPlayBtn.setImageResource(R.drawable.icn_actions_pausetrim);
                    ((CastVideosActivity) getActivity()).pauseVideo(mMediaItem);
                }
                break;
        }
    }

}
