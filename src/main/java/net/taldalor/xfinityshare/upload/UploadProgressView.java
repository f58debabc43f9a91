/*
 * One upload row: thumbnail, progress bar, status text, a cancel/pause button and a restart
 * button. Clicks are reported to an UploadProgressListener with the view's own id, which the
 * fragment sets to the task id. Whether the restart button shows decides the mode: while it is
 * hidden, the cancel button pauses; while it is shown, the button aborts.
 */
package net.taldalor.xfinityshare.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.taldalor.xfinityshare.R;

public class UploadProgressView extends FrameLayout implements View.OnClickListener{

    private ImageView mUploadIcon;
    private ProgressBar mProgressBar;
    private TextView mStatus;
    private ImageView mCancel;
    private View mRestart;
    private UploadProgressListener mListener;

    public UploadProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    public UploadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }



    public UploadProgressView(Context context) {
        super(context);
        init(context);
    }

    public void setUploadProgressListener(UploadProgressListener listener)
    {
        this.mListener = listener;
    }

    /**
     * Inflates the child layout into this frame; restart starts hidden, so a new row begins in the
     * running mode where cancel means pause.
     */
    private void init(Context context)
    {
        LayoutInflater factory      = LayoutInflater.from ( context );
        factory.inflate(R.layout.upload_fragment_child, this);
        mUploadIcon                 = (ImageView) findViewById(R.id.uploadThumb);
        mProgressBar                = (ProgressBar) findViewById(R.id.progressnew);
        mStatus                     = (TextView) findViewById(R.id.uploadStatus);
        mCancel                     = (ImageView) findViewById(R.id.cancelupload);
        mCancel.setOnClickListener(this);
        mRestart                    = findViewById(R.id.restartupload);
        mRestart.setOnClickListener(this);
        mRestart.setVisibility(View.GONE);
    }

    public void setUploadIcon(Bitmap bitmap)
    {
        mUploadIcon.setImageBitmap(bitmap);
    }

    public void setUploadIcon(int resid)
    {
        mUploadIcon.setImageResource(resid);
    }

    public void setUploadIcon(Drawable drawable)
    {
        mUploadIcon.setImageDrawable(drawable);
    }

    public void setUploadStatus(CharSequence status)
    {
        mStatus.setText(status);
    }

    public void setUploadProgress(int progress)
    {
        mProgressBar.setProgress(progress);
    }

    /**
     * True shows the restart button and abort icon and hides the progress bar; false shows the
     * progress bar and pause icon and hides restart.
     */
    public void setPausableOption(boolean isPausable){
    	if(isPausable){
    		mRestart.setVisibility(View.VISIBLE);
    		mProgressBar.setVisibility(View.GONE);
    		mCancel.setImageDrawable(getResources().getDrawable(R.drawable.icn_activstrm_cancelupload));
    	}
    	
    	else{
    		mRestart.setVisibility(View.GONE);
    		mProgressBar.setVisibility(View.VISIBLE);
    		mCancel.setImageDrawable(getResources().getDrawable(R.drawable.icn_activstrm_pauseupload));
    	}
    }

    public interface UploadProgressListener
    {
        public void onUploadCanceled(int id, boolean pause);
        public void onUploadRestart(int id);
    }

	/**
	 * With no listener set, clicks do nothing at all, not even the visible mode change.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.restartupload:
			if(mListener!=null){
				mListener.onUploadRestart(getId());
				mRestart.setVisibility(View.GONE);
	    		mProgressBar.setVisibility(View.VISIBLE);
	    		mCancel.setImageDrawable(getResources().getDrawable(R.drawable.icn_activstrm_pauseupload));
			}
			break;
		case R.id.cancelupload:
			boolean pause = false;
			// isShown is also false when the row or one of its ancestors is not visible, which
			// makes the click count as a pause.
			if(!mRestart.isShown()){pause = true;}
			if(mListener!=null){
				mListener.onUploadCanceled(getId(), pause);
				// After either choice the row takes the paused look; the cancel icon only changes
				// when pausing, as after an abort it already shows cancel.
				mRestart.setVisibility(View.VISIBLE);
	    		mProgressBar.setVisibility(View.GONE);
				if(pause){mCancel.setImageDrawable(getResources().getDrawable(R.drawable.icn_activstrm_cancelupload));}
			}
			break;
		}
		
	}
}
