/*
 * Shows the help preference screen, where the FAQ entry opens the configured FAQ URL in a viewer.
 * onCreate loads the preference XML and attaches an ACTION_VIEW intent plus this click listener to
 * the FAQ preference. On a click, the listener first checks the network. Offline, it reports an
 * error through the host callback and returns true, which stops the intent from launching. Online,
 * it returns false, so the preference framework starts the attached intent.
 */
package net.taldalor.xfinityshare.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.utilities.DeviceStateUtils;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.view.TextView_PBA;

/**
 * Place holder class for Help settings fragment
 */
public class HelpSettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceClickListener {

    /**
     * Set in onAttach and cleared in onDetach; clicks check it for null.
     */
    private SettingsUiCallBack settingsUiCallBack;

    private static final String TAG = HelpSettingsFragment.class
            .getSimpleName();

    /**
     * onattach overridden method
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        Log.d(TAG, "on Attach");
        settingsUiCallBack = (SettingsUiCallBack) context;
    }

    /**
     * onDetach overridden method
     */
    @Override
    public void onDetach() {
        super.onDetach();
        settingsUiCallBack = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Touches the activity toolbar only while the fragment is added, not detached and not
        // being removed.
        if(isFragmentActive())
            ((TextView_PBA) getActivity().findViewById(R.id.toolbar_title))
                .setText(getActivity().getString(R.string.settings_help));
        addPreferencesFromResource(R.xml.help_settings_preferences);
        initOnClickListeners();
    }

    /**
     * Initialize preference click listener
     */
    private void initOnClickListeners() {
        // The intent is built once, at creation, from the FAQ URL that ConfigStub returns at that
        // moment.
        initPreference(findPreference(getString(R.string.setting_help_share_faq)),
                InfoPage.getIntent(getActivity(), ConfigStub.getFAQURL(getActivity())));

        return;
    }

    /**
     * Helper method to initialize preference listener
     * 
     * @param pref
     */
    private void initPreference(Preference pref, Intent intent) {
        // findPreference returns null if the key is missing from the XML, and such a preference is
        // skipped.
        if (pref != null) {
            pref.setIntent(intent);
            pref.setOnPreferenceClickListener(this);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        /**
         * Show no network Dialog here
         */
        boolean connected =DeviceStateUtils.isNetworkAvailable(getActivity());
        // If there is no host callback while offline, the click falls through to false and the
        // intent still launches.
        if (!connected && settingsUiCallBack!=null) {
            settingsUiCallBack.onError("settings_error_tag", getString(R.string.error_no_network),R.string.ok);
            return true;
        }
        return false;
    }
    public boolean isFragmentActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
