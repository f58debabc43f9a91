package net.taldalor.xfinityshare.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The download-on-Wi-Fi-only and video-resolution switches: stored for the signed-in user, read back by their getters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class DownloadAndResolutionSettingsTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        backend.signIn("alice@example.com");
    }

    @Test
    public void wifiOnlySwitchIsStoredAndShownAgain() {
        PreferenceFragment screen = SettingsScreens.shown(SettingsScreens.open(SettingsScreenHolderActivity.getDownloadOnWifiOnlyIntent(app)));
        assertTrue(XSPrefManager.getDownloadOnWifiStatus(app));

        SwitchPreference wifiOnly = (SwitchPreference) SettingsScreens.tap(screen, R.string.setting_wifi_all);
        assertFalse(wifiOnly.isChecked());
        assertFalse(XSPrefManager.getDownloadOnWifiStatus(app));

        screen = SettingsScreens.shown(SettingsScreens.open(SettingsScreenHolderActivity.getDownloadOnWifiOnlyIntent(app)));
        assertFalse(((SwitchPreference) screen.findPreference(app.getString(R.string.setting_wifi_all))).isChecked());
    }

    @Test
    public void videoResolutionSwitchIsWhatTheStreamReads() {
        // Unset, the default resolution is used only on the models the app lists; this device is not one.
        PreferenceFragment screen = SettingsScreens.shown(SettingsScreens.open(SettingsScreenHolderActivity.getVideoResolutionSettingsIntent(app)));
        SwitchPreference resolution = (SwitchPreference) screen.findPreference(app.getString(R.string.setting_for_video_resolution));
        assertFalse(resolution.isChecked());

        SettingsScreens.tap(screen, R.string.setting_for_video_resolution);
        assertTrue(XSPrefManager.shouldSetDefaultResolution(app));
        SettingsScreens.tap(screen, R.string.setting_for_video_resolution);
        assertFalse(XSPrefManager.shouldSetDefaultResolution(app));
    }
}
