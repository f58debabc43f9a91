/*
 * Runs a scheduled share-and-notify request as a BaseXCommService job. startShareNotifyService
 * puts a ShareNotifyPojo on the service Intent, and makeCall reads it back, calls the share API,
 * turns the response status into exceptions and then folds those exceptions into a SessionStatus.
 * Only an expired session is reported upward; every other failure is logged and reported as fine.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import net.taldalor.xfinityshare.api.ShareAndNotifyAPI;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.GeneralAPIException;
import net.taldalor.xfinityshare.common.http.ServerAPIErrorException;
import net.taldalor.xfinityshare.common.http.SessionExpiredException;
import net.taldalor.xfinityshare.pojo.ShareAndNotifyPojo;
import net.taldalor.xfinityshare.pojo.ShareNotifyPojo;
import net.taldalor.xfinityshare.utilities.Log;

//@formatter:off
public class UploadShareNotifyService extends BaseXCommService {

    private static final String TAG = UploadShareNotifyService.class.getSimpleName();

    private static final String EXTRA_SHARE_NOTIFY_POJO = "extra_share_notify_pojo";

    public UploadShareNotifyService() {
        super(TAG);
    }

    public static void startShareNotifyService(Context context, ShareNotifyPojo pojo) {

        Intent intent = new Intent(context, UploadShareNotifyService.class);
        // The cast picks the putExtra(String, Parcelable) overload, so ShareNotifyPojo must be
        // Parcelable or this line throws ClassCastException.
        intent.putExtra(EXTRA_SHARE_NOTIFY_POJO, (Parcelable) pojo);

        context.startService(intent);

    }

    @Override
    protected SessionStatus makeCall(Intent intent) {

        // Stays SESSION_FINE on success and on every failure except SessionExpiredException.
        SessionStatus callStatus = SessionStatus.SESSION_FINE;

        // A missing pojo fails at getEventGuid() and ends in the Exception branch.
        try {

            // Extract parcelable
            ShareNotifyPojo pojo = intent.getParcelableExtra(EXTRA_SHARE_NOTIFY_POJO);
            // Read request meta
            String eventGuid = pojo.getEventGuid();
            Log.d(TAG, "Share and notify, event: " + eventGuid);

            // Share
            shareAndNotifyFiles(pojo);

        } catch (SessionExpiredException sessionError) {
            callStatus = SessionStatus.SESSION_EXPIRED;

        } catch (ServerAPIErrorException serverApiError) {
            Log.w(TAG, serverApiError.getMessage());

        } catch (GeneralAPIException generalServerError) {
            Log.w(TAG, generalServerError.getMessage());

        } catch (Exception technicalError) {
            // Catches everything the narrower handlers miss, including runtime errors raised while
            // the request is built or sent.
            Log.e(TAG, "Share and notify failed", technicalError);
        }

        return callStatus;
    }

    /**
     * Public and throwing, so a caller can tell the failure kinds apart; makeCall is the shown
     * caller, and it absorbs them.
     */
    public void shareAndNotifyFiles(ShareNotifyPojo shareData) throws GeneralAPIException,
            ServerAPIErrorException, SessionExpiredException {

        // The request carries the pojo and the task id XTaskTracker reports as foreground at the
        // moment of the call.
        ApiResponse<ShareAndNotifyPojo> shareResponse = new ShareAndNotifyAPI(getApplicationContext(), shareData,
                XTaskTracker.getInstance().fetchForegroundTaskID()).makeCall(getApplicationContext());

        // SESSION_INVALID maps to SessionExpiredException. The five API-side states map to
        // ServerAPIErrorException, and GENERAL_ERROR and NO_CONNECTION map to GeneralAPIException. Any other state counts as success.
        switch (shareResponse.getStatus()) {
            case SESSION_INVALID:
                throw new SessionExpiredException(shareResponse.getResponseMessage());
            case RESOURCE_NOT_FOUND:
            case API_ERROR:
            case CUSTOM_STATE_1:
            case CUSTOM_STATE_2:
            case NO_DATA_CHANGE:
                throw new ServerAPIErrorException(shareResponse.getResponseMessage());
            case GENERAL_ERROR:
            case NO_CONNECTION:
                throw new GeneralAPIException(shareResponse.getResponseMessage());
            // Success returns without reading the response body.
            default:
                return;
        }
    }

}
