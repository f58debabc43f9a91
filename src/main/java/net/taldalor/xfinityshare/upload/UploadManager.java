/*
 * Keeps one shared registry of upload tasks. Each task is tied to a database record and a status
 * notification, and progress reports from the upload service become status text the user can read.
 * getInstance builds the single instance on first use, and its constructor reloads every stored
 * upload event from the activity database. upload inserts a new event, queues its task and starts
 * the upload service. The progress methods find a task by its database id as the service reports
 * work. The abort methods message the service, mark the record aborted, drop the task and start
 * the delete service.
 */
package net.taldalor.xfinityshare.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.service.DeleteEventService;
import net.taldalor.xfinityshare.service.SConnAsynch;
import net.taldalor.xfinityshare.service.UploadEventService;
import net.taldalor.xfinityshare.service.UploadMessenger;
import net.taldalor.xfinityshare.utilities.Log;

public class UploadManager
{
    /**
     * Message codes sent to the upload service through SConnAsynch: abort is sent from this class,
     * pause and restart from the progress fragment.
     */
    public final static int UP_ABORT_UPLOAD        = 851;
    public final static int UP_CLIENT_REFERENCE    = 852;
    public final static int UP_UPDATE_VIEW         = 853;
    public final static int UP_PAUSE_UPLOAD        = 854;
    public final static int UP_RESTART_UPLOAD      = 855;

    private static final String TAG = UploadManager.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call and then shared by every caller for the life of
     * the process.
     */
    static private UploadManager uploadManager = null;
    private UploadQueue uploadQueue = null;


    /**
     * Synchronized so that two first calls cannot build two instances. Only the first caller's
     * context reaches the constructor; contexts passed on later calls are ignored.
     */
    static public synchronized UploadManager getInstance(Context context)
    {
        if(uploadManager == null)
        {
            uploadManager = new UploadManager(context);
        }
        return uploadManager;
    }
    /**
     * Reads the database, so callers such as the progress fragment make the first getInstance call
     * from a background thread.
     */
    private UploadManager(Context context)
    {
        uploadQueue = new UploadQueue();

        UploadEventPojo pojo;
        ArrayList<UploadEventPojo>  pojos;

        pojos = DBFactory.getActivityDB(context).fetchAllUploadEvents(context);
        if(pojos != null)
        {
            for (UploadEventPojo uploadEventPojo : pojos) {
                pojo                            = uploadEventPojo;
                UploadTask uploadTasks          = new UploadTask(pojo);
                String friendlyMessage          = pojo.getLastStatusMessage();
                // A status message stored with the event is shown as it is; only when it is null
                // or empty does the start message take its place.
                if(TextUtils.isEmpty(friendlyMessage))
                    friendlyMessage             = context.getString(R.string.upload_msg_start);
                uploadTasks.setFriendlyStatus(friendlyMessage);

                uploadTasks.setStatusNotification(context);
                uploadTasks.getStatusNotification().setContentText(uploadTasks.getFriendlyStatus());
                uploadTasks.getStatusNotification().show();
                /*
                 * if upload service is active then get state from it,
                 * otherwise assume the upload is paused
                 * */
                if (UploadEventService.isUploadEventBeingServiced(pojo.getId())) {
                    uploadTasks.copy(UploadEventService.getLastUploadState(pojo.getId()));
                } else {
                    uploadTasks.setActionState(UploadProgressState.UPS_PAUSED);
                    uploadTasks.setFriendlyStatus(context.getString(R.string.upload_msg_paused));
                }
                uploadQueue.add(uploadTasks);
            }
        }
    }

    /**
     * Precondition: fewer queued tasks than the configured limit. With a limit of 2 and two tasks
     * queued, a third call throws before anything is written.
     */
    public void upload(Context context, UploadEventPojo pojo) throws UploadException
    {
        int concurrentLimit = ConfigStub.getConcurrentUploadLimit(context);
        int count = uploadQueue.getCount();
        if(count >= concurrentLimit)
        {
            throw new UploadException("Upload Limit Reached");
        }
        Log.d(TAG, "Uploading asset : " + pojo.toString());
        // Inserting first yields the id that becomes the pojo id, the queue key for every later
        // lookup, and the argument that starts the service.
        long databaseID                       = DBFactory.getActivityDB(context).insertUploadEvent(context, pojo);
        pojo.setId(databaseID);
        UploadTask uploadTasks                = new UploadTask(pojo);
        uploadTasks.setFriendlyStatus(context.getString(R.string.upload_msg_start));
        uploadTasks.setStatusNotification(context);
        uploadTasks.getStatusNotification().setContentText(uploadTasks.getFriendlyStatus());
        uploadTasks.getStatusNotification().show();
        uploadQueue.add(uploadTasks);
        UploadEventService.startService(context,
                databaseID);
    }

