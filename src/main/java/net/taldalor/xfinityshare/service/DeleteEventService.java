package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.api.DeleteFileAPI;
import net.taldalor.xfinityshare.api.RejectShareAPI;
import net.taldalor.xfinityshare.api.RemoveTagAPI;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.GeneralAPIException;
import net.taldalor.xfinityshare.common.http.ServerAPIErrorException;
import net.taldalor.xfinityshare.common.http.SessionExpiredException;
import net.taldalor.xfinityshare.db.ActivityDataInterface;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Delete_Event;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.EventPojo;
import net.taldalor.xfinityshare.pojo.EventSharePojo;
import net.taldalor.xfinityshare.upload.MediaSource;
import net.taldalor.xfinityshare.upload.UploadEventPojo;
import net.taldalor.xfinityshare.upload.UploadFilePojo;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.TelephoneNumberUtils;

/**
 * Intent service that works through the delete marks in the activity DB. It removes each marked
 * event and upload event from the server, then from the DB.
 */
public class DeleteEventService extends BaseXCommService
{
	private static final String TAG = DeleteEventService.class.getSimpleName();
	
	private static final String EXTRA_EVENT_FILEGUID		= "extra_event_fileguid";
	
	public static final String ACTION_SUCCESS = TAG + "api_delete_video_service_success";
	public static final String ACTION_FAILURE = TAG + "api_delete_video_service_failure";
	
	public static void  startService(Context context, String fileGuid)
	{
		Intent serviceIntent = new Intent(context, DeleteEventService.class);
		serviceIntent.putExtra(EXTRA_EVENT_FILEGUID, fileGuid);
		context.startService(serviceIntent);
	}
	
	public static void startServiceForAll(Context context)
	{
		Intent serviceIntent = new Intent(context, DeleteEventService.class);
		context.startService(serviceIntent);
	}

	public DeleteEventService()
	{
		super(TAG);
	}

	@Override
	protected SessionStatus makeCall(Intent intent)
	{
		SessionStatus status = SessionStatus.SESSION_FINE;
		
		try
		{
			ActivityDataInterface dbInstance = DBFactory.getActivityDB(getApplicationContext());
			
			ArrayList<String> deletedEvents = dbInstance.getEventsMarkedAsDeleted(getApplicationContext());
			ArrayList<Long> deletedUploadEvents = dbInstance.getUploadEventsMarkedAsDeleted(getApplicationContext());
			
			// Null and empty lists are treated alike. With nothing marked, no result event is
			// posted and the status stays SESSION_FINE.
			if((deletedEvents == null || deletedEvents.isEmpty()) && (deletedUploadEvents == null || deletedUploadEvents.isEmpty()))
			{
				Log.d(TAG, "No delete records to be processed, exiting");
				return status;
			}
			
			// Handle events marked as deleted
			if(deletedEvents != null)
			{
				// Records are handled in order. A SessionExpiredException or GeneralAPIException
				// from any record ends the pass, so records not yet reached are left untouched in
				// the DB.
				for(String eventFileGuid : deletedEvents)
				{
					deleteEvent(eventFileGuid);
				}
			}
	
			// Handle upload events marked as deleted
			if(deletedUploadEvents != null)
			{
				for(Long rowId : deletedUploadEvents)
				{
					deleteUploadEvent(rowId);
				}
			}
			
			// Success is posted even when deleteEvent skipped an event after a server API error,
			// because deleteEvent catches that error. A server API error from deleteUploadEvent
			// reaches the failure branch instead.
			sendLocalBroadcast(ACTION_SUCCESS, "");
			
		}catch(SessionExpiredException sex)
		{
			// Session expiry posts no result; it is only reported through the returned status.
			status = SessionStatus.SESSION_EXPIRED;
		}catch(ServerAPIErrorException apex)
		{
			sendLocalBroadcast(ACTION_FAILURE, apex.getMessage());
		}catch(GeneralAPIException gex)
		{
			sendLocalBroadcast(ACTION_FAILURE, gex.getMessage());
		}catch(Exception ex)
		{
			Log.e(TAG, ex.getMessage(), ex);
			sendLocalBroadcast(ACTION_FAILURE, ex.getMessage());
		}
		
		return status;
	}
	
