package net.taldalor.xfinityshare.analytics;

import android.app.Application;
import android.content.Context;

import net.taldalor.xfinityshare.login.EnvironmentManager;

/**
 *
 * Analytics Manager handles all the logging for the application.
 *
 * Steps to be followed for keeping the API succint and clean:-
 * a) Respective modules should log expectations in the AnalyticsData.Event
 * class for all the different types of events. These include UI events,
 * Network events and so on and so forth.
 * b) Detailed expectations from the Product team can be filled in to the Event
 * class elements.
 * c) Any specific attributes can be individually put into the different events.
 * d) The core implementation templates should not be touched by the users
 * unless strictly necessary.
 */
public interface AnalyticsManager {

    // Custom Dimension Indices
    int CUSTOM_DIMENSION_ENVIRONMENT = 0;   // Environment
    /**
     * Indices must stay distinct: LocalyticsManager passes each one as the first argument next to
     * its matching value, so two dimensions sharing an index would be set to the same slot.
     */
    int CUSTOM_DIMENSION_NETWORK_TYPE = 1;  // WiFi vs Cellular
    int CUSTOM_DIMENSION_APP_VERSION = 2;   // App Version
    int CUSTOM_DIMENSION_OS_VERSION = 3;    // OS Version
    int CUSTOM_DIMENSION_DEVICE_MODEL = 4;  // Device Model
    /**
     * The highest index in use is 5; environment, network, app version, OS version, device model
     * and device id each take one slot from 0 to 5.
     */
    int CUSTOM_DIMENSION_DEVICE_ID = 5;     // Device ID

    /**
     * Start method. Called at the start of each session if needed
     */
    void startSession(Context context);

    /**
     * End method. Called at the end of each session
     */
    void endSession(Context context);

    /**
     * Initialize the library
     */
	void init(Application appContext);

	/**
	 * Log event data
	 *
	 * @param context
	 * @param event event data wrapper
	 */
	void logEventData(Context context, AnalyticsData.Event event);

	/**
	 * Log cross-app event data
	 *
	 * @param context
	 * @param event
	 */
	void logGlobalEventData(Context context, AnalyticsData.Event event);

	/**
	 * Log screen name
	 *
	 * @param context
	 * @param screen
	 */
	void logScreenName(Context context, String screen);

	/**
	 * Log any crash
	 *
	 * @param context
	 * @param csv
	 */
	void logException(Context context, String csv, boolean isFatal);

	/**
	 * Log user errors
	 *
	 * @param context
	 * @param userError
	 *            wrapper class
	 */
	void logUserError(Context context, AnalyticsData.UserError userError);

	/**
	 *
	 * @param context
	 */
	void upload(Context context);

    /**
     * Information pertaining to the user
     * @param context
     * @param userData
     *              User data, ID, type etc
     */
    void setUserInfo(Context context, AnalyticsData.UserData userData);

    /**
     * Set environmental info
     * @param context
     */
    void setEnvironmentInfo(Context context, EnvironmentManager.EnvAvail env);

    /**
     * Set network related info. Only has WiFi vs Cellular information for now
     * @param context
     */
    void setNetworkType(Context context);

    /**
     * Set hardware and OEM related info
     * @param context
     */
    void setDeviceProperties(Context context);

    /**
     * Set app related info
     * @param context
     */
    void setAppProperties(Context context);

    /**
     * Refresh the library configuration
     * @param context
     */
    void refreshConfiguration(Context context);
}
