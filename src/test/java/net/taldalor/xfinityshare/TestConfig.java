package net.taldalor.xfinityshare;

import android.content.Context;

import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.db.EntitlementDataInterface;
import net.taldalor.xfinityshare.pojo.APIListPojo;
import net.taldalor.xfinityshare.pojo.ConfigConstantPojo;

/** Sets a constant in the config the app has stored, as a config reply that holds it would. */
public final class TestConfig {

    private TestConfig() {
    }

    public static void set(Context context, String key, String value) {
        EntitlementDataInterface db = DBFactory.getEntitlementDB(context);
        APIListPojo config = db.getCurrentApiInfo(context);
        config.addToConstantsList(new ConfigConstantPojo(key, value));
        db.deleteApiInfo(context);
        db.saveAPIInfo(config);
    }
}
