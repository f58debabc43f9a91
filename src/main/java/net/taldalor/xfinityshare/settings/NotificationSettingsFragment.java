package net.taldalor.xfinityshare.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.analytics.XShareAnalytics;
import net.taldalor.xfinityshare.application.XTaskTracker;
import net.taldalor.xfinityshare.gcm.RegistrationIntentService;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.service.DeleteDeviceService;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.view.TextView_PBA;

/**
 * Notification Settings Fragment
 */
public class NotificationSettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceClickListener {

    private SettingsUiCallBack settingsUiCallBack;

    private Context mAppContext;
    private static final String TAG = NotificationSettingsFragment.class
            .getSimpleName();

    /**
     * On attach overridden
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host activity must implement SettingsUiCallBack, or this cast throws
        // ClassCastException.
        settingsUiCallBack = (SettingsUiCallBack) context;
        mAppContext = context.getApplicationContext();
        Log.d(TAG, "on Attach");
    }

    /**
     * On detach overridden
     */
    @Override
    public void onDetach() {
        super.onDetach();
        settingsUiCallBack = null;
    }
    /**
     * on Create Overridden method
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView_PBA) getActivity().findViewById(R.id.toolbar_title))
                .setText(getActivity().getString(R.string.setting_livestream_share));

        // set title to action bar
        if (isAdded()){
            getActivity().setTitle(getActivity().getString(R.string.setting_livestream_share));
        }
        // enable options menu in action bar
        setHasOptionsMenu(true);

        // The file name must be set before addPreferencesFromResource, so the inflated preferences
        // use that file.
        getPreferenceManager().setSharedPreferencesName(
                EStub.getDBPrefKeyValue(mAppContext));
        // load preferences
        addPreferencesFromResource(R.xml.notification_settings_preferences);

        // initialize preference change listeners
        initPrefListeners();
        if (settingsUiCallBack != null) {
            settingsUiCallBack
            .updateScreen(AnalyticsData.Screen.NAVIGATE_NOTIFICATION_SETTINGS);
        }
    }

    /**
     * Sets the notification switch from the stored value and registers its change listener
     */
    private void initPrefListeners() {
        ((SwitchPreferenceCustom) findPreference(getString(R.string.setting_notification_all))).setChecked(XSPrefManager.getLocalNotificationStatus(mAppContext));


        // The checked state comes from XSPrefManager. This listener reacts to each toggle.
        findPreference(getString(R.string.setting_notification_all))
                .setOnPreferenceChangeListener(prefChangeListener);
        return;
    }

    /**
     * Listener for on preference change
     */
    private final Preference.OnPreferenceChangeListener prefChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            
            // Other preferences and null values are ignored.
            if (preference!=null && preference.equals(findPreference(getString(R.string.setting_notification_all))) && newValue!=null) {
                //the pref which is selected is Notification switch; perform changes here.
                performChanges(preference, newValue.toString());
            }
            
            // Returning true lets the switch keep and persist the new value.
            return true;
        }
    };


    /**
     * Applies a changed notification preference and logs it to analytics.
     * @param pref : reference of the pref which is modified
     * @param value: value to be updated to the preference.
     */
    private void performChanges(Preference pref, String value){
        String localyticsNotiValue =  null;
        if(pref instanceof SwitchPreferenceCustom){
            Log.d(TAG, "Toggling notification setting");
            // Only "false", ignoring case, counts as off. Any other string, including unexpected
            // ones, takes the on path.
            if (Boolean.FALSE.toString().equalsIgnoreCase(value)) {
                // Turning off starts DeleteDeviceService. Turning on registers and syncs the token
                // with the server.
                DeleteDeviceService.startService(mAppContext);
                localyticsNotiValue = "OFF";
            } else {

                RegistrationIntentService.registerAndSyncTokenWithServer(mAppContext);
                localyticsNotiValue = "ON" ;
            }
            // Logs "OFF" or "ON" to match the branch taken.
            logLocalyticsData(localyticsNotiValue);
        }
    }

    /**
     * Overridden method
     * 
     * @param item
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
            // close the settings, if options menu item is selected
            if (settingsUiCallBack != null) {
                settingsUiCallBack.backPressed();
            }
            return true;

        default:
            super.onOptionsItemSelected(item);
            break;
        }

        return false;
    }
    /**
     * Logs the notification toggle analytics event
     * @param val
     */
    private void logLocalyticsData(String val){
        // The event's attributes are replaced on every call with the new value and the current
        // trace id.
        AnalyticsData.Event event = AnalyticsData.Event.NOTIFICATION_TOGGLED;

        event.setAttributes(new AnalyticsData.AttributeBundler()
                .with("val", val)
                .with("traceId", XTaskTracker.getTrackerId())
                .build());

        XShareAnalytics.logEventData(mAppContext, event);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equalsIgnoreCase(
                getString(R.string.setting_notification_all))) {
            Log.d(TAG, "On notifications all click");
        } 
        // Returns false so normal click handling continues.
        return false;
    }
}
