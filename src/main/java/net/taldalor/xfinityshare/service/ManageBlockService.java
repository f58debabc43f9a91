/*
 * Handles block, unblock and fetch-blocked-list requests against the server from a background
 * service. Static starters build intents tagged with a request type and its extras. makeCall,
 * called by BaseXCommService for each intent, dispatches on that type, and each request helper
 * maps the API response status to a success event on EventBus or to one of three exceptions.
 * makeCall turns session expiry into a returned SESSION_EXPIRED status and turns the other two
 * exceptions into failure events. A block started by blockAndReject first rejects the given shares
 * on the server and removes them from the local activity database.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.taldalor.xfinityshare.api.BlockAPI;
import net.taldalor.xfinityshare.api.GetBlockListAPI;
import net.taldalor.xfinityshare.api.RejectShareAPI;
import net.taldalor.xfinityshare.api.UnblockAPI;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.GeneralAPIException;
import net.taldalor.xfinityshare.common.http.ServerAPIErrorException;
import net.taldalor.xfinityshare.common.http.SessionExpiredException;
import net.taldalor.xfinityshare.db.ActivityDataInterface;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Manage_Block_Event;
import net.taldalor.xfinityshare.pojo.GetBlockListPojo;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

public class ManageBlockService extends BaseXCommService {
	
	private static final String TAG = ManageBlockService.class.getSimpleName();
	
	/**
	 * Request types stored under EXTRA_REQUEST_TYPE; an intent without the extra reads as 0 and
	 * reaches the unsupported-type branch.
	 */
	private static final int REQ_TYPE_GET_LIST = 1;
	private static final int REQ_TYPE_BLOCK = 2;
	private static final int REQ_TYPE_UNBLOCK = 3;
	
	private static final String EXTRA_REQUEST_TYPE = "extra_request_type";
	private static final String EXTRA_USERID_LIST = "extra_userid_list";
	private static final String EXTRA_ACT_ON_SHARE = "extra_act_on_share";
	private static final String EXTRA_ACT_ON_STREAM = "extra_act_on_stream";
	
	private static final String EXTRA_GUID_FOR_REJECTION = "extra_guid_to_reject";
	private static final String EXTRA_EVENTGUID_REJECTED = "extra_eventguid_rejected";
	/**
	 * Only block requests read this flag; when true, the share rejection runs before the block
	 * call.
	 */
	private static final String EXTRA_SHOULD_REJECT = "extra_should_reject";
	
	/**
	 * Action strings begin with the simple class name, for example "ManageBlockService" followed
	 * by "api_manage_block_service_success", and are carried in EBO_Manage_Block_Event so
	 * subscribers can tell success from failure.
	 */
	public static final String ACTION_SUCCESS = TAG + "api_manage_block_service_success";
	public static final String ACTION_FAILURE = TAG + "api_manage_block_service_failure";

	public ManageBlockService(){
		super(TAG);
	}
	
	/**
	 * Start this service to perform a Block operation. {@link BlockAPI}
	 * 
	 * @param context
	 * @param userIDList
	 * @param actOnShare
	 * @param actOnStream
	 */
	public static void startBlockService(Context context, ArrayList<String> userIDList, boolean actOnShare, boolean actOnStream){
		Intent intent = new Intent(context, ManageBlockService.class);
		intent.putExtra(EXTRA_REQUEST_TYPE, REQ_TYPE_BLOCK);
		intent.putExtra(EXTRA_USERID_LIST, userIDList);
		intent.putExtra(EXTRA_ACT_ON_SHARE, actOnShare);
		intent.putExtra(EXTRA_ACT_ON_STREAM, actOnStream);
		// Set explicitly to false, so this path never calls the reject API.
		intent.putExtra(EXTRA_SHOULD_REJECT, false);
		context.startService(intent);
	}
	
	/**
	 * Start this service to perform a Block operation from the reject popup. {@link BlockAPI}
	 * 
	 * @param context
	 * @param userIDList
	 * @param guidsToReject
	 * @param eventGUIDsRejected
	 * @param actOnShare
	 * @param actOnStream
	 */	
	public static void blockAndReject(Context context, ArrayList<String> userIDList, ArrayList<String> guidsToReject, 
			String eventGUIDsRejected, boolean actOnShare, boolean actOnStream) {
		
		Intent intent = new Intent(context, ManageBlockService.class);
		intent.putExtra(EXTRA_REQUEST_TYPE, REQ_TYPE_BLOCK);
		intent.putExtra(EXTRA_USERID_LIST, userIDList);
		intent.putExtra(EXTRA_ACT_ON_SHARE, actOnShare);
		intent.putExtra(EXTRA_ACT_ON_STREAM, actOnStream);
		intent.putExtra(EXTRA_SHOULD_REJECT, true);
		// This list is read back with getSerializableExtra and an unchecked cast in makeCall.
		intent.putExtra(EXTRA_GUID_FOR_REJECTION, guidsToReject);
		intent.putExtra(EXTRA_EVENTGUID_REJECTED, eventGUIDsRejected);
		context.startService(intent);
	}
	
	/**
	 * Start this service to perform a Unblock operation. {@link UnblockAPI}
	 * 
	 * @param context
	 * @param userIDList
	 * @param actOnShare
	 * @param actOnStream
	 */
	public static void startUnblockService(Context context, ArrayList<String> userIDList, boolean actOnShare, boolean actOnStream){
		Intent intent = new Intent(context, ManageBlockService.class);
		intent.putExtra(EXTRA_REQUEST_TYPE, REQ_TYPE_UNBLOCK);
		intent.putExtra(EXTRA_USERID_LIST, userIDList);
		intent.putExtra(EXTRA_ACT_ON_SHARE, actOnShare);
		intent.putExtra(EXTRA_ACT_ON_STREAM, actOnStream);
		// No reject flag is set, because makeCall reads it only for block requests.
		context.startService(intent);
	}
	
	/**
	 * Start this service to perform a Contact List Retrieval operation. {@link GetBlockListAPI} 
	 * 
	 * @param context
	 */
	public static void startGetBlockListService(Context context){
		Intent intent = new Intent(context, ManageBlockService.class);
		// Only the type is needed; the list and share/stream extras are not read for this request.
		intent.putExtra(EXTRA_REQUEST_TYPE, REQ_TYPE_GET_LIST);
		context.startService(intent);
	}

	@Override
	protected SessionStatus makeCall(Intent intent) {
		// Returned unchanged on success, when a request is dropped and for unknown types; only
		// session expiry changes it.
		SessionStatus status = SessionStatus.SESSION_FINE;
		try {
			int requestType = intent.getIntExtra(EXTRA_REQUEST_TYPE, 0);
			Log.d(TAG, "Received manage-block request, type:" + requestType);
			
			switch (requestType){
				
				case REQ_TYPE_BLOCK:
				case REQ_TYPE_UNBLOCK:
					ArrayList<String> listIDList = intent.getStringArrayListExtra(EXTRA_USERID_LIST);
					boolean bShare = intent.getBooleanExtra(EXTRA_ACT_ON_SHARE, false);
					boolean bStream = intent.getBooleanExtra(EXTRA_ACT_ON_STREAM, false);
					
					// With both flags false no API is called and no event is posted, so a caller
					// waiting for a result gets none.
					if (!bShare && !bStream){
						Log.w(TAG, "Either share or stream has to be acted upon - abandoning ...");
						break;
					}
					
					if (requestType == REQ_TYPE_UNBLOCK){
						unblockContacts(listIDList, bShare, bStream);
					} else {
						
						// If reject guids given, then first call the "reject share" API
						if (intent.getBooleanExtra(EXTRA_SHOULD_REJECT, false)){
							String eventGUID = intent.getStringExtra(EXTRA_EVENTGUID_REJECTED);
							@SuppressWarnings("unchecked")
							ArrayList<String> guidList = (ArrayList<String>)intent.getSerializableExtra(EXTRA_GUID_FOR_REJECTION);
							
							invokeRejectShare(eventGUID, guidList);
						}
						
						blockContacts(listIDList, bShare, bStream);
					}
					
					break;
					
				case REQ_TYPE_GET_LIST:
					getBlockedContacts();
					break;
					
				default:
					Log.w(TAG, "Unsupported request type");
			}
			
		} catch (SessionExpiredException sessExpiredExp){
			// Session expiry produces no event; it is reported only through the returned status.
			status = SessionStatus.SESSION_EXPIRED;
			
		} catch (GeneralAPIException apiexception) {
			String errorMsg = apiexception.getMessage();
			Log.e(TAG, "GeneralAPIException occured with message : " + errorMsg, apiexception);
			// API and server errors both become a failure event carrying the exception message.
			sendLocalBroadcast(ACTION_FAILURE, errorMsg);
			
		} catch (ServerAPIErrorException apiexception) {
			String errorMsg = apiexception.getMessage();
			Log.e(TAG, "ServerAPIErrorException occured with message : " + errorMsg, apiexception);
			sendLocalBroadcast(ACTION_FAILURE, errorMsg);
		}
		return status;
	}
	
	/**
	 * Verifies the guid list and invokes {@link RejectShareAPI}
	 * 
	 * @param eventGUID
	 * @param guidList
	 * @throws GeneralAPIException
	 * @throws ServerAPIErrorException
	 * @throws SessionExpiredException
	 */
	private void invokeRejectShare(String eventGUID, ArrayList<String> guidList) 
			throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException {

		// A null or empty list skips rejection without error, and the block request that follows
		// still runs.
		if (guidList!=null && !guidList.isEmpty()) {
			
			ArrayList<String> incomingFileList = new ArrayList<String>();
			ArrayList<String> failedList = new ArrayList<String>();
			
			RejectShareAPI api = new RejectShareAPI(getApplicationContext(), guidList, incomingFileList, failedList);
			ApiResponse<String> apiResponse = api.makeCall(getApplicationContext());
			
			switch(apiResponse.getStatus()){
			
				case SUCCESS:
					// The activity-feed preference is marked dirty only while ActivityFeedService
					// is running.
					if (ActivityFeedService.isRunning()){
						XSPrefManager.setActivityFeedFlagAsDirty(getApplicationContext());
					}
					
					ActivityDataInterface activityDb = DBFactory.getActivityDB(getApplicationContext());
					// Local rows are removed only after the server accepts the rejection, so a
					// failed call leaves the database unchanged.
					activityDb.removeShareFromFileInDB(getApplicationContext(), guidList);
					activityDb.removeEventFromDB(getApplicationContext(), eventGUID);
					break;
					
				// Session-invalid becomes SessionExpiredException, connection or general errors
				// become GeneralAPIException, and the other listed statuses become
				// ServerAPIErrorException; a status not listed passes without effect.
				case SESSION_INVALID:
					throw new SessionExpiredException(apiResponse.getResponseMessage());

				case GENERAL_ERROR:
				case NO_CONNECTION:
					throw new GeneralAPIException(apiResponse.getResponseMessage());
					
				case API_ERROR:
				case CUSTOM_STATE_1:
				case CUSTOM_STATE_2:
				case ABORTED:
				case RESOURCE_NOT_FOUND:
				case NO_DATA_CHANGE:
					throw new ServerAPIErrorException(apiResponse.getResponseMessage());
			}
			
		} else {
			Log.w(TAG, "Guid List for rejection was empty");
		}
		
	}
	
	/**
	 * Makes block Rest call
	 * 		
	 * @param userIDList
	 * @param actOnShare
	 * @param actOnStream
	 * @throws GeneralAPIException
	 * @throws ServerAPIErrorException
	 * @throws SessionExpiredException
	 */
	private void blockContacts(ArrayList<String> userIDList, boolean actOnShare, boolean actOnStream) 
			throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException {
		
		// Block type is derived from the two flags: share true and stream false gives BLOCK_SHARE;
		// share false and stream true gives BLOCK_STREAM; both true keeps BLOCK_BOTH. Both false
		// would also keep BLOCK_BOTH, but makeCall drops that case before calling here.
		BlockAPI.BlockType blockType = BlockAPI.BlockType.BLOCK_BOTH;
		if (actOnShare && !actOnStream){
			blockType = BlockAPI.BlockType.BLOCK_SHARE;
		} else if (!actOnShare && actOnStream){
			blockType = BlockAPI.BlockType.BLOCK_STREAM;
		}
		
		BlockAPI blockAPI = new BlockAPI(getApplicationContext(), blockType, userIDList);
		ApiResponse<Void> blockResponse = blockAPI.makeCall(getApplicationContext());
		
		switch (blockResponse.getStatus()){
        
			case SUCCESS: 
				// On success the event carries an empty message.
				sendLocalBroadcast(ACTION_SUCCESS, "");
				break;
				
			case SESSION_INVALID:
				throw new SessionExpiredException(blockResponse.getResponseMessage());
	
			case GENERAL_ERROR:
			case NO_CONNECTION:
				throw new GeneralAPIException(blockResponse.getResponseMessage());
				
			case API_ERROR:
			case CUSTOM_STATE_1:
			case CUSTOM_STATE_2:
			case ABORTED:
			case RESOURCE_NOT_FOUND:
			case NO_DATA_CHANGE:
				throw new ServerAPIErrorException(blockResponse.getResponseMessage());
		}
	}
	
	/**
	 * Makes unblock Rest call 
	 * 
	 * @param userIDList
	 * @param actOnShare
	 * @param actOnStream
	 * @throws GeneralAPIException
	 * @throws ServerAPIErrorException
	 * @throws SessionExpiredException
	 */
	private void unblockContacts(ArrayList<String> userIDList, boolean actOnShare, boolean actOnStream) 
			throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException {
		
		// Same derivation as for blocking: true/false gives UNBLOCK_SHARE, false/true gives
		// UNBLOCK_STREAM, and true/true stays UNBLOCK_BOTH.
		UnblockAPI.UnblockType unblockType = UnblockAPI.UnblockType.UNBLOCK_BOTH;
		if (actOnShare && !actOnStream){
			unblockType = UnblockAPI.UnblockType.UNBLOCK_SHARE;
		} else if (!actOnShare && actOnStream){
			unblockType = UnblockAPI.UnblockType.UNBLOCK_STREAM;
		}
		
		UnblockAPI unblockAPI = new UnblockAPI(getApplicationContext(), unblockType, userIDList);
		ApiResponse<Void> unblockResponse = unblockAPI.makeCall(getApplicationContext());
		
		switch (unblockResponse.getStatus()){
		
			case SUCCESS:
				sendLocalBroadcast(ACTION_SUCCESS, "");
				break;
				
			case SESSION_INVALID:
				throw new SessionExpiredException(unblockResponse.getResponseMessage());
				
			case GENERAL_ERROR:
			case NO_CONNECTION:
				throw new GeneralAPIException(unblockResponse.getResponseMessage());
	
			case API_ERROR:
			case CUSTOM_STATE_1:
			case CUSTOM_STATE_2:
			case ABORTED:
			case RESOURCE_NOT_FOUND:
			case NO_DATA_CHANGE:
				throw new ServerAPIErrorException(unblockResponse.getResponseMessage());
		}
	}
	
	/**
	 * Makes the request "Get list of blocked contacts" REST call 
	 * 
	 * @throws GeneralAPIException
	 * @throws ServerAPIErrorException
	 * @throws SessionExpiredException 
	 */
	private void getBlockedContacts() 
			throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException{
		
		GetBlockListAPI blockListApi = new GetBlockListAPI(getApplicationContext());
        ApiResponse<GetBlockListPojo> listResponse = blockListApi.makeCall(getApplicationContext());
        
        switch (listResponse.getStatus()){
        
        	case SUCCESS:
        		// The blocked entries from the response go into the success event, so subscribers
        		// get the list without a database read.
        		sendLocalBroadcast(ACTION_SUCCESS, "", listResponse.getResponseData().getBlockedList());
        		break;
        		
        	case SESSION_INVALID:
    			throw new SessionExpiredException(listResponse.getResponseMessage());

    		case GENERAL_ERROR:
    		case NO_CONNECTION:
    			throw new GeneralAPIException(listResponse.getResponseMessage());
    			
    		case API_ERROR:
    		case CUSTOM_STATE_1:
    		case CUSTOM_STATE_2:
    		case ABORTED:
    		case RESOURCE_NOT_FOUND:
    		case NO_DATA_CHANGE:
    			throw new ServerAPIErrorException(listResponse.getResponseMessage());
        }
	}
	
	/**
	 * Returns true if this service is running
	 * 
	 * @return true if this service is running
	 */
	public static boolean isRunning(){
		// Relies on the base class's tracking of the services it is running, keyed by TAG.
		return isBeingServiced(TAG);
	}

	@Override
	protected Object getIntentKey(Intent intent) {
		// The key comes only from the clock, so nothing in the intent affects it; two intents get
		// the same key only if they arrive in the same millisecond.
		return System.currentTimeMillis();
	}
	
	/**
	 * Triggers the local broadcast receiver 
	 * 
	 * @param action
	 * @param message
	 */
	private void sendLocalBroadcast(String action, String message){
		// Despite the method name, the event goes through the default EventBus and reaches
		// whatever subscribes to EBO_Manage_Block_Event.
		EventBus.getDefault().post(new EBO_Manage_Block_Event(action, message));
	}
	
	/**
	 * Triggers the local broadcast receiver. 
	 * This is applicable only for handling "blocked" list of contact/contactIDs
	 * 
	 * @param action
	 * @param message
	 * @param blockList
	 */
	private void sendLocalBroadcast(String action, String message, ArrayList<GetBlockListPojo.BlockedEntry> blockList){
		EventBus.getDefault().post(new EBO_Manage_Block_Event(action, message, blockList));
	}
}
