/*
 * Looks up one media file by the file guid in the start intent and posts its media status and URL
 * as an EBO_MediaStatus event. An invalid session is returned as SESSION_EXPIRED, so the base
 * class parks the intent and replays it after renewal.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import net.taldalor.xfinityshare.api.GetFileAPI;
import net.taldalor.xfinityshare.common.constants.Constants;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_MediaStatus;
import net.taldalor.xfinityshare.pojo.EventFilePojo;

public class CheckMediaStatus extends BaseXCommService {

	/**
	 * Set at the start of each makeCall and read by sendLocalBroadcast, which is safe because
	 * calls run one at a time on the base class's handler thread.
	 */
	private String mFileGuid;

	private static final String TAG = DownloadCoverService.class
			.getSimpleName();

	public static final String ACTION_SUCCESS = "api_check_media_status_service_success";

	public static final String EXTRA_FILE_GUID = "xshare.extra.data.fileguid";

	public CheckMediaStatus() {
		super(TAG);
	}

	@Override
	protected SessionStatus makeCall(Intent intent) {
		SessionStatus result = SessionStatus.SESSION_FINE;

		mFileGuid = intent.getStringExtra(EXTRA_FILE_GUID);
		ApiResponse<EventFilePojo> response = new GetFileAPI(
				getApplicationContext(), mFileGuid).makeCall(getApplicationContext());

		switch (response.getStatus()) {

		case SUCCESS:
			// The server's raw media status value is mapped to a Constants.MediaStatus before it
			// is posted, together with the media URL.
			sendLocalBroadcast(
					ApiResponse.APIStatus.SUCCESS,
					Constants.MediaStatus.fromValue(response.getResponseData()
							.getMediaStatus()), response.getResponseData()
							.getMediaUrl(), response.getResponseMessage());
			break;
		case SESSION_INVALID:
			// No event is posted here, because the same intent is replayed once the session is
			// renewed.
			result = SessionStatus.SESSION_EXPIRED;
			break;
		case ABORTED:
		case RESOURCE_NOT_FOUND:
		case NO_CONNECTION:
		case GENERAL_ERROR:
			// Failures post MEDIA_NONE and an empty URL, so subscribers get an event with the API
			// status and message for each of these cases; statuses not listed post nothing and
			// count as done.
			sendLocalBroadcast(response.getStatus(),
					Constants.MediaStatus.MEDIA_NONE, "",
					response.getResponseMessage());
			break;
		}

		return result;
	}

	/**
	 * Post an event to the event bus with data about media status
	 * 
	 * @param status
	 * @param mediaStatus
	 * @param mediaUrl
	 * @param responseMessage
	 */
	private void sendLocalBroadcast(ApiResponse.APIStatus status, Constants.MediaStatus mediaStatus,
			String mediaUrl, String responseMessage) {
		EBO_MediaStatus eboMedia = new EBO_MediaStatus(status, mFileGuid,
				mediaStatus, mediaUrl, responseMessage);
		EventBus.getDefault().post(eboMedia);
	}
	
	/**
	 * Utility method to start the service
	 * @param context
	 * @param fileGuid Identify a mediafile by passing its fileguid
	 */
	public static void startService(Context context, String fileGuid) {
		Intent svcIntent = new Intent(context, CheckMediaStatus.class);
		svcIntent.putExtra(EXTRA_FILE_GUID, fileGuid);
		
		// Start the service
		context.startService(svcIntent);
	}

}
