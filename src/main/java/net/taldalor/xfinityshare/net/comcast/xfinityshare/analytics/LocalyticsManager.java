/*
 * Forwards the app's analytics calls to one Localytics session held in a static field of a single
 * eagerly created instance. init must run before any method that uses the session: it builds the
 * session from the application context and the stored key, then applies reporting URLs and session
 * expiry through refreshConfiguration. The other methods hand events, screen names, user data and
 * device, network and app properties straight to that session. Global events and exceptions are
 * dropped without any call.
 */
package net.taldalor.xfinityshare.net.comcast.xfinityshare.analytics;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.localytics.android.LocalyticsSession;

import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.AnalyticsManager;
import net.taldalor.xfinityshare.login.EnvironmentManager;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;

public class LocalyticsManager implements AnalyticsManager {

    private static final String TAG         = LocalyticsManager.class.getSimpleName();
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares this
     * one object.
     */
    private static final LocalyticsManager  mSelf    = new LocalyticsManager();;

    /**
     * Static and assigned only in init, so it stays null until init runs; every method that calls
     * through it depends on that order.
     */
    private static       LocalyticsSession  mLocalyticsSession = null;
    private static final String                     CARRIER = "Carrier:";
    private static final String                     WIFI = "WiFi";
    private static final String                     NO_NETWORK = "No Network";

    /**
     * Set once in the constructor and read only by init, where it opens the session.
     */
    private final String storedKey;

    private LocalyticsManager() {
        storedKey = "YOUR_LOCALYTICS_APP_KEY";
    }

    public static LocalyticsManager getInstance() {
        return mSelf;
    }

    @Override
    public void startSession(Context context) {

        mLocalyticsSession.a();
    }

    @Override
    public void endSession(Context context) {

        mLocalyticsSession.b();
    }

    @Override
    public void init(Application application) {

        mLocalyticsSession = new LocalyticsSession(application.getApplicationContext(), storedKey);
        refreshConfiguration(application.getApplicationContext());
    }

    @Override
    public void logEventData(Context context, AnalyticsData.Event event) {

        mLocalyticsSession.a(event.getEventName(), event.getAttributes());
    }

    @Override
    public void logGlobalEventData(Context context, AnalyticsData.Event globalEvent) {

    }

    @Override
    public void logScreenName(Context context, String name) {

        mLocalyticsSession.a(name);
    }

    @Override
    public void logException(Context context, String stackTrace, boolean isFatal) {
        /* Exceptions are not logged to Localytics */
    }

    @Override
    public void logUserError(Context context, AnalyticsData.UserError user) {

        mLocalyticsSession.a(user.getEventName(), user.getAttributes());
    }

    @Override
    public void upload(Context context) {

        mLocalyticsSession.c();
    }

    @Override
    public void setUserInfo(Context context, AnalyticsData.UserData userData) {

        // With user data present, only customer_id and routingId are sent; customer_name is
        // written only in the null branch below.
        if (userData != null) {

            // Send User related information
            mLocalyticsSession.a("customer_id",  userData.getID());
            mLocalyticsSession.a("routingId", userData.getRoutingId());

        } else {

            // With no user data, customer_id, customer_name and routingId are overwritten with empty
            // strings rather than left at earlier values.
            mLocalyticsSession.a("customer_id",  "");
            mLocalyticsSession.a("customer_name",  "");
            mLocalyticsSession.a("routingId",  "");
        }
    }

    @Override
    public void setEnvironmentInfo(Context context, EnvironmentManager.EnvAvail environment) {

        // A null environment sends nothing to the session; the failure is only logged as a
        // warning.
        if (environment != null) {

            mLocalyticsSession.a(0, EnvironmentManager.getEnvironmentDesription(environment));

        } else {

            Log.w(TAG, "Failed to set Environment");
        }
    }

    @Override
    public void setNetworkType(Context context) {

        String networkType = DeviceStateUtils.getNetworkType(context);
        String networkDescription = NO_NETWORK;

        // The literals are the receivers of equalsIgnoreCase, so a null network type falls through
        // to "No Network", as does any value other than wifi or carrier.
        if("wifi".equalsIgnoreCase(networkType)) {

            networkDescription = WIFI;

        } else if ("carrier".equalsIgnoreCase(networkType)) {

            final TelephonyManager telephonyManager =
                    (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            // No separator is added, so an operator name of "Example" gives "Carrier:Example", and
            // an empty operator name leaves just "Carrier:".
            networkDescription = CARRIER + telephonyManager.getNetworkOperatorName();
        }

        mLocalyticsSession.a(1, networkDescription);
    }

    @Override
    public void setDeviceProperties(Context context) {

        mLocalyticsSession.a(3, DeviceStateUtils.getOSVersion());
        mLocalyticsSession.a(4, DeviceStateUtils.getDeviceModel());
        mLocalyticsSession.a(5, DeviceStateUtils.getDeviceId(context));
    }

    @Override
    public void setAppProperties(Context context) {

        mLocalyticsSession.a(2, DeviceStateUtils.getAppVersionName(context));
    }

    /**
     * Calls only static LocalyticsSession methods and never touches the session instance. init
     * calls it right after creating the session, and it can be run again to pick up new URL and
     * expiry values from ConfigStub.
     */
    @Override
    public void refreshConfiguration(Context context) {

        LocalyticsSession.b(ConfigStub.getReportingAnalyticsErrorsUrl(context));
        LocalyticsSession.c(ConfigStub.getReportingAnalyticsEventsUrl(context));
        LocalyticsSession.e();
        LocalyticsSession.d();
        LocalyticsSession.f();
        LocalyticsSession.a(ConfigStub.getLocalyticsSessionExpiry(context));
    }
}