	/**
	 * Events shared by someone else (other than MMS) only get a share reject and are then dropped
	 * locally. Own events also lose their unshared files, their tag links and the event asset
	 * itself. The DB row is removed only after every server step has passed.
	 */
	private void deleteEvent(String fguid) throws GeneralAPIException, SessionExpiredException
	{
		ActivityDataInterface dbInstance = DBFactory.getActivityDB(getApplicationContext());
		
		EventPojo event = dbInstance.getEventDetails(getApplicationContext(), fguid);
		if(null == event)
		{
			Log.w(TAG,"Event not found in DB, fguid:"+fguid);
			return;
		}
		
		try 
		{
			// MMS events never get a share reject, in either branch.
			if(!event.isSharedBySelf(getApplicationContext()) && event.getMediaSource() != MediaSource.MMS)
			{
				//The event has shared by someone else, this should be treated as share-reject
				Log.d(TAG,"Event has been shared by someone else, only rejecting the share .. ");
				// isSharedBySelf is false here, so removeShares sends only the file guids, with
				// empty phone and email lists.
				removeShares(event);
				dbInstance.removeEventFromDB(getApplicationContext(), fguid);
				logAnalyticsEvent(event);
				return;
			}
			
			if(event.getMediaSource() != MediaSource.MMS)
			{
				removeShares(event);
			}
			
			String tagId = event.getTagGuid();
			ArrayList<String> filesToBeRemovedFromTag = new ArrayList<String>();
			
			//Scan through all files in this events and decide which file needs to be removed from server
			for(EventFilePojo eFilePojo : event.getFilesList())
			{
				//Skip entries without a file guid
				if(TextUtils.isEmpty(eFilePojo.getFileGuid()))
				{
					continue;
				}
				
				ArrayList<String> tags = dbInstance.getMappedTagGuidList(eFilePojo.getFileGuid());
				ArrayList<String> events = dbInstance.getMappedEventGuidList(eFilePojo.getFileGuid());
				
				// The decision uses the file's tag and event mappings as they are before
				// removeTags runs.
				if(!isFileReferencedByOthers(tags, events, tagId, fguid))
				{
					deleteAssetFromServer(eFilePojo.getFileGuid());
				}
				
				//Look through all file-to-tag mapping, ask server to remove all file/tag relation
				if(isTaggedWithTag(tags, tagId))
				{
					filesToBeRemovedFromTag.add(eFilePojo.getFileGuid());
				}
			}
			
			// The event's own asset goes after its files. Any exception before this point also
			// skips removeEventFromDB, so the event stays in the DB.
			deleteAssetFromServer(fguid);
			removeTags(tagId, filesToBeRemovedFromTag);
			dbInstance.removeEventFromDB(getApplicationContext(), fguid);
			logAnalyticsEvent(event);
		} 
		catch(ServerAPIErrorException apex)
		{
			// Server API errors are only logged, the event is left in the DB
			Log.w(TAG, "Unable to process, api error, fguid: "+fguid+", message: "+apex.getMessage());
		}
	}
		
	private void logAnalyticsEvent(EventPojo event)
	{
		// The same EVENT_DELETED instance is used on every call, so its attributes are set again
		// right before each log. getMediaSource() is dereferenced for "src".
		AnalyticsData.Event evt = AnalyticsData.Event.EVENT_DELETED;
		evt.setAttributes(new AnalyticsData.AttributeBundler().with("type", event.getType()).with("id", event.getFileGuid()).with("src",event.getMediaSource().getSource()).with("traceId", XTaskTracker.getTrackerId()).build());
		XShareAnalytics.logEventData(getApplicationContext(), evt);
	}
	
