/*
 * Makes HockeyApp's crash manager upload saved crash reports without asking the user.
 */
package net.taldalor.xfinityshare.analytics;

import net.hockeyapp.android.CrashManagerListener;

public class MyCustomCrashManagerListener extends CrashManagerListener {
	@Override
	public boolean shouldAutoUploadCrashes() {
        return true;
    }
}
