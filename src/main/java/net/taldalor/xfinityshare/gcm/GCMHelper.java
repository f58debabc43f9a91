/*
 * Gives a static entry point that hands push registration and token sync to
 * RegistrationIntentService.
 */
package net.taldalor.xfinityshare.gcm;

import android.content.Context;

public class GCMHelper {
	private static final String TAG = GCMHelper.class.getSimpleName();

	private GCMHelper() {}
	
	public static void register(Context context) {
		RegistrationIntentService.registerAndSyncTokenWithServer(context);
	}
}