	/**
	 * Same steps as deleteEvent for a pending upload, keyed by DB row id, with the upload's own
	 * file guid as owner. No share reject is sent. ServerAPIErrorException is not caught here, so
	 * it ends the whole pass.
	 */
	private void deleteUploadEvent(long uploadRowId) throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException
	{
		ActivityDataInterface dbInstance = DBFactory.getActivityDB(getApplicationContext());
		
		UploadEventPojo uEvent = dbInstance.fetchUploadEvent(getApplicationContext(), uploadRowId);
		if(null == uEvent)
		{
			Log.w(TAG,"Upload event not found in DB, row-id:"+uploadRowId);
			return;
		}
		
		String tagId = uEvent.getTagGuid();
		String ownerGuid = uEvent.getFileGuid(); 
		ArrayList<String> filesToBeRemovedFromTag = new ArrayList<String>();
		
		//Scan through all files in this events and decide which file needs to be removed from server
		for(UploadFilePojo uFilePojo : uEvent.getFiles())
		{
			if(TextUtils.isEmpty(uFilePojo.getFileGuid()))
			{
				continue;
			}
			
			ArrayList<String> tags = dbInstance.getMappedTagGuidList(uFilePojo.getFileGuid());
			ArrayList<String> events = dbInstance.getMappedEventGuidList(uFilePojo.getFileGuid());
			
			if(!isFileReferencedByOthers(tags, events, tagId, ownerGuid))
			{
				deleteAssetFromServer(uFilePojo.getFileGuid());
			}
			
			//Look through all file-to-tag mapping, ask server to remove all file/tag relation
			if(isTaggedWithTag(tags, tagId))
			{
				filesToBeRemovedFromTag.add(uFilePojo.getFileGuid());
			}
			
		}
		
		deleteAssetFromServer(ownerGuid);
		removeTags(tagId, filesToBeRemovedFromTag);
		dbInstance.deleteUploadEvent(getApplicationContext(), uploadRowId);
		
	}
	
	/**
	 * Returns true when the file must stay on the server. Tags [T] with currentTag T and events
	 * [E] with currentEvent E give false, so the file is deleted. Tags [T, U] or events [F] give
	 * true. Null or empty lists count as no other reference.
	 */
	private boolean isFileReferencedByOthers(ArrayList<String> tags, ArrayList<String> events, String currentTag, String currentEvent)
	{
		//Check for File-Tag Mappings, if other tags related to this file cannot be deleted from server
		if(null != tags)
		{
			//There are more than one tags link to this file, it cannot be deleted
			if(tags.size() > 1)
			{
				Log.d(TAG, "More than one tags linked to this file");
				return true;
			}
			
			//If size is 1 and it is not the current tag, cannot be deleted
			if(tags.size() == 1)
			{
				//Found another tag in the same file-tag entry
				if(!tags.contains(currentTag))
				{
					Log.d(TAG, "File is linked with one other tag");
					return true;
				}
			}
			
		}
		
		//Check for File-Event Mappings, if other events use this file cannot be deleted
		if(null != events)
		{
			//There are more than one other event referencing this file, it cannot be deleted
			if(events.size() > 1)
			{
				Log.d(TAG, "More than one events is refering this file");
				return true;
			}
			
			//If size is 1 and it is not the current event, cannot be deleted
			if(events.size() == 1)
			{
				//Found other event in the same file-event entry
				if(!events.contains(currentEvent))
				{
					Log.d(TAG, "File is linked with one other event");
					return true;
				}
			}
		}
		
		//Can delete this file from server
		return false;
	}
	
	private boolean isTaggedWithTag(ArrayList<String> tags, String tagToFind)
	{
		if(null == tags || tags.isEmpty())
		{
			//No mappings to TAGs, return false
			return false;
		}
		
		return tags.contains(tagToFind);
	}

