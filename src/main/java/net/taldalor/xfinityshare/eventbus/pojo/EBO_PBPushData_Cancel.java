/*
 * Wraps a single PBPushData so it can be posted as a cancel event; the value can be swapped
 * through the setter after construction.
 */
package net.taldalor.xfinityshare.eventbus.pojo;

import net.taldalor.xfinityshare.gcm.PBPushData;

/**
 * EventBus Object carrying a {@link PBPushData} for a cancel event.
 */
public class EBO_PBPushData_Cancel {
    private PBPushData mRTCGSessionData;

    public EBO_PBPushData_Cancel(PBPushData mRTCGSessionData) {
        this.mRTCGSessionData = mRTCGSessionData;
    }

    public PBPushData getRTCGSessionData() {
        return mRTCGSessionData;
    }

    public void setRTCGSessionData(PBPushData mRTCGSessionData) {
        this.mRTCGSessionData = mRTCGSessionData;
    }
}
