/*
 * Drives CIMAWebLogin against StandInBackend: the WebView's login page, the redirect carrying a
 * code, SessionService turning that code into a token, entitlement and config, and the routing
 * that follows. loginPageRedirect replays the user's form post to obtain the redirect URL, and
 * redirect offers that URL to the page's WebViewClient as a navigation. SessionService is then run
 * through Host, because Robolectric only records started services. The other tests post login
 * events on the EventBus directly or simulate a page load error.
 */
package net.taldalor.xfinityshare.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.constants.SCodes;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Login;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.parser.GetConfigParser;
import net.taldalor.xfinityshare.service.LogoutService;
import net.taldalor.xfinityshare.service.SessionService;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Web sign-in: the login page, its code, SessionService's token, entitlement and config, then routing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class CIMAWebLoginTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signInOnTheLoginPageGetsTokenEntitlementAndConfigThenTerms() throws IOException {
        // The stored config is an older one, with another storage address: signing in brings the server's.
        DBFactory.getEntitlementDB(app).saveAPIInfo(new GetConfigParser().parse(IOUtils.toInputStream(
                "{\"version\":\"0\",\"services\":[{\"service\":\"xcloud\",\"url\":\"http://127.0.0.1:1/x\",\"apis\":"
                        + "[{\"apiDescriptor\":\"xcloud-getstorage\",\"url\":\"http://127.0.0.1:1/x\",\"httpMethod\":\"GET\"}]}]}", "UTF-8")));
        CIMAWebLogin screen = Robolectric.buildActivity(CIMAWebLogin.class).setup().get();

        // Handing the redirect to the WebViewClient is what starts SessionService with the code.
        redirect(screen, loginPageRedirect(screen, "ann@example.com"));
        Host.run(SessionService.class, Host.startedService(SessionService.class));
        // The wait ends as soon as any activity start is recorded on the application.
        Host.waitFor("the next screen", () -> shadowOf(app).peekNextStartedActivity() != null);

        // A fresh sign-in lands on the terms screen and finishes the login screen.
        assertEquals(TOCActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("ann@example.com", XSPrefManager.getUserID(app));
        assertTrue(EStub.getAccessToken(app).length() > 0);
        assertTrue(EStub.isEntitled(app));
        // The config is now version 1, replacing the stored 0, and the storage URL points at the
        // backend's port instead of port 1 from the old config.
        assertEquals("1", XSPrefManager.getConfigAPIVersion(app));
        assertTrue(APIStub.getURLBuilder(app, APIStub.APIName.XCLOUD_GET_STORAGE).createNew().getUrl()
                .startsWith("http://127.0.0.1:" + backend.port() + "/"));
    }

    @Test
    public void refusedCodeIsToldAndStaysOnTheLoginScreen() {
        CIMAWebLogin screen = Robolectric.buildActivity(CIMAWebLogin.class).setup().get();

        // A code the backend does not know is refused by the token call with status 400.
        redirect(screen, app.getString(R.string.cima_redirect_uri) + "?code=unknown");
        Host.run(SessionService.class, Host.startedService(SessionService.class));
        Host.waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);

        // The toast text is whatever APIStub maps a 400 from the access-token call to; no activity
        // starts, and the stored token stays empty.
        assertEquals(APIStub.getErrorMessage(app, APIStub.APIName.CIMA_ACCESS_TOKEN, 400, null),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", EStub.getAccessToken(app));
    }

    @Test
    public void ineligibleReplyShowsTheMessageAndSunsetSignsOut() {
        Robolectric.buildActivity(CIMAWebLogin.class).setup().get();

        // The ineligible event is posted straight on the bus; the dialog's message view shows the
        // event's text.
        EventBus.getDefault().post(new EBO_Login(SessionService.ACTION_INELIGIBLE, "Not eligible"));
        Host.waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Not eligible",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

        // A sunset event shows its text as a toast; the last call looks up the started
        // LogoutService.
        EventBus.getDefault().post(new EBO_Login(SessionService.ACTION_SUNSET, "This version is retired"));
        Host.waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("This version is retired", ShadowToast.getTextOfLatestToast());
        Host.startedService(LogoutService.class);
    }

    @Test
    public void unreachablePageIsToldAndRetryLoadsItAgain() {
        CIMAWebLogin screen = Robolectric.buildActivity(CIMAWebLogin.class).setup().get();
        WebView page = (WebView) screen.findViewById(R.id.wvCIMAWebLoginPage);
        String url = shadowOf(page).getLastLoadedUrl();

        // A connection error followed by the finished callback, then a drained looper, leads to
        // the no-network toast and a visible retry view.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", url);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SCodes.NO_NETWORK_ERROR.getMessage(app), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lytLoginRetry).getVisibility());

        // The page is moved elsewhere first, so the check below shows that retry loaded the
        // original URL again, with the splash shown.
        page.loadUrl("about:blank");
        screen.findViewById(R.id.lytLoginRetry).performClick();
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lytLoginSplash).getVisibility());
    }

    /** What the user does on the page the screen loads: signs in, and the page sends the browser to the redirect. */
    private String loginPageRedirect(CIMAWebLogin screen, String user) throws IOException {
        WebView page = (WebView) screen.findViewById(R.id.wvCIMAWebLoginPage);
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The page must be served by the backend; its continue parameter is the form URL the
        // browser would post to.
        assertEquals(backend.port(), loaded.getPort());
        HttpURLConnection form = (HttpURLConnection) new URL(loaded.getQueryParameter("continue")).openConnection();
        // Redirects are not followed, so the 302 and its Location header, the redirect URI with
        // the code, can be read.
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            // The form body names the redirect URI, the user and a password; the username is sent
            // without encoding.
            out.write(("redirect_uri=" + URLEncoder.encode(app.getString(R.string.cima_redirect_uri), "UTF-8")
                    + "&username=" + user + "&password=secret").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, form.getResponseCode());
        return form.getHeaderField("Location");
    }

    private static void redirect(CIMAWebLogin screen, String url) {
        WebView page = (WebView) screen.findViewById(R.id.wvCIMAWebLoginPage);
        // true means the client took over the navigation rather than letting the WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
    }
}
