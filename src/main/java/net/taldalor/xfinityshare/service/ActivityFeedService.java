/*
 * Refreshes the activity feed in the background by fetching the album's file list, the share list
 * and the tag list from the server, storing each in the activity database, and then turning event
 * JSON files into feed events. makeCall drives each run: it calls getActivityEvents,
 * getSharedEvents and getTagEvents, fetches again any that reported no change when another did,
 * and then calls processEventFileList, which downloads unknown event JSON through
 * getEventJSONData. Last-modified dates from the server are kept in preferences so that later
 * calls can answer with no change. mTraceID is set at the start of each run and passed to every
 * API call and every posted result.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import net.taldalor.xfinityshare.api.FetchAlbumGUID;
import net.taldalor.xfinityshare.api.GetFilesForAlbumAPI;
import net.taldalor.xfinityshare.api.GetJSONFileAPI;
import net.taldalor.xfinityshare.api.GetSharesAPI;
import net.taldalor.xfinityshare.api.GetTagsAPI;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.GeneralAPIException;
import net.taldalor.xfinityshare.common.http.ServerAPIErrorException;
import net.taldalor.xfinityshare.common.http.SessionExpiredException;
import net.taldalor.xfinityshare.db.ActivityDataInterface;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Activity_Feed;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.EventPojo;
import net.taldalor.xfinityshare.pojo.TagPojo;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSDateUtils;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

public class ActivityFeedService extends BaseXCommService
{
    private static final String TAG = ActivityFeedService.class.getSimpleName ();
    /**
     * The success and failure actions are built by prefixing TAG, and they travel as the action of
     * the EBO_Activity_Feed events posted by sendLocalBroadcast.
     */
    public static final String ACTION_SUCCESS = TAG + "api_activity_feed_service_success";
    public static final String ACTION_FAILURE = TAG + "api_activity_feed_service_failure";
    public static final String EXTRA_TRACE_ID = "extra_af_refresh_trace_id";
    private static final String LIVE_STREAM = "LIVE_STREAM";
    private static final String JSON = "json";
    /**
     * makeCall sets this at the start of each run, so every API call and posted event of that run
     * carries the same id.
     */
    private String mTraceID = "";

    /**
     * These hold the dates from the latest SUCCESS responses. makeCall writes them to preferences
     * only after processEventFileList has returned, so if processing throws, the stored dates stay
     * as they were and the next run fetches the data again.
     */
    private long mLastModDateShares;
    private long mLastModDateGFFA;

    public ActivityFeedService ()
    {
        super (TAG);
    }
    
    /**
     * makeCall reuses the given trace id. The no-argument variant below leaves the extra unset, so
     * makeCall takes a fresh id from XTaskTracker.
     */
    public static void startService (final Context context, final String traceID)
    {
        Intent intent = new Intent (context, ActivityFeedService.class);
        intent.putExtra (EXTRA_TRACE_ID, traceID);
        context.startService (intent);
    }

    public static void startService (final Context context)
    {
        context.startService (new Intent (context, ActivityFeedService.class));
    }

    /**
     * A run starts when the dirty flag is set or when more than the configured interval has passed
     * since the last completed refresh. A feed that has never been refreshed reads as timestamp 0.
     * Returns whether a run was started.
     */
    public static boolean checkAndStartAutoRefresh (Context context)
    {
        long lastRefreshTime = XSPrefManager.getFeedRefreshTimestamp (context, 0L);
        long refreshPref = ConfigStub.getActivityRefreshInterval (context);
        boolean dirty = XSPrefManager.isActivityFeedDirty (context);
        boolean startRefresh = false;

        Log.d (TAG, "Checking the last feed refresh interval, last-time:" + lastRefreshTime + ", interval:" + refreshPref + ", dirty:" + dirty);

        if (dirty ||
            XSDateUtils.isTimeDiffGreaterThan (lastRefreshTime, refreshPref))
        {
            startRefresh = true;
            startService (context);
        }
        else
        {
            Log.d (TAG, "Last feed refresh interval has not elapsed");
        }

        return startRefresh;
    }
    
    public static boolean checkOnEventDeletion (Context context)
    {
        boolean requiresRefresh = false;
        boolean moreEvents = XSPrefManager.areMoreEventsPresent (context);
        int count = DBFactory.getActivityDB(context).getAllActiveEventCount(context);
       
        Log.d (TAG, "Checking if activity refresh is required on deletion, count:" + count + ", flag:" + moreEvents);
        
        // The threshold is 75% of the feed limit, computed in integer arithmetic with the multiply
        // done first. For example, a limit of 50 gives 3750 / 100 = 37, so a run starts only when
        // at most 37 active events remain and the server reported more events.
        int configFeedLimit = 75 * ConfigStub.getActivityFeedLimit (context);
        configFeedLimit /= 100;
        if (count <= configFeedLimit)
        {
            if (moreEvents)
            {
                startService (context);
                requiresRefresh = true;
            }
        }
        
        return requiresRefresh;
    }

    /**
     * This is true while the base class reports an intent under this service's TAG being handled.
     */
    public static boolean isRunning ()
    {
        return isBeingServiced (TAG);
    }
    
    /**
     * Each step can throw, and one catch maps every failure: an expired session changes only the
     * returned status, while other errors post ACTION_FAILURE with a message. The refresh
     * timestamp is written only when the whole sequence succeeds.
     */
    @Override
    protected SessionStatus makeCall (Intent intent)
    {
        SessionStatus status = SessionStatus.SESSION_FINE;

        try
        {
            String localGuid = null;
            boolean isShareNoChange = true;
            boolean isActivityNoChange = true;
            boolean isTagsNoChange = true;

            if (intent.hasExtra (EXTRA_TRACE_ID))
            {
                mTraceID = intent.getStringExtra (EXTRA_TRACE_ID);
            }
            else
            {
                mTraceID = XTaskTracker.getTrackerId ();                              
            }
            
            // The album GUID is resolved before any fetch, because the file-list call needs it.
            localGuid = getAlbumGUID ();

            //Explicitly cleaning up the last date from the preferences on reloading
            if (XSPrefManager.isActivityFeedDirty (getApplicationContext ()))
            {
                // The dirty flag is cleared before the fetches begin, so checkAndStartAutoRefresh
                // stops forcing runs even if this one fails later.
                XSPrefManager.clearActivityFeedDirtyFlag (getApplicationContext ());
                XSPrefManager.clearLastModifiedDateGetShareApi (getApplicationContext ());
                XSPrefManager.clearLastModifiedDateGFFA (getApplicationContext ());
                XSPrefManager.clearLastModifiedDateGetTagsApi (getApplicationContext ());
            }
            
            //Getting activity feed events
            isActivityNoChange = getActivityEvents (localGuid, 0);

            if (!isActivityNoChange)
            {
                // New data is received, clear the share and tags modified dates
                // so that they are fetched afresh
                XSPrefManager.clearLastModifiedDateGetShareApi (getApplicationContext ());
                XSPrefManager.clearLastModifiedDateGetTagsApi (getApplicationContext ());
            }

            // Shares and tags are fetched after the file list, so a file-list change has already
            // cleared their dates and forced full responses.
            isShareNoChange = getSharedEvents ();
            isTagsNoChange = getTagEvents ();

            if (!isActivityNoChange || !isShareNoChange || !isTagsNoChange)
            {
                // Some data changed on the server; reset the modified date of the
                // calls that reported no change and fetch them again.

                if (isActivityNoChange)
                {
                    XSPrefManager.clearLastModifiedDateGFFA (getApplicationContext ());
                    // Example: if shares changed but the file list did not, the stored file-list
                    // date is cleared and the list is fetched again, so processEventFileList sees
                    // both sets together.
                    isActivityNoChange = getActivityEvents (localGuid, 0);
                }

                if (isShareNoChange)
                {
                    XSPrefManager.clearLastModifiedDateGetShareApi (getApplicationContext ());
                    isShareNoChange = getSharedEvents ();
                }

                if (isTagsNoChange)
                {
                    // Tags are not fetched again in this run. Clearing the date only makes the
                    // next run's getTagEvents ask for full data.
                    XSPrefManager.clearLastModifiedDateGetTagsApi (getApplicationContext ());
                }
            }

            // No data changed for activity-feed data
            if (isActivityNoChange && isShareNoChange)
            {
                // Processing is skipped when both the file list and the shares are unchanged. A
                // change in tags alone does not rebuild the event list.
                Log.d (TAG, "The app has detected no change in album or share data. " +
                        "The feed refresh is not required");
            }
            else
            {
                // The stored share and file-list dates advance only for calls that actually
                // returned new data and a positive date.
                processEventFileList ();
                // New data modified date received
                if (!isShareNoChange && mLastModDateShares > 0)
                {
                    // Update modified date from the last get-share call.
                    XSPrefManager.setLastModifiedDateGetShareApi (getApplicationContext (), mLastModDateShares);
                }

                if (!isActivityNoChange && mLastModDateGFFA > 0)
                {
                    // Update modified date from the last get-files call.
                    XSPrefManager.setLastModifiedDateGFFA (getApplicationContext (), mLastModDateGFFA);
                }
            }
            
            //update the timer which tracks the frequency of the service.
            XSPrefManager.setFeedRefreshTimestamp (getApplicationContext(), System.currentTimeMillis());
            
            // Start the cover download service at the end
            DownloadCoverService.startService (getApplicationContext ());
            // Success is posted only after the refresh timestamp is saved and the cover download
            // service has been started.
            sendLocalBroadcast (ACTION_SUCCESS, "");
        }
        catch (final SessionExpiredException e)
        {
            // No failure event is posted here. The expired status is returned instead, and the
            // delete service below is not started.
            status = SessionStatus.SESSION_EXPIRED;
        }
        catch (final ServerAPIErrorException e)
        {
            sendLocalBroadcast (ACTION_FAILURE, e.getMessage ());
        }
        catch (final GeneralAPIException e)
        {
            sendLocalBroadcast (ACTION_FAILURE, e.getMessage ());
        }
        catch (SQLiteFullException e)
        {
            // A full database is reported with the file-system error text from APIStub, not the
            // exception message.
            String deviceFullMsg = APIStub.getErrorMessage (getApplicationContext (),
                                                            APIStub.GeneralError.ERROR_FILE_SYSTEM);
            sendLocalBroadcast (ACTION_FAILURE, deviceFullMsg);
        }
        catch (Exception e)
        {
            Log.e (TAG, e.getMessage (), e);
            sendLocalBroadcast (ACTION_FAILURE, e.getMessage ());
        }
        
        if (status == SessionStatus.SESSION_FINE)
        {
            // Pending event deletions run after a success and after any failure except an expired
            // session.
            DeleteEventService.startServiceForAll (getApplicationContext ());
        }
        
        return status;
    }

    private String getAlbumGUID () throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException
    {
        // The GUID stored in preferences is used when present; the server is asked only when it is
        // empty.
        String localGuid = XSPrefManager.getShare2TvAlbumGuid (getApplicationContext (), "");
        
        if (TextUtils.isEmpty (localGuid))
        {
            localGuid = new FetchAlbumGUID ().getAlbumGUID (getApplicationContext (), mTraceID);
        }

        return localGuid;
    }

    /**
     * Fetches the album file list, saves it to the database on SUCCESS, and returns true when the
     * server reported no new data. attempt is 0 on the first call and 1 on the single retry.
     */
    private boolean getActivityEvents (String localGuid, int attempt)
                        throws GeneralAPIException, ServerAPIErrorException,
                               SessionExpiredException
    {
        boolean isActivityNoChange = true;
        ApiResponse <ArrayList <EventFilePojo>> response = new GetFilesForAlbumAPI (
                    getApplicationContext (), localGuid, mTraceID)
                    .makeCall (getApplicationContext ());

        switch (response.getStatus ())
        {
        case SUCCESS:
            ArrayList <EventFilePojo> fileList = response.getResponseData ();
            DBFactory.getActivityDB (getApplicationContext ()).saveGetFilesResponseToDB (getApplicationContext (), fileList);
            mLastModDateGFFA = response.getLastModifiedDate ();
            // Even on SUCCESS the return value comes from noNewDataReceieved, not from the status
            // alone.
            isActivityNoChange = response.noNewDataReceieved ();
            break;

        case NO_DATA_CHANGE:
            Log.d (TAG, "No change in album file data on server, last-fetch-date: " +
                        XSPrefManager.lastModifiedDateGFFA (getApplicationContext (), 0L));
            isActivityNoChange = response.noNewDataReceieved ();
            break;

        case SESSION_INVALID:
            throw new SessionExpiredException (response.getResponseMessage ());
        case GENERAL_ERROR:
        case NO_CONNECTION:
            throw new GeneralAPIException (response.getResponseMessage ());
        case RESOURCE_NOT_FOUND:
            // A missing album is retried only once. On the second miss, a ServerAPIErrorException
            // ends the run.
            if (attempt > 0)
            {
                throw new ServerAPIErrorException (response.getResponseMessage ());
            }
            else
            {
                // The album could be wrong
                XSPrefManager.clearShare2TvAlbumGuid (getApplicationContext ());
                localGuid = getAlbumGUID ();
                // The stored GUID is cleared first, so getAlbumGUID asks the server for a new one.
                // The recursive call passes attempt 1, so a second RESOURCE_NOT_FOUND throws
                // instead of recursing again.
                return getActivityEvents (localGuid, 1);
            }
        default:
            throw new ServerAPIErrorException (response.getResponseMessage ());
        }
        
        return isActivityNoChange;
    }
   
    /**
     * Works like getActivityEvents for the share list, but without a retry, so RESOURCE_NOT_FOUND
     * falls to default and throws ServerAPIErrorException.
     */
    private boolean getSharedEvents ()
                throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException
    {
        boolean isShareNoChange = true;
        
        ApiResponse <ArrayList <EventFilePojo>> response2 = new GetSharesAPI (
                    getApplicationContext (), mTraceID)
                    .makeCall (getApplicationContext ());

        switch (response2.getStatus ())
        {
        case SUCCESS:
            ArrayList <EventFilePojo> shareFileList = response2.getResponseData ();
            DBFactory.getActivityDB (getApplicationContext ()).saveGetShareResponseToDB (getApplicationContext (), shareFileList);
            mLastModDateShares = response2.getLastModifiedDate ();
            isShareNoChange = response2.noNewDataReceieved ();
            break;
        case NO_DATA_CHANGE:
            Log.d (TAG, "No change in share data on server, last-fetch-date: " +
                        XSPrefManager.lastModifiedDateGetShareApi (getApplicationContext (), 0L));
            isShareNoChange = response2.noNewDataReceieved ();
            break;
        case SESSION_INVALID:
            throw new SessionExpiredException (response2.getResponseMessage ());
        case GENERAL_ERROR:
        case NO_CONNECTION:
            throw new GeneralAPIException (response2.getResponseMessage ());
        default:
            throw new ServerAPIErrorException (response2.getResponseMessage ());
        }
        
        return isShareNoChange;
    } 
    
    /**
     * Unlike the other fetches, this stores the tags' last-modified date in preferences right
     * after a SUCCESS, before the feed is processed.
     */
    private boolean getTagEvents ()
                    throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException
    {
        boolean isTagsNoChange = true;
        
        ApiResponse <ArrayList <TagPojo>> response = new GetTagsAPI (
                        getApplicationContext (), mTraceID)
                        .makeCall (getApplicationContext ());
        
        switch (response.getStatus ())
        {
        case SUCCESS:
                    DBFactory.getActivityDB (getApplicationContext ()).updateTagsInfo (getApplicationContext (), response.getResponseData ());
                    long lastModifiedDate = response.getLastModifiedDate ();

                    if (lastModifiedDate > 0)
                    {
                        XSPrefManager.setLastModifiedDateGetTagsAPI (getApplicationContext (), lastModifiedDate);
                    }

                    isTagsNoChange = response.noNewDataReceieved ();
                    break;

        case NO_DATA_CHANGE:
            Log.d (TAG, "No change in tags data on server, last-fetch-date: " +
                        XSPrefManager.lastModifiedDateGetTagsAPI (getApplicationContext (), 0L));
            isTagsNoChange = response.noNewDataReceieved ();
            break;
        case SESSION_INVALID:
            throw new SessionExpiredException (response.getResponseMessage ());
        case GENERAL_ERROR:
        case NO_CONNECTION:
            throw new GeneralAPIException (response.getResponseMessage ());
        default:
            throw new ServerAPIErrorException (response.getResponseMessage ());
        }
        
        return isTagsNoChange;
    }
    
    /**
     * Rebuilds feed events from the JSON files found in the stored file list. It saves each new
     * event whose files are all present, removes existing events that lost a file, and sets the
     * more-events flag.
     */
    private void processEventFileList () throws GeneralAPIException, ServerAPIErrorException,
                    SessionExpiredException
    {
        //map of file-guid and the corresponding file.
        ActivityDataInterface activityDB = DBFactory.getActivityDB (getApplicationContext ());
        ArrayList <EventFilePojo> fileList = activityDB.getFilesSortedByDate ();
        HashMap<String, EventFilePojo> fileGuidVsFileDetails = new HashMap<String, EventFilePojo>();
        
        for (EventFilePojo file : fileList)
        {
            // The map lets each event's file GUIDs be checked against the stored files without
            // scanning the list again. If two entries share a GUID, the later one wins.
            fileGuidVsFileDetails.put (file.getFileGuid (), file);
        }

        // The flag is reset first, so it ends true only if this pass finds more event files than
        // the feed limit.
        XSPrefManager.setMoreServerEventsFlag (getApplicationContext (), false);
        ArrayList <String> eventsModifiedList = new ArrayList <String> ();
        int feedLimit = ConfigStub.getActivityFeedLimit(getApplicationContext());
        
        for (EventFilePojo eventFile : fileList)
        {
            // Only files whose MIME type contains "json" describe events. Media files are used
            // only for the lookup map.
            if (eventFile.getMimeType ().contains (JSON))
            {
                //encountered a event json file.
                String eventIdentifier = eventFile.getFileGuid (); // The fileGUID serves as eventIdentifier
                // The GUID is recorded before the deleted and fetch-failure checks, so skipped
                // events also appear in the list handed to removeEventFromDB at the end.
                eventsModifiedList.add (eventIdentifier);
                EventPojo event = activityDB.getEventDetails (getApplicationContext(), eventIdentifier);
                
                if (event != null && event.isDeleted())
                {
                    //The event is marked for deletion, skip it for now.
                    Log.d (TAG, "Not processing marked as deleted event, guid: " + eventIdentifier);
                    continue;
                }
                
                boolean isMissingFileForEvent = false;
                if (event == null)
                {
                    // The JSON is downloaded only for events not already in the database. A null
                    // result means the file was not found on the server.
                    event = getEventJSONData (eventFile);
                    if (event == null)
                    {
                    	Log.w(TAG, "Unable to retrieve the event json details, skipping ..., guid: "+eventIdentifier);
                    	continue;
                    }
                    for (EventFilePojo filesInEvent : event.getFilesList())
                    {
                        // An entry is skipped only when its GUID is empty and the event type is
                        // LIVE_STREAM. An empty GUID in any other event type is checked against
                        // the map like the rest.
                        if (TextUtils.isEmpty(filesInEvent.getFileGuid()) && event.getType().equalsIgnoreCase(LIVE_STREAM))
                        {
                            //should not happen at all
                            Log.w(TAG, "Encountered an empty file-guid or live stream record, should not happen");
                            continue;
                        }
                        
                        if (!fileGuidVsFileDetails.containsKey(filesInEvent.getFileGuid()))
                        {
                            Log.w(TAG, "Files found missing for this event, file-guid: "+filesInEvent.getFileGuid()+", event-guid: "+eventIdentifier);
                            isMissingFileForEvent = true;
                        }
                    }
                    
                    // An event with any missing file is not saved, so it is tried again the next
                    // time processing runs.
                    if (!isMissingFileForEvent)
                    {
                        //save the event.
                        activityDB.saveActivityFeed (getApplicationContext (), event);
                    }
                }
                else
                {
                    //verify wether the event has any missing files, just in case.
                    ArrayList <String> liveStreamFiles = activityDB.getEventMappedFileGuidList (eventIdentifier);
                    
                    // For an event already stored, it is removed on the first mapped file GUID
                    // that is absent from the current file list.
                    for (String streamFileGuid : liveStreamFiles)
                    {
                        if (!fileGuidVsFileDetails.containsKey (streamFileGuid))
                        {
                            isMissingFileForEvent = true;
                            Log.w(TAG, "Missing files in an existing event, removing event from DB");
                            //just remove the event from the local db
                            activityDB.removeEventFromDB (getApplicationContext(), eventIdentifier);
                            //no need to iterate over all the files
                            break;
                        }
                    }
                }
            }
        }
        
        // Example: with a feed limit of 50 and 60 event JSON files, the flag is set to true, and
        // checkOnEventDeletion can later start a refresh.
        if (eventsModifiedList.size () > feedLimit)
        {
            XSPrefManager.setMoreServerEventsFlag (getApplicationContext (), true);
        }

        //clean up extra events from the db
        activityDB.removeEventFromDB (getApplicationContext(), eventsModifiedList);
    }
    /**
     * Downloads one event's JSON from the file's media URL. It returns null when the server
     * reports RESOURCE_NOT_FOUND and throws for the other failure statuses.
     */
    private EventPojo getEventJSONData (EventFilePojo fileVO) throws GeneralAPIException,
                    ServerAPIErrorException, SessionExpiredException
    {
        EventPojo event = null;

        ApiResponse <EventPojo> response = new GetJSONFileAPI (getApplicationContext (), fileVO.getMediaUrl (), mTraceID).makeCall (getApplicationContext ());

        switch (response.getStatus ())
        {
        case SUCCESS:
            event = response.getResponseData ();
            // The parsed JSON lacks these, so they are copied from the file entry. The file GUID
            // becomes the event's identifier.
            event.setFileGuid (fileVO.getFileGuid ());
            event.setAlbumGuid (fileVO.getAlbumGuid ());
            event.setServerCoverUrl (fileVO.getCoverUrl ());
            break;
        case SESSION_INVALID:
            throw new SessionExpiredException (response.getResponseMessage ());
        case GENERAL_ERROR:
        case NO_CONNECTION:
            throw new GeneralAPIException (response.getResponseMessage ());
        case RESOURCE_NOT_FOUND:
            // Leaving event null lets processEventFileList skip this event without ending the run.
            break;
        default:
            throw new ServerAPIErrorException (response.getResponseMessage ());
        }

        return event;
    }

	@Override
	protected Object getIntentKey(Intent intent) {
		
		// A millisecond timestamp is used as the key, so two intents get the same key only when
		// keyed in the same millisecond.
		return System.currentTimeMillis();
	}
	
	//Utility method to send response broadcasts to activities
    private void sendLocalBroadcast (final String action, final String data)
    {
        // Despite the name, this posts an event on the default EventBus carrying the action, the
        // data and the current trace id, not an Android broadcast.
        EBO_Activity_Feed booster_feed =new EBO_Activity_Feed(action,data,mTraceID);
        EventBus.getDefault().post(booster_feed);
    } 
}
