/*
 * Defines the server environments, each with an id, a display name and a domain string resource,
 * and resolves which one is active. getEnvironment returns ConfigConstants.DEFAULT_ENV unless
 * selection is enabled, in which case the stored preference wins; isEnvSelectEnabled returns false
 * here, so the default is used and the selector stays hidden. setEnvironment stores a choice by
 * display name and clears the cached config version, feed timestamp, GCM token and stored API
 * info.
 */
package net.taldalor.xfinityshare.login;

import android.content.Context;

import java.util.ArrayList;

import net.taldalor.xfinityshare.ConfigConstants;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

public class EnvironmentManager {

    private static final String TAG = EnvironmentManager.class.getSimpleName();

    // to be set to true only for debugging purposes
    private static final boolean ENV_SELECTOR_DEBUG = false;

    public static enum EnvAvail {
        // available environments
        ENV_UNKNOWN(0, "Unknown", 0),
        ENV_PROD(1, "Production", R.string.sas_env_domain_prod),
        ENV_QA1(2, "QA-1", R.string.sas_env_domain_qa1),
        ENV_QA2(3, "QA-2", R.string.sas_env_domain_qa2),
        ENV_DEV(4, "Dev", R.string.sas_env_domain_dev),
        ENV_STAGING(5, "Staging", R.string.sas_env_domain_staging),
        ENV_TRIAL(6, "Trial", R.string.sas_env_domain_trial),
        ENV_MAINTENANCE(7, "Maintenance", R.string.sas_env_domain_maintenance);

        int envId;
        String envName;
        int envDomainResId;

        private EnvAvail(int id, String envName, int envDomainResId) {
            this.envId = id;
            this.envName = envName;
            this.envDomainResId = envDomainResId;
        }

        public final int getEnvironmentId() {
            return this.envId;
        }

        public final String getDisplayName() {
            return this.envName;
        }

        public final int getDomainResId() {
            return this.envDomainResId;
        }

        /**
         * Scans the values in declaration order. An unknown id, such as 9, yields ENV_UNKNOWN.
         */
        public static EnvAvail fromValue(int value) {
            EnvAvail ret = ENV_UNKNOWN;

            for (EnvAvail env : EnvAvail.values()) {
                if (env.envId == value) {
                    ret = env;
                    break;
                }
            }

            return ret;
        }

        /**
         * Matches display names without regard to case, so "qa-1" gives ENV_QA1. A null or
         * unmatched name gives ENV_UNKNOWN.
         */
        public static EnvAvail fromValue(String strValue) {
            EnvAvail ret = ENV_UNKNOWN;

            if (strValue != null) {
                for (EnvAvail env : EnvAvail.values()) {
                    if (env.envName.equalsIgnoreCase(strValue)) {
                        ret = env;
                        break;
                    }
                }
            }

            return ret;
        }

        /**
         * Returns display names in declaration order, leaving out "Unknown". The selector dialog
         * relies on this order, since a tapped index is looked up in the same list.
         */
        public static ArrayList<String> getValidValues() {
            ArrayList<String> aList = new ArrayList<String>();

            for (EnvAvail env : EnvAvail.values()) {
                if (env != EnvAvail.ENV_UNKNOWN) {
                    aList.add(env.getDisplayName());
                }
            }
            return aList;
        }
    }

    private static boolean isEnvSelectEnabled() {
        return false;
    }

    public static boolean showEnvSelector() {
        return isEnvSelectEnabled();
    }

    public static EnvAvail getEnvironment(Context ctx) {
        EnvAvail ret = ConfigConstants.DEFAULT_ENV;

        if (isEnvSelectEnabled()) {
            // The stored value is used only when selection is enabled, and the default is passed
            // as the fallback.
            ret = XSPrefManager.getEnvironment(ctx, ConfigConstants.DEFAULT_ENV);
        }

        return ret;
    }

    public static String getEnvDomain(Context ctx) {
        String ret = "";
        EnvAvail env = getEnvironment(ctx);
        if (env != EnvAvail.ENV_UNKNOWN) {
            ret = ctx.getString(env.getDomainResId());
        }
        return ret;
    }

    public static String getEnvironmentDisplayName(Context ctx) {
        return getEnvironment(ctx).getDisplayName();
    }

    public static ArrayList<String> getSelectorList() {
        return EnvAvail.getValidValues();
    }

    public static void setEnvironment(Context ctx, String newEnv) {
        Log.d(TAG, "CHANGING ENVIRONMENT to " + newEnv);
        // A name that matches nothing stores ENV_UNKNOWN, and getEnvDomain then returns an empty
        // string.
        EnvAvail tmpEnv = EnvAvail.fromValue(newEnv);
        XSPrefManager.setEnvironment(ctx, tmpEnv);

        // clear config version
        XSPrefManager.clearConfigAPIVersion(ctx);

        // clean up activity feed refresh timestamp
        XSPrefManager.clearFeedRefreshTimestamp(ctx);

        // clean up gcm token
        XSPrefManager.clearGCMToken(ctx);

        // clean up api info
        DBFactory.getEntitlementDB(ctx).deleteApiInfo(ctx);
    }

    /**
     * Returns true for every environment except production and staging, including ENV_UNKNOWN.
     */
    public static boolean isDebugEnvironment(Context ctx) {
        boolean ret = true;
        EnvAvail curEnv = getEnvironment(ctx);
        if (curEnv == EnvAvail.ENV_PROD
                || curEnv == EnvAvail.ENV_STAGING) {
            ret = false;
        }
        return ret;
    }

    /**
     * Returns a short upper-case code, such as "QA1" for ENV_QA1. ENV_UNKNOWN hits the default
     * case and gives an empty string.
     */
    public static String getEnvironmentDesription(EnvAvail curEnv) {
        StringBuilder sb = new StringBuilder();
        switch (curEnv) {
            case ENV_QA1:
                sb.append("QA1");
                break;
            case ENV_QA2:
                sb.append("QA2");
                break;
            case ENV_DEV:
                sb.append("DEV");
                break;
            case ENV_PROD:
                sb.append("PROD");
                break;
            case ENV_STAGING:
                sb.append("STAGING");
                break;
            case ENV_TRIAL:
                sb.append("TRIAL");
                break;
            case ENV_MAINTENANCE:
                sb.append("MAINTENANCE");
                break;
            default:
                break;

        }
        return sb.toString();
    }
}
