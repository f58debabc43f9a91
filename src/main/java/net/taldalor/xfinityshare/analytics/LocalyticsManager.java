/*
 * Sends analytics to Localytics through one static LocalyticsSession held by a singleton. init
 * must run first, because it creates the session from the application context and then applies
 * reporting settings through refreshConfiguration. Every other method except logGlobalEventData
 * and logException dereferences the session and would throw a NullPointerException before init.
 * Events and user errors are tagged by name with their attribute maps, screens are tagged by name,
 * and the setters write customer data and custom dimensions indexed by the AnalyticsManager
 * constants.
 */
package net.taldalor.xfinityshare.analytics;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.localytics.android.LocalyticsSession;

import net.taldalor.xfinityshare.ConfigConstants;
import net.taldalor.xfinityshare.login.EnvironmentManager;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;

/**
 *
 * Implements methods for logging analytics with Localytics.
 *
 * Any additional attributes must be added to the attributes HashMap in AnalyticsData.Event enum
 */
public class LocalyticsManager implements AnalyticsManager {

	private static final String TAG = LocalyticsManager.class.getSimpleName();

	private static final LocalyticsManager mSelf = new LocalyticsManager();

	/**
	 * Static and assigned only in init, so calling init again replaces the session for every
	 * caller.
	 */
	private static LocalyticsSession mLocalyticsSession;

    // Network Types
    private static final String NO_NETWORK = "No Network";
    private static final String CARRIER = "Carrier:";
    private static final String WIFI = "WiFi";

    /**
     * Only the first entry is read, in refreshConfiguration.
     */
    final String[] NTP_SERVERS = ConfigConstants.LocalyticsConfig.NTP_SERVERS;

	private final String storedKey;

	private LocalyticsManager() {
		storedKey = "YOUR_LOCALYTICS_APP_KEY";
	}

    // singleton to be obtained from here
	public static LocalyticsManager getInstance() {
		return mSelf;
	}

	@Override
	public void startSession(Context context) {
		// Opens a session on the object created in init, which must already have run.
		mLocalyticsSession.open();
	}

	@Override
	public void endSession(Context context) {
		mLocalyticsSession.close();
	}

	@Override
	public void init(Application appContext) {
		mLocalyticsSession = new LocalyticsSession(
				appContext.getApplicationContext(),
				"YOUR_LOCALYTICS_APP_KEY");

		// Apply the reporting configuration
		refreshConfiguration(appContext.getApplicationContext());
	}

	@Override
	public void logEventData(Context context, AnalyticsData.Event event) {
		// Only the name and attribute map reach Localytics; any label, value or action set on the
		// event is not sent.
		mLocalyticsSession.tagEvent(event.getEventName(),
				event.getAttributes());
	}

	@Override
	public void logGlobalEventData(Context context, AnalyticsData.Event event) {
		// not needed
	}

	@Override
	public void logScreenName(Context context, String screen) {
		mLocalyticsSession.tagScreen(screen);
	}

	@Override
	public void logException(Context context, String csv, boolean isFatal) {
		// not used
	}

	@Override
	public void logUserError(Context context, AnalyticsData.UserError userError) {
		mLocalyticsSession.tagEvent(userError.getEventName(),
				userError.getAttributes());
	}

    @Override
    public void upload(Context context) {
		// Force an upload
		mLocalyticsSession.upload();
	}

	@Override
	public void setUserInfo(Context context, AnalyticsData.UserData userData) {
		// With user data, sends the id and the routing id, which is "" when unset. With null, it
		// blanks customer_id and customer_name instead, so routingId keeps whatever value was last
		// sent.
		if (userData != null) {
			mLocalyticsSession.setCustomerData("customer_id",
					userData.getID());

			mLocalyticsSession.setCustomerData("routingId", userData.getRoutingId());
		} else {
			mLocalyticsSession.setCustomerData("customer_id", "");
			mLocalyticsSession.setCustomerData("customer_name", "");
		}
	}

	@Override
	public void setEnvironmentInfo(Context context, EnvironmentManager.EnvAvail env) {
        // A null environment only logs a warning and leaves the previous dimension value
        // untouched.
        if (env != null) {
		    mLocalyticsSession.setCustomDimension(CUSTOM_DIMENSION_ENVIRONMENT, EnvironmentManager.getEnvironmentDesription(env));
        } else {
            Log.w(TAG, "Failed to set Environment");
        }
	}

	@Override
	public void setNetworkType(Context context) {
		String connectivityType = DeviceStateUtils.getNetworkType(context);

		String networkType;
		// Matches the utility's result case-insensitively. "wifi" becomes WiFi, and "carrier"
		// becomes "Carrier:" joined directly to the operator name with no space, such as
		// "Carrier:Example". Anything else, including null, becomes No Network.
		if ("wifi".equalsIgnoreCase(connectivityType)) {
			networkType = WIFI;
		} else if ("carrier".equalsIgnoreCase(connectivityType)) {
			networkType = CARRIER + ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
		} else {
			networkType = NO_NETWORK;
		}

        mLocalyticsSession.setCustomDimension(CUSTOM_DIMENSION_NETWORK_TYPE, networkType);
	}

	@Override
	public void setDeviceProperties(Context context) {
		// Each call overwrites the earlier value stored at its dimension index.
		mLocalyticsSession.setCustomDimension(CUSTOM_DIMENSION_OS_VERSION, DeviceStateUtils.getOSVersion());
        mLocalyticsSession.setCustomDimension(CUSTOM_DIMENSION_DEVICE_MODEL, DeviceStateUtils.getDeviceModel());
        mLocalyticsSession.setCustomDimension(CUSTOM_DIMENSION_DEVICE_ID, DeviceStateUtils.getDeviceId(context));
	}

    @Override
    public void setAppProperties(Context context) {
        mLocalyticsSession.setCustomDimension(CUSTOM_DIMENSION_APP_VERSION, DeviceStateUtils.getAppVersionName(context));
    }

	/**
	 * Apply reporting urls and session settings from the config
	 */
	@Override
	public void refreshConfiguration(Context context) {
		// These static setters configure the LocalyticsSession class as a whole. The URLs and
		// session expiry are read from ConfigStub on each call, so calling this again applies
		// changed configuration.
		LocalyticsSession.setErrorsUrl(ConfigStub
				.getReportingAnalyticsErrorsUrl(context));
		LocalyticsSession.setEventsUrl(ConfigStub
				.getReportingAnalyticsEventsUrl(context));
		LocalyticsSession.setHttpsEnabled(ConfigConstants.LocalyticsConfig.HTTPS_ENABLED);
		LocalyticsSession.setLoggingEnabled(ConfigConstants.LocalyticsConfig.LOGGING_ENABLED);
		LocalyticsSession.setTimeCorrectionEnabled(ConfigConstants.LocalyticsConfig.SHOULD_APPLY_TIME_CORRECTION);
		LocalyticsSession.setPrintUploadBlob(ConfigConstants.LocalyticsConfig.SHOULD_PRINT_UPLOAD_BLOB);

		LocalyticsSession.setNtpServer(this.NTP_SERVERS[0]);
		LocalyticsSession.setSessionExpiration(ConfigStub
				.getLocalyticsSessionExpiry(context));
	}
}
