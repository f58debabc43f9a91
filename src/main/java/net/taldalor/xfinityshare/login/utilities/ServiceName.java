package net.taldalor.xfinityshare.login.utilities;

/**
 * <p>
 * The ServiceName contains the entitlement service names with their service ids.
 * </p>
 * <p>
 * The EStub class refers to these enum values.
 * </p>
 */
@SuppressWarnings("unused")
public enum ServiceName {

    /**
     * Each push variant is a separate service with its own id ending in "push". EStub checks its
     * subscription independently of the base service.
     */
    SERVICE_BROADCAST("broadcast"), SERVICE_PERSONAL_BROADCAST("personalbroadcast"), SERVICE_UGC_SHARE(
            "ugcshare"), SERVICE_UGC_SELF_SHARE("ugcselfshare"), SERVICE_PUSH_PERSONAL_BROADCAST(
            "personalbroadcastpush"), SERVICE_PUSH_UGC_SHARE("ugcsharepush"), SERVICE_PUSH_UGC_SELF_SHARE(
            "ugcselfsharepush"), SERVICE_PUSH_BROADCAST("broadcastpush");

    private String serviceId;

    private ServiceName(String serId) {
        this.serviceId = serId;
    }

    /**
     * Get service id.
     * 
     * @return String id
     */
    public final String getServiceId() {
        return this.serviceId;
    }
}
