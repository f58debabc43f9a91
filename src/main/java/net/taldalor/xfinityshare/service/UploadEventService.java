/*
 * Uploads one stored event, meaning a set of files plus its descriptive JSON, for the row id
 * carried by each start intent. It fetches the event, uploads every file and then tags the files,
 * uploads the event JSON, shares or notifies, and saves the result to the activity feed. Files are
 * uploaded in one of three ways: by reusing a server copy with a matching MD5 etag, by a single
 * request, or by chunked parts run in parallel on an executor. Each step records its outcome in
 * the event or file row, so a restarted run skips work already done. Progress goes through
 * UploadManager to one bound subscriber. Bound clients can pause, abort or restart through the
 * binder, and these calls share mUploadId and mUHelper with the running upload.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import net.taldalor.xfinityshare.analytics.AnalyticsData.AttributeBundler;
import net.taldalor.xfinityshare.analytics.AnalyticsData.Event;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.common.http.GeneralAPIException;
import net.taldalor.xfinityshare.common.http.RequestAbortedException;
import net.taldalor.xfinityshare.common.http.ServerAPIErrorException;
import net.taldalor.xfinityshare.common.http.SessionExpiredException;
import net.taldalor.xfinityshare.common.http.UploadProgressHandler;
import net.taldalor.xfinityshare.contacts.ContactShareType;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.db.ActivityDataInterface;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.UploadFileMetaPojo;
import net.taldalor.xfinityshare.pojo.UploadedPart;
import net.taldalor.xfinityshare.upload.NWChangeReceiver;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.upload.UploadEventPojo;
import net.taldalor.xfinityshare.upload.UploadFilePojo;
import net.taldalor.xfinityshare.upload.UploadFilePojo.UStatus;
import net.taldalor.xfinityshare.upload.UploadManager;
import net.taldalor.xfinityshare.upload.UploadProgressState;
import net.taldalor.xfinityshare.upload.UploadTask;
import net.taldalor.xfinityshare.utilities.DiskIOException;
import net.taldalor.xfinityshare.utilities.IOUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.NoDiskSpaceException;
import net.taldalor.xfinityshare.utilities.UploadHelper;
import net.taldalor.xfinityshare.utilities.XSFileUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Runs each upload on the base service's intent handling. It also acts as the progress handler for
 * UploadHelper transfers and as the UploadMessenger that bound clients use to control the upload.
 */
