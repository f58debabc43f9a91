package net.taldalor.xfinityshare.db;

import android.content.Context;
import android.net.Uri;

import net.taldalor.xfinityshare.utilities.Log;

/**
 * Util class to notify different content URI's to the listeners
 */
public class ContentURINotifier
{
	/** class tag*/
	private static final String TAG = ContentURINotifier.class.getSimpleName();

	/**
	 * 
	 * @brief Notify the URI to the listeners register for it
	 * 
	 * @param context
	 * @param eventsModifiedUri
	 */
	public static void notify(Context context, Uri eventsModifiedUri)
	{
		// A null uri is skipped. With a null observer argument, every observer registered for the
		// uri is notified.
		if (null != eventsModifiedUri)
		{
			Log.d(TAG,
					String.format("Notifying URI :%s ",
							eventsModifiedUri.getPath()));
			context.getContentResolver().notifyChange(eventsModifiedUri, null);
		}
	}

}
