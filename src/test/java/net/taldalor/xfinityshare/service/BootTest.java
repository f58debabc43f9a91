/*
 * Checks the services that run at start and after an update, each run through Host once it has
 * been started. Setup leaves a signed-in user with the first-run flag set and a push token stored.
 * AppBootService and XShareUpdateService must clear both, save version code 11 and load the
 * bundled config, whose sign-in page is on port 8080 rather than the backend's port. The third
 * test stores a version 0 config and expects GetApiInfoService to save the server's version 1. The
 * sign-in page must then point at the backend, and DeviceRegistrationService must have been
 * started.
 */
package net.taldalor.xfinityshare.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import java.io.IOException;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.parser.GetConfigParser;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Boot and config: the boot service's upgrade steps, the other-version update service, the config loads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class BootTest {

    /** The sign-in page address in the bundled default config. */
    private static final String BUNDLED_LOGIN_PAGE = "http://127.0.0.1:8080/cima/login";

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedInBeforeTheUpdate() {
        backend.signIn("ann@example.com");
        XSPrefManager.setFTUEShown(app);
        XSPrefManager.setGCMToken(app, "push-token");
    }

    @Test
    public void bootAfterAnUpdateRunsTheUpgradeStepsAndLoadsTheBundledConfig() {
        // Runs the boot service with the intent the app started it with.
        Host.run(AppBootService.class, Host.startedService(AppBootService.class));

        assertEquals(11, XSPrefManager.getSavedAppVersionCode(app, 0));
        assertFalse(XSPrefManager.ftueShown(app, false));
        assertEquals("", XSPrefManager.getGCMToken(app));
        // The boot steps leave exactly one scheduled alarm.
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        // Runs the GetApiInfoService that the boot started; afterwards the sign-in URL comes from
        // the bundled config.
        Host.run(GetApiInfoService.class, Host.startedService(GetApiInfoService.class));
        assertEquals(BUNDLED_LOGIN_PAGE, loginPage());
    }

    @Test
    public void updateServiceReloadsTheBundledConfigAndRenewsTheSession() {
        XShareUpdateService.startService(app);
        Host.run(XShareUpdateService.class, Host.startedService(XShareUpdateService.class));

        assertEquals(11, XSPrefManager.getSavedAppVersionCode(app, 0));
        assertFalse(XSPrefManager.ftueShown(app, false));
        assertEquals("", XSPrefManager.getGCMToken(app));
        assertEquals(BUNDLED_LOGIN_PAGE, loginPage());
        // Looking up the started SessionService is the check that the update service started it;
        // it is not run here.
        Host.startedService(SessionService.class);
    }

    @Test
    public void remoteConfigIsStoredThenTheDeviceRegistered() throws IOException {
        // A version 0 config whose only entry points the sign-in page at port 1, so the later URL
        // matches the backend's port only if the service replaced the stored config.
        DBFactory.getEntitlementDB(app).saveAPIInfo(new GetConfigParser().parse(IOUtils.toInputStream(
                "{\"version\":\"0\",\"services\":[{\"service\":\"cima\",\"url\":\"http://127.0.0.1:1/c\",\"apis\":"
                        + "[{\"apiDescriptor\":\"cima-web-login\",\"url\":\"http://127.0.0.1:1/c\",\"httpMethod\":\"GET\"}]}]}",
                "UTF-8")));

        Host.run(GetApiInfoService.class, new android.content.Intent(app, GetApiInfoService.class));

        // The version saved from the server's config replaces the stored "0".
        assertEquals("1", XSPrefManager.getConfigAPIVersion(app));
        assertEquals("http://127.0.0.1:" + backend.port() + "/cima/login", loginPage());
        // Running DeviceRegistrationService is the check that GetApiInfoService started it after
        // storing the config.
        Host.run(DeviceRegistrationService.class, Host.startedService(DeviceRegistrationService.class));
    }

    private String loginPage() {
        return APIStub.getURLBuilder(app, APIStub.APIName.CIMA_WEB_LOGIN).createNew().getUrl();
    }
}
