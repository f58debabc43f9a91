/*
 * Checks which emails and phone numbers belong to eligible users, taking them either from a
 * contact's entries or from lists passed in the intent. makeCall caps the combined count at ten,
 * emails first, and marks those entries in progress with LookupManager. It then calls the
 * eligibility API with the foreground task's trace ID, records the result or a failure, and posts
 * an EBO_User_Eligibility_Lookup_Event carrying a success, sunset or failure action. Empty input
 * skips the API call and posts a failure.
 */
package net.taldalor.xfinityshare.service;

import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.taldalor.xfinityshare.api.UserEligibiltyAPI;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.contacts.LookUpStatusType;
import net.taldalor.xfinityshare.contacts.LookupManager;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_User_Eligibility_Lookup_Event;
import net.taldalor.xfinityshare.pojo.UserEligibilityPojo;
import net.taldalor.xfinityshare.utilities.ContactsUtil;
import net.taldalor.xfinityshare.utilities.Log;

public class UserEligibilityLookupService extends BaseXCommService {

    private static final String TAG = UserEligibilityLookupService.class.getSimpleName();
    private static final String EXTRA_EMAIL_LIST = "email_list";
    private static final String EXTRA_TN_LIST = "tn_list";
    private static final String EXTRA_CONTACT_ID = "ab_contact_id";
    /**
     * These two actions are prefixed with the class's simple name, while ACTION_SUNSET is a bare
     * string; subscribers compare the action carried in the posted event.
     */
    public static final String ACTION_SUCCESS = TAG + "api_user_eligibility_lookup_service_success";
    public static final String ACTION_FAILURE = TAG + "api_user_eligibility_lookup_service_failure";
    public static final String ACTION_SUNSET = "share_session_client_sunset";

    private static int MAX_EMAILS_TN_LIST = 10;

    public UserEligibilityLookupService() {
        super(TAG);
    }

    /**
     * List mode: either list may be null, and makeCall replaces a missing one with an empty list.
     */
    public static void startService(final Context context, ArrayList<String> emailList, ArrayList<String> tnList) {
        Intent intent = new Intent(context, UserEligibilityLookupService.class);
        intent.putStringArrayListExtra(EXTRA_EMAIL_LIST, emailList);
        intent.putStringArrayListExtra(EXTRA_TN_LIST, tnList);
        context.startService(intent);
    }

    /**
     * Contact mode takes precedence: if an intent carries a contact ID, any lists in it are
     * ignored.
     */
    public static void startService(final Context context, final String contactId) {
        Intent intent = new Intent(context, UserEligibilityLookupService.class);
        intent.putExtra(EXTRA_CONTACT_ID, contactId);
        context.startService(intent);
    }

    @Override
    protected SessionStatus makeCall(Intent intent) {
        SessionStatus sessionStatus = SessionStatus.SESSION_FINE;
        ArrayList<String> emailList = null, tnList = null ;

        if(intent.hasExtra(EXTRA_CONTACT_ID)) {
            String contactId = intent.getStringExtra(EXTRA_CONTACT_ID);
            Log.d(TAG, "User eligibility service started in contact mode, id:"+contactId);
            emailList = ContactsUtil.getEmailListForContact(getApplicationContext(), contactId);
            tnList = ContactsUtil.getTNListForContact(getApplicationContext(), contactId);
        } else {
            Log.d(TAG, "User eligibility service started in list mode");
            emailList = intent.getStringArrayListExtra(EXTRA_EMAIL_LIST);
            tnList = intent.getStringArrayListExtra(EXTRA_TN_LIST);
            if (emailList == null) {
                emailList = new ArrayList<String>();
            }
            if (tnList == null) {
                tnList = new ArrayList<String>();
            }
        }
        // Proceeds when at least one list has an entry; when both are null or empty, no lookup is
        // made.
        if(!((emailList == null || emailList.isEmpty()) && (tnList == null || tnList.isEmpty()))) {
            // Limit the combined number of emails and phone numbers, emails first
            int emailSize = emailList.size();
            if(emailSize > MAX_EMAILS_TN_LIST) {
                tnList.clear();
                for(int i = MAX_EMAILS_TN_LIST; i < emailSize; i ++) {
                    // Removing at a fixed index shifts the tail down, so each pass drops the next
                    // surplus entry.
                    emailList.remove(MAX_EMAILS_TN_LIST);
                }
            } else {
                if(emailSize < MAX_EMAILS_TN_LIST) {

                    int tnSize = tnList.size();
                    for (int i = MAX_EMAILS_TN_LIST - emailSize; i < tnSize; i++) {
                        tnList.remove(MAX_EMAILS_TN_LIST - emailSize);
                    }
                } else if(emailSize == MAX_EMAILS_TN_LIST) {
                    tnList.clear();
                }
            }
            // Entries are marked in progress before the call; each listed failure status below
            // moves them to failure.
            LookupManager.getInstance(getApplicationContext()).updateStatus(emailList, tnList, LookUpStatusType.STATUS_INPROGRESS);
            final String traceId = XTaskTracker.getInstance().fetchForegroundTaskID();
            UserEligibiltyAPI userEligibiltyAPI = new UserEligibiltyAPI(getApplicationContext(), emailList, tnList, traceId);
            ApiResponse<ArrayList<UserEligibilityPojo>> response = userEligibiltyAPI.makeCall(getApplicationContext());
            // SESSION_INVALID posts nothing and returns SESSION_EXPIRED; a status with no case
            // here also posts nothing and leaves the entries in progress.
            switch (response.getStatus()) {
                case SUCCESS:
                    LookupManager.getInstance(getApplicationContext()).updateStatus(emailList, tnList , response.getResponseData());
                    sendLocalBroadcast(ACTION_SUCCESS, "", response.getResponseData());
                    break;
                case SESSION_INVALID:
                    sessionStatus = SessionStatus.SESSION_EXPIRED;
                    break;
                case CUSTOM_STATE_1:
                    LookupManager.getInstance(getApplicationContext()).updateStatus(emailList, tnList , LookUpStatusType.STATUS_FAILURE);
                    // CUSTOM_STATE_1 is posted under ACTION_SUNSET with the server's message, not
                    // under ACTION_FAILURE.
                    sendLocalBroadcast(ACTION_SUNSET, response.getResponseMessage(), null);
                    break;
                case RESOURCE_NOT_FOUND:
                case API_ERROR:
                case ABORTED:
                case CUSTOM_STATE_2:
                    LookupManager.getInstance(getApplicationContext()).updateStatus(emailList, tnList , LookUpStatusType.STATUS_FAILURE);
                    sendLocalBroadcast(ACTION_FAILURE, response.getResponseMessage(), null);
                    break;
                case GENERAL_ERROR:
                case NO_CONNECTION:
                    LookupManager.getInstance(getApplicationContext()).updateStatus(emailList, tnList , LookUpStatusType.STATUS_FAILURE);
                    sendLocalBroadcast(ACTION_FAILURE, response.getResponseMessage(), null);
                    break;
            }
        } else {
            sendLocalBroadcast(ACTION_FAILURE, "", null);
        }
        return sessionStatus;
    }

    /**
     * Posted on EventBus's default bus as a non-sticky event, so only subscribers registered at
     * that moment receive it.
     */
    private void sendLocalBroadcast(String action, String message , ArrayList<UserEligibilityPojo> eligibleUserList) {
        EventBus.getDefault().post(new EBO_User_Eligibility_Lookup_Event(action, message, eligibleUserList));
    }

}
