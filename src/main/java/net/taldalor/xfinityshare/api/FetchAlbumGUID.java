package net.taldalor.xfinityshare.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.GeneralAPIException;
import net.taldalor.xfinityshare.common.http.ServerAPIErrorException;
import net.taldalor.xfinityshare.common.http.SessionExpiredException;
import net.taldalor.xfinityshare.db.ActivityDataInterface;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.pojo.AlbumPojo;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

/**
 * This class is responsible for geting the albumGuid. In case the album is not present, it is created.
 *
 */
public class FetchAlbumGUID {
	private static final String TAG = FetchAlbumGUID.class.getSimpleName();

	/**
	 * Method to get albumGuid from the list of albums in cloud.
	 * It requests for the album list and compares the returned list with the album name defined in app config file.
	 * If the matching album is deleted, it is restored. If no matching album is present, this method calls a CreateAlbumAPI.
	 * </br>The albumGuid is stored in the preferences and returned.
	 * 
	 * @param context - Android Context
	 * @param cookie - Auth token
	 * @return String - albumGuid
	 * @throws GeneralAPIException
	 * @throws ServerAPIErrorException
	 * @throws SessionExpiredException
	 */
	public String getAlbumGUID(
            Context context,String cookie) throws GeneralAPIException, ServerAPIErrorException,
										SessionExpiredException {

		String selectedAlbumGUID = "";
		ArrayList<AlbumPojo> albumList = getAlbum(context, cookie);
		String albumName = ConfigStub.getAlbumName(context);
		Log.d(TAG,String.format("Album Name: %s", albumName));
		// The first album whose name matches case-insensitively wins; later albums with the same
		// name are ignored.
		for(AlbumPojo aAlbum : albumList) {
			if(aAlbum.getAlbumName().equalsIgnoreCase(albumName)) {
				selectedAlbumGUID = aAlbum.getAlbumGuid();
				// If the restore fails, it throws, so the guid is neither saved to preferences nor
				// returned.
				if(aAlbum.isDeleted()) {
					restoreAlbum(context, selectedAlbumGUID, cookie);
				}
				break;
			}
		}

		// Empty here means no album matched, or the matching album had an empty guid; either way a
		// new album is created.
		if(TextUtils.isEmpty(selectedAlbumGUID)) {
			selectedAlbumGUID = createAlbum(context, albumName, cookie);
			// createAlbum returns an empty string for any status it does not list, and on SUCCESS
			// with empty data, so both end up here as an error.
			if(TextUtils.isEmpty(selectedAlbumGUID)) {
				throw new ServerAPIErrorException("Unable to get albumGuid");
			}
		}

		// Reached only once a guid was found or created and any needed restore succeeded.
		XSPrefManager.setShare2TvAlbumGuid(context, selectedAlbumGUID);
		return selectedAlbumGUID;

	}

	/**
	 * Method responsible for get album list from cloud.
	 * It invokes the GetAlbumsAPI which make a call to XCloud with the auth token.
	 * 
	 * @param context - Android Context
	 * @param authToken - Auth token
	 * @return ArrayList<AlbumPojo>
	 * @throws GeneralAPIException
	 * @throws ServerAPIErrorException
	 * @throws SessionExpiredException
	 */
	private ArrayList<AlbumPojo> getAlbum(
            Context context,String authToken) throws GeneralAPIException,
			ServerAPIErrorException, SessionExpiredException {
		Log.d(TAG,"Fetching album details from xCloud");
		ApiResponse<ArrayList<AlbumPojo>> response = new GetAlbumsAPI(context, authToken)
				.makeCall(context);

		ArrayList<AlbumPojo> outData;

		switch(response.getStatus()) {
		case SUCCESS:
			outData = response.getResponseData();
			break;
		case SESSION_INVALID:
			throw new SessionExpiredException(response.getResponseMessage());
		case API_ERROR:
		case RESOURCE_NOT_FOUND:
		case CUSTOM_STATE_1:
		case CUSTOM_STATE_2:
			throw new ServerAPIErrorException(response.getResponseMessage());
		case NO_CONNECTION:
		case GENERAL_ERROR:
			throw new GeneralAPIException(response.getResponseMessage());
		// Statuses not listed above, such as ABORTED or NO_DATA_CHANGE, return whatever data the
		// response holds, which may be null.
		default:
			outData = response.getResponseData();
		}

		return outData;
	}

	//Method that returns a album Guid associated to album when creation an album to xCloud
	private String createAlbum(Context context, String aAlbumName, String authToken) 
			throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException {
		Log.d(TAG,"Creating album, name:"+aAlbumName);
		String outData = "";
		ApiResponse<String> response = new CreateAlbumAPI(context, aAlbumName,authToken)
		.makeCall(context);

		// Statuses not listed leave outData as "", and getAlbumGUID turns that into a
		// ServerAPIErrorException.
		switch(response.getStatus()) {
		case SUCCESS:
			outData = response.getResponseData();
			// The new album is also recorded in the local activity DB with a file count of 0.
			ActivityDataInterface activityDb = DBFactory.getActivityDB(context);
			AlbumPojo data = new AlbumPojo();
			data.setAlbumGuid(outData);
			data.setAlbumName(aAlbumName);
			data.setFileCount(0);
			activityDb.addAlbumRecord(context, data);
			break;
		case SESSION_INVALID:
			throw new SessionExpiredException(response.getResponseMessage());
		case ABORTED:
		case API_ERROR:
		case RESOURCE_NOT_FOUND:
		case NO_DATA_CHANGE:
		case CUSTOM_STATE_1:
		case CUSTOM_STATE_2:
			throw new ServerAPIErrorException(response.getResponseMessage());
		case NO_CONNECTION:
		case GENERAL_ERROR:
			throw new GeneralAPIException(response.getResponseMessage());
		}

		return outData;
	}

	//Restores a deleted album on xCloud.
	private void restoreAlbum(Context context, String aAlbumGuid, String authToken) 
			throws GeneralAPIException, ServerAPIErrorException, SessionExpiredException {
		Log.d(TAG,"Restoring Incoming_Media album");
		ApiResponse<String> response = new RestoreAlbumAPI(context, aAlbumGuid,authToken)
		.makeCall(context);

		// Statuses not listed, including ABORTED, return silently, as if the restore had
		// succeeded.
		switch(response.getStatus()) {
		case SUCCESS:
			break;
		case SESSION_INVALID:
			throw new SessionExpiredException(response.getResponseMessage());
		case API_ERROR:
		case RESOURCE_NOT_FOUND:
		case CUSTOM_STATE_1:
		case CUSTOM_STATE_2:
			throw new ServerAPIErrorException(response.getResponseMessage());
		case NO_CONNECTION:
		case GENERAL_ERROR:
			throw new GeneralAPIException(response.getResponseMessage());
		}
	}

}
