/*
 * Carries out one delete request per started intent, off the main thread: either deleting an album
 * on the server by its id, or deleting a single file on the server and then from the local
 * activity database. deleteService packs the request type and id into the intent, and makeCall
 * reads them back and dispatches to the matching helper. An expired session is reported through
 * the returned status, while other API failures are only logged, so the caller gets no failure
 * signal for them.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.taldalor.xfinityshare.api.DeleteFileAPI;
import net.taldalor.xfinityshare.api.DeleteTagAPI;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.GeneralAPIException;
import net.taldalor.xfinityshare.common.http.ServerAPIErrorException;
import net.taldalor.xfinityshare.common.http.SessionExpiredException;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.utilities.Log;

public class DeleteTagService extends BaseXCommService
{
    private static final String TAG = DeleteTagService.class.getSimpleName();
    /**
     * Intent extra keys written by deleteService and read by makeCall; both sides must use the
     * same constants.
     */
    private static final String EXTRA_REQUEST_TYPE  = "extra_request_type";
    private static final String UID  = "uid";

	/**
	 * Request type values; 0 is also what makeCall falls back to when the intent carries no type.
	 */
	public static final int REQUEST_TYPE_DELETE_ALBUM	= 0;
	public static final int REQUEST_TYPE_DELETE_MEDIA	= 1;

    public DeleteTagService()
    {
        super(TAG);
    }

    public static void  deleteService(Context context, int requestType, String albumUID)
    {
        Log.d(TAG, "Calling Delete service intent ...");
       
        Intent eventServiceIntent = new Intent(context, DeleteTagService.class);
        eventServiceIntent.putExtra(EXTRA_REQUEST_TYPE, requestType);
        eventServiceIntent.putExtra(UID, albumUID);
        context.startService(eventServiceIntent);
    }

    /**
     * Returns the server's response data on success, or an empty string when no id is given;
     * makeCall ignores the result. Unlike file deletion, a not-found album is treated as an error
     * here, and no local database row is touched.
     */
    private String deleteMediaAlbumFromServer(String mediaUID) throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException
    {
        Log.d(TAG, "Deleting Album with Guid :: " + mediaUID);

        String albumUID = "";

        if(TextUtils.isEmpty(mediaUID)) {
            return albumUID;
        }

        DeleteTagAPI mediaServiceApiDelete = new DeleteTagAPI(getApplicationContext(), mediaUID);
        ApiResponse<String> response = mediaServiceApiDelete.makeCall(getApplicationContext());

        switch (response.getStatus())
        {
            case SUCCESS:
                albumUID = response.getResponseData();
                break;

            case SESSION_INVALID:
                throw new SessionExpiredException(response.getResponseMessage());

            case NO_DATA_CHANGE:
            case ABORTED:
            case API_ERROR:
            case CUSTOM_STATE_1:
            case CUSTOM_STATE_2:
            case RESOURCE_NOT_FOUND:
                throw new ServerAPIErrorException(response.getResponseMessage());

            case NO_CONNECTION:
            case GENERAL_ERROR:
                throw new GeneralAPIException(response.getResponseMessage());

            // Any status not listed above is treated like success and returns the response data.
            default:
                albumUID = response.getResponseData();
                break;
        }

        return albumUID;
    }

    /**
     * Deletes one file on the server and, only after the server accepts or no longer has it,
     * removes the matching local database row, so a failed call leaves the local record in place.
     */
    private void deleteMediaFromServer(String mediaUID) throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException
    {
        Log.d(TAG, "Deleting Album files with Guid :: " + mediaUID);

        if(TextUtils.isEmpty(mediaUID)) {
            return;
        }

        DeleteFileAPI deleteFileApi = new DeleteFileAPI(getApplicationContext(), mediaUID);
        ApiResponse<Void> response = deleteFileApi.makeCall(getApplicationContext());

        switch (response.getStatus())
        {
            // Not-found counts as done, so repeating a delete for a file already gone from the
            // server still clears the local row.
            case SUCCESS:
            case RESOURCE_NOT_FOUND:
            {
                // On success or file not found, remove this file from DB
                DBFactory.getActivityDB(getApplicationContext()).deleteFile(mediaUID);
                break;
            }

            case SESSION_INVALID:
            {
                throw new SessionExpiredException(response.getResponseMessage());
            }

            case NO_DATA_CHANGE:
            case ABORTED:
            case API_ERROR:
            case CUSTOM_STATE_1:
            case CUSTOM_STATE_2:
            {
                throw new ServerAPIErrorException(response.getResponseMessage());
            }

            case NO_CONNECTION:
            case GENERAL_ERROR:
            {
                throw new GeneralAPIException(response.getResponseMessage());
            }

            default:
                break;
        }
    }

    @Override
    protected SessionStatus makeCall(Intent intent)
    {
        Log.d(TAG, "Calling Delete service make call ...");
    	SessionStatus status = SessionStatus.SESSION_FINE;
    	
    	try
    	{
            // An intent without a type deletes an album, for example a type-less intent with uid
            // set goes to deleteMediaAlbumFromServer.
            int requestType = intent.getIntExtra(EXTRA_REQUEST_TYPE, REQUEST_TYPE_DELETE_ALBUM);
            String uid = intent.getStringExtra(UID);

            Log.d(TAG, "Received manage-block request, type:"+requestType);

            switch (requestType)
            {
                case REQUEST_TYPE_DELETE_ALBUM:
                    // Delete specified Media Album from server
                    deleteMediaAlbumFromServer(uid);
                    break;
                case REQUEST_TYPE_DELETE_MEDIA:
                    // Delete specified file from server
                    deleteMediaFromServer(uid);
                    break;
                default:
                    Log.w(TAG, "Unsupported request type");
                    break;
            }

    	}catch(SessionExpiredException sex)
    	{
    		// Session expiry is not logged here; the status tells the caller to deal with it.
    		status = SessionStatus.SESSION_EXPIRED;
    	}	catch(GeneralAPIException gex) 
		{
			Log.e(TAG, "GeneralAPIException occured with message : " + gex.getMessage (), gex);
		} catch(ServerAPIErrorException apex) 
		{
			Log.e(TAG, "ServerAPIErrorException occured with message : " + apex.getMessage (), apex);
		}
    	
    	return status;
    }
}
