/*
 * Checks that the notification switch in the stream and share settings drives this device's push
 * subscription on the server. A push token is stored and the device registered with
 * UpdateDeviceAPI first. Switching off clears the local flag, and once DeleteDeviceService has
 * run, the device lookup answers RESOURCE_NOT_FOUND. Reopening the screen shows the switch still
 * off. Switching it on sets the flag, and once SASRegistrationService has run, the server holds
 * the same token again.
 */
package net.taldalor.xfinityshare.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.api.GetDeviceAPI;
import net.taldalor.xfinityshare.api.UpdateDeviceAPI;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.ApiResponse.APIStatus;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.gcm.PlayServicesInstalled;
import net.taldalor.xfinityshare.service.DeleteDeviceService;
import net.taldalor.xfinityshare.service.SASRegistrationService;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The notifications switch: this device's push subscription on the server follows it, and it is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class NotificationSettingsTest {

    /**
     * A JUnit rule, so the test starts against its own backend.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    /**
     * PlayServicesInstalled is a shadow on a class in com.google.android.gms.common, so that
     * package must be listed as instrumented for Robolectric to apply it.
     */
    @Test
    @Config(shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
    public void switchDeletesThenRegistersThisDevicesPushSubscription() {
        Application app = RuntimeEnvironment.getApplication();
        Context context = backend.context();
        backend.signIn("alice@example.com");
        // Subscribed, as the app is after sign-in.
        XSPrefManager.setGCMToken(app, "push-token");
        // Registration must succeed here; otherwise the not-found check below would pass without
        // the switch doing anything.
        assertEquals(APIStatus.SUCCESS, new UpdateDeviceAPI(context).makeCall(context).getStatus());

        PreferenceFragment screen = SettingsScreens.shown(
                SettingsScreens.open(SettingsScreenHolderActivity.getStreamShareSettingsIntent(app)));
        // One tap turns the switch off, since it started on, and clears the local notification
        // flag straight away.
        SwitchPreference notifications = (SwitchPreference) SettingsScreens.tap(screen, R.string.setting_notification_all);
        assertFalse(notifications.isChecked());
        assertFalse(XSPrefManager.getLocalNotificationStatus(app));
        // The server-side delete happens only when DeleteDeviceService runs.
        Host.runStarted(DeleteDeviceService.class);
        assertEquals(APIStatus.RESOURCE_NOT_FOUND, new GetDeviceAPI(context).makeCall(context).getStatus());

        // Read back when the screen opens again; switched on, the device is registered again.
        screen = SettingsScreens.shown(SettingsScreens.open(SettingsScreenHolderActivity.getStreamShareSettingsIntent(app)));
        // The new holder reads the flag back as off. A second tap turns it on and queues
        // SASRegistrationService, which registers the same stored token.
        assertFalse(((SwitchPreference) screen.findPreference(app.getString(R.string.setting_notification_all))).isChecked());
        SettingsScreens.tap(screen, R.string.setting_notification_all);
        assertTrue(XSPrefManager.getLocalNotificationStatus(app));
        Host.runStarted(SASRegistrationService.class);
        assertEquals("push-token", new GetDeviceAPI(context).makeCall(context).getResponseData().getToken());
    }
}
