/*
 * Drives a trim from preview to hand-off. onCreateView reads the file path, upload type, chosen
 * contacts, origin flag and title from the host activity's intent and loads the video; its
 * onPrepared callback sizes both seek bars to the duration in milliseconds. The two bars hold the
 * start and end of the range, kept in order by onProgressChanged, and the play button previews
 * exactly that range until pausePreview stops it. The done button runs TrimTask, which cuts the
 * range off the main thread with VideoUtils.trimVideo, checks the cut's size against VideoShare's
 * policy and then calls continueShare to pick the next screen.
 */
package net.taldalor.xfinityshare.trimmer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.cameraroll.DescriptionHolderActivity;
import net.taldalor.xfinityshare.common.pojo.VideoThumbnailInfo;
import net.taldalor.xfinityshare.contacts.ShareToContactsHolderActivity;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.policies.VideoShare;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.utilities.IOUtils;
import net.taldalor.xfinityshare.utilities.XSDateUtils;
import net.taldalor.xfinityshare.utilities.XSFileUtils;

/**
 * Lets the user pick the start and end of the video handed to {@link net.taldalor.xfinityshare.record.Trimmer},
 * preview that range, and cuts it into a new file. A cut within the video size policy continues
 * the share: to the description screen when it came from there or contacts are already chosen,
 * else to the contacts screen.
 */
