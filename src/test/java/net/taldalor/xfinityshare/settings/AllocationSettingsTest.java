/*
 * Opens the allocation settings screen, runs the GetAllocationService it starts through Host and
 * checks what the screen shows. Until a result arrives, the allocated field reads the
 * checking_space string. The success test therefore waits for that text to change before reading
 * the values. With the backend stopped, the other test waits instead for an error dialog, whose OK
 * button must finish the activity.
 */
package net.taldalor.xfinityshare.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.service.GetAllocationService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Storage allocation: the space the server allots and the share in use, or the server's failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class AllocationSettingsTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        backend.signIn("alice@example.com");
    }

    @Test
    public void showsAllocatedAndUsedSpaceFromTheServer() {
        SettingsScreenHolderActivity screen = SettingsScreens.open(SettingsScreenHolderActivity.getAllocationSettingsIntent(app));
        TextView allocated = (TextView) screen.findViewById(R.id.allocated_space_value);
        TextView used = (TextView) screen.findViewById(R.id.used_space_value);
        // Before the service runs, the field shows the placeholder text, which the wait below
        // relies on.
        assertEquals(app.getString(R.string.checking_space), allocated.getText().toString());

        Host.runStarted(GetAllocationService.class);
        Host.waitFor("the allocation", () -> !allocated.getText().toString().equals(app.getString(R.string.checking_space)));
        // The backend allots 5 GB to this newly signed-in user, who has uploaded nothing, so the
        // used share reads 0.0 GB and 0%.
        assertEquals("5 GB allocated", allocated.getText().toString());
        assertEquals("0.0 GB used (0%)", used.getText().toString());
    }

    @Test
    public void unreachableServerIsReportedAndClosesTheScreen() {
        SettingsScreenHolderActivity screen = SettingsScreens.open(SettingsScreenHolderActivity.getAllocationSettingsIntent(app));
        // Stopped after the screen opens but before the service runs, so the allocation call
        // itself fails.
        backend.stop();

        Host.runStarted(GetAllocationService.class);
        Host.waitFor("the error dialog", () -> SettingsScreens.dialog(screen) != null);
        assertTrue(SettingsScreens.message(SettingsScreens.dialog(screen)).length() > 0);
        SettingsScreens.pressOk(SettingsScreens.dialog(screen));
        // Pressing OK on the error dialog must close the screen as well.
        assertTrue(screen.isFinishing());
    }
}
