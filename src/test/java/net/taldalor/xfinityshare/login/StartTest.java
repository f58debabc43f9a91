/*
 * Starts SplashScreen under Robolectric and follows which screen it launches next. Under the
 * default application, which also starts AppBootService, the launcher ends on
 * DecommissionActivity. Under BehindExpiryApp it routes by stored state: no user leads to web
 * sign-in; a user without agreed terms leads to TOCActivity; FirstSyncActivity follows until both
 * first sync is done and storage is granted; only then does HomeActivity follow. A no-media flag
 * leads to the decommission screen again. Each launch idles the main looper so the launcher's
 * delayed hand-on can run.
 */
package net.taldalor.xfinityshare.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.application.XfinityShareClient;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.service.AppBootService;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/** The start: the host boots the app's Application and its launcher; past the app's end date it ends on the decommission screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherEndsOnDecommissionScreenPastTheEndDate() {
        Application app = RuntimeEnvironment.getApplication();
        // No application is set in @Config for this case, so the app's own Application class is
        // the one in use.
        assertTrue(app instanceof XfinityShareClient);
        // Checks that the Application started the boot service during startup.
        Host.startedService(AppBootService.class);
        // Every case except the no-media one marks external storage as mounted before the launcher
        // starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Robolectric.buildActivity(SplashScreen.class).setup();
        // One second of looper time lets the launcher's delayed step run and record the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DecommissionActivity.class.getName(), next.getComponent().getClassName());

        // Built from the launcher's own intent, so the title shown reflects what that intent
        // carries.
        DecommissionActivity screen = Robolectric.buildActivity(DecommissionActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.app_not_valid_header),
                ((TextView) screen.findViewById(R.id.decommission_title)).getText().toString());
    }

    @Test
    @Config(application = BehindExpiryApp.class)
    public void behindTheCheckNotSignedInGoesToWebSignIn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Two seconds of looper time, the same as in nextScreen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CIMAWebLogin.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @Config(application = BehindExpiryApp.class)
    public void behindTheCheckSignedInGoesToTermsThenFirstSyncThenHome() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each step below adds one piece of stored state and launches again. With a user set but
        // no terms agreed, the terms screen comes first.
        XSPrefManager.setUserID(app, "ann@example.com");
        assertEquals(TOCActivity.class.getName(), nextScreen());

        XSPrefManager.setEulaToAgreed(app, "1.0");
        // Once the terms are agreed, first sync is next.
        assertEquals(FirstSyncActivity.class.getName(), nextScreen());

        XSPrefManager.setFirstSync(app, false);
        // Without the storage permission the first sync screen asks for it.
        assertEquals(FirstSyncActivity.class.getName(), nextScreen());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Home follows only when the first sync is done and the permission is granted.
        assertEquals(HomeActivity.class.getName(), nextScreen());
    }

    @Test
    @Config(application = BehindExpiryApp.class)
    public void behindTheCheckNoMediaLeftEndsOnTheDecommissionScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // No storage mount is set here; the no-media flag alone sends the launcher to the
        // decommission screen.
        XSPrefManager.setNoMedia(app, true);
        Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(app).getNextStartedActivity();

        DecommissionActivity screen = Robolectric.buildActivity(DecommissionActivity.class, next).setup().get();
        // The no-media title, which differs from the expired-app title of the first case.
        assertEquals(app.getString(R.string.decommission_header),
                ((TextView) screen.findViewById(R.id.decommission_title)).getText().toString());
    }

    /** Starts the launcher and returns the screen it moves on to. */
    private static String nextScreen() {
        // A fresh launcher each call, so each one reads the prefs as they stand. Its start is
        // consumed, leaving nothing queued for the next call.
        Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }
}
