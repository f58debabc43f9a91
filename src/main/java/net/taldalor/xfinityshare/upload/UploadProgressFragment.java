/*
 * Shows one progress row per queued upload and passes the user's pause, resume and abort choices
 * to the upload service. On start a background task loads the UploadManager singleton. Only when
 * uploads exist are rows added and UploadEventService bound; onStop cancels that task and unbinds.
 * Once connected, the fragment subscribes for progress updates and refreshes the matching row on
 * the handler's thread. A row's view id is its task's id. The hosting activity is told through
 * uploadCompleteListner when the manager's queue is empty.
 */
package net.taldalor.xfinityshare.upload;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.List;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.dialogs.DialogBuilder;
import net.taldalor.xfinityshare.service.SConnAsynch;
import net.taldalor.xfinityshare.service.UploadEventService;
import net.taldalor.xfinityshare.service.UploadMessenger;
import net.taldalor.xfinityshare.ui.base.BaseFragment;
import net.taldalor.xfinityshare.utilities.AnimationUtils_PBA;
import net.taldalor.xfinityshare.utilities.Log;

public class UploadProgressFragment extends BaseFragment implements UploadEventService.ProgressUpdateSubscriber,
        UploadProgressView.UploadProgressListener {

    private static final String TAG     = UploadProgressFragment.class.getSimpleName();

    /**
     * Set only while a live service connection exists; passed to SConnAsynch along with mService.
     */
    boolean mBound                      = false;
    /**
     * Records whether bindService succeeded, so unbind only calls unbindService after a successful
     * bind and at most once per bind.
     */
    private boolean mBindRequested      = false;
    private GetUploadManager mGetUploadManager;
    private uploadCompleteListner mUploadCompleteListener;
    private LinearLayout mProgressPanel;
    private Context mAppContext;
    /**
     * Bound to the looper of the thread that constructs the fragment; posted view updates run
     * there.
     */
    private Handler mHandler            = new Handler();
    private UploadMessenger mService;

    @Override
    public boolean onBackPressed () {
        return false;
    }



    /**
     * If the activity does not implement uploadCompleteListner, the cast fails, only a warning is
     * logged, and the listener stays null.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mUploadCompleteListener = (uploadCompleteListner) activity;

        }
        catch(Exception exc)
        {
            Log.w(TAG, " No listner attached ", exc);
        }
        // The application context is used for binding and for the manager.
        mAppContext = activity.getApplicationContext();
    }



    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View rootView                   = inflater.inflate ( R.layout.upload_progress_stack, container, false );
        mProgressPanel                  = (LinearLayout) rootView.findViewById(R.id.progress_panel);
        return rootView;
    }


    @Override
    public void onStart ()
    {
        super.onStart();
        Log.d(TAG, "onStart() UploadProgressFragment");
        /*
        * do not invoke a bind if no active uploads are in progress
        * */
        mGetUploadManager = new GetUploadManager();
        mGetUploadManager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loading the singleton in doInBackground keeps its database reload off the main thread, and
     * onPostExecute then runs on the main thread, where views may change.
     */
    private class GetUploadManager extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected Void doInBackground (Void... params)
        {
            UploadManager.getInstance(mAppContext);
            return null;
        }
        @Override
        protected void onPostExecute (Void aVoid)
        {
            super.onPostExecute(aVoid);
            // With no uploads, no rows are added and no binding is made, so no progress updates
            // arrive.
            if(UploadManager.getInstance(mAppContext).getUploadEventCount() > 0)
            {
                addViews();
                bind();
            }
            else
            {
                Log.d(TAG, " No upload currently in progress; skipping call to bind(UploadEventService)");
            }
        }
    }

    private void bind(){

        Intent i                       = new Intent(mAppContext, UploadEventService.class);
        // bindService returns false when binding fails; that result is kept so unbind can skip the
        // unbind call.
        mBindRequested = mAppContext.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // cancel(false) lets a running doInBackground finish but keeps onPostExecute from running,
        // so no rows or binding are added after the fragment stops.
        if(mGetUploadManager != null)
            mGetUploadManager.cancel(false);
        unbind();
    }
    private void unbind(){
        if(mBindRequested)
        {
            mAppContext.unbindService(mConnection);
            mBindRequested = false;
            mBound = false;
        }
    }

    /**
     * Returns false only when the manager has no tasks; then the panel slides out and is cleared.
     * For a matching row, a completed task is removed from the manager and its row animated out;
     * any other state updates progress, status and controls. If the manager then reports no tasks,
     * the host activity is told that uploads are done.
     */
    private boolean updateViews(long uploadID)
    {
        final UploadManager uploadManager = UploadManager.getInstance(mAppContext);
        List<UploadTask> uploadTasks = uploadManager.getUploadEvents();
        boolean ret = false;

        if(uploadTasks.isEmpty())
        {
            AnimationUtils_PBA.animateWithEndAction(mAppContext, mProgressPanel,
                    R.anim.push_left_out, new Runnable()
                    {
                        @Override
                        public void run () {
                            mProgressPanel.removeAllViews();
                            mProgressPanel.setVisibility(View.GONE);
                        }
                    });
        }
        else
        {
            mProgressPanel.setVisibility(View.VISIBLE);
            for(UploadTask uploadTask : uploadTasks)
            {
                if(uploadTask.getTaskID() == uploadID)
                {
                    // Row ids are task ids cast to int, as set in addViews.
                    UploadProgressView v = ((UploadProgressView) mProgressPanel.findViewById((int)uploadID));
                    if(v != null)
                    {
                        if(uploadTask.getActionState() == UploadProgressState.UPS_COMPLETED)
                        {
                            uploadManager.removeTask(uploadID);
                            removeView(v);
                        }
                        else
                        {
                            v.setUploadProgress(uploadTask.getProgress());
                            v.setUploadStatus(uploadTask.getFriendlyStatus());
                            v.setPausableOption(uploadTask.isIsPausable());
                        }
                    }
                }
            }
            uploadTasks.clear();
            if(UploadManager.getInstance(mAppContext).getUploadEvents().isEmpty())
            {
                mUploadCompleteListener.uploadComplete();
            }
            ret = true;
        }
        return ret;
    }

    /**
     * The row is only hidden once the animation ends, not removed from the panel, so findViewById
     * can still find it.
     */
    private void removeView(final UploadProgressView v)
    {
        if(v != null)
        {
            AnimationUtils_PBA.animateWithEndAction(mAppContext, v,
                    R.anim.push_left_out, new Runnable()
                    {
                        @Override
                        public void run () {
                            v.setVisibility(View.GONE);
                        }
                    });
        }
    }
    private void removeView(int id)
    {

        UploadProgressView v;
        v = ((UploadProgressView) mProgressPanel.findViewById(id));

        removeView(v);

    }

    /**
     * Rebuilds every row from scratch. Completed tasks are dropped from the manager rather than
     * shown. Error rows keep the stored status, since getDisplayMessage returns the meta argument,
     * empty here, for errors.
     */
    private void addViews(){

        mProgressPanel.removeAllViews();
        List<UploadTask> uploadTasks = UploadManager.getInstance(mAppContext).getUploadEvents();
        for(UploadTask uploadTask: uploadTasks)
        {
            if(uploadTask.getActionState() == UploadProgressState.UPS_COMPLETED)
            {
                UploadManager.getInstance(mAppContext).removeTask(uploadTask.getTaskID());
            }
            else {
                UploadProgressView v = new UploadProgressView(getActivity());
                v.setId((int) uploadTask.getTaskID());
                v.setUploadProgressListener(this);
                if(uploadTask.getActionState() != UploadProgressState.UPS_ERROR)
                    v.setUploadStatus(UploadManager.getDisplayMessage(mAppContext, uploadTask, ""));
                else
                    v.setUploadStatus(uploadTask.getFriendlyStatus());
                v.setPausableOption(uploadTask.isIsPausable());
                // The cover is loaded into the row's thumbnail, with a placeholder shown until it
                // arrives.
                Glide.with(mAppContext)
                        .load(uploadTask.getCoverPath())
                        .placeholder(R.drawable.posterart_activstrm_upload_2x1)
                        .into((ImageView) v.findViewById(R.id.uploadThumb));
                mProgressPanel.addView(v);
            }
        }
    }


    /**
     * Posts the refresh to mHandler so view changes run on its thread; exceptions are logged so a
     * failed refresh does not reach the caller.
     */
    public void handleUpdate(long uploadID)
    {
        final long id = uploadID;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    updateViews(id);
                } catch (Exception exc) {
                    Log.w(TAG, " error updating views ", exc);
                }
            }
        }
        );
    }

    private ServiceConnection mConnection     = new ServiceConnection() {

        @Override
        public void onServiceConnected (ComponentName className, IBinder service)
        {
            Log.d(TAG, "Service connection: upload service");
            try
            {
                // The cast expects the service's binder type; any failure is logged and mBound
                // stays false.
                UploadEventService.UploadServiceBinder binder = (UploadEventService.UploadServiceBinder) service;
                mService                        = binder.getService();
                mBound                          = true;
                mService.subscribeForProgressUpdate(UploadProgressFragment.this);
            }
            catch (Exception e)
            {
                Log.e(TAG, e.getMessage(), e);
            }

        }

        @Override
        public void onServiceDisconnected (ComponentName arg0)
        {
            Log.d(TAG, "Service disconnection: upload service is destroyed");
            // This is called only when the connection is lost unexpectedly. Clearing mBound marks
            // the service unusable; unbind still releases the connection.
            mBound = false;
        }
    };


    /**
     * Runs when the abort dialog is confirmed; the id is the task id that onUploadCanceled set as
     * the dialog's target request code. The manager messages the service, marks the record aborted
     * and drops the task, and then the row is hidden.
     */
    @Override
    public void onDialogPositiveBtnClick (DialogFragment dialog, int id)
    {
        Log.d(TAG, "Abort upload request, id:" + id);
        UploadManager.getInstance(mAppContext).abortTask(mAppContext, id, mService);
        removeView(id);
    }


    /**
     * The view reports pause as true while its restart button is not shown. Pause goes straight to
     * the service, while abort first opens a confirmation dialog with text chosen by upload type.
     */
    @Override
    public void onUploadCanceled (int id, boolean pause)
    {
        Log.d(TAG, "Abort/Pause option selected, id:" + id + ", pause:" + pause);
        if(pause)
        {
            sendServiceMsg(UploadManager.UP_PAUSE_UPLOAD, (long)id);
            this.getView().announceForAccessibility(this.getString(R.string.upload_pause));
            // After pausing, the same button aborts, so its accessibility description changes to
            // match.
            mProgressPanel.findViewById(id).findViewById(R.id.cancelupload).setContentDescription(this.getString(R.string.cancel_upload));
        }
        else
            DialogBuilder.createBuilder(getFragmentManager())
                    .setButtonLabels(new int[]{R.string.ok, R.string.cancel})
                    .setCancellable(false)
                    .setMessage(this.getString(UploadManager.getInstance(mAppContext).getAbortMessage(mAppContext, id)))
                    .setTargetFragment(this,id)
                    .show(mAppContext, TAG);

    }


    @Override
    public void onUploadRestart (int id)
    {
        Log.d(TAG, "Resume upload request opted, id:" + id);
        sendServiceMsg(UploadManager.UP_RESTART_UPLOAD, (long)id);
        // After resuming, the button pauses again, and its description is updated to match.
        mProgressPanel.findViewById(id).findViewById(R.id.cancelupload).setContentDescription(this.getString(R.string.pause_upload));
        this.getView().announceForAccessibility(this.getString(R.string.upload_restart));

    }


    @Override
    public void updateAvailable (long uploadID)
    {
        handleUpdate(uploadID);
    }


    /**
     * Uses the serial executor so messages reach the service in the order sent; the current
     * mService and mBound travel with each message.
     */
    public void sendServiceMsg (int what, Object clientRefId)
    {
        SConnAsynch call = new SConnAsynch(what, clientRefId, mService, mBound);
        call.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public interface uploadCompleteListner
    {
        public void uploadComplete();
    }
}
