package net.taldalor.xfinityshare.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.application.XfinityShareClient;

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
        assertTrue(app instanceof XfinityShareClient);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DecommissionActivity.class.getName(), next.getComponent().getClassName());

        DecommissionActivity screen = Robolectric.buildActivity(DecommissionActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.app_not_valid_header),
                ((TextView) screen.findViewById(R.id.decommission_title)).getText().toString());
    }

    @Test
    @Config(application = BehindExpiryApp.class)
    public void behindTheCheckNotSignedInGoesToWebSignIn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CIMAWebLogin.class.getName(), next.getComponent().getClassName());
    }
}