public class UploadEventService extends BaseXCommService implements UploadProgressHandler,
        UploadMessenger {

    /**
     * Passed to the base constructor and used as the namespace for the isBeingServiced and
     * getIntentStateValue lookups, so it must stay the same across those calls.
     */
    private static final String TAG = UploadEventService.class.getSimpleName();

    /**
     * Intent extra holding the upload row id. startService writes it, and makeCall and
     * getIntentKey read it, defaulting to -1 when it is absent.
     */
    private static final String EXTRA_EVENT_ROW_ID = "extra_upload_event_row_id";
    /**
     * Number of passes uploadMultiPartStream makes before it gives up on parts the server still
     * reports as missing. With 2, there is one initial pass and one retry.
     */
    private static final int MISSING_PARTS_MAX_RETRIES = 2;
    private final IBinder mBinder = new UploadServiceBinder();
    /**
     * Row id of the event being serviced, set at the start of makeCall. Progress updates, failure
     * analytics and the pause and abort id checks all read it.
     */
    private long mUploadId;
    /**
     * The single subscriber. Each subscribeForProgressUpdate call replaces the previous one, and
     * null means updates are dropped.
     */
    private ProgressUpdateSubscriber mUpdateSubscriber;
    /**
     * Recreated on every makeCall. It stays null until the first call, which is why shouldAbort,
     * abortUpload and pauseUpload check it for null.
     */
    private UploadHelper mUHelper;
    private String mTracedId;
    /**
     * Retry count read from the stored event. Zero or less means a first attempt, which is logged
     * as started; a higher count is logged as resumed, with this count attached.
     */
    private int mRetryCount;

    public UploadEventService() {
        super(TAG);
    }

    /**
     * Start this service to perform upload of event.
     * 
     * @param context
     * @param rowId The id of the event in upload db
     */
    public static void startService(Context context, long rowId) {
        // Each call queues a new intent for the same service. An event is serviced again whenever
        // this runs, including from restartUpload.
        Intent intent = new Intent(context, UploadEventService.class);
        intent.putExtra(EXTRA_EVENT_ROW_ID, rowId);
        context.startService(intent);
    }

    @Override
    protected SessionStatus makeCall(Intent intent) {
        // Stays SESSION_FINE unless a SessionExpiredException reaches this method. Every other
        // failure is handled locally and still reports a fine session.
        SessionStatus sessionStatus = SessionStatus.SESSION_FINE;
        UploadEventPojo uEvent = null;
        // A fresh helper per intent clears any pause or abort flags left by the previous event's
        // run.
        mUHelper = new UploadHelper(getApplicationContext());

        try {
            ActivityDataInterface aDB = DBFactory.getActivityDB(getApplicationContext());
            // A missing extra gives -1, which makes fetchUploadEvent look up id -1. A null result
            // then takes the early exit below.
            mUploadId = intent.getLongExtra(EXTRA_EVENT_ROW_ID, -1L);
            uEvent = aDB.fetchUploadEvent(getApplicationContext(), mUploadId);

            if (uEvent == null) {
                // With nothing to upload, the network-change receiver is removed so it no longer
                // stays registered for this event.
                NWChangeReceiver.getInstance().unregisterReceiver(getApplicationContext());
                Log.w(TAG, "No event to upload, exiting, id:" + mUploadId);
                return sessionStatus;

            } else {
                Log.d(TAG, " fetchUploadEvent : " + uEvent.toString());
            }

            mTracedId = uEvent.getTraceId();
            mRetryCount = uEvent.getNoOfRetries();

            // An aborted event ends the run without a progress update or any database change, and
            // returns SESSION_FINE.
            if (uEvent.isAborted()) {
                Log.w(TAG, "Event has been aborted, exiting the upload, id: " + mUploadId);

            } else {
                sendProgressUpdate(UploadProgressState.UPS_STARTED, null);

                if (mRetryCount <= 0) {
                    logAnalyticsUploadStarted(mTracedId);

                } else {
                    logAnalyticsUploadResumed();
                }

                // The album guid is resolved before upload, because uploadMetaData in both the
                // file and event-JSON steps needs it.
                uEvent.setAlbumGuid(mUHelper.getAlbumGUID(uEvent.getTraceId()));
                upload(uEvent);
                // Only reached when upload returns normally. Any exception skips the activity feed
                // refresh.
                ActivityFeedService.startService(getApplicationContext());
            }

        } catch (SessionExpiredException e) {
            sessionStatus = SessionStatus.SESSION_EXPIRED;

        } catch (RequestAbortedException e) {
            // An aborted request is reported as COMPLETED and a paused one as PAUSED. If the
            // helper shows neither flag, the exception produces no progress update.
            if (mUHelper.isRequestAborted()) {
                sendProgressUpdate(UploadProgressState.UPS_COMPLETED, e.getMessage());

            } else if (mUHelper.isRequestPaused()) {
                sendProgressUpdate(UploadProgressState.UPS_PAUSED, e.getMessage());
            }

        } catch (ServerAPIErrorException e) {
            // Server and general API errors pass attemptRetry as true, so handleRetry can register
            // for a network-triggered retry. Disk and unknown errors pass false.
            handleError(uEvent, e.getMessage(),
                    String.format("Server Error: %s", e.getMessage()), true, false);

        } catch (GeneralAPIException e) {
            handleError(uEvent, e.getMessage(),
                    String.format("General Error: %s", e.getMessage()), true, false);

        } catch (NoDiskSpaceException e) {
            String errorMessage = APIStub.getErrorMessage(getApplicationContext(),
                    APIStub.GeneralError.ERROR_FILE_SYSTEM);
            handleError(uEvent, errorMessage,
                    String.format("Disk Error: %s", errorMessage), false, false);

        } catch (DiskIOException e) {
            String errorMessage = APIStub.getErrorMessage(getApplicationContext(),
                    APIStub.GeneralError.ERROR_FILE_SYSTEM);
            handleError(uEvent, errorMessage,
                    String.format("Disk Error: %s", errorMessage), false, false);

        } catch (SQLiteFullException e) {
            Log.e(TAG, e.getMessage(), e);
            String errorMessage = APIStub.getErrorMessage(getApplicationContext(),
                    APIStub.GeneralError.ERROR_FILE_SYSTEM);
            // Only the database-full case suppresses writes, because updating the event message or
            // counters would hit the same full database again.
            handleError(uEvent, errorMessage,
                    String.format("Disk Error: %s", errorMessage), false, true);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            handleError(uEvent, e.getMessage(),
                    String.format("Error Occured: %s", e.getMessage()), false, false);
        }

        return sessionStatus;
    }

    private void logAnalyticsUploadStarted(String tracedId) {
        Event evData = Event.UPLOAD_STARTED;

        AttributeBundler attributes = new AttributeBundler().with("traceId", tracedId);

        evData.setAttributes(attributes.build());
        XShareAnalytics.logEventData(getApplicationContext(), evData);
    }

    /**
     * Reports a failure. It sets the ERROR state with status as the user-facing message and logs
     * failure and pause analytics. It then either updates the retry bookkeeping or, when DB writes
     * are suppressed, only unregisters the network receiver.
     */
    private void handleError(UploadEventPojo uEvent, String status,
            String analyticsMessage, boolean attemptRetry, boolean suppressDbUpdate) {

        Log.d(TAG, String.format("handleError() called with message : %s, shouldRetry : %s",
                status, String.valueOf(attemptRetry)));

        sendProgressUpdate(UploadProgressState.UPS_ERROR, status, suppressDbUpdate);

        // log failed analytic event
        logFailToShareAnalyticEvent(uEvent, analyticsMessage, status);
        logAnalyticsUploadPaused("error");
        if (!suppressDbUpdate) {
            handleRetry(uEvent, attemptRetry);
        } else {
            NWChangeReceiver.getInstance().unregisterReceiver(getApplicationContext());
        }
    }

    /**
     * The stored retry count plus one is saved as the new count. The network receiver stays
     * registered only while that count is within the configured limit and the error allows a
     * retry. For example, with a limit of 3: a stored count of 2 becomes 3 and registers; a stored
     * count of 3 becomes 4 and unregisters.
     */
    private void handleRetry(UploadEventPojo uEvent, boolean shouldRetry) {
        Context context = getApplicationContext();

        int currentRetryCount = uEvent.getNoOfRetries() + 1;

        // Marking upload as paused
        incrementPauseCount(context, uEvent.getId());
        UploadManager.getInstance(context).setRetryCount(context, uEvent.getId(), currentRetryCount);

        if (currentRetryCount <= ConfigStub.getUploadMaxRetryLimit(context) && shouldRetry) {
            NWChangeReceiver.getInstance().registerReceiver(context);

        } else {
            NWChangeReceiver.getInstance().unregisterReceiver(context);
        }
    }

    private void incrementPauseCount(Context context, long id) {
        ActivityDataInterface activityDB = DBFactory.getActivityDB(context);
        activityDB.incrementPauseCount(context, id);
    }

    /**
     * Picks the failure logger by upload type. Stream and any unlisted type share the stream
     * logger, which adds the "dir" attribute.
     */
    private void logFailToShareAnalyticEvent(UploadEventPojo uEvent, String errorCode, String errorMessage) {
        switch (uEvent.getUploadType()) {
            case ACTION_SHARE_PHOTOS:
                logFailedPhotoShare(uEvent, errorCode, errorMessage);
                break;

            case ACTION_SHARE_VIDEO:
                logFailedVideoShare(uEvent, errorCode, errorMessage);
                break;

            case ACTION_STREAM:
            default:
                logFailedSavedStream(uEvent, errorCode, errorMessage);
                break;
        }

    }

    /**
     * Builds a comma-joined list of distinct target modes. Because a HashSet is used, two targets
     * with the same mode give one entry, and the order is not fixed. No targets gives an empty
     * string.
     */
    private String getTargetString(UploadEventPojo uEvent) {
        String tar = "";

        if (!uEvent.getShareTargets().isEmpty()) {
            Set<String> modes = new HashSet<String>();

            for (SharedContact target : uEvent.getShareTargets()) {
                modes.add(target.getModeValue());
            }

            tar = StringUtils.join(modes, ",");
        }

        return tar;
    }

    /**
     * Attributes are built once for each file, but FAILURE_SHARE is logged only once, after the
     * loop. An event with no files logs it without setting attributes here.
     */
    private void logFailedSavedStream(UploadEventPojo uEvent, String errorCode,
            String errorMessage) {
        Event evData = Event.FAILURE_SHARE;

        String tar = getTargetString(uEvent);

        for (UploadFilePojo uFile : uEvent.getFiles()) {
            AttributeBundler attributes = new AttributeBundler()
                    .with("tar", tar)
                    .with("count", String.valueOf(uEvent.getTotalFiles()))
                    .with("type", "Stream")
                    .with("dur", String.valueOf(uFile.getDuration()))
                    .with("err", errorCode)
                    .with("traceId", uEvent.getTraceId())
                    .with("dir", "O")
                    .with(
                            "perc",
                            String.valueOf(UploadManager.getInstance(getApplicationContext())
                                    .getUploadProgress(getApplicationContext(), mUploadId)));

            evData.setAttributes(attributes.build());
        }

        XShareAnalytics.logEventData(getApplicationContext(), evData);
    }

    private void logFailedVideoShare(UploadEventPojo uEvent, String errorCode, String errorMessage) {
        Event evData = Event.FAILURE_SHARE;

        String tar = getTargetString(uEvent);

        for (UploadFilePojo uFile : uEvent.getFiles()) {
            AttributeBundler attributes = new AttributeBundler()
                    .with("tar", tar)
                    .with("count", String.valueOf(uEvent.getTotalFiles()))
                    .with("type", "Video")
                    .with("dur", String.valueOf(uFile.getDuration()))
                    .with("err", errorCode)
                    .with("traceId", uEvent.getTraceId())
                    .with(
                            "perc",
                            String.valueOf(UploadManager.getInstance(getApplicationContext())
                                    .getUploadProgress(getApplicationContext(), mUploadId)));

            evData.setAttributes(attributes.build());
        }

        XShareAnalytics.logEventData(getApplicationContext(), evData);
    }

    /**
     * Photos get a single attribute set for the whole event, with no per-file duration, unlike the
     * video and stream loggers.
     */
    private void logFailedPhotoShare(UploadEventPojo uEvent, String errorCode, String errorMessage) {
        Event evData = Event.FAILURE_SHARE;

        String tar = getTargetString(uEvent);

        AttributeBundler attributes = new AttributeBundler()
                .with("tar", tar)
                .with("count", String.valueOf(uEvent.getTotalFiles()))
                .with("type", "Photo")
                .with("err", errorCode)
                .with("traceId", uEvent.getTraceId())
                .with(
                        "perc",
                        String.valueOf(UploadManager.getInstance(getApplicationContext())
                                .getUploadProgress(getApplicationContext(), mUploadId)));

        evData.setAttributes(attributes.build());
        XShareAnalytics.logEventData(getApplicationContext(), evData);
    }

    /**
     * Steps run in a fixed order. Tagging needs every file guid from the file step. The event JSON
     * comes after tagging. Share or notify runs last among the server steps, and the feed save and
     * COMPLETED state only follow success. Any exception stops the chain and is handled in
     * makeCall.
     */
    private void upload(UploadEventPojo uEvent) throws GeneralAPIException,
            RequestAbortedException, ServerAPIErrorException, SessionExpiredException,
            DiskIOException, NoDiskSpaceException {

        ActivityDataInterface aDB = DBFactory.getActivityDB(getApplicationContext());
        Log.d(TAG, "JSON: " + uEvent.getEventJSON(getApplicationContext()));

        sendProgressUpdate(UploadProgressState.UPS_PROGRESS, null);
        uploadAllEventFiles(aDB, uEvent);
        sendProgressUpdate(UploadProgressState.UPS_UPLOAD_COMPLETE, null);

        tagFiles(uEvent);
        uploadEventJSON(uEvent);
        // Stream uploads whose first target is home and not share-to-TV skip sharing and
        // notification. Every other upload goes through shareAndNotifyEvent.
        if (isToBeNotified(uEvent))
            shareAndNotifyEvent(uEvent);
        aDB.saveUploadEventToActivityFeed(getApplicationContext(), uEvent);

        sendProgressUpdate(UploadProgressState.UPS_COMPLETED, null);

        logAnalytics(uEvent);
    }

    /**
     * Logs one success event chosen by upload type and home-only sharing. Photos get one attribute
     * set with the file count. Videos and streams build attributes per file before the single log
     * call.
     */
    private void logAnalytics(UploadEventPojo uEvent) {
        String tar = getTargetString(uEvent);
        Event event = null;

        switch (uEvent.getUploadType()) {
            case ACTION_SHARE_PHOTOS:

                if (uEvent.isShareToHomeOnly(getApplicationContext())) {
                    event = Event.PHOTO_SHARED_SELF;

                } else {
                    event = Event.PHOTO_SHARED_OTHERS;
                }

                AttributeBundler attributes = new AttributeBundler()
                        .with("count", String.valueOf(uEvent.getFiles().size()))
                        .with("loc", uEvent.getLocation())
                        .with("tar", tar)
                        .with("traceId", uEvent.getTraceId());

                event.setAttributes(attributes.build());
                break;

            case ACTION_SHARE_VIDEO:

                if (uEvent.isShareToHomeOnly(getApplicationContext())) {
                    Log.d(TAG, "Localytics video shared with home");
                    event = Event.VIDEO_SHARED_SELF;

                } else {
                    event = Event.VIDEO_SHARED_OTHERS;
                }

                for (UploadFilePojo uFile : uEvent.getFiles()) {
                    attributes = new AttributeBundler()
                            .with("dur", String.valueOf(uFile.getDuration()))
                            .with("size", String.valueOf(uFile.getFileSize()))
                            .with("tar", tar)
                            .with("loc", uEvent.getLocation())
                            .with("traceId", uEvent.getTraceId());

                    event.setAttributes(attributes.build());
                }

                break;

            case ACTION_STREAM:
            default:
                Log.d(TAG, "Localytics saved stream");
                event = Event.STREAM_SAVED;
                for (UploadFilePojo uFile : uEvent.getFiles()) {
                    attributes = new AttributeBundler()
                            .with("dur", String.valueOf(uFile.getDuration()))
                            .with("size", String.valueOf(uFile.getFileSize()))
                            .with("tar", tar)
                            .with("traceId", uEvent.getTraceId())
                            .with("dir", "O");
                    event.setAttributes(attributes.build());
                }
                break;
        }
        XShareAnalytics.logEventData(getApplicationContext(), event);
    }

    /**
     * 
     * @param uEvent
     * @return true if sharing notification is to be sent
     */
    private boolean isToBeNotified(UploadEventPojo uEvent) {
        // Every non-stream type notifies. For streams, only the first target decides: no targets
        // gives false, a non-home target gives true, and a home target gives true only when its
        // share type is SHARE_2_TV.
        if (uEvent.getUploadType() != UploadActionType.ACTION_STREAM)
            return true;
        else {
            boolean result = false;
            ArrayList<SharedContact> shareTargets = uEvent.getShareTargets();
            if (shareTargets == null || shareTargets.isEmpty())
                result = false;
            else {
                SharedContact sharedContact = shareTargets.get(0);
                if (!sharedContact.isHome(getApplicationContext()))
                    result = true;
                else if (sharedContact.getShareType() == ContactShareType.SHARE_2_TV) {
                    result = true;
                } else {
                    result = false;
                }
            }
            return result;
        }
    }

    /**
     * Each file moves through up to three states, and each state is written to the DB before
     * moving on. First a guid and upload URL are obtained, either from new metadata or from a
     * cached server file with the same MD5 etag. Next the data is uploaded if there is still no
     * etag. Finally progress and the asset count are updated.
     */
    private void uploadAllEventFiles(ActivityDataInterface aDB, UploadEventPojo uEvent)
            throws GeneralAPIException, RequestAbortedException, ServerAPIErrorException,
            SessionExpiredException, DiskIOException {

        boolean fresh;
        for (UploadFilePojo uFile : uEvent.getFiles()) {
            // fresh is true only when metadata was just created. In that case the server cannot
            // yet hold any parts, so the multi-part upload skips asking for them on its first
            // pass.
            fresh = false;
            // New File, get signed url and upload meta data to server

            if (TextUtils.isEmpty(uFile.getFileGuid()) || TextUtils.isEmpty(uFile.getUploadUrl())) {
                // A cache hit sets the etag, so the data upload below is skipped and only the
                // file's full size is added to progress.
                EventFilePojo fPojo = mUHelper.checkFileCacheForETag(uFile);
                if (fPojo == null) {
                    UploadFileMetaPojo metaPojo = mUHelper.uploadMetaData(uFile.getFileName(),
                            uEvent.getAlbumGuid(), uFile.getCoverPath(), uEvent.getTraceId());
                    uFile.setFileGuid(metaPojo.getFileGuid());
                    uFile.setUploadUrl(metaPojo.getUploadURL());
                    uFile.setUploadStatus(UStatus.META_UPLOADED);
                    aDB.updateUploadFile(getApplicationContext(), uFile);

                    fresh = true;
                } else { // File with same MD5 found, use this

                    Log.d(TAG, "MD5 etag check found a match, reusing file, fguid: "
                            + fPojo.getFileGuid());
                    uFile.setFileGuid(fPojo.getFileGuid());
                    uFile.setEtag(fPojo.getEtag());
                    uFile.setUploadStatus(UStatus.UPLOADED);
                    aDB.updateUploadFile(getApplicationContext(), uFile);
                }
            }

            // File not uploaded, compute ETag and upload
            if (TextUtils.isEmpty(uFile.getEtag())) {
                String etag;
                int chunkSize = ConfigStub.getUploadChunkSize(getApplicationContext());

                // Only files strictly larger than the configured chunk size are split. With a 5 MB
                // chunk, a file of exactly 5 MB goes as one request with part id 0.
                if (uFile.getFileSize() > (long) chunkSize)
                    etag = uploadMultiPartStream(uFile.getAssetPath(), uFile.getUploadUrl(),
                            uFile.getFileGuid(), fresh, chunkSize, uEvent.getTraceId());
                else {
                    String partUploadId = mUHelper.generateUploadId(uFile.getFileGuid(), 0);
                    etag = mUHelper.uploadFileData(uFile.getUploadUrl(), uFile.getAssetPath(),
                            this, partUploadId, uEvent.getTraceId());
                }
                uFile.setEtag(etag);
                uFile.setUploadStatus(UStatus.UPLOADED);
                aDB.updateUploadFile(getApplicationContext(), uFile);
            } else {
                // File already uploaded, just update progress value
                UploadManager.getInstance(getApplicationContext()).updateProgressValue(
                        getApplicationContext(), mUploadId, uFile.getFileSize(),
                        mUHelper.generateUploadId(uFile.getFileGuid(), 0));
            }

            // Counted for every file, whether it was uploaded now, earlier, or reused from the
            // cache.
            UploadManager.getInstance(getApplicationContext()).incrementUploadedAssetCount(
                    getApplicationContext(), mUploadId);
        }
    }

    /**
     * Uploads a file as numbered chunks and returns the etag from completing the multi-part
     * upload. Each pass compares local chunk MD5s with the parts the server reports, submits only
     * the missing ones to the executor, and collects results in part order. It then asks the
     * server again and stops once the count of uploaded parts reaches the total. Otherwise it
     * retries, until MISSING_PARTS_MAX_RETRIES passes are used up, and then throws.
     */
    private String uploadMultiPartStream(String filePath, String uploadURL, String fileGuid,
            boolean firstTime, int chunkSize, String traceID) throws GeneralAPIException,
            RequestAbortedException, ServerAPIErrorException, SessionExpiredException,
            DiskIOException {

        boolean allPartsPresent = false;
        String serverEtag = null;
        // A TreeMap keeps entries sorted by part number, so completeMultiPart receives them in
        // order whatever order the results arrive in.
        Map<Integer, String> parts = new TreeMap<Integer, String>();
        ArrayList<UploadedPart> uParts = null;
        int retry = MISSING_PARTS_MAX_RETRIES;
        do {
            // On a retry pass, uParts still holds the list fetched by the check at the end of the
            // previous pass, so parts confirmed then are not sent again.
            if (!firstTime) {
                uParts = mUHelper.getUploadedParts(uploadURL, fileGuid, traceID);
                Log.d(TAG, String.format("No. of parts uploaded till date: %d", uParts.size()));
            }

            // Segregate uploaded part and not-uploaded part
            File file = new File(filePath);
            int totalParts = XSFileUtils.getTotalFileParts(file, chunkSize);
            Log.d(TAG, String.format("Total Parts to be uploaded on server: %d ", totalParts));
            ExecutorService executor = TaskProcessor.getUploadTaskExecutor();
            ArrayList<Future<UploadResult>> futures = new ArrayList<Future<UploadResult>>();
            // Used to communicate continuation of task/execution potentially from within loop
            final SessionStatus[] sStatus = new SessionStatus[1];
            sStatus[0] = SessionStatus.SESSION_FINE;

            // Initialize each part task to be executed
            for (int i = 0; i < totalParts; i++) {
                // Chunks start at multiples of chunkSize. If the file yields 3 parts, they start
                // at 0, chunkSize and 2×chunkSize, with part numbers 1, 2 and 3.
                int a = i * chunkSize;
                File fp = XSFileUtils.getFilePart(getApplicationContext(), file, a, chunkSize);

                int partNumber = i + 1;
                long fileSize = fp.length();
                // The local MD5 etag of each chunk is paired with its part number and compared
                // with the server list by UploadedPart's own equality check.
                String eTag = IOUtils.getETagForFile(getApplicationContext(), fp, false);

                UploadedPart testPart = new UploadedPart(partNumber, eTag);
                if (uParts != null && !uParts.isEmpty() && uParts.contains(testPart)) {
                    Log.d(TAG, String.format("Part# %d already present on Server: ", partNumber));
                    // A part already on the server counts toward progress and goes into the map
                    // without being uploaded again.
                    parts.put(partNumber, eTag);
                    UploadManager.getInstance(getApplicationContext()).updateProgressValue(
                            getApplicationContext(), mUploadId, fileSize,
                            mUHelper.generateUploadId(fileGuid, partNumber));
                } else {
                    // Generate task and submit to queue
                    UploadPartTask pTask = new UploadPartTask(getApplicationContext(), fp,
                            partNumber, eTag, uploadURL, fileGuid, mUHelper, this, traceID);
                    Future<UploadResult> future = executor.submit(pTask);
                    futures.add(future);
                }
            }

            // Start executing the queued up task
            boolean stopExec = false;

            // Results are awaited in submission order. Once one task asks to stop, the remaining
            // futures are cancelled. A pause shuts the executor down and skips every remaining
            // get.
            for (Future<UploadResult> future : futures) {
                UploadResult uResult = null;

                try {
                    if (stopExec) {
                        future.cancel(true);
                        continue;
                    }

                    if (mUHelper.isRequestPaused()) {
                        executor.shutdownNow();
                        continue;
                    }

                    uResult = future.get();
                    Log.d(TAG, "Upload result received:" + uResult.toString());

                    stopExec = uResult.stopFurtherExecution;
                    sStatus[0] = uResult.sessionStatus;

                    // A stop request that is not a session expiry skips recording this part. An
                    // expired session is thrown, which leaves this method at once.
                    if (stopExec
                            && uResult.sessionStatus != SessionStatus.SESSION_EXPIRED)
                        continue;

                    if (uResult.sessionStatus == SessionStatus.SESSION_EXPIRED)
                        throw new SessionExpiredException();

                    Log.d(TAG,
                            String.format(
                                    "Record Part uploaded, part#: %d server-etag: %s",
                                    uResult.partNumber,
                                    uResult.partEtag));
                    // A part that failed without asking to stop, such as after a server error, is
                    // recorded here with an empty etag. The server part count below decides
                    // whether the pass succeeded.
                    parts.put(uResult.partNumber, uResult.partEtag);

                } catch (InterruptedException e1) {
                    // Interrupted, failed and cancelled futures are skipped. Their parts then show
                    // up as missing in the server check that follows.
                    Log.w(TAG, "Ignoring :: Task was interrupted");
                } catch (ExecutionException e) {
                    Log.w(TAG, "Ignoring :: Execution exception");
                } catch (CancellationException e) {
                    Log.w(TAG, "Ignoring :: Task was cancelled");
                }
            }

            executor.shutdown();

            // Check that all parts are actually uploaded, else retry
            uParts = mUHelper.getUploadedParts(uploadURL, fileGuid, traceID);

            // Success depends only on how many parts the server reports, not on the contents of
            // the local map.
            if (uParts.size() >= totalParts) {
                allPartsPresent = true;
                break;
            } else {
                // With a starting value of 2, the first failed check leads to one more pass, and a
                // second failed check ends the loop, which then throws.
                retry--;
            }

        } while (retry > 0);

        if (!allPartsPresent)
            throw new ServerAPIErrorException("Parts missing on server");

        serverEtag = mUHelper.completeMultiPart(uploadURL, parts, traceID);

        return serverEtag;
    }

    /**
     * The event's own file guid serves as the done flag. Until it is set, the event JSON is
     * written to a local file, registered as "EVENT-JSON" to get a guid and URL, uploaded as a
     * single part with id 0, and then persisted.
     */
    private void uploadEventJSON(UploadEventPojo uEvent) throws GeneralAPIException,
            RequestAbortedException, ServerAPIErrorException, SessionExpiredException,
            DiskIOException, NoDiskSpaceException {
        if (!TextUtils.isEmpty(uEvent.getFileGuid())) {
            Log.d(TAG, "Event-JSON has already been uploaded");
            return;
        }
        String eventJSON = XSFileUtils.createEventJSONFile(getApplicationContext(),
                uEvent.getEventJSON(getApplicationContext()));
        UploadFileMetaPojo metaPojo = mUHelper.uploadMetaData("EVENT-JSON",
                uEvent.getAlbumGuid(), uEvent.getCoverPath(), uEvent.getTraceId());
        String jsonGuid = metaPojo.getFileGuid();
        String partUploadId = mUHelper.generateUploadId(jsonGuid, 0);
        String eTag = mUHelper.uploadFileData(metaPojo.getUploadURL(), eventJSON, this,
                partUploadId, uEvent.getTraceId());
        Log.d(TAG, "Event json file successfully uploaded, etag:" + eTag);
        uEvent.setFileGuid(jsonGuid);

        ActivityDataInterface aDb = DBFactory.getActivityDB(getApplicationContext());
        aDb.updateUploadEvent(getApplicationContext(), uEvent);
    }

    /**
     * Finds a tag guid in this order: the event's own guid, then the database entry for the event
     * title, then a newly created tag if neither exists or the server rejects it. It then tags all
     * file guids and marks the event tagged.
     */
    private void tagFiles(UploadEventPojo uEvent) throws GeneralAPIException,
            RequestAbortedException, ServerAPIErrorException, SessionExpiredException {
        if (uEvent.isTagged()) {
            Log.d(TAG, "Event files are already tagged");
            return;
        }

        boolean createNewTag = false;
        String tagGuid = uEvent.getTagGuid();
        ActivityDataInterface aDb = DBFactory.getActivityDB(getApplicationContext());
        if (TextUtils.isEmpty(tagGuid)) {
            tagGuid = aDb.getTagGuid(uEvent.getTitle());
            if (!TextUtils.isEmpty(tagGuid)) {
                Log.d(TAG, "Found tag-guid in database, guid:" + tagGuid);
                uEvent.setTagGuid(tagGuid);
            }
        }

        if (TextUtils.isEmpty(tagGuid) || !mUHelper.isTagGuidValid(tagGuid, uEvent.getTraceId())) {
            createNewTag = true;
        }

        if (createNewTag)
            tagGuid = mUHelper.createTag(uEvent.getTitle(), uEvent.getCoverPath(), uEvent.getTraceId());

        // An empty guid returns without marking the event tagged, so a later run tries tagging
        // again, and the upload continues meanwhile.
        if (TextUtils.isEmpty(tagGuid)) {
            Log.w(TAG, "Tag guid was not created properly, it is empty");
            return;
        }

        mUHelper.tagFiles(tagGuid, uEvent.getAllFileGuids(false), uEvent.getTraceId());
        uEvent.setTagGuid(tagGuid);
        uEvent.setIsTagged(true);

        aDb.updateUploadEvent(getApplicationContext(), uEvent);
    }

    private void shareAndNotifyEvent(UploadEventPojo uEvent) throws GeneralAPIException,
            RequestAbortedException, ServerAPIErrorException, SessionExpiredException {
        // The shared flag makes this step run once per event across restarts. It is set and saved
        // only after shareNotifyEvent returns without throwing.
        if (uEvent.isShared()) {
            Log.d(TAG, "Event files are already shared, skipping");
            return;
        }

        mUHelper.shareNotifyEvent(uEvent);
        uEvent.setIsShared(true);
        ActivityDataInterface aDb = DBFactory.getActivityDB(getApplicationContext());
        aDb.updateUploadEvent(getApplicationContext(), uEvent);
    }

    /**
     * The row id is the key for each intent, the same value that isUploadEventBeingServiced and
     * getLastUploadState look up. A null intent gives null, and a missing extra gives -1.
     */
    @Override
    protected Object getIntentKey(Intent intent) {
        Long rowId = null;
        if (intent != null)
            rowId = intent.getLongExtra(EXTRA_EVENT_ROW_ID, -1L);
        return rowId;
    }

    public static boolean isUploadEventBeingServiced(long rowId) {
        return isBeingServiced(TAG, rowId);
    }

    public static UploadTask getLastUploadState(long rowId) {
        Object out = getIntentStateValue(TAG, rowId);
        // Returns null when no state is recorded or the recorded value is not an UploadTask.
        return out != null && out instanceof UploadTask ? (UploadTask) getIntentStateValue(TAG,
                rowId) : null;
    }

    /**
     * Called back during transfers because this service is passed as the progress handler. Only
     * the part size and part upload id are used, keyed by that id in UploadManager; value and rate
     * are ignored.
     */
    @Override
    public void onProgressChange(float value, float rate, long partFileSize, String partUploadId) {
        UploadManager.getInstance(getApplicationContext()).updateProgressValue(
                getApplicationContext(), mUploadId, partFileSize, partUploadId);
        notifySubscriberOfUpdate(mUploadId);
    }

    /**
     * UploadManager changes the state first and the subscriber is told straight after. When a task
     * is returned, it is recorded as this intent's state, and its friendly status is written to
     * the event row unless DB writes are suppressed.
     */
    private void sendProgressUpdate(UploadProgressState upState, String message,
            boolean suppressDbUpdate) {
        UploadTask task = UploadManager.getInstance(getApplicationContext()).progressStateChanged(
                getApplicationContext(), mUploadId, upState, message);

        notifySubscriberOfUpdate(mUploadId);

        if (task != null) {
            recordIntentState(task);

            if (!suppressDbUpdate) {
                DBFactory
                        .getActivityDB(getApplicationContext())
                        .updateUploadEventMessage(getApplicationContext(), mUploadId,
                                task.getFriendlyStatus());
            }
        }
    }

    private void sendProgressUpdate(UploadProgressState upState, String message) {
        sendProgressUpdate(upState, message, false);
    }

    /**
     * Outcome of one part upload. stopFurtherExecution tells the collecting loop to cancel the
     * parts that have not been awaited yet.
     */
    private static class UploadResult {
        public SessionStatus sessionStatus;
        public String partEtag;
        public int partNumber;
        public boolean stopFurtherExecution;

        public UploadResult(SessionStatus sStatus, String eTag, int pNumber,
                boolean stopExec) {
            sessionStatus = sStatus;
            partEtag = eTag;
            partNumber = pNumber;
            stopFurtherExecution = stopExec;
        }

        @Override
        public String toString() {
            String outString = "{status:" + sessionStatus.name();
            outString += ", flag:" + stopFurtherExecution;
            outString += ", partEtag:" + partEtag;
            outString += ", partNumber:" + partNumber;
            outString += "}";

            return outString;
        }
    }

    /**
     * Uploads one pre-cut chunk on an executor thread and always returns a result instead of
     * throwing, so the collecting loop can decide what each failure means.
     */
    private static class UploadPartTask implements Callable<UploadResult> {
        private File mFilePart;
        private String mPartEtag;
        private int mPartNumber;
        private String mFileGuid;
        private String mUploadURL;
        private UploadHelper mUHelper;
        private UploadProgressHandler mProgressHandler;
        private String mTraceId;

        public UploadPartTask(Context context, File filePart, int partNumber, String partEtag,
                String uploadURL, String fileGuid, UploadHelper uHelper,
                UploadProgressHandler progressHandler, String traceId) {
            this.mPartNumber = partNumber;
            this.mUploadURL = uploadURL;
            this.mFileGuid = fileGuid;
            this.mUHelper = uHelper;
            this.mProgressHandler = progressHandler;
            this.mFilePart = filePart;
            this.mTraceId = traceId;
            this.mPartEtag = partEtag;

            Log.d(TAG, String.format("Part ETag : %s", mPartEtag));
        }

        /**
         * Outcomes: success returns the server etag. Abort, an interrupted thread, a general API
         * error and session expiry ask to stop, with expiry also marking the session expired. A
         * server API error or any other exception returns an empty etag without stopping.
         */
        @Override
        public UploadResult call() {
            Log.d(TAG, String.format("Uploading Part: %d", mPartNumber));
            UploadResult uResult = null;
            String partEtag = "";
            try {
                if (Thread.currentThread().isInterrupted())
                    throw new RequestAbortedException();

                String partUploadId = mUHelper.generateUploadId(mFileGuid, mPartNumber);
                partEtag = mUHelper.uploadFilePart(mUploadURL, mPartNumber, mFilePart, mPartEtag,
                        mProgressHandler, partUploadId, mTraceId);
                Log.d(TAG,
                        String.format("Part uploaded, client-MD5: %s server-etag: %s", mPartEtag,
                                partEtag));

                // The temporary chunk file is deleted only after a successful upload, so a failed
                // part's file is left in place.
                boolean isDeleted = mFilePart.delete();
                Log.d(TAG, "Temporary cache file deleted? : " + isDeleted);
                uResult = new UploadResult(SessionStatus.SESSION_FINE, partEtag, mPartNumber,
                        false);
            } catch (RequestAbortedException e) {
                uResult = new UploadResult(SessionStatus.SESSION_FINE, "", mPartNumber,
                        true); // True flag (stop further execution)
            } catch (SessionExpiredException e) {
                uResult = new UploadResult(SessionStatus.SESSION_EXPIRED, "", mPartNumber,
                        true); // True flag (stop further execution)
            } catch (ServerAPIErrorException e) {
                uResult = new UploadResult(SessionStatus.SESSION_FINE, "", mPartNumber,
                        false);
            } catch (GeneralAPIException e) {
                uResult = new UploadResult(SessionStatus.SESSION_FINE, "", mPartNumber,
                        true); // True flag (stop further execution)
            } catch (Exception e) {
                uResult = new UploadResult(SessionStatus.SESSION_FINE, "", mPartNumber,
                        false);
            }

            return uResult;
        }
    }

    @Override
    public boolean shouldAbort() {
        // Returns false before the first makeCall creates a helper, and otherwise reflects the
        // helper's abort flag.
        return mUHelper == null ? false : mUHelper.isRequestAborted();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The helper is aborted only when the id matches the upload in progress. The abort analytics
     * event is logged for any id.
     */
    @Override
    public void abortUpload(long taskId) {
        // Abort the current upload
        if (mUHelper != null && taskId == mUploadId) {
            mUHelper.abortUpload();
        }

        logAnalyticsUploadAborted();
    }

    private void logAnalyticsUploadAborted() {
        Event evData = Event.UPLOAD_ABORTED;

        AttributeBundler attributes = new AttributeBundler().with("traceId", mTracedId);

        evData.setAttributes(attributes.build());
        XShareAnalytics.logEventData(getApplicationContext(), evData);
    }

    /**
     * UploadManager marks the task paused first so its status changes right away. The helper is
     * paused only for the upload in progress. The subscriber is told and the pause count is
     * incremented for any id.
     */
    @Override
    public void pauseUpload(long taskId) {
        Context context = getApplicationContext();

        // Immediately update upload status
        UploadManager.getInstance(context).pauseUploadTask(context, taskId);

        // Pause current upload
        if (mUHelper != null && taskId == mUploadId) {
            mUHelper.pauseUpload();
        }

        logAnalyticsUploadPaused("user");

        notifySubscriberOfUpdate(taskId);

        incrementPauseCount(context, taskId);
    }

    private void logAnalyticsUploadPaused(String trigger) {
        Event evData = Event.UPLOAD_PAUSED;

        AttributeBundler attributes = new AttributeBundler().with("traceId", mTracedId).with(
                "trigger", trigger);

        evData.setAttributes(attributes.build());
        XShareAnalytics.logEventData(getApplicationContext(), evData);
    }

    /**
     * Marks the task resumed and then queues a new start intent for that row. makeCall then reads
     * the stored retry count to log it as resumed or started.
     */
    @Override
    public void restartUpload(long taskId) {
        UploadManager.getInstance(getApplicationContext()).resumeUploadTask(getApplicationContext(),
                taskId);

        // Initiate upload process
        UploadEventService.startService(getApplicationContext(), taskId);

        notifySubscriberOfUpdate(taskId);
    }

    private void logAnalyticsUploadResumed() {
        Event evData = Event.UPLOAD_RESUMED;

        AttributeBundler attributes = new AttributeBundler().with("traceId", mTracedId).with(
                "count", String.valueOf(mRetryCount));

        evData.setAttributes(attributes.build());
        XShareAnalytics.logEventData(getApplicationContext(), evData);
    }

    /**
     * Called both from the upload work and from binder calls. With no subscriber, updates are
     * dropped.
     */
    private void notifySubscriberOfUpdate(long taskId) {
        if (mUpdateSubscriber != null)
            mUpdateSubscriber.updateAvailable(taskId);
    }

    @Override
    public void subscribeForProgressUpdate(ProgressUpdateSubscriber updateSubscriber) {
        this.mUpdateSubscriber = updateSubscriber;
    }

    /**
     * Handed out by onBind so that bound clients reach this running service through its
     * UploadMessenger methods.
     */
    public class UploadServiceBinder extends Binder {
        public UploadMessenger getService() {
            return UploadEventService.this;
        }
    }

    /**
     * Receives only the id of the task that changed. The subscriber has to read current progress
     * from elsewhere.
     */
    public interface ProgressUpdateSubscriber {
        public void updateAvailable(long taskId);
    }
}
