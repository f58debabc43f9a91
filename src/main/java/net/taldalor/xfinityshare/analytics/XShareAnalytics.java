package net.taldalor.xfinityshare.analytics;

import android.app.Application;
import android.content.Context;

import net.taldalor.xfinityshare.login.EnvironmentManager;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * Static facade that forwards each call to every engine in mAnalyticsEngines, in array order.
 * Failures are logged as warnings and never reach the caller.
 */
public class XShareAnalytics
{
	/* Constants */
	private static final String LOG_TAG = XShareAnalytics.class.getSimpleName();
	/**
	 * Engines are called in this order, GAManager first and then LocalyticsManager. Both instances
	 * are fetched once, when the class loads.
	 */
	private final static AnalyticsManager[] mAnalyticsEngines = { GAManager
			.getInstance(), LocalyticsManager.getInstance() };

	/**
	 * Initialize Analytics tools
	 */
	public static void init(final Application application)
	{
		// One try wraps the whole loop. If an engine throws, the engines after it in the array are
		// skipped for this call.
		try
		{
			for (final AnalyticsManager analytics : mAnalyticsEngines)
			{
				analytics.init(application);
			}
		}
		catch (final Exception e)
		{
			Log.w(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Track specified global event.
	 * 
	 * @param eventData
	 *            - event that needs to be tracked
	 */
	public static void logGlobalEventData(final Context context, final AnalyticsData.Event eventData)
	{
		try
		{
			// toString() runs inside the try. A null eventData ends in the catch with a warning
			// and reaches no engine.
			Log.d(LOG_TAG, String.format("Logging analytics for %s", eventData.toString()));
			for (final AnalyticsManager analytics : mAnalyticsEngines)
			{
				analytics.logGlobalEventData(context, eventData);
			}
		}
		catch (final Exception e)
		{
			Log.w(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Track specified event.
	 * 
	 * @param eventData
	 *            - event that needs to be tracked
	 */
	public static void logEventData(final Context context, final AnalyticsData.Event eventData)
	{
		try
		{
			Log.d(LOG_TAG, String.format("Logging analytics for %s", eventData.toString()));
			for (final AnalyticsManager analytics : mAnalyticsEngines)
			{
				analytics.logEventData(context, eventData);
			}
		}
		catch (final Exception e)
		{
			Log.w(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Close a session
	 */
	public static void closeSession(final Context context)
	{
		try
		{
			for (final AnalyticsManager analytics : mAnalyticsEngines)
			{
				analytics.endSession(context);
			}
		}
		catch (final Exception e)
		{
			Log.w(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Open a session
	 */
	public static void openSession(final Context context)
	{
		try
		{
			for (final AnalyticsManager analytics : mAnalyticsEngines)
			{
				// Each engine is started before its network type is set. The second engine starts
				// only after the first has finished both calls.
				analytics.startSession(context);
				analytics.setNetworkType(context);
			}
		}
		catch (final Exception e)
		{
			Log.w(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Set the screen currently being viewed
	 */
	public static void logScreen(final Context context, final AnalyticsData.Screen screenData)
	{
		try
		{
			Log.d(LOG_TAG, String.format("Logging analytics for %s", screenData.toString()));
			for (final AnalyticsManager analytics : mAnalyticsEngines)
			{
				// Only the screen name is forwarded. Any other data on screenData is used only in
				// the debug log above.
				analytics.logScreenName(context, screenData.getName());
			}
		}
		catch (final Exception e)
		{
			Log.w(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Set Exception data to make sure that any analytics engine set up for Crash
	 * reporting can post the right data to it's server.
	 */
	public static void logExceptionData(final Context context, final String exceptionMessage,
			boolean stacktraceExists)
	{
		try
		{
			Log.d(LOG_TAG, String.format("Logging Exception with Analytics %s", exceptionMessage));
			for (final AnalyticsManager analytics : mAnalyticsEngines)
			{
				analytics.logException(context, exceptionMessage, stacktraceExists);
			}
		}
		catch (final Exception e)
		{
			Log.w(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Asks analytics tools to upload any pending events.
	 */
	public static void upload(final Context context)
	{
		try
		{
			for (final AnalyticsManager analytics : mAnalyticsEngines)
			{
				analytics.upload(context);
			}
		}
		catch (final Exception e)
		{
			Log.w(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Relay and report a user error to all the analytics providers.
	 */
	public static void logUserError(final Context context, final AnalyticsData.UserError error)
	{
		try
		{
			for (final AnalyticsManager analytics : mAnalyticsEngines)
			{
				analytics.logUserError(context, error);
			}
		}
		catch (Exception e)
		{
			Log.w(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Forwards userData to every engine. Failures are handled the same way as in the other
	 * methods.
	 */
	public static void setUserInfo(final Context context, final AnalyticsData.UserData userData)
	{
		try
		{
			for (final AnalyticsManager analytics : mAnalyticsEngines)
			{
				analytics.setUserInfo(context, userData);
			}
		}
		catch (Exception e)
		{
			Log.w(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Relay and report any EnvAvail changes to all the analytics providers.
	 */
	public static void setEnvironmentInfo(final Context context, EnvironmentManager.EnvAvail envAvail)
	{
		try
		{
			for (final AnalyticsManager analytics : mAnalyticsEngines)
			{
				analytics.setEnvironmentInfo(context, envAvail);
			}
		}
		catch (Exception e)
		{
			Log.w(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Set logging attribues to all the analytics providers and have them report
	 * when needed.
	 */
	public static void setDeviceProperties(final Context context)
	{
		try
		{
			for (final AnalyticsManager analytics : mAnalyticsEngines)
			{
				analytics.setDeviceProperties(context);
			}
		}
		catch (Exception e)
		{
			Log.w(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Set logging attribues to all the analytics providers and have them report
	 * when needed.
	 */
	public static void setAppProperties(final Context context)
	{
		try
		{
			for (final AnalyticsManager analytics : mAnalyticsEngines)
			{
				analytics.setAppProperties(context);
			}
		}
		catch (Exception e)
		{
			Log.w(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	/* Refresh the configurations to the analytics engine */
	public static void refreshConfiguration(final Context context)
	{
		try
		{
			for (final AnalyticsManager analytics : mAnalyticsEngines)
			{
				analytics.refreshConfiguration(context);
			}
		}
		catch (Exception e)
		{
			Log.w(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}
}
