/*
 * Fetches the user's allocation through GetAllocationAPI and reports the outcome as an
 * EBO_User_Allocation event on the default EventBus. On success makeCall posts the data; on the
 * listed error statuses it posts a failure event with the response message and a null pojo. When
 * the session is invalid it posts nothing and returns SESSION_EXPIRED.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import net.taldalor.xfinityshare.api.GetAllocationAPI;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_User_Allocation;
import net.taldalor.xfinityshare.pojo.UserAllocationPojo;

public class GetAllocationService extends BaseXCommService {

    public static final String ACTION_SUCCESS = "api_get_allocation_service_success";
    public static final String ACTION_FAILURE = "api_get_allocation_service_failure";

    private static final String TAG = GetAllocationService.class.getSimpleName();

    public GetAllocationService() {
        super(TAG);
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, GetAllocationService.class);
        context.startService(intent);
    }

    /**
     * Delegates to isBeingServiced with this service's TAG.
     */
    public static boolean isRunning() {
        return isBeingServiced(TAG);
    }

    /**
     * Returns the current time rather than anything from the intent, so two requests get different
     * keys unless they arrive in the same millisecond.
     */
    @Override
    protected Object getIntentKey(Intent intent) {
        return System.currentTimeMillis();
    }

    @Override
    protected SessionStatus makeCall(Intent intent) {

        SessionStatus status = SessionStatus.SESSION_FINE;

        UserAllocationPojo allocationPojo = null;
        ApiResponse<UserAllocationPojo> response = null;

        GetAllocationAPI allocationAPI = new GetAllocationAPI(getApplicationContext());

        response = allocationAPI.makeCall(getApplicationContext());

        // Statuses not named in the switch post no event and return SESSION_FINE.
        switch (response.getStatus()) {

            case SUCCESS:
                allocationPojo = response.getResponseData();
                sendLocalBroadcast(ACTION_SUCCESS, "", allocationPojo);
                break;

            case SESSION_INVALID:
                status = SessionStatus.SESSION_EXPIRED;
                break;

            case CUSTOM_STATE_1:
            case API_ERROR:
            case RESOURCE_NOT_FOUND:
            case ABORTED:
            case CUSTOM_STATE_2:{
                // allocationPojo is still null here, so a failure event carries no allocation
                // data.
                sendLocalBroadcast(ACTION_FAILURE, response.getResponseMessage(), allocationPojo);
            }
            break;

            case NO_CONNECTION:
            case GENERAL_ERROR:
                sendLocalBroadcast(ACTION_FAILURE, response.getResponseMessage(), allocationPojo);
                break;
        }

        return status;
    }

    private void sendLocalBroadcast(String STATUS, String errMessage, UserAllocationPojo pojo) {
        EventBus.getDefault().post(new EBO_User_Allocation(STATUS, errMessage, pojo));
    }


}
