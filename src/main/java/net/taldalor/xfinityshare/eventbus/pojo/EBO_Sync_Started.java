package net.taldalor.xfinityshare.eventbus.pojo;

import net.taldalor.xfinityshare.common.ui.SyncManager;

/**
 * EventBus Object signalling that a sync has started.
 */
public class EBO_Sync_Started {
    private SyncManager.Module mModule;
    private long mSyncTime;
    /**
     * Trace ID used for interdevice tracing.
     */
    private String mTraceID;

    /**
     * Fields may be null. The getters return them as stored, and the trace ID is not mapped to ""
     * as in EBO_Activity_Feed.
     */
    public EBO_Sync_Started(SyncManager.Module module, long syncTime, String mTraceID) {
        mSyncTime = syncTime;
        setModule(module);
        this.mTraceID = mTraceID;
    }

    /**
     * Returns whatever the constructor or setter was given; no unit or range is checked.
     */
    public long getSyncStartTime() {
        return mSyncTime;
    }

    public void setSyncStartTime(long syncTime) {
        this.mSyncTime = syncTime;
    }

    public SyncManager.Module getModule() {
        return mModule;
    }

    public void setModule(SyncManager.Module module) {
        this.mModule = module;
    }

    /**
     * @return A Trace ID used for interdevice tracing.
     */
    public String getTraceID() {
        return mTraceID;
    }

    /**
     * @param traceID Trace ID used for interdevice tracing.
     */
    public void setTraceID(String traceID) {
        this.mTraceID = traceID;
    }
}
