package net.taldalor.xfinityshare.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.login.EnvironmentManager;

/**
 *
 * Implements methods for logging analytics with Google Analytics. Has two
 * configurations for app and global trackers.
 *
 * Any additional attributes must be added to the attributes HashMap in AnalyticsData.Event enum
 */
public class GAManager implements AnalyticsManager {

	/**
	 * Requested tracker name.
	 */
	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER, // Tracker used by all ecosystem apps.
	}

	private static final String TAG = GAManager.class.getSimpleName();

	/**
	 * Eagerly created single instance; the private constructor leaves getInstance() as the only
	 * way to obtain it.
	 */
	private static final GAManager mSelf = new GAManager();

	/**
	 * Read and written only inside the synchronized static getTracker, so access is guarded by the
	 * class lock.
	 */
	private static final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

	/**
	 * Do not allow external instantiation
	 */
	private GAManager() {

	}

    // singleton should be obtained from this method
	public static GAManager getInstance() {
		return mSelf;
	}

	/**
	 * Creates each tracker lazily, at most once per TrackerName. Creating both chains two
	 * exception reporters, the second wrapping the first.
	 */
	synchronized static Tracker getTracker(Context context, TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

			Tracker t;
			if (trackerId == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(R.xml.app_tracker);
			} else {
				t = analytics.newTracker(R.xml.global_tracker);
			}

			// Each new tracker installs an exception reporter wrapping the
			// current default handler.
			// The mDomain ensures that the stack trace is seen
			ArrayList<String> mDomain = new ArrayList<>();
			mDomain.add("net.taldalor.xfinityshare");

			// The current default handler is captured before being replaced, so earlier handlers
			// still run after this reporter.
			ExceptionReporter exReport = new ExceptionReporter(t, Thread
					.getDefaultUncaughtExceptionHandler(), context);
			exReport.setExceptionParser(new AnalyticsExceptionParser(context, mDomain));
			Thread.setDefaultUncaughtExceptionHandler(exReport);

			// Stored only after the handler is installed, so a later call for the same name finds
			// it and never installs another reporter.
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}

	synchronized static Tracker getTracker(Context context) {
		return getTracker(context, TrackerName.APP_TRACKER);
	}

	@Override
	public void startSession(Context context) {
		// Non-Activity contexts are ignored.
		if (context instanceof Activity) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			if (!analytics.getAppOptOut()) {
				analytics.reportActivityStart((Activity) context);
			}
		}
	}

	@Override
	public void endSession(Context context) {
		// Mirrors startSession: only Activity contexts reach the analytics calls.
		if (context instanceof Activity) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			if (!analytics.getAppOptOut()) {
				analytics.reportActivityStop((Activity) context);
			}
		}
	}

	@Override
	public void init(Application appContext) {

	}

	@Override
	public void logException(Context context, String csv, boolean isFatal) {
		Tracker t = getTracker(context);
		t.send(new HitBuilders.ExceptionBuilder()
				.setDescription(csv).setFatal(isFatal).build());
	}

	@Override
	public void logUserError(Context context, AnalyticsData.UserError userError) {
	}

	@Override
	public void upload(Context context) {
		// Nothing to do here
	}

	@Override
	public void logEventData(Context context, AnalyticsData.Event event) {
		Tracker t = getTracker(context);
		HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder()
				.setCategory(event.getEventName()).setAction(event.getAction());

		/**
		 * Label and value are only sent when a label is set
		 */
		if (event.getLabel() != null) {
			eb.setLabel(event.getLabel());
			// The value goes out as a decimal string, e.g. 42 becomes "42", and only with a label.
			eb.set("&ev", Long.toString(event.getValue()));
		}
		/**
		 * Attributes is a hashmap of String and String, this maybe populated
		 * with different keys and values based on the field name
		 */
		Map<String, String> attributes = event.getAttributes();
        // Keys and values are passed to the event builder unchanged, in the map's unspecified
        // iteration order; a null map sends none.
        if (attributes != null) {
            for (String attribute : attributes.keySet()) {
                eb.set(attribute, attributes.get(attribute));
            }
        }

		t.send(eb.build());
	}

	@Override
	public void logGlobalEventData(Context context, AnalyticsData.Event event) {
		Tracker t = getTracker(context, TrackerName.GLOBAL_TRACKER);
		// Unlike logEventData, the label is passed as is, even when null, and neither value nor
		// attributes are sent.
		t.send(new HitBuilders.EventBuilder().setCategory(event.getEventName()).setAction(
				event.getAction()).setLabel(event.getLabel()).build());
	}

	@Override
	public void logScreenName(Context context, String screen) {
		// Set the screen name, then send the screen view hit
		Tracker t = getTracker(context);
		t.set("&cd", screen);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void setUserInfo(Context context, AnalyticsData.UserData userData) {
	}

	@Override
	public void setEnvironmentInfo(Context context, EnvironmentManager.EnvAvail env) {

	}

	@Override
	public void setNetworkType(Context context) {

	}

	@Override
	public void setDeviceProperties(Context context) {

	}

	@Override
	public void setAppProperties(Context context) {

	}

	@Override
	public void refreshConfiguration(Context context) {

	}
}
