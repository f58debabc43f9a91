/*
 * Runs each step of an upload as one blocking server call: fetching the album GUID, posting file
 * metadata, sending a whole file or single parts, listing parts already stored, completing a
 * multipart upload, creating and applying tags, checking a tag, and sending a share-and-notify
 * event. Every call method except getAlbumGUID refuses to start once abortUpload or pauseUpload
 * has run. While makeCall runs, the method keeps its request in mUploadRequest, so either of those
 * two methods can cancel it. Response statuses are mapped alike throughout: SESSION_INVALID
 * becomes SessionExpiredException, GENERAL_ERROR and NO_CONNECTION become GeneralAPIException, and
 * most server-side error statuses become ServerAPIErrorException. The ETag-keyed file cache
 * obtained from the activity database lets a caller find an entry already held for a file before
 * uploading it.
 */
package net.taldalor.xfinityshare.utilities;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.taldalor.xfinityshare.api.CreateTagAPI;
import net.taldalor.xfinityshare.api.FetchAlbumGUID;
import net.taldalor.xfinityshare.api.GetSingleTagAPI;
import net.taldalor.xfinityshare.api.ShareAndNotifyAPI;
import net.taldalor.xfinityshare.api.TagFilesAPI;
import net.taldalor.xfinityshare.api.UploadFileAPI;
import net.taldalor.xfinityshare.api.UploadFirstAPI;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.GeneralAPIException;
import net.taldalor.xfinityshare.common.http.GetUploadedParts;
import net.taldalor.xfinityshare.common.http.MediaUploadComplete;
import net.taldalor.xfinityshare.common.http.RequestAbortedException;
import net.taldalor.xfinityshare.common.http.ServerAPIErrorException;
import net.taldalor.xfinityshare.common.http.SessionExpiredException;
import net.taldalor.xfinityshare.common.http.UploadFilePartAPI;
import net.taldalor.xfinityshare.common.http.UploadProgressHandler;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.ShareAndNotifyPojo;
import net.taldalor.xfinityshare.pojo.ShareNotifyPojo;
import net.taldalor.xfinityshare.pojo.TagPojo;
import net.taldalor.xfinityshare.pojo.UploadFileMetaPojo;
import net.taldalor.xfinityshare.pojo.UploadedFileInfo;
import net.taldalor.xfinityshare.pojo.UploadedPart;
import net.taldalor.xfinityshare.upload.UploadEventPojo;
import net.taldalor.xfinityshare.upload.UploadFilePojo;

public class UploadHelper {

	private Context mContext;
	/**
	 * The request currently inside makeCall, or null between calls; volatile so abortUpload and
	 * pauseUpload running on another thread see the request just started.
	 */
	private volatile BaseRequest mUploadRequest;
	/**
	 * These flags are set only by abortUpload and pauseUpload and never cleared in this class, so
	 * once either is true every later call method throws RequestAbortedException and a new helper
	 * is needed to upload again.
	 */
	private volatile boolean mIsRequestAborted;
	private volatile boolean mIsRequestPaused;
	/**
	 * Obtained once in the constructor and read only by checkFileCacheForETag.
	 */
	private HashMap<String, EventFilePojo> mFileCacheMap;

	private static final String TAG = UploadHelper.class.getSimpleName();

	private static final String IMAGE_PREFIX = "IMG";
	private static final String VIDEO_PREFIX = "VID";

	public UploadHelper(Context context) {
		mContext = context;
		mUploadRequest = null;
		mIsRequestAborted = false;
		mIsRequestPaused = false;
		mFileCacheMap = DBFactory.getActivityDB(mContext).getFileCacheMap();
	}

	public void abortUpload() {
		// The flag is set before cancelling so that a call method about to start sees it even if
		// nothing is in flight yet.
		mIsRequestAborted = true;

		try {
			if (mUploadRequest != null)
				mUploadRequest.abortRequest();
		} catch (Exception e) {
			// If cancelling throws, the error is only logged and the reference dropped, so the
			// abort still counts through the flag.
			Log.e(TAG, e.getMessage(), e);
			mUploadRequest = null;
		}
	}