    public List<UploadTask> getUploadEvents()
    {
        return uploadQueue.getUploadEvents();
    }

    public int getUploadEventCount()
    {
        List<UploadTask> uploadTasks = uploadQueue.getUploadEvents();
        return uploadTasks == null ? 0 : uploadTasks.size();
    }

    /**
     * Returns the updated task, or null when the id is unknown or the task is paused. A paused
     * task ignores service reports until resumeUploadTask sets it back to started. On completion
     * or error the notification shows the final text and is then removed, but the task stays
     * queued until removeTask.
     */
    public UploadTask progressStateChanged(Context context, long taskID, UploadProgressState state, String meta)
    {
        UploadTask uploadTasks = uploadQueue.getUploadTask(taskID);
        UploadTask tmpTask = null;
        if(uploadTasks != null)
        {
            if(uploadTasks.getActionState() != UploadProgressState.UPS_PAUSED) {
                uploadTasks.setActionState(state);
                String friendlyDisplayMessage = getDisplayMessage(context, uploadTasks, meta);
                uploadTasks.setFriendlyStatus(friendlyDisplayMessage);
                uploadTasks.getStatusNotification().setContentText(friendlyDisplayMessage);
                uploadTasks.getStatusNotification().show();
                if (uploadTasks.getActionState() == UploadProgressState.UPS_COMPLETED) {
                    uploadTasks.getStatusNotification().remove();
                } else if (uploadTasks.getActionState() == UploadProgressState.UPS_ERROR) {
                    uploadTasks.getStatusNotification().remove();
                }

                tmpTask = uploadTasks;
            }
        }

        return tmpTask;
    }

    /**
     * Unknown ids are ignored; otherwise the notification is removed along with the queued task.
     */
    public void removeTask(long taskID)
    {
        UploadTask uploadTasks = uploadQueue.getUploadTask(taskID);
        if(uploadTasks!= null)
        {
            uploadTasks.getStatusNotification().remove();
            uploadQueue.remove(taskID);
        }
    }
    /**
     * Used by pause and resume; unlike progressStateChanged, it applies the state even when the
     * task is currently paused.
     */
    private void setTaskStatus(Context context, UploadTask uploadTasks, UploadProgressState uploadstate, String meta){
    	if(uploadTasks!=null){
            uploadTasks.setActionState(uploadstate);
            String friendlyDisplayMessage = UploadManager.getDisplayMessage(context, uploadTasks, meta);
            uploadTasks.setFriendlyStatus(friendlyDisplayMessage);
            uploadTasks.getStatusNotification().setContentText(friendlyDisplayMessage);
            uploadTasks.getStatusNotification().show();
    		
    	}
    }
    public void pauseUploadTask(Context context, long taskID){
    	UploadTask uploadTasks = uploadQueue.getUploadTask(taskID);
    	if(uploadTasks!=null){
    		setTaskStatus(context, uploadTasks, UploadProgressState.UPS_PAUSED, "");
    	}
    }
    /**
     * Setting the uploaded count and progress back to zero makes the asset counter in the message
     * start again from the first asset.
     */
    public void resumeUploadTask(Context context, long taskID){
    	UploadTask uploadTasks = uploadQueue.getUploadTask(taskID);
    	if(uploadTasks!=null){
    		setTaskStatus(context, uploadTasks, UploadProgressState.UPS_STARTED, "");
    		uploadTasks.setTotalAssetsUploaded(0);
    		uploadTasks.clearUploadProgress();
    	}
    }
    /**
     * Example: 2 of 5 assets uploaded becomes 3, so during progress getDisplayMessage then shows
     * asset 4 of 5.
     */
    public void incrementUploadedAssetCount(Context context, long taskID)
    {
        UploadTask uploadTasks = uploadQueue.getUploadTask(taskID);
        if(uploadTasks !=null) {
        	uploadTasks.setTotalAssetsUploaded(uploadTasks.getTotalAssetsUploaded()+1);
            String friendlyDisplayMessage = UploadManager.getDisplayMessage(context, uploadTasks, "");
            uploadTasks.setFriendlyStatus(friendlyDisplayMessage);
            uploadTasks.getStatusNotification().setContentText(friendlyDisplayMessage);
            uploadTasks.getStatusNotification().show();
        }
    }