public class TrimmerFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final String EXTRA_UPLOAD_FILE_PATH = "TrimmerFragment.extra_upload_file_path";
    public static final String EXTRA_UPLOAD_TYPE = "extra_video_upload_type";
    public static final String EXTRA_IS_FROM_DESC_FRAG = "extra_is_from_desc_frag";
    public static final String EXTRA_TITLE = "extra_title";

    private VideoView mVideoView;
    private ImageView mPlayBtn;
    private SeekBar mStartBar;
    private SeekBar mEndBar;
    private TextView mRangeText;

    private String mVideoPath;
    private UploadActionType mUploadType;
    private ArrayList<SharedContact> mContacts;
    private boolean mFromDescription;
    private String mTitle;

    /**
     * Posted on the video view when a preview starts, so playback pauses at the end mark.
     * pausePreview removes it, so a stop left over from an earlier preview cannot cut a later one
     * short.
     */
    private final Runnable mStopAtEnd = new Runnable() {
        @Override
        public void run() {
            pausePreview();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trimmer_fragment, container, false);
        Intent intent = getActivity().getIntent();
        mVideoPath = intent.getStringExtra(EXTRA_UPLOAD_FILE_PATH);
        // With no type extra, the upload defaults to a video share.
        mUploadType = UploadActionType.fromValue(intent.getIntExtra(EXTRA_UPLOAD_TYPE, UploadActionType.ACTION_SHARE_VIDEO.getTypeId()));
        // Contacts travel under SharedContact's class name. A missing list becomes an empty one,
        // which continueShare reads as no contacts chosen yet.
        mContacts = intent.getParcelableArrayListExtra(SharedContact.class.getName());
        if (mContacts == null) {
            mContacts = new ArrayList<SharedContact>();
        }
        mFromDescription = intent.getBooleanExtra(EXTRA_IS_FROM_DESC_FRAG, false);
        mTitle = intent.getStringExtra(EXTRA_TITLE);

        mVideoView = (VideoView) view.findViewById(R.id.trim_video_view);
        mPlayBtn = (ImageView) view.findViewById(R.id.playbtn);
        mStartBar = (SeekBar) view.findViewById(R.id.trim_start);
        mEndBar = (SeekBar) view.findViewById(R.id.trim_end);
        mRangeText = (TextView) view.findViewById(R.id.trim_range);
        mPlayBtn.setImageResource(R.drawable.icn_actions_playtrim);
        mPlayBtn.setOnClickListener(this);
        view.findViewById(R.id.trim_done).setOnClickListener(this);
        mStartBar.setOnSeekBarChangeListener(this);
        mEndBar.setOnSeekBarChangeListener(this);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Both bars count milliseconds, since MediaPlayer.getDuration reports them; for a
                // 12000 ms clip each bar runs from 0 to 12000.
                mStartBar.setMax(mp.getDuration());
                mEndBar.setMax(mp.getDuration());
                // The end mark starts at the very end, so the untouched range is the whole video.
                mEndBar.setProgress(mp.getDuration());
                updateRange();
            }
        });
        mVideoView.setVideoPath(mVideoPath);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePreview();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.playbtn:
                if (mVideoView.isPlaying()) {
                    pausePreview();
                } else {
                    // Play always restarts from the start mark instead of resuming where the
                    // preview paused.
                    mVideoView.seekTo(mStartBar.getProgress());
                    mVideoView.start();
                    mPlayBtn.setImageResource(R.drawable.icn_actions_pausetrim);
                    // The delay is the length of the range: with the start at 2000 and the end at
                    // 7000, the preview pauses after 5000 ms.
                    mVideoView.postDelayed(mStopAtEnd, mEndBar.getProgress() - mStartBar.getProgress());
                }
                break;
            case R.id.trim_done:
                // An empty range, where end equals start, does nothing. The preview is paused
                // before the cut so it does not keep playing behind the task.
                if (mEndBar.getProgress() > mStartBar.getProgress()) {
                    pausePreview();
                    new TrimTask(mStartBar.getProgress(), mEndBar.getProgress()).execute();
                }
                break;
        }
    }

    private void pausePreview() {
        // Also reached from onPause and from the stop runnable; removing a callback that is not
        // queued has no effect.
        mVideoView.removeCallbacks(mStopAtEnd);
        mVideoView.pause();
        mPlayBtn.setImageResource(R.drawable.icn_actions_playtrim);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The start never passes the end and the end never comes before the start.
        if (seekBar == mStartBar && progress > mEndBar.getProgress()) {
            // setProgress calls this method again with the clamped value, which then passes both
            // checks and only updates the label. For example, with the end at 5000, dragging the
            // start to 6000 puts it back at 5000.
            seekBar.setProgress(mEndBar.getProgress());
        } else if (seekBar == mEndBar && progress < mStartBar.getProgress()) {
            seekBar.setProgress(mStartBar.getProgress());
        }
        updateRange();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when the finger lifts, so the frame shown matches the released bar without a
        // seek on every step of the drag.
        mVideoView.seekTo(seekBar.getProgress());
    }

    private void updateRange() {
        // Both marks go through XSDateUtils.getFormattedDuration into the trim_range string.
        mRangeText.setText(getString(R.string.trim_range, XSDateUtils.getFormattedDuration(mStartBar.getProgress()),
                XSDateUtils.getFormattedDuration(mEndBar.getProgress())));
    }

    /**
     * Hands the trimmed file on in the share flow.
     */
    private void continueShare(String trimmedPath) {
        VideoThumbnailInfo thumbnailInfo = new VideoThumbnailInfo(trimmedPath, 1);
        // Only a trim opened from the description screen for a stream goes back in stream mode. A
        // stream that has contacts but did not come from the description takes the video share
        // branch below.
        if (mFromDescription && mUploadType == UploadActionType.ACTION_STREAM) {
            DescriptionHolderActivity.startActivityForStream(getActivity(), trimmedPath, thumbnailInfo, mContacts, mTitle);
        } else if (mFromDescription || !mContacts.isEmpty()) {
            DescriptionHolderActivity.startActivityForVideoShare(getActivity(), trimmedPath, thumbnailInfo, mContacts, mTitle);
        } else {
            // With no origin and no contacts the user still has to choose recipients, so the
            // contacts screen opens with an empty title.
            ShareToContactsHolderActivity.startActivityForVideoShare(getActivity(), trimmedPath, thumbnailInfo, mContacts, "");
        }
        finishActivity();
    }

    private class TrimTask extends AsyncTask<Void, Void, String> {

        /**
         * Bar positions captured when done is pressed, so moving the bars during the cut does not
         * change it.
         */
        private final long mStartMs;
        private final long mEndMs;

        TrimTask(long startMs, long endMs) {
            mStartMs = startMs;
            mEndMs = endMs;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The cut goes to a new recording file, so the source video is left as it was.
                String trimmedPath = XSFileUtils.createFileForRecording();
                VideoUtils.trimVideo(mVideoPath, trimmedPath, mStartMs, mEndMs);
                return trimmedPath;
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String trimmedPath) {
            // The cut can finish after the user has left the screen; nothing is shown or started
            // then, and the new file is left in place.
            if (!isFragmentActive()) {
                return;
            }
            // On failure the screen stays open with the same marks, so another range can be tried.
            if (trimmedPath == null) {
                XShareAnalytics.logEventData(mAppContext, AnalyticsData.Event.TRIM_FAILED);
                Toast.makeText(mAppContext, R.string.trim_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            long size = new File(trimmedPath).length();
            // The size checked is that of the cut file, not the source. A cut the policy refuses
            // is deleted, and the user stays here to choose a different range.
            if (!VideoShare.getPolicy().allow(mAppContext, size)) {
                XSFileUtils.deleteFile(trimmedPath);
                String message = APIStub.getUserErrorMessage(mAppContext, APIStub.UserErrorKey.UE_MAX_VIDEO_SIZE_EXCEEDED_TRIM_REQUIRED,
                        getString(R.string.max_video_limit_trim_required));
                // The {size} placeholder of the message is filled with the cut's size in readable
                // units.
                Toast.makeText(mAppContext, message.replace("{size}", IOUtils.humanReadableByteCount(size, false, false)),
                        Toast.LENGTH_LONG).show();
                return;
            }
            XShareAnalytics.logEventData(mAppContext, AnalyticsData.Event.VIDEO_TRIMMED);
            continueShare(trimmedPath);
        }
    }
}