	public void pauseUpload() {
		// Cancels exactly like abortUpload but records a pause; the call methods test both flags
		// with the same check and throw RequestAbortedException for either.
		mIsRequestPaused = true;

		try {
			if (mUploadRequest != null)
				mUploadRequest.abortRequest();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			mUploadRequest = null;
		}
	}

	public boolean isRequestAborted() {
		return mIsRequestAborted;
	}

	public boolean isRequestPaused() {
		return mIsRequestPaused;
	}

	public String getAlbumGUID(String albumName)
	        throws GeneralAPIException,
	        ServerAPIErrorException,
	        SessionExpiredException {

		// The GUID saved in preferences is preferred, with an empty default meaning none is saved;
		// only then is the server asked, and this lookup neither checks the abort flags nor
		// registers as the in-flight request.
		String albumGuid = XSPrefManager.getShare2TvAlbumGuid(mContext, "");
		if (TextUtils.isEmpty(albumGuid)) {
			albumGuid = new FetchAlbumGUID().getAlbumGUID(mContext, albumName);
		}
		return albumGuid;
	}

	public UploadFileMetaPojo uploadMetaData(String media, String mimeType,
	        String fileNamePrefix, String albumName)
			throws GeneralAPIException, RequestAbortedException, ServerAPIErrorException,
	        SessionExpiredException {

	    // Starts the retry counter at 0 so the private overload may retry once after
	    // RESOURCE_NOT_FOUND.
	    return uploadMetaData(media, mimeType, fileNamePrefix, 0, albumName);
	}

	public String getFileName(long timestamp, String fileName) {
		// For example "photo" and 1234 give "photo_1234".
		String fName = fileName + "_" + timestamp;
		Log.d(TAG, "Upload File Name" + fName);
		return fName;
	}

	// **
	// private Methods
	// **
	private UploadFileMetaPojo uploadMetaData(String media, String fileNamePrefix,
	        String mimeType, int nCount, String albumName)
			throws GeneralAPIException, RequestAbortedException, ServerAPIErrorException,
	        SessionExpiredException {

		// Loops only to allow the single retry below; an abort or pause between attempts ends the
		// loop and throws RequestAbortedException.
		while (!mIsRequestAborted && !mIsRequestPaused) {

			UploadFirstAPI request = new UploadFirstAPI(mContext, media, fileNamePrefix, mimeType,
			        albumName);
			mUploadRequest = request;
			ApiResponse<UploadFileMetaPojo> res = request.makeCall(mContext);
			// Cleared as soon as makeCall returns, so a later abortUpload or pauseUpload only sets
			// flags instead of cancelling a finished request; every call method repeats this set,
			// call, clear pattern.
			mUploadRequest = null;

			switch (res.getStatus()) {
			case SUCCESS:
				return res.getResponseData();

			case RESOURCE_NOT_FOUND:
				// The cached album GUID is stale: clear it, fetch a fresh one and retry once
				if (nCount > 0)
					throw new ServerAPIErrorException(res.getResponseMessage());
				else
					XSPrefManager.clearShare2TvAlbumGuid(mContext);

				// Trace: the first RESOURCE_NOT_FOUND finds nCount 0, clears the saved GUID so
				// getAlbumGUID must ask the server, raises nCount to 1 and loops; a second
				// RESOURCE_NOT_FOUND finds nCount 1 and throws.
				fileNamePrefix = getAlbumGUID(albumName);
				nCount++;
				break;

			case API_ERROR:
			case NO_DATA_CHANGE:
			case CUSTOM_STATE_1:
			case CUSTOM_STATE_2:
				throw new ServerAPIErrorException(res.getResponseMessage());

			case SESSION_INVALID:
				throw new SessionExpiredException(res.getResponseMessage());

			case GENERAL_ERROR:
			case NO_CONNECTION:
				throw new GeneralAPIException(res.getResponseMessage());

			default:
				// A status with no case of its own, such as ABORTED, returns null instead of
				// throwing, so callers must check for null.
				return null;
			}
		}
		throw new RequestAbortedException();
	}