    /**
     * Only the notification's progress bar is updated here; the status text keeps its last value.
     */
    public void updateProgressValue(Context context, long taskID, long progress, String meta)
    {
        UploadTask uploadTasks = uploadQueue.getUploadTask(taskID);
        if(uploadTasks != null)
        {
            uploadTasks.setUploadProgress(meta, progress);
            uploadTasks.getStatusNotification().setProgress(uploadTasks.getProgress());
            uploadTasks.getStatusNotification().show();
        }
    }
    /**
     * Static so the fragment can build row text as well. The asset number shown is uploaded + 1,
     * capped at the total: with 4 of 4 uploaded it stays at 4 instead of 5.
     */
    public static String getDisplayMessage(Context context, UploadTask uploadTask, String meta)
    {
    	String message = "";
        UploadActionType type = uploadTask.getUploadType();
        int currentAsset = (uploadTask.getTotalAssetsUploaded()+1) > uploadTask.getTotalAssets()?
        		uploadTask.getTotalAssets():(uploadTask.getTotalAssetsUploaded()+1);
        switch(uploadTask.getActionState())
        {
            case UPS_STARTED:
                message = context.getString(R.string.upload_msg_start);
            break;
            
            case UPS_META_COMPLETE:
            case UPS_PROGRESS:
               
                // Video and stream uploads show one fixed label whatever the asset count.
                if(type == UploadActionType.ACTION_SHARE_VIDEO || type == UploadActionType.ACTION_STREAM){
                	message = context.getString(R.string.upload_video_label);
                }
                else if(uploadTask.getTotalAssets()== 1){
                	message = context.getString(R.string.upload_single_photo_progress); 
                }
                else{
                	message = context.getString(R.string.upload_multiple_photos_progress,
                            currentAsset, uploadTask.getTotalAssets());
                }
                
            	break;
            case UPS_UPLOAD_COMPLETE:
                message = context.getString(R.string.upload_msg_finishing);
                break;
            case UPS_COMPLETED:
                message = context.getString(R.string.upload_msg_complete);
                 break;
            case UPS_ERROR:
                // errors keep the message supplied by the caller
                message = meta;
              break;
            case UPS_PAUSED:
            	message = context.getString(R.string.upload_msg_paused);
            	break;
              // UPS_UNKNOWN and any state not listed above give an empty message.
              default:
            	message = "";    	
        }
        
        return message;
    }

    /**
     * Aborts one task, then has the delete service process all events.
     */
    public void abortTask (Context context, long taskID, UploadMessenger service)
    {
        Log.d(TAG, "Aborting upload, id:" + taskID);
        abortTaskAndCleanup(context, taskID, service);
        DeleteEventService.startServiceForAll(context);
    }

    /**
     * Applies the same per-task cleanup to every queued task, then starts the delete service once.
     */
    public void abortTask (Context context, UploadMessenger service)
    {
        Log.d(TAG, "Aborting all uploads ... ");
        List<UploadTask> list = getUploadEvents();
        if (list != null) {
            for (UploadTask task : list) {
                abortTaskAndCleanup(context, task.getTaskID(), service);
            }
        }
        DeleteEventService.startServiceForAll(context);
    }

    /**
     * The service is messaged only when a messenger is given, with its bound flag passed as true.
     * The database record is marked aborted and the task dropped in every case.
     */
    private void abortTaskAndCleanup (Context context, long taskID, UploadMessenger service)
    {
        if(service != null) {
            SConnAsynch call = new SConnAsynch(UP_ABORT_UPLOAD, taskID, service, true);
            call.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

        DBFactory.getActivityDB(context)
                .markUploadEventAsAborted(context, taskID);
        removeTask(taskID);
    }

    /**
     * Picks the text for the discard confirmation: stream uploads get their own message; every
     * other upload, and any id not in the queue, gets the generic one.
     */
    public int getAbortMessage (Context context, int id)
    {
        List<UploadTask> list = getUploadEvents();

        if(list != null)
        {
            for(UploadTask task: list)
            {
                if(id == task.getTaskID())
                {
                    return (UploadActionType.ACTION_STREAM == task.getUploadType()) ? R.string.discard_recorded_stream_upload_overlay : R.string.discard_upload_overlay;
                }
            }
        }
        return R.string.discard_upload_overlay;
    }




    /**
     * Unknown ids report 0.
     */
    public int getUploadProgress (Context context, long taskID)
    {
    	UploadTask uploadTasks  = uploadQueue.getUploadTask(taskID);
        return uploadTasks == null ? 0 : uploadTasks.getProgress();
    }

    /**
     * Unknown ids are ignored.
     */
    public void setRetryCount(Context context, long taskID, int retryCount)
    {
        UploadTask uploadTasks = uploadQueue.getUploadTask(taskID);
        if(uploadTasks!= null)
        {
            uploadTasks.setNumRetries(retryCount);
        }
    }
}
