/*
 * Drives GetAllocationService with a stored access token of "expired", so its call is answered as
 * an expired session. Services are stepped by hand through Host: the allocation service is
 * started, SessionService runs, then the call is finished. With the sign-in's refresh token the
 * access token is replaced and the replayed call posts a success. With a refresh token the server
 * refuses, LogoutService runs, the user id and token are cleared, nothing is posted and
 * SplashScreen is started. The Allocations subscriber on the default EventBus collects the posts.
 */
package net.taldalor.xfinityshare.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_User_Allocation;
import net.taldalor.xfinityshare.login.FirstSyncActivity;
import net.taldalor.xfinityshare.login.SplashScreen;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.pojo.AccessTokenPojo;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An API call answered "session expired": BaseXCommService renews the session through SessionService. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class SessionRenewalTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Registered in signIn after the backend sign-in and removed after each test, so posts from
     * one test do not reach the next.
     */
    private final Allocations allocations = new Allocations();

    @Before
    public void signIn() {
        backend.signIn("ann@example.com");
        EventBus.getDefault().register(allocations);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(allocations);
    }

    @Test
    public void expiredTokenIsRenewedAndTheCallReplayed() {
        // Keeps the refresh token from the real sign-in so renewal can succeed; only the access
        // token is made stale.
        storeTokens("expired", EStub.getRefreshToken(app));

        GetAllocationService.startService(app);
        // Host.start and Host.finish are split so SessionService can run between them, before the
        // allocation call completes.
        GetAllocationService call = Host.start(GetAllocationService.class, Host.startedService(GetAllocationService.class));
        Host.run(SessionService.class, Host.startedService(SessionService.class));
        Host.finish(call);

        // The first post must be the success from the replayed call, not a failure from the
        // expired one.
        assertEquals(GetAllocationService.ACTION_SUCCESS, allocations.got.get(0).getStatus());
        // The renewal stored a new access token in place of "expired".
        assertNotEquals("expired", EStub.getAccessToken(app));
    }

    @Test
    public void refusedRenewalSignsOut() {
        // Tokens the server does not know: the refresh token is refused as well.
        storeTokens("expired", "revoked");
        Robolectric.buildActivity(FirstSyncActivity.class).setup();

        GetAllocationService.startService(app);
        GetAllocationService call = Host.start(GetAllocationService.class, Host.startedService(GetAllocationService.class));
        Host.run(SessionService.class, Host.startedService(SessionService.class));
        Host.finish(call);
        Host.run(LogoutService.class, Host.startedService(LogoutService.class));

        assertEquals("", XSPrefManager.getUserID(app));
        assertEquals("", EStub.getAccessToken(app));
        assertTrue(allocations.got.isEmpty());
        // After the refused renewal and sign-out, the next activity the app starts is
        // SplashScreen.
        assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private void storeTokens(String access, String refresh) {
        // Saved under the signed-in user id with a 3600 expiry and Bearer type; the empty strings
        // fill fields this test does not read.
        AccessTokenPojo stored = new AccessTokenPojo(access, refresh, "", 3600, "Bearer", "", "");
        DBFactory.getEntitlementDB(app).saveAccessToken(app, XSPrefManager.getUserID(app), stored);
    }

    /** Receives what GetAllocationService posts. */
    public static final class Allocations {
        final List<EBO_User_Allocation> got = new ArrayList<>();

        /**
         * Public so greenrobot EventBus can find this onEvent method by reflection and pass it
         * each EBO_User_Allocation.
         */
        public void onEvent(EBO_User_Allocation event) {
            got.add(event);
        }
    }
}