	/**
	 * Sends artifactsMap with the session and album to close a multipart upload and returns the
	 * file id from a SUCCESS response; statuses without a case, ABORTED among them, return null.
	 */
	public String completeMultiPart(String sessionID, Map<Integer, String> artifactsMap,
	        String albumGUID) throws GeneralAPIException, RequestAbortedException,
	        ServerAPIErrorException, SessionExpiredException {

		if (mIsRequestAborted || mIsRequestPaused)
			throw new RequestAbortedException();

		String fileId = null;
		MediaUploadComplete request = new MediaUploadComplete(mContext, sessionID, artifactsMap, albumGUID);
		mUploadRequest = request;
		ApiResponse<String> res = request.makeCall(mContext);
		mUploadRequest = null;

		switch (res.getStatus()) {
		case SUCCESS:
			fileId = res.getResponseData();
			break;

		case RESOURCE_NOT_FOUND:
		case API_ERROR:
		case NO_DATA_CHANGE:
		case CUSTOM_STATE_1:
		case CUSTOM_STATE_2:
			throw new ServerAPIErrorException(res.getResponseMessage());

		case SESSION_INVALID:
			throw new SessionExpiredException(res.getResponseMessage());

		case GENERAL_ERROR:
		case NO_CONNECTION:
			throw new GeneralAPIException(res.getResponseMessage());
		}
		return fileId;
	}

	/**
	 * Sends the whole file in one request and returns the file id; unlike completeMultiPart, an
	 * ABORTED status here becomes RequestAbortedException rather than a null result.
	 */
	public String uploadFileData(String filePath, String fileType, UploadProgressHandler progressHandler,
	        String sessionID, String albumGUID) throws GeneralAPIException, RequestAbortedException,
	        ServerAPIErrorException, SessionExpiredException {

		if (mIsRequestAborted || mIsRequestPaused)
			throw new RequestAbortedException();

		String fileId = null;

		UploadFileAPI request = new UploadFileAPI(mContext, filePath, fileType, progressHandler,
		        sessionID, albumGUID);
		mUploadRequest = request;
		ApiResponse<String> res = request.makeCall(mContext);
		mUploadRequest = null;

		switch (res.getStatus()) {
		case SUCCESS:
			fileId = res.getResponseData();
			break;

		case RESOURCE_NOT_FOUND:
		case API_ERROR:
		case NO_DATA_CHANGE:
		case CUSTOM_STATE_1:
		case CUSTOM_STATE_2:
			throw new ServerAPIErrorException(res.getResponseMessage());

		case SESSION_INVALID:
			throw new SessionExpiredException(res.getResponseMessage());

		case GENERAL_ERROR:
		case NO_CONNECTION:
			throw new GeneralAPIException(res.getResponseMessage());

		case ABORTED:
			throw new RequestAbortedException();
		}
		return fileId;
	}

	/**
	 * fileGUID is not sent; it only picks the matching entry out of the list the server returns
	 * for uploadId.
	 */
	public ArrayList<UploadedPart> getUploadedParts(String uploadId, String fileGUID,
	        String albumGUID) throws GeneralAPIException, RequestAbortedException,
	        ServerAPIErrorException, SessionExpiredException {

		if (mIsRequestAborted || mIsRequestPaused)
			throw new RequestAbortedException();

		GetUploadedParts request = new GetUploadedParts(mContext, uploadId, albumGUID);
		mUploadRequest = request;
		ApiResponse<ArrayList<UploadedFileInfo>> res = request.makeCall(mContext);
		mUploadRequest = null;

		switch (res.getStatus()) {
		case SUCCESS:
			ArrayList<UploadedFileInfo> parts = res.getResponseData();
			for (UploadedFileInfo info : parts) {
				// Matching ignores case, so "ab12" matches "AB12"; the first match wins, and no
				// match falls through to the empty list below.
				if (info.getFileGUID().equalsIgnoreCase(fileGUID))
					return info.getUploadedParts();
			}
			break;

		case RESOURCE_NOT_FOUND:
		case API_ERROR:
		case NO_DATA_CHANGE:
		case CUSTOM_STATE_1:
		case CUSTOM_STATE_2:
			throw new ServerAPIErrorException(res.getResponseMessage());

		case SESSION_INVALID:
			throw new SessionExpiredException(res.getResponseMessage());

		case GENERAL_ERROR:
		case NO_CONNECTION:
			throw new GeneralAPIException(res.getResponseMessage());

		case ABORTED:
			throw new RequestAbortedException();
		}
		// A SUCCESS without a matching entry and any unhandled status both return an empty list
		// rather than null, so callers can iterate without a null check.
		return new ArrayList<UploadedPart>();
	}

