package net.taldalor.xfinityshare.eventbus.pojo;

/**
 * EventBus Object posted (sticky) by ThresholdCheckerService when free storage falls below the
 * configured threshold during a local recording.
 */
public class EBO_Threshold {
    private boolean mStatus;

    public EBO_Threshold(boolean status) {
        mStatus = status;
    }

    /**
     * @return true when the storage threshold has been reached.
     */
    public boolean getStatus() {
        return mStatus;
    }

    @Override
    public String toString() {
        return "EBO_Threshold [status=" + mStatus + "]";
    }
}
