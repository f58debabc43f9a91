/*
 * Drives FirstSyncActivity under Robolectric with a user already signed in through the backend
 * rule. In one case storage is granted up front. The feed service the screen started is then run,
 * and HomeActivity is expected once the service ends. In the other case the permission is asked
 * for through the screen's button and granted. The started service is not run, so home has to come
 * from the screen's own ten-second wait.
 */
package net.taldalor.xfinityshare.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.service.ActivityFeedService;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** First sync after sign-in: the storage permission, then the feed sync waited for, then home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class FirstSyncActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // Each case starts with a user signed in.
        backend.signIn("ann@example.com");
    }

    @Test
    public void feedSyncRunsAndHomeFollowsWhenItEnds() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FirstSyncActivity screen = Robolectric.buildActivity(FirstSyncActivity.class).setup().get();
        // With the permission already granted, setup launches nothing; the screen stays on the
        // sync step.
        assertNull(shadowOf(app).getNextStartedActivity());

        Host.run(ActivityFeedService.class, Host.startedService(ActivityFeedService.class));
        // peek leaves the recorded start in the queue, so the getNextStartedActivity below still
        // returns it.
        Host.waitFor("home", () -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // A sync that ends normally leaves the static failure flag unset.
        assertFalse(FirstSyncActivity.isServiceFailed);
    }

    @Test
    public void storagePermissionIsAskedThenTheSyncIsWaitedForAtMostTenSeconds() {
        FirstSyncActivity screen = Robolectric.buildActivity(FirstSyncActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.permission_layout).getVisibility());

        screen.findViewById(R.id.turn_on).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Drops the activity starts recorded so far, so the null check after nine seconds sees
        // only starts made after the grant.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Feeds the grant back under the request code the screen itself used.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});

        assertEquals(View.VISIBLE, screen.findViewById(R.id.message_layout).getVisibility());
        // The screen has started the feed service, but it is never run here, so only the timeout
        // can move the screen on.
        Host.startedService(ActivityFeedService.class);
        // After nine seconds of looper time nothing has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(app).getNextStartedActivity());
        // One more second, ten in all, and home is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
