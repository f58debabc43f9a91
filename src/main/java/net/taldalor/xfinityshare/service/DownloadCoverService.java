/*
 * Downloads missing event cover images one at a time and records each saved path. makeCall reads a
 * map of file GUID to cover URL from the activity database, submits one DownloadCoverImageTask per
 * non-empty URL to a single-thread executor, then waits on the futures in submission order. Each
 * task calls the download API, saves the returned path to the database and posts a success event.
 * On failure a task returns a DownloadResult whose flag tells makeCall whether to cancel the
 * remaining downloads. Events go out through the default EventBus, both from the worker thread and
 * from makeCall.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.taldalor.xfinityshare.api.DownloadCoverImageAPI;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.GeneralAPIException;
import net.taldalor.xfinityshare.common.http.ServerAPIErrorException;
import net.taldalor.xfinityshare.common.http.SessionExpiredException;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Download_Cover_Image_Event;
import net.taldalor.xfinityshare.utilities.DiskIOException;
import net.taldalor.xfinityshare.utilities.Log;

public class DownloadCoverService extends BaseXCommService {

    public static final String ACTION_SUCCESS = "api_download_cover_image_service_success";
    public static final String ACTION_FAILURE = "api_download_cover_image_service_failure";

    private static final String TAG = DownloadCoverService.class.getSimpleName();

    /**
     * Taken once per service instance and handed to every task it submits, so all downloads from
     * this instance share one trace id.
     */
    private String mTraceID = XTaskTracker.getTrackerId();

    public DownloadCoverService() {
        super(TAG);
    }

    public static void startService(Context context){
        Intent intent = new Intent(context, DownloadCoverService.class);
        context.startService(intent);
    }

    @Override
    protected SessionStatus makeCall(Intent intent) {

        // Held in a one-element array so the loop below can overwrite it; the value returned is
        // the session status of the last result read, not a combination of all of them.
        final SessionStatus[] status = {SessionStatus.SESSION_FINE};


        HashMap<String, String> coverList = DBFactory.getActivityDB(getApplicationContext()).getMisingEventCoverList();

        // A null or empty map returns SESSION_FINE without creating an executor.
        if (coverList == null || coverList.isEmpty()) {
            Log.d(TAG, "No cover paths to process, exiting");
            return status[0];
        }

        // One worker thread means downloads run strictly one after another in the order submitted,
        // which is what lets one failure stop the rest.
        ExecutorService downloadService = Executors.newSingleThreadExecutor();

        Future<DownloadResult> future;

        ArrayList<Future<DownloadResult>> aList = new ArrayList<>();

        for (Map.Entry<String, String> entry : coverList.entrySet()) {
            String fileGuid = entry.getKey();
            String coverUrl = entry.getValue();
            // Entries with a null or empty URL are skipped and never produce a result or an event.
            if (!TextUtils.isEmpty(coverUrl)) {
                future = downloadService.submit(new DownloadCoverImageTask(getApplicationContext(), fileGuid, coverUrl, mTraceID));
                aList.add(future);
            }
        }

        boolean stopTask = false;

        // Futures are read in submission order. Example: covers A, B and C where B hits a
        // GeneralAPIException: A yields SESSION_FINE with the flag off, B sets stopTask and a
        // failure event is posted for B's GUID, C is cancelled, and SESSION_FINE is returned.
        for (Future<DownloadResult> aJob : aList) {
            try {
                // cancel(true) keeps a queued task from starting and interrupts one already
                // running; a task that finished before this point has already saved its path and
                // posted its success event.
                if (stopTask) {
                    //skip processing any successive calls
                    aJob.cancel(true);
                } else {
                    // get() blocks until this task finishes, so the loop never runs ahead of the
                    // worker.
                    DownloadResult result = aJob.get();
                    Log.d(TAG, "Download result received:" +result.toString());
                    stopTask = result.stopFurtherExecution;
                    status[0] = result.sessionStatus;

                    // An expired session posts no failure event and SESSION_EXPIRED is returned
                    // instead. Results whose flag is off, such as server errors or unexpected
                    // exceptions, post no failure event at all, only a log line in the task.
                    if (stopTask && status[0] != SessionStatus.SESSION_EXPIRED) {
                        //Send Local broadcast
                        sendLocalBroadcast(ACTION_FAILURE, result.message, "", result.fileGuid);
                    }

                }
            } catch (InterruptedException e) {
                Log.w(TAG, "Ignoring :: Task was interrupted");
            } catch (ExecutionException e) {
                Log.w(TAG, "Ignoring :: Execution exception");
            } catch (CancellationException e) {
                Log.w(TAG, "Ignoring :: Task was cancelled");
            }
        }


        // shutdown() accepts no new work and does not wait for a task that is still running.
        downloadService.shutdown();

        return status[0];
    }


    /**
     * Value object a task returns to makeCall; stopFurtherExecution decides whether the remaining
     * queued downloads are cancelled.
     */
    public static class DownloadResult {
        public SessionStatus sessionStatus;

        public boolean stopFurtherExecution;

        public String fileGuid;

        public String message;

        public DownloadResult(SessionStatus sessionStatus, String msgStr, String fGuid, boolean stopFutureExecution) {
            this.sessionStatus = sessionStatus;
            this.message = msgStr;
            fileGuid = fGuid;
            stopFurtherExecution = stopFutureExecution;
        }

        @Override
        public String toString() {
            String msg = "{";
            msg += "status:" + sessionStatus.name();
            msg += ", flag:" + stopFurtherExecution;
            msg += ", guid:" + fileGuid;
            msg += ", msg:" + message;
            msg += "}";

            return msg;
        }
    }

    /**
     * Callable run on the executor thread for one cover. It catches every Exception itself, so
     * makeCall's get() receives a DownloadResult rather than an ExecutionException.
     */
    public static class DownloadCoverImageTask implements Callable<DownloadResult> {


        private final static String TAG = DownloadCoverImageTask.class.getSimpleName();

        private Context mContext;
        private String mFGuid;
        private String mCoverURL;
        private String mTraceID;

        public DownloadCoverImageTask(Context context, String fileGuid, String coverURL, String traceId) {
            this.mContext = context;
            this.mFGuid = fileGuid;
            this.mCoverURL = coverURL;
            this.mTraceID = traceId;
        }


        @Override
        public DownloadResult call() {
            DownloadResult downloadResult;
            String coverPath;

            try {
                // The database write and the success event happen only after the download returns
                // a path; any exception skips both.
                coverPath = downloadCoverImage(mCoverURL, mFGuid, mTraceID);

                //record this info to DB
                DBFactory.getActivityDB(mContext).saveEventCoverPath(mContext, mFGuid, coverPath);

                //Send Local broadcast
                sendLocalBroadcast(ACTION_SUCCESS, "", coverPath, mFGuid);

                downloadResult = new DownloadResult(SessionStatus.SESSION_FINE, "", mFGuid, false);

            } catch (SessionExpiredException sExc) {
                // Session expiry stops the run, and makeCall returns SESSION_EXPIRED.
                downloadResult = new DownloadResult(SessionStatus.SESSION_EXPIRED, "", mFGuid, true);

            } catch (ServerAPIErrorException svExc) {
                Log.w(TAG, "Server exception while cover download, msg: " + svExc.getMessage());
                // A server-side error for one cover does not stop the others.
                downloadResult = new DownloadResult(SessionStatus.SESSION_FINE, svExc.getMessage(), mFGuid, false);

            } catch (GeneralAPIException genExc) {
                // GeneralAPIException comes from NO_CONNECTION or GENERAL_ERROR, so without a
                // connection the remaining covers are not attempted.
                downloadResult = new DownloadResult(SessionStatus.SESSION_FINE, genExc.getMessage(), mFGuid, true);

            } catch (DiskIOException diExc) {

                // A DiskIOException, raised for CUSTOM_STATE_1, also stops the run.
                downloadResult = new DownloadResult(SessionStatus.SESSION_FINE, diExc.getMessage(), mFGuid, true);

            } catch (Exception exc) {

                Log.e(TAG, exc.getMessage(), exc);

                // Unexpected exceptions are logged and the next cover still runs.
                downloadResult = new DownloadResult(SessionStatus.SESSION_FINE, exc.getMessage(), mFGuid, false);
            }

            return downloadResult;
        }


        /**
         * The coverPath parameter receives the cover URL from call(). Each API status becomes
         * either a returned path or a checked exception, so call() can choose the stop flag by
         * exception type.
         */
        private String downloadCoverImage(String coverPath, String fileGuid, String traceId) throws GeneralAPIException,
                ServerAPIErrorException, SessionExpiredException, DiskIOException {

            DownloadCoverImageAPI api = new DownloadCoverImageAPI(mContext, coverPath, fileGuid, traceId);

            ApiResponse<String> responsePojo = api.makeCall(mContext);

            switch (responsePojo.getStatus()) {

                case SUCCESS:
                    String filePath = responsePojo.getResponseData();
                    return filePath;

                case SESSION_INVALID:
                    throw new SessionExpiredException(responsePojo.getResponseMessage());

                case NO_CONNECTION:
                case GENERAL_ERROR:
                    throw new GeneralAPIException(responsePojo.getResponseMessage());

                case CUSTOM_STATE_1: {
                    throw new DiskIOException(responsePojo.getResponseMessage());
                }

                case ABORTED:
                case API_ERROR:
                case CUSTOM_STATE_2:
                case RESOURCE_NOT_FOUND:
                default:
                    // ABORTED, API_ERROR, CUSTOM_STATE_2, RESOURCE_NOT_FOUND and any status not
                    // named here become the non-stopping server error.
                    throw new ServerAPIErrorException(responsePojo.getResponseMessage());
            }
        }
    }

    /**
     * Posts on the default EventBus; callers pass an empty path on failure and an empty message on
     * success.
     */
    private static void sendLocalBroadcast(String STATUS, String errMessage, String path, String guid) {
        EventBus.getDefault().post(new EBO_Download_Cover_Image_Event(STATUS, errMessage, path, guid));
    }

}
