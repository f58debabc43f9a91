package net.taldalor.xfinityshare.login.utilities;

/**
 * <p>
 * This class contains convenience methods to get the entitlement service state.
 * </p>
 * <p>
 * The EStub class refers this class by using "getServiceState()" to get the current entitlement state.
 * </p>
 */
@SuppressWarnings("unused")
public enum ServiceState {

    /**
     * Ids are compared case-insensitively by fromString. UNKNOWN is returned for null or unmatched
     * statuses, and also for a status equal to its own id.
     */
    STATUS_ELIGIBLE("Eligible"), STATUS_CONFIRMELIGIBLE("Confirm-Eligibility"), STATUS_RESTRICTED(
            "Restricted"), STATUS_RESTRICTED_ACTIVATE("Restricted_Activate"), STATUS_SUBSCRIBED(
            "Subscribed"), STATUS_MAINTENANCE("Maintenance"), STATUS_FAILURE("Failure"), STATUS_UNAVAILABLE(
            "Unavailable"), STATUS_HIDDEN("Hidden"), OPTIN_PENDING_CMS_ATHENA_MIGRATION(
            "optin_pending_cms_athena_migration"), OPTIN_PENDING_CMS_ATHENA_INTERVENTION(
            "optin_pending_cms_athena_intervention"), OPTIN_PENDING_MIGRATION_FAILURE(
            "optin_pending_migration_failure"), OPTIN_PENDING_ENTITLEMENT_FAILURE(
            "optin_pending_entitlement_failure"), OPTIN_PENDING_TIMER_EXPIRED(
            "optin_pending_timer_expired"), OPTIN_PENDING_TNUID_TIMER_EXPIRED(
            "optin_pending_tnuid_timer_expired"), UNKNOWN("unknown_state_check_server");

    private String serviceStatus;

    private ServiceState(String serStatus) {
        this.serviceStatus = serStatus;
    }

    /**
     * Get service state id.
     * 
     * @return String serviceStatus id
     */
    public final String getServiceStateId() {
        return this.serviceStatus;
    }

    /**
     * Returns service state based on a string.
     * 
     * @param serviceStatusId
     *            which represents service state id.
     * 
     * @return serviceState represented by service id, UNKNOWN if status is not found
     */
    public static ServiceState fromString(String serviceStatusId) {
        if (serviceStatusId != null) {
            for (ServiceState serviceState : ServiceState.values()) {
                // Case-insensitive. For example, "subscribed" and "SUBSCRIBED" both give
                // STATUS_SUBSCRIBED.
                if (serviceStatusId.equalsIgnoreCase(serviceState.serviceStatus)) {
                    return serviceState;
                }
            }
        }

        // Never returns null, so callers may switch on the result without a null check.
        return UNKNOWN;
    }

}
