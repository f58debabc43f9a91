package net.taldalor.xfinityshare.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.gcm.PBPushData;
import net.taldalor.xfinityshare.streaming.ReceiveStreamHolderActivity;
import net.taldalor.xfinityshare.ui.base.RequestPermissionHelper;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The developer screen as the host starts it: the local recording threshold it stores, and a hand-made incoming stream. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class TestActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void thresholdIsAskedForThenStoredAndAStreamScreenOpens() {
        Application app = RuntimeEnvironment.getApplication();
        backend.signIn("alice@example.com");
        // The permissions are granted before the activity is built, so its setup finds them
        // already held.
        shadowOf(app).grantPermissions(RequestPermissionHelper.XSharePermission.ALL_CRITICAL_PERMISSIONS.getPermissions());
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();

        screen.findViewById(R.id.test_case_3).performClick();
        assertEquals("Please enter threshold value in GB.", ShadowToast.getTextOfLatestToast());
        // With the input empty nothing is stored, so reading with -1 as the default gives back -1.
        assertEquals(-1L, XSPrefManager.getLocalRecordingThreshold(app, -1L));

        ((EditText) screen.findViewById(R.id.inputValue)).setText("1.5");
        screen.findViewById(R.id.test_case_3).performClick();
        // The GB value is stored in bytes with 1024-based units: 1.5 × 1024 × 1024 × 1024 =
        // 1610612736.
        assertEquals(1610612736L, XSPrefManager.getLocalRecordingThreshold(app, -1L));

        screen.findViewById(R.id.test_case_2).performClick();
        Intent stream = shadowOf(app).getNextStartedActivity();
        assertEquals(ReceiveStreamHolderActivity.class.getName(), stream.getComponent().getClassName());
        // The push data travels as a bundle under this extra key; fromBundle rebuilds it so the
        // sender it names can be checked.
        PBPushData push = PBPushData.fromBundle(stream.getBundleExtra("net.taldalor.xfinityshare.stream.rtcg.data"));
        assertEquals("test.user@mail.example", push.getFromSource());
    }
}
