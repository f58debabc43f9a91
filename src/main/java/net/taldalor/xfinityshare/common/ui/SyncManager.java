package net.taldalor.xfinityshare.common.ui;

/**
 * A SyncManager may be implemented by activities to assist child
 * fragments in triggering syncs of folders/collections
 */
public interface SyncManager {

    /**
     * Identifies which data a sync request targets. SharedWithMeFragment uses SHARES.
     */
    public enum Module {
    	ALL,
    	ACTIVITY_FEED,
    	COLLECTIONS,
    	SHARES
    }
    
    public void syncOnDataChange(Module module);
    
    public void autoSync(Module module);
    
    public void syncNow(Module module);
    
    public boolean isSyncing(Module module);
}
