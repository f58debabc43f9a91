/*
 * Renames a tag and sets its cover through one API call. startService packs the title, cover path
 * and tag GUID into an intent. makeCall reads them back and calls renameTag, which turns each
 * failure status of the response into an exception. makeCall then reports a session expiry as
 * SESSION_EXPIRED and only logs general or server errors.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;

import net.taldalor.xfinityshare.api.UpdateTagAPI;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.GeneralAPIException;
import net.taldalor.xfinityshare.common.http.ServerAPIErrorException;
import net.taldalor.xfinityshare.common.http.SessionExpiredException;
import net.taldalor.xfinityshare.utilities.Log;

public class UpdateTagService extends BaseXCommService {

    private static final String TAG = UpdateTagService.class.getSimpleName();
    private static final String EXTRA_COVER_PATH = "extra_cover_path";
    private static final String EXTRA_TAG_GUID = "extra_tag_guid";
    private static final String EXTRA_TAG_TITLE = "extra_tag_title";
    public UpdateTagService() {
        super(TAG);
    }

    /**
     * No value is checked here; a null title, cover path or GUID is passed on unchanged to
     * UpdateTagAPI.
     */
    public static void startService(final Context context, final String title, final String coverPath, final String tagGuid){
        Intent intent = new Intent(context, UpdateTagService.class);
        intent.putExtra(EXTRA_TAG_TITLE, title);
        intent.putExtra(EXTRA_COVER_PATH, coverPath);
        intent.putExtra(EXTRA_TAG_GUID, tagGuid);
        context.startService(intent);
    }

    /**
     * General and server errors leave the result at SESSION_FINE, so only a session expiry is
     * reported back.
     */
    @Override
    protected SessionStatus makeCall(Intent intent) {
        SessionStatus sessionStatus = SessionStatus.SESSION_FINE;
        try {
            String title = intent.getStringExtra(EXTRA_TAG_TITLE);
            String coverPath = intent.getStringExtra(EXTRA_COVER_PATH);
            String tagGuid = intent.getStringExtra(EXTRA_TAG_GUID);
            Log.d(TAG, "Update tag service invoked, title:"+title+", cover:"+coverPath+", guid:"+tagGuid);
            renameTag(title, coverPath, tagGuid);
        }
        catch (SessionExpiredException e) {
            sessionStatus = SessionStatus.SESSION_EXPIRED;
        } catch (GeneralAPIException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (ServerAPIErrorException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return sessionStatus;
    }

    /**
     * Returns normally on SUCCESS and also for any status not listed in the switch, since the
     * switch has no default branch.
     */
    public void renameTag(String title, String coverPath, String tagGuid) throws GeneralAPIException,
            ServerAPIErrorException, SessionExpiredException
    {
        UpdateTagAPI updateTagAPI = new UpdateTagAPI(getApplicationContext(), title, coverPath, tagGuid);
        ApiResponse<String> response = updateTagAPI.makeCall(getApplicationContext());
        switch(response.getStatus())
        {
            case SUCCESS:
                return;
            case SESSION_INVALID:
                throw new SessionExpiredException(response.getResponseMessage());
            case RESOURCE_NOT_FOUND:
            case API_ERROR:
            case NO_DATA_CHANGE:
            case ABORTED:
            case CUSTOM_STATE_1:
            case CUSTOM_STATE_2:
                throw new ServerAPIErrorException(response.getResponseMessage());
            case GENERAL_ERROR:
            case NO_CONNECTION:
                throw new GeneralAPIException(response.getResponseMessage());
        }
    }
}
