package net.taldalor.xfinityshare.application;

import android.content.Context;
import android.text.TextUtils;

import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.service.GetApiInfoService;
import net.taldalor.xfinityshare.service.SessionService;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

/**
 * Reacts to a change of system language. Only Spanish and English configs are loaded; any other
 * language leaves the config alone.
 */
public class LocaleHandler {

    private static final String TAG = "LocaleHandler";
    /**
     * Written as the config API version to clear it.
     */
    private static final String _EMPTY = "";
    public static final String LANGUAGE_SPANISH = "es";
    public static final String LANGUAGE_ENGLISH = "en";

    public static void onLanguageChanged(Context context, String systemLanguage, String configLanguage) {
    
        Log.d(TAG, String.format("System language changed to : %s, config/app language is in : %s", systemLanguage, configLanguage));

        // If the system switched to Spanish, load the Spanish config;
        // if it switched away from Spanish, fall back to English
        if(LANGUAGE_SPANISH.equalsIgnoreCase(systemLanguage)) {
            // A system switch to Spanish always wins, whatever the config language was.
            Log.d(TAG, String.format("Should Load Spanish config +++++"));
            performHouseKeeping(context, LANGUAGE_SPANISH);
        } else if(LANGUAGE_SPANISH.equalsIgnoreCase(configLanguage)) {
            Log.d(TAG, "Should load English config +++++");
            performHouseKeeping(context, LANGUAGE_ENGLISH);
        } else {
            // User tries to switch to non-supported language
            Log.d(TAG, "User changed to non-supported language :: do not load anything +++++");
        }
    }
    
    
    /**
     * Stores the new language, then restarts the config check and, for a signed-in user, the
     * session. The language is stored before the check is launched, so it is in place when the
     * check runs.
     */
    private static void performHouseKeeping(Context context, final String language) {
        // Now save the configuration
        XSPrefManager.setConfigLanguage(context, language);
        
        // Remove the API version, so we don't get confused on duplicate
        // check
        XSPrefManager.setConfigAPIVersion(context, _EMPTY);
        
        // Launch the config check for the new language
        GetApiInfoService.onAppLaunchCheck(context);
        
        // The session data depends on the language as well, so refresh it
        if(!TextUtils.isEmpty(XSPrefManager.getUserID(context))) {
            // This means user has auth'd
            // Reset the date, we will request for a fresh content
            EStub.resetEntitlementDate(context);
            
            // Silently log in again to refresh the session
            context.startService(SessionService.getSilentLoginIntent(context));
        }
    }
}
