/*
 * Shows the terms and policies preferences. Each of the three entries gets an intent to an
 * InfoPage that opens a URL. Before the intent runs, the click listener checks network access.
 * When the device is offline, the click is consumed and the host activity shows an error through
 * SettingsUiCallBack. The host is reached through the callback, held only between onAttach and
 * onDetach.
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

public class TermsPoliciesSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private static final String LOG_TAG = TermsPoliciesSettingsFragment.class.getSimpleName();

    private SettingsUiCallBack settingsUiCallBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement SettingsUiCallBack, or this cast throws when the
        // fragment is attached.
        settingsUiCallBack = (SettingsUiCallBack)activity;
        Log.d(LOG_TAG, "on Attach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        settingsUiCallBack = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set on the activity's toolbar only while the fragment is added, not
        // detached and not being removed.
        if(isFragmentActive()) {
            TextView_PBA tvTitle = (TextView_PBA) getActivity().findViewById(R.id.toolbar_title);
            tvTitle.setText(getActivity().getString(R.string.setting_termsNPolicies_title));
        }

        addPreferencesFromResource(R.xml.terms_settings_preferences);
        initOnClickListeners();
    }

    private void initOnClickListeners() {
        Preference termsLicensePref = findPreference(getString(R.string.setting_terms_license_agreement));
        // Each URL is built into an intent now, when the screen is created, not when it is
        // clicked.
        initPreference(termsLicensePref, InfoPage.getIntent(getActivity(), getString(R.string.about_terms_url)));

        Preference privacyPolicyPref = findPreference(getString(R.string.setting_terms_privacy_policy));
        initPreference(privacyPolicyPref, InfoPage.getIntent(getActivity(), getString(R.string.about_privacy_url)));

        Preference mediaSharing = findPreference(getString(R.string.setting_terms_media_sharing));
        initPreference(mediaSharing, InfoPage.getIntent(getActivity(), ConfigStub.getMediaSharingURL(getActivity())));
    }

    private void initPreference(Preference pref, Intent intent) {
        // A key missing from the XML is skipped, leaving that row without an intent or listener.
        if (pref != null) {
            pref.setIntent(intent);
            pref.setOnPreferenceClickListener(this);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

       // Returning true marks the click handled, so Preference does not launch the attached
       // intent. Returning false lets the intent open the InfoPage.
       boolean isAborted = false;
        // When settingsUiCallBack is null, no error is shown and the intent launches even when
        // offline.
        if (!DeviceStateUtils.isNetworkAvailable(getActivity()) && settingsUiCallBack != null) {
            isAborted = true;
            // Show network error if network is not available
            settingsUiCallBack.onError(SettingsScreenHolderActivity.ERROR_TAG,
                getString(R.string.error_no_network),
                R.string.ok);
        }

        return isAborted;
    }
    public boolean isFragmentActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