	/**
	 * An empty guid is a no-op. SUCCESS and RESOURCE_NOT_FOUND both drop the local file row, so a
	 * file already gone on the server is still cleaned up locally. SESSION_INVALID, connection
	 * errors and API errors map to the three exception types; any other status does nothing.
	 */
	private void deleteAssetFromServer(String assetFileId) throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException
	{
		if(TextUtils.isEmpty(assetFileId))
		{
			return;
		}
		
		ApiResponse<Void> response = new DeleteFileAPI(getApplicationContext(), assetFileId).makeCall(getApplicationContext());
		
		switch (response.getStatus()) 
		{
		case SUCCESS:
		case RESOURCE_NOT_FOUND:
			{
				// On success or file not found, remove this file from DB
				DBFactory.getActivityDB(getApplicationContext()).deleteFile(assetFileId);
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

	/**
	 * One request unlinks the tag from all listed files. It is skipped with no tag or no files.
	 * Local links are dropped only on SUCCESS or RESOURCE_NOT_FOUND.
	 */
	private void removeTags(String tagId, ArrayList<String> files) throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException
	{
		if(TextUtils.isEmpty(tagId) || null == files || files.size() == 0)
		{
			return;
		}
		
		ApiResponse<String> response = new RemoveTagAPI(getApplicationContext(), tagId, files).makeCall(getApplicationContext());
		
		switch (response.getStatus()) 
		{
		case SUCCESS:
		case RESOURCE_NOT_FOUND:
			{
				// On success or not found, remove the tag from these files in DB
				DBFactory.getActivityDB(getApplicationContext()).removeTagFromFilesinDB(tagId, files);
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

	/**
	 * Sends one share reject for all files of the event. API-level failures, including
	 * RESOURCE_NOT_FOUND, are only logged, so the deletion goes on. Local share rows are cleared
	 * only on SUCCESS.
	 */
	private void removeShares(EventPojo event) throws GeneralAPIException, SessionExpiredException
	{
		//Don't ask shareReject for Live Stream
		if(event.getType().equalsIgnoreCase("LIVE_STREAM"))
		{
			return;
		}
		
		ArrayList<String> fileGuids = new ArrayList<String>();
		ArrayList<String> destMobiles = new ArrayList<String> ();
		ArrayList<String> destEmails = new ArrayList<String> ();
		
		for(EventFilePojo eFilePojo : event.getFilesList ())
		{
			fileGuids.add(eFilePojo.getFileGuid());
		}
		
		String mappedUid = EStub.getMappedUid(getApplicationContext());
		if(event.isSharedBySelf(getApplicationContext()))
		{
			for(EventSharePojo eShare : event.getShareTargets())
			{
				switch (eShare.getIDType ()) 
				{
				case SHARE_PHONE:
					{
						destMobiles.add(TelephoneNumberUtils.formatTnTo10Digits(eShare.getShareID()));
						break;
					}
					
				case SHARE_EMAIL:
					{
						String email = eShare.getShareID ();
						//If the share email is HOME or is "linked" to this account, don't send reject
						if(!(email.equalsIgnoreCase("HOME") || mappedUid.contains(email)))
						{
							destEmails.add(removeDomain(email));
						}
						break;
					}
					
				default:
					break;
				}
			}
		}
		
		// With no files there is nothing to reject, so the call is skipped and the deletion
		// continues.
		if(fileGuids.isEmpty())
		{
			Log.w(TAG,"Reject Share: File guid list cannot be empty, event:"+event.getFileGuid());
			return;
		}
		
		ApiResponse<String> response = new RejectShareAPI(getApplicationContext(), fileGuids, destMobiles, destEmails).makeCall(getApplicationContext());
		switch (response.getStatus()) 
		{
		case SUCCESS:
			{
				DBFactory.getActivityDB(getApplicationContext()).removeShareFromFileInDB(getApplicationContext(), fileGuids);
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
		case RESOURCE_NOT_FOUND:
		{
			Log.w(TAG, "Encountered API error in share reject, ignoring ...");
			break;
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
	
	/**
	 * "name@host" becomes "name". A value without '@' is returned unchanged.
	 */
	private String removeDomain(String email)
	{
		int i = email.indexOf("@");
		if(i>=0)
		{
			email = email.substring(0, i);
		}
		return email;
	}
	
	private void sendLocalBroadcast(String action, String message)
	{
		EBO_Delete_Event eboDelete = new EBO_Delete_Event(action, message);
		EventBus.getDefault().post(eboDelete);
	}
}