	/**
	 * Uploads one part, numbered partCount, of the file named by uploadId and fileGUID, and
	 * returns its ETag; statuses without a case, ABORTED among them here, return null.
	 */
	public String uploadFilePart(String uploadId, int partCount, File fileToUpload,
	        String fileGUID, UploadProgressHandler progressHandler, String sessionID,
	        String albumGUID) throws GeneralAPIException, RequestAbortedException,
	        ServerAPIErrorException, SessionExpiredException {

		if (mIsRequestAborted || mIsRequestPaused)
			throw new RequestAbortedException();

		String partETag = null;
		UploadFilePartAPI request = new UploadFilePartAPI(mContext, uploadId, partCount, fileGUID,
		        fileToUpload, progressHandler, sessionID, albumGUID);
		mUploadRequest = request;
		ApiResponse<String> res = request.makeCall(mContext);
		mUploadRequest = null;

		switch (res.getStatus()) {
		case SUCCESS:
			partETag = res.getResponseData();
			break;

		case RESOURCE_NOT_FOUND:
		case API_ERROR:
		case NO_DATA_CHANGE:
		case CUSTOM_STATE_1:
		case CUSTOM_STATE_2:
			throw new ServerAPIErrorException(res.getResponseMessage());

		case SESSION_INVALID:
			throw new SessionExpiredException(res.getResponseMessage());

		case GENERAL_ERROR:
		case NO_CONNECTION:
			throw new GeneralAPIException(res.getResponseMessage());

		}
		return partETag;
	}

	public String generateUploadId(String fileName, int current) {
		// For example "clip" and 3 give "clip_3".
		return fileName + "_" + current;
	}

	/**
	 * Creates a tag with the given value and colour in the album and returns its id, or null for a
	 * status without a case.
	 */
	public String createTag(String albumGUID, String tagValue, String tagColor)
	        throws GeneralAPIException, RequestAbortedException, ServerAPIErrorException,
	        SessionExpiredException {
		if (mIsRequestAborted || mIsRequestPaused)
			throw new RequestAbortedException();

		String tagId = null;
		CreateTagAPI request = new CreateTagAPI(mContext, albumGUID, tagValue, tagColor);
		mUploadRequest = request;
		ApiResponse<String> res = request.makeCall(mContext);
		mUploadRequest = null;

		switch (res.getStatus()) {
		case SUCCESS:
			tagId = res.getResponseData();
			break;

		case RESOURCE_NOT_FOUND:
		case API_ERROR:
		case NO_DATA_CHANGE:
		case CUSTOM_STATE_1:
		case CUSTOM_STATE_2:
			throw new ServerAPIErrorException(res.getResponseMessage());

		case SESSION_INVALID:
			throw new SessionExpiredException(res.getResponseMessage());

		case GENERAL_ERROR:
		case NO_CONNECTION:
			throw new GeneralAPIException(res.getResponseMessage());
		}
		return tagId;
	}

	/**
	 * Applies tagGUID to every file GUID in fileList; true only on SUCCESS, false for a status
	 * without a case.
	 */
	public boolean tagFiles(String albumGUID, ArrayList<String> fileList, String tagGUID)
	        throws GeneralAPIException, RequestAbortedException, ServerAPIErrorException,
	        SessionExpiredException {
		if (mIsRequestAborted || mIsRequestPaused)
			throw new RequestAbortedException();

		boolean status = false;
		TagFilesAPI request = new TagFilesAPI(mContext, albumGUID, fileList, tagGUID);
		mUploadRequest = request;
		ApiResponse<String> res = request.makeCall(mContext);
		mUploadRequest = null;

		switch (res.getStatus()) {
		case SUCCESS:
			status = true;
			break;

		case RESOURCE_NOT_FOUND:
		case API_ERROR:
		case NO_DATA_CHANGE:
		case CUSTOM_STATE_1:
		case CUSTOM_STATE_2:
			throw new ServerAPIErrorException(res.getResponseMessage());

		case SESSION_INVALID:
			throw new SessionExpiredException(res.getResponseMessage());

		case GENERAL_ERROR:
		case NO_CONNECTION:
			throw new GeneralAPIException(res.getResponseMessage());
		}
		return status;
	}

