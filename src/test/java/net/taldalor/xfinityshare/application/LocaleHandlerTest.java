/*
 * Simulates a return to the front after the system language became Spanish. With a user ID and
 * config API version stored, DecommissionActivity is started under the es qualifier. The test
 * checks that the config language is saved as es, that the version is cleared, and that the config
 * and session services are started.
 */
package net.taldalor.xfinityshare.application;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.login.DecommissionActivity;
import net.taldalor.xfinityshare.service.GetApiInfoService;
import net.taldalor.xfinityshare.service.SessionService;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app comes to the front after the system language changed to Spanish: config and session are reloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class, qualifiers = "es")
public class LocaleHandlerTest {

    @Test
    public void languageChangeReloadsConfigAndRenewsTheSession() {
        Application app = RuntimeEnvironment.getApplication();
        XSPrefManager.setUserID(app, "ann@example.com");
        XSPrefManager.setConfigAPIVersion(app, "1");

        Robolectric.buildActivity(DecommissionActivity.class).setup();

        // The empty default tells whether a language was stored at all.
        assertEquals("es", XSPrefManager.getConfigLanguage(app, ""));
        assertEquals("", XSPrefManager.getConfigAPIVersion(app));
        Host.startedService(GetApiInfoService.class);
        Host.startedService(SessionService.class);
    }
}
