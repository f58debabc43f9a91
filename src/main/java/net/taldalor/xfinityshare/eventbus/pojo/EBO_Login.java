/*
 * Reports a session or login outcome as a status string and a message. Each predicate checks the
 * status, ignoring case, against one fixed value.
 */
package net.taldalor.xfinityshare.eventbus.pojo;

/**
 * EventBus Object
 */
public class EBO_Login {

    private String mStatus;
    private String mMessage;

    public EBO_Login(String status, String message) {
        mStatus = status;
        mMessage = message;
    }

    /**
     * Getters never return null; a missing value becomes "".
     */
    public String getStatus() {
        return mStatus == null ? "" : mStatus;
    }

    public String getMessage() {
        return mMessage == null ? "" : mMessage;
    }


    /**
     * Only one of these predicates can be true for a given status. A null or unlisted status makes
     * every one of them false, so callers need a fallback branch.
     */
    public boolean isSessionValid() {
        return "share_session_renewal_success".equalsIgnoreCase(mStatus);
    }

    public boolean isSessionLoggedOut() {
        return "ott_session_renewal_logout".equalsIgnoreCase(mStatus);
    }

    public boolean isSessionRenewalFailure() {
        return "share_session_renewal_failure".equalsIgnoreCase(mStatus);
    }

    public boolean isSessionIneligibilityFailure() {
        return "share_ineligible_for_access".equalsIgnoreCase(mStatus);
    }

    public boolean isInProgressButTokenRenewed() {
        return "ott_session_entitlment_check_inprogress".equalsIgnoreCase(mStatus);
    }

    public boolean isClientSunset() {
        return "share_session_client_sunset".equalsIgnoreCase(mStatus);
    }


    @Override
    public String toString() {
        // Prints only status and message, with null fields shown as "null".
        String returnString = "";
        returnString += "{status:" + mStatus;
        returnString += ",message:" + mMessage;
        returnString += "}";
        return returnString;
    }

}
