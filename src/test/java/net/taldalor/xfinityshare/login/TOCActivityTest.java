/*
 * Opens TOCActivity the way the app does, through its static startActivityAsNewTask, and builds
 * the screen from the recorded intent. Agreeing stores the agreement and starts FirstSyncActivity.
 * Declining leaves the agreement unstored and starts LogoutService. Both finish the screen. A
 * third case stores a config that forces newer terms and asks the static check whether the screen
 * must be shown again.
 */
package net.taldalor.xfinityshare.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import java.io.IOException;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.parser.GetConfigParser;
import net.taldalor.xfinityshare.service.LogoutService;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Terms, as sign-in and the launcher open them: agreeing is stored and moves on, declining signs out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class TOCActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void agreeIsStoredAndGoesOnToFirstSync() {
        TOCActivity screen = open();
        // The text shown is the app's own agreement string.
        assertEquals(app.getString(R.string.eula_agreement_text),
                ((TextView) screen.findViewById(R.id.login_eula_text)).getText().toString());

        screen.findViewById(R.id.login_eula_agree_btn).performClick();

        assertTrue(XSPrefManager.hasUserAgreedToEula(app));
        assertEquals(FirstSyncActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void declineSignsOut() {
        TOCActivity screen = open();

        screen.findViewById(R.id.login_eula_decline_btn).performClick();

        assertFalse(XSPrefManager.hasUserAgreedToEula(app));
        // Sign-out goes through LogoutService.
        Host.startedService(LogoutService.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newerForcedTermsAreShownAgain() throws IOException {
        XSPrefManager.setUserID(app, "ann@example.com");
        // The user agreed to 1.9, and the config below forces 1.10. As text the two sort the other
        // way, so this case catches a check that ranks versions as plain strings.
        XSPrefManager.setEulaToAgreed(app, "1.9");
        // The reply is parsed and saved as API info in the entitlement DB before the check runs.
        DBFactory.getEntitlementDB(app).saveAPIInfo(new GetConfigParser().parse(IOUtils.toInputStream(
                "{\"version\":\"1\",\"sharingTerms\":{\"version\":\"1.10\",\"shouldForceAcceptance\":true}}", "UTF-8")));

        assertTrue(TOCActivity.isShowEulaScreen(app, false));
    }

    private TOCActivity open() {
        XSPrefManager.setUserID(app, "ann@example.com");
        // A user ID is set first; the intent the static starter records is the one the screen is
        // built from.
        TOCActivity.startActivityAsNewTask(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(TOCActivity.class, intent).setup().get();
    }
}
