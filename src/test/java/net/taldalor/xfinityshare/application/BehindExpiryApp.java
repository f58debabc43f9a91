package net.taldalor.xfinityshare.application;

import android.content.res.Resources;

import net.taldalor.xfinityshare.R;

/**
 * Test-only Application: the app itself, whose resources answer a later R.string.app_valid_date, so that
 * tests of the jobs begin behind the expiry check (@Config(application = BehindExpiryApp.class)). While a test runs
 * the backend stand-in (StandInBackend), the SAS domain setting answers its address, so the app's own services and
 * screens reach it too.
 */
public class BehindExpiryApp extends TestApp {

    /** The stand-in backend's address (StandInBackend sets it), or null for the resource's. */
    public static String sasDomain;

    private Resources resources;

    @Override
    public Resources getResources() {
        if (resources == null) {
            Resources base = super.getResources();
            resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    if (id == R.string.sas_env_domain_prod && sasDomain != null) {
                        return sasDomain;
                    }
                    return id == R.string.app_valid_date ? "01/01/2100" : super.getString(id);
                }
            };
        }
        return resources;
    }
}
