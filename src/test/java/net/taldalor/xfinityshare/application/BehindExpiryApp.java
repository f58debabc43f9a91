package net.taldalor.xfinityshare.application;

import android.content.res.Resources;

import net.taldalor.xfinityshare.R;

/**
 * Test-only Application: the app itself, whose resources answer a later R.string.app_valid_date, so that
 * tests of the jobs begin behind the expiry check (@Config(application = BehindExpiryApp.class)).
 */
public class BehindExpiryApp extends TestApp {

    private Resources resources;

    @Override
    public Resources getResources() {
        if (resources == null) {
            Resources base = super.getResources();
            resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.app_valid_date ? "01/01/2100" : super.getString(id);
                }
            };
        }
        return resources;
    }
}