	public boolean shareNotifyEvent(UploadEventPojo data) throws GeneralAPIException,
	        RequestAbortedException, ServerAPIErrorException, SessionExpiredException {

		// The event is converted into the share-and-notify payload before the abort check; the
		// event's trace id travels with the request.
		ShareNotifyPojo shareNotifyPojo = new ShareNotifyPojo(data);
		if (mIsRequestAborted || mIsRequestPaused)
			throw new RequestAbortedException();

		Log.d(TAG, "Share and notify event, data:" + shareNotifyPojo.toString());
		boolean status = false;
		ShareAndNotifyAPI request = new ShareAndNotifyAPI(mContext, shareNotifyPojo, data.getTraceId());
		mUploadRequest = request;
		ApiResponse<ShareAndNotifyPojo> res = request.makeCall(mContext);
		mUploadRequest = null;

		switch (res.getStatus()) {
		case SUCCESS:
			status = true;
			break;

		case RESOURCE_NOT_FOUND:
		case API_ERROR:
		case NO_DATA_CHANGE:
		case CUSTOM_STATE_1:
		case CUSTOM_STATE_2:
			throw new ServerAPIErrorException(res.getResponseMessage());

		case SESSION_INVALID:
			throw new SessionExpiredException(res.getResponseMessage());

		case GENERAL_ERROR:
		case NO_CONNECTION:
			throw new GeneralAPIException(res.getResponseMessage());
		}
		return status;
	}

	/**
	 * Unlike the other calls, RESOURCE_NOT_FOUND is an answer here rather than an error and yields
	 * false; SUCCESS yields true only if at least one tag came back.
	 */
	public boolean isTagGuidValid(String albumGuid, String tagGuid) throws GeneralAPIException,
	        RequestAbortedException, ServerAPIErrorException, SessionExpiredException {

		if (mIsRequestAborted || mIsRequestPaused)
			throw new RequestAbortedException();

		boolean isValid = false;
		GetSingleTagAPI request = new GetSingleTagAPI(mContext, albumGuid, tagGuid);
		mUploadRequest = request;
		ApiResponse<ArrayList<TagPojo>> res = request.makeCall(mContext);
		mUploadRequest = null;

		switch (res.getStatus()) {
		case SUCCESS:
			isValid = res.getResponseData().size() > 0;
			break;

		case RESOURCE_NOT_FOUND:
			isValid = false;
			break;

		case API_ERROR:
		case CUSTOM_STATE_1:
		case CUSTOM_STATE_2:
		case NO_DATA_CHANGE:
			throw new ServerAPIErrorException(res.getResponseMessage());

		case SESSION_INVALID:
			throw new SessionExpiredException(res.getResponseMessage());

		case GENERAL_ERROR:
		case NO_CONNECTION:
			throw new GeneralAPIException(res.getResponseMessage());
		}
		return isValid;
	}

	public EventFilePojo checkFileCacheForETag(UploadFilePojo upFilePojo) {
		if (upFilePojo == null)
			return null;

		EventFilePojo filePojo = null;
		// The hash is computed from the asset file on disk, and the log labels it MD5; it is the
		// key of the file cache.
		String md5Hash = IOUtils.getETagForFile(mContext, new File(upFilePojo.getAssetPath()),
		        false);
		Log.d(TAG, "Calculated MD5: " + md5Hash);

		if (!TextUtils.isEmpty(md5Hash)) {
			if (mFileCacheMap.containsKey(md5Hash)) {
				filePojo = mFileCacheMap.get(md5Hash);

				// A cached entry counts only if it carries a file GUID and is not marked deleted;
				// a null pojo, an empty hash, a missing key or a failed check all return null.
				if (filePojo == null || TextUtils.isEmpty(filePojo.getFileGuid())
				        || filePojo.isDeleted()) {
					filePojo = null;
				}
			}
		}
		return filePojo;
	}
}
