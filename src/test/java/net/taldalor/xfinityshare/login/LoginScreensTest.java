/*
 * Exercises PBLoginScreen and EulaActivity under Robolectric with the backend rule in place.
 * Credentials typed in through signIn either start SessionService, or they are refused with a
 * toast and no service is started. When SessionService starts, the test runs it until a next
 * screen appears. The licence screen stores the agreement and hands on to SplashScreen. Once the
 * agreement is stored, a new licence screen finishes as soon as it is created.
 */
package net.taldalor.xfinityshare.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.ftue.FTUE;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.service.SessionService;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The older screens the host may open: user-name/password sign-in and the licence agreement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class LoginScreensTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void passwordSignInCompletesTheUserNameAndGoesToTheIntroduction() {
        PBLoginScreen screen = Robolectric.buildActivity(PBLoginScreen.class).setup().get();

        signIn(screen, "Ann", "secret");
        Host.run(SessionService.class, Host.startedService(SessionService.class));
        // Polls with peek, so the start stays queued for the class check below.
        Host.waitFor("the next screen", () -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(FTUE.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A bare user name typed with a capital comes back lower-cased and completed with the
        // app's domain.
        assertEquals("ann@taldalor.net", XSPrefManager.getUserID(app));
        // The entitlement the session run stored is read back as entitled.
        assertTrue(EStub.isEntitled(app));
    }

    @Test
    public void missingPasswordOrForeignDomainIsToldAndNothingIsSent() {
        PBLoginScreen screen = Robolectric.buildActivity(PBLoginScreen.class).setup().get();

        // An empty password is caught before anything is sent.
        signIn(screen, "ann", "");
        assertEquals(app.getString(R.string.login_msg_empty_passwd), ShadowToast.getTextOfLatestToast());
        // A name that already carries a different domain is refused.
        signIn(screen, "ann@example.com", "secret");
        assertEquals(app.getString(R.string.login_msg_incorrect_domain), ShadowToast.getTextOfLatestToast());

        Intent started;
        // Drains every recorded service start until the queue returns null; none of them may be
        // SessionService.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertNotEquals(SessionService.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void licenceAgreedGoesToTheLauncher() {
        EulaActivity screen = Robolectric.buildActivity(EulaActivity.class).setup().get();

        screen.findViewById(R.id.login_eula_agree_btn).performClick();

        assertTrue(XSPrefManager.hasUserAgreedToEula(app));
        assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Once agreed, the screen hands on at once.
        assertTrue(Robolectric.buildActivity(EulaActivity.class).create().get().isFinishing());
        // The second screen's hand-on is recorded as a new start, after the first one was consumed
        // above.
        assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills in both fields and presses connect, the same path a user takes. Empty strings are
     * typed as they are, so the screen's own checks see them.
     */
    private static void signIn(PBLoginScreen screen, String user, String password) {
        ((EditText) screen.findViewById(R.id.login_uname)).setText(user);
        ((EditText) screen.findViewById(R.id.login_passwd)).setText(password);
        screen.findViewById(R.id.btnconnect).performClick();
    }
}
