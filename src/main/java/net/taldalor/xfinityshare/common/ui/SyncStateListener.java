package net.taldalor.xfinityshare.common.ui;

/**
 * Notified when a sync of a module starts and when it completes.
 */
public interface SyncStateListener {
    
    public void onSyncStarted(SyncManager.Module module, String message);
    
    /**
     * result is untyped, so a listener must know what each module reports.
     */
    public void onSyncComplete(SyncManager.Module module, Object result, String message);
}
