package net.taldalor.xfinityshare;

import net.taldalor.xfinityshare.login.EnvironmentManager;

/**
 * Constants specific to this project, should not be modified
 */
public final class ConfigConstants {

    /**
     * Flag controlling enabling (or disabling) of user selection of environment. (Default = false)
     */
    public static final boolean ENV_SELECTOR_FLAG = false;

    /**
     * The default environment.
     */
    public static EnvironmentManager.EnvAvail DEFAULT_ENV = EnvironmentManager.EnvAvail.ENV_PROD;

    /**
     * Flag for development testing. (Default = false)
     */
    public static final boolean DEBUG_DEV = false;

    /**
     * Flag for development testing. (Default = false)
     */
    public static final boolean DEBUG_DB_DEV = false;

    /**
     * Flags for Localytics Implementation.
     */
    public static final class LocalyticsConfig {

        /**
         * HTTPS flag. (Default = true)
         */
        public static final boolean HTTPS_ENABLED = true;

        /**
         * If set to TRUE, it enables LOG OUTPUT by the Localytics framework.
         */
        public static final boolean LOGGING_ENABLED = false;

        /**
         * Set to TRUE if using local NTP servers to correct for dates.
         */
        public static final boolean SHOULD_APPLY_TIME_CORRECTION = false;

        /**
         * Set to TRUE to print Upload Blob Data over LOGCAT.
         */
        public static final boolean SHOULD_PRINT_UPLOAD_BLOB = false;

        /**
         * Hosts of the local NTP time servers (used when time correction is enabled only)
         */
        public static final String[] NTP_SERVERS = {
                "ntp01.timeserver.example",
                "ntp02.timeserver.example"
        };
    }
}
