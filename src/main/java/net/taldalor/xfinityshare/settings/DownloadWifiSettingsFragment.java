package net.taldalor.xfinityshare.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.analytics.AnalyticsData;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.view.TextView_PBA;

/**
 * Download on Wifi Settings Fragment
 */
public class DownloadWifiSettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceClickListener {

    private SettingsUiCallBack settingsUiCallBack;

    private Context mAppContext;
    private static final String TAG = DownloadWifiSettingsFragment.class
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
                .setText(getActivity().getString(R.string.setting_wifi_enable));

        // set title to action bar
        if (isAdded()){
            // The toolbar shows setting_wifi_enable, while the activity title uses
            // setting_wifi_enable_screen.
            getActivity().setTitle(getActivity().getString(R.string.setting_wifi_enable_screen));
        }
        // enable options menu in action bar
        setHasOptionsMenu(true);
        // The file name must be set before addPreferencesFromResource, so the inflated preferences
        // read and write that file.
        getPreferenceManager().setSharedPreferencesName(
                EStub.getDBPrefKeyValue(mAppContext));
        // load preferences
        addPreferencesFromResource(R.xml.wifi_settings_preferences);

        // initialize preference change listeners
        initPrefListeners();
        if (settingsUiCallBack != null) {
            settingsUiCallBack
            .updateScreen(AnalyticsData.Screen.NAVIGATE_WIFI_SETTINGS);
        }
    }

    /**
     * Sets the wifi switch from the stored value and registers its change listener
     */
    private void initPrefListeners() {
        ((SwitchPreferenceCustom) findPreference(getString(R.string.setting_wifi_all))).setChecked(XSPrefManager.getDownloadOnWifiStatus(mAppContext));


        // The checked state is loaded from XSPrefManager, not the preference file. The change
        // listener writes each change back there.
        findPreference(getString(R.string.setting_wifi_all))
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
            if (preference!=null && preference.equals(findPreference(getString(R.string.setting_wifi_all))) && newValue!=null) {
                //the pref which is selected is wifi switch; perform changes here.
                performChanges(preference, newValue.toString());
            }
            
            // Returning true lets the switch also keep and persist the new value.
            return true;
        }
    };


    /**
     * Stores the changed value of a modified preference in the Xshare app preferences.
     * @param pref : reference of the pref which is modified
     * @param value: value to be updated to the preference.
     */
    private void performChanges(Preference pref, String value){
        if(pref instanceof SwitchPreferenceCustom){
            Log.d(TAG, "Toggling wifi setting");
            // parseBoolean stores true only for "true", ignoring case. Any other string stores
            // false.
            XSPrefManager.setDownloadOnWifiStatus(mAppContext, Boolean.parseBoolean(value));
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
        // Home closes the settings screen through the host.
        case android.R.id.home:
            // close the settings, if options menu item is selected
            if (settingsUiCallBack != null) {
                settingsUiCallBack.backPressed();
            }
            return true;

        default:
            // Returns false even when super handled the item.
            super.onOptionsItemSelected(item);
            break;
        }

        return false;
    }
    /**
     * Analytics hook for wifi setting changes; currently does nothing
     * @param val
     */
    private void logLocalyticsData(String val){
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equalsIgnoreCase(
                getString(R.string.setting_wifi_all))) {
            Log.d(TAG, "On download wifi click");
        } 
        // Returns false so normal click handling continues.
        return false;
    }
}
