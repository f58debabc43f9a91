/*
 * Checks two settings switches against the code that reads them. The Wi-Fi-only download switch is
 * checked through HomeActivity's download-all button on a mobile connection. The video-resolution
 * switch is checked through XSPrefManager.shouldSetDefaultResolution. Each setting is changed by
 * tapping its row with SettingsScreens.tap. It is then read back either by reopening a new holder
 * or by its consumer, so a value that is only shown on screen and never stored would fail the
 * test.
 */
package net.taldalor.xfinityshare.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The download-on-Wi-Fi-only and video-resolution switches: stored for the signed-in user and read back by the code that uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class DownloadAndResolutionSettingsTest {

    /**
     * A JUnit rule, so each test starts against its own backend.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    /**
     * The Robolectric application, used for the connectivity shadow, string keys and preference
     * reads.
     */
    private Application app;

    /**
     * Signs in before each test, so both switches are stored for alice.
     */
    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        backend.signIn("alice@example.com");
    }

    @Test
    public void wifiOnlySwitchDecidesWhetherHomeDownloadsOverMobileData() {
        // The active network is reported as a connected mobile connection (TYPE_MOBILE, subtype 0,
        // available), so the Wi-Fi-only rule applies to the download.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                        NetworkInfo.State.CONNECTED));
        // setup() carries HomeActivity through create, start and resume. The prompt button is
        // looked up only after the wait shows it exists.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.waitFor("the download screen", () -> home.findViewById(R.id.cellular_dlg_btn) != null);
        // Wi-Fi only, as it starts: on mobile data the download waits for the user's go-ahead.
        home.findViewById(R.id.downloadall).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.cellular_dlg_btn).getVisibility());

        // The holder opens on the Wi-Fi-only setting. One tap turns the switch off, since it
        // started on.
        PreferenceFragment screen = SettingsScreens.shown(SettingsScreens.open(SettingsScreenHolderActivity.getDownloadOnWifiOnlyIntent(app)));
        SwitchPreference wifiOnly = (SwitchPreference) SettingsScreens.tap(screen, R.string.setting_wifi_all);
        assertFalse(wifiOnly.isChecked());
        // A second, new holder reads the stored value back, so an off switch here shows the change
        // was saved and not just drawn.
        screen = SettingsScreens.shown(SettingsScreens.open(SettingsScreenHolderActivity.getDownloadOnWifiOnlyIntent(app)));
        assertFalse(((SwitchPreference) screen.findPreference(app.getString(R.string.setting_wifi_all))).isChecked());

        // With Wi-Fi only switched off, the same button no longer shows the mobile-data prompt.
        home.findViewById(R.id.downloadall).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.cellular_dlg_btn).getVisibility());
    }

    @Test
    public void videoResolutionSwitchIsWhatTheStreamReads() {
        // Unset, the default resolution is used only on the models the app lists; this device is not one.
        PreferenceFragment screen = SettingsScreens.shown(SettingsScreens.open(SettingsScreenHolderActivity.getVideoResolutionSettingsIntent(app)));
        // The switch reads off at first on this device.
        SwitchPreference resolution = (SwitchPreference) screen.findPreference(app.getString(R.string.setting_for_video_resolution));
        assertFalse(resolution.isChecked());

        // Each tap flips the stored flag that XSPrefManager reads: it is on after the first tap
        // and off after the second.
        SettingsScreens.tap(screen, R.string.setting_for_video_resolution);
        assertTrue(XSPrefManager.shouldSetDefaultResolution(app));
        SettingsScreens.tap(screen, R.string.setting_for_video_resolution);
        assertFalse(XSPrefManager.shouldSetDefaultResolution(app));
    }
}
