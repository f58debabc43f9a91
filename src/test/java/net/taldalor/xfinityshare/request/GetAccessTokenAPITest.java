package net.taldalor.xfinityshare.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.pojo.AccessTokenPojo;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetAccessTokenAPITest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void passwordGrantGivesTokensAndRecordsTheUserOfTheIdToken() {
        Context context = backend.context();
        // The mixed-case login comes back as a lower-case user id.
        ApiResponse<AccessTokenPojo> response =
                new GetAccessTokenAPI(context, "Alice@Example.com", "secret").makeCall(context);

        assertEquals(ApiResponse.APIStatus.SUCCESS, response.getStatus());
        assertFalse(TextUtils.isEmpty(response.getResponseData().getAccessToken()));
        assertEquals("alice@example.com", XSPrefManager.getUserID(context));
    }

    @Test
    public void codeFromTheWebLoginPageGivesTokens() throws IOException {
        Context context = backend.context();
        // What CIMAWebLogin's page does: the form posts, the server sends the browser to the
        // redirect URI with a code.
        String page = APIStub.getURLBuilder(context, APIStub.APIName.CIMA_WEB_LOGIN).createNew().getUrl();
        HttpURLConnection form = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so that the 302 and its Location header, which carries the
        // code, can be read.
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            // The form posts the app's redirect URI, URL-encoded, so the server redirects to it
            // with the code as a query parameter.
            out.write(("redirect_uri=" + URLEncoder.encode(context.getString(R.string.cima_redirect_uri), "UTF-8")
                    + "&username=bob&password=secret").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, form.getResponseCode());
        String code = Uri.parse(form.getHeaderField("Location")).getQueryParameter("code");

        // The one-string constructor exchanges the code for tokens.
        ApiResponse<AccessTokenPojo> response = new GetAccessTokenAPI(context, code).makeCall(context);

        assertEquals(ApiResponse.APIStatus.SUCCESS, response.getStatus());
        // The user id is the login name that was posted in the form.
        assertEquals("bob", XSPrefManager.getUserID(context));
    }

    @Test
    public void storedRefreshTokenRenewsTheSession() {
        Context context = backend.context();
        AccessTokenPojo first = backend.signIn("carol@example.com");

        // The no-argument constructor uses the refresh token stored by the sign-in above. A new
        // access token that differs from the first one shows that the session was renewed.
        ApiResponse<AccessTokenPojo> renewed = new GetAccessTokenAPI(context).makeCall(context);

        assertEquals(ApiResponse.APIStatus.SUCCESS, renewed.getStatus());
        assertNotEquals(first.getAccessToken(), renewed.getResponseData().getAccessToken());
    }
}
