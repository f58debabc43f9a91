/*
 * Drives the app's API classes against a BackendServer on a local port, through a wrapped context
 * whose production SAS domain string resolves to that server's address. The sign-in test chains
 * config, access token and entitlement. It stores each result in the entitlement DB and
 * preferences, then checks what EStub reads back and that a storage call succeeds. The second test
 * expects SESSION_INVALID when no one has signed in, and NO_CONNECTION once the server is stopped.
 * setUp gives each test a fresh server and context, and tearDown stops the server.
 */
package net.taldalor.xfinityshare.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import backend.BackendServer;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.api.GetAllocationAPI;
import net.taldalor.xfinityshare.api.GetEntitlementAPI;
import net.taldalor.xfinityshare.common.http.ApiResponse.APIStatus;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.login.utilities.ServiceName;
import net.taldalor.xfinityshare.pojo.APIListPojo;
import net.taldalor.xfinityshare.pojo.AccessTokenPojo;
import net.taldalor.xfinityshare.pojo.Entitlement;
import net.taldalor.xfinityshare.pojo.UserAllocationPojo;
import net.taldalor.xfinityshare.request.GetAccessTokenAPI;
import net.taldalor.xfinityshare.request.GetConfigAPI;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Calls to the backend through the app's HTTP layer (BaseRequest, XSHttpManager), against the
 * backend stand-in on a free local port: sign-in as SessionService and GetApiInfoService chain it,
 * and the outcomes a call maps a refused or unreachable server to.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest {

    private BackendServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which port() then reports, so the domain string
        // below always matches the live server.
        server = BackendServer.start(0);
        final String domain = "127.0.0.1:" + server.port();
        // The app's setting for the SAS domain, pointed at the stand-in's port.
        context = new DomainContext(RuntimeEnvironment.getApplication(), domain);
    }

    @After
    public void tearDown() {
        // Stops the server after every test, so the next setUp starts its own on a new port.
        server.stop();
    }

    @Test
    public void signInLoadsConfigTokenAndEntitlement() {
        // The config call has to come first and be saved just after, because the later calls take
        // their endpoints from the stored API info.
        ApiResponse<APIListPojo> config = new GetConfigAPI(context).makeCall(context);
        assertEquals(APIStatus.SUCCESS, config.getStatus());
        DBFactory.getEntitlementDB(context).saveAPIInfo(config.getResponseData());

        ApiResponse<AccessTokenPojo> token = new GetAccessTokenAPI(context, "ann@example.com", "secret").makeCall(context);
        assertEquals(APIStatus.SUCCESS, token.getStatus());
        assertTrue(token.getResponseData().isSuccess());

        // The entitlement request is built from the token object returned above, so it only makes
        // sense once that call has succeeded.
        ApiResponse<Entitlement> entitlement = new GetEntitlementAPI(context, token.getResponseData(), "ann@example.com")
                .makeCall(context);
        assertEquals(APIStatus.SUCCESS, entitlement.getStatus());
        // EStub's checks below read what these two lines store, not the response objects; without
        // them isEntitled has nothing to find.
        DBFactory.getEntitlementDB(context).saveEntitlement(context, entitlement.getResponseData());
        XSPrefManager.setUserID(context, entitlement.getResponseData().getUserId());

        assertTrue(EStub.isEntitled(context));
        assertTrue(EStub.isServiceSubscribed(context, ServiceName.SERVICE_UGC_SHARE));
        // No explicit token save happens in this test, so this assertion shows the writes above
        // are enough for EStub to return the token from sign-in.
        assertEquals(token.getResponseData().getAccessToken(), EStub.getAccessToken(context));

        // The stored token now opens the cloud library.
        ApiResponse<UserAllocationPojo> storage = new GetAllocationAPI(context).makeCall(context);
        assertEquals(APIStatus.SUCCESS, storage.getStatus());
    }

    @Test
    public void refusedAndUnreachableCallsMapToTheirOutcomes() {
        // The status isn't asserted here because the first test covers it; the saved info is only
        // needed so the calls below know their URLs.
        ApiResponse<APIListPojo> config = new GetConfigAPI(context).makeCall(context);
        DBFactory.getEntitlementDB(context).saveAPIInfo(config.getResponseData());

        // No one signed in: the cloud refuses the call.
        assertEquals(APIStatus.SESSION_INVALID, new GetAllocationAPI(context).makeCall(context).getStatus());

        // After this the stored config still points at the now-closed port, so the next call fails
        // to connect rather than getting an HTTP error back.
        server.stop();
        ApiResponse<UserAllocationPojo> offline = new GetAllocationAPI(context).makeCall(context);
        assertEquals(APIStatus.NO_CONNECTION, offline.getStatus());
        // The message doubles as the assertion text, so a failure shows what the call reported; it
        // must be non-empty.
        assertTrue(offline.getResponseMessage(), offline.getResponseMessage().length() > 0);
    }

    /** The application context with the SAS domain setting answering the stand-in's address. */
    private static final class DomainContext extends ContextWrapper {
        /**
         * Built from the app's own assets, display metrics and configuration, so every lookup
         * except the overridden string behaves as the app's.
         */
        private final Resources mResources;

        DomainContext(Context base, final String domain) {
            super(base);
            Resources app = base.getResources();
            mResources = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.sas_env_domain_prod ? domain : super.getString(id);
                }
            };
        }

        @Override
        public Resources getResources() {
            return mResources;
        }

        @Override
        public Context getApplicationContext() {
            // Returning the wrapper keeps code that calls getApplicationContext() from reaching
            // the real application, whose resources lack the overridden domain.
            return this;
        }
    }
}
