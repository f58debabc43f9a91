/*
 * Each test stores a config through store and then queries the stubs. The sample CONFIG has one
 * service with one API, general and user error tables, constants and four policy blocks. Some
 * values in it are left out or can't be read, so the fallbacks can be checked alongside the
 * configured values.
 */
package net.taldalor.xfinityshare.login.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.constants.SCodes;
import net.taldalor.xfinityshare.common.http.BaseRequest;
import net.taldalor.xfinityshare.common.http.ServiceRequestURL;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.db.EntitlementDataInterface;
import net.taldalor.xfinityshare.login.utilities.APIStub.APIName;
import net.taldalor.xfinityshare.login.utilities.APIStub.GeneralError;
import net.taldalor.xfinityshare.login.utilities.APIStub.UserErrorKey;
import net.taldalor.xfinityshare.parser.GetConfigParser;
import net.taldalor.xfinityshare.policies.AppiratorPolicy;
import net.taldalor.xfinityshare.policies.StoreInfoPolicy;
import net.taldalor.xfinityshare.policies.TOCPolicy;
import net.taldalor.xfinityshare.policies.WebRtcSDKOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's configuration job: a config reply (or the bundled default config) is parsed by
 * GetConfigParser, stored in the entitlement DB, and read back through APIStub, ConfigStub and
 * PolicyStub.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigStubTest {

    /**
     * The two 404 entries differ only by a body condition. video-max-size is not a number, and the
     * policy blocks leave some keys out.
     */
    private static final String CONFIG = "{\"version\":\"7\",\"services\":["
            + "{\"service\":\"xcloud\",\"url\":\"http://files.test\",\"apis\":["
            + "{\"apiDescriptor\":\"xcloud-getfilebyid\",\"url\":\"http://files.test/files/{fileguid}\",\"httpMethod\":\"get\","
            + "\"errors\":[{\"type\":\"404\",\"msg\":\"File gone\",\"conditions\":{\"httpCode\":404}},"
            + "{\"type\":\"404\",\"msg\":\"File blocked\",\"conditions\":{\"httpCode\":404,\"responseBody\":[\"UBL2_1002\"]}}]}],"
            + "\"svcErrors\":[{\"type\":\"default\",\"msg\":\"Cloud trouble\"}]}],"
            + "\"genErrors\":[{\"type\":\"no-network-error\",\"msg\":\"Offline here\"},"
            + "{\"type\":\"500\",\"msg\":\"Server broke\",\"conditions\":{\"httpCode\":500}}],"
            + "\"userErrors\":[{\"key\":\"stb-not-found\",\"msg\":\"No TV box\"}],"
            + "\"constants\":[{\"key\":\"upload-chunk-size\",\"value\":\"1048576\"},"
            + "{\"key\":\"upload-auto-retry-error-codes\",\"value\":\"[408, 503, 504]\"},"
            + "{\"key\":\"video-max-size\",\"value\":\"lots\"},"
            + "{\"key\":\"album-name\",\"value\":\"Shared_Stuff\"}],"
            + "\"storeInfo\":{\"version\":\"3.1\",\"shouldPrompt\":true,\"minLaunchesToPrompt\":[2,5],\"marketURL\":\"market://x\"},"
            + "\"appiraterInfo\":{\"policy\":{\"saveAndShareCount\":4,\"castToTVCount\":2},\"maxPrompts\":3},"
            + "\"sharingTerms\":{\"version\":\"2\",\"shouldForceAcceptance\":true,\"title\":\"New terms\"},"
            + "\"webrtcOptions\":{\"use-dtls\":false,\"ping-interval\":15,\"join-request-retries\":4}}";

    /**
     * Robolectric's application, which each test gets fresh.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Deleting first means API info from an earlier store call cannot answer for this config.
     */
    private void store(InputStream config) throws IOException {
        EntitlementDataInterface db = DBFactory.getEntitlementDB(context);
        db.deleteApiInfo(context);
        db.saveAPIInfo(new GetConfigParser().parse(config));
    }

    private void store(String config) throws IOException {
        // Turns the text into UTF-8 bytes so both overloads go through the same parser path.
        store(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void bundledConfigGivesEachApiItsUrlAndMethod() throws IOException {
        // The config bundled with the app, read as a raw resource.
        store(context.getResources().openRawResource(R.raw.android_def_config));

        // The file guid tag in the configured URL template is replaced with f-42.
        ServiceRequestURL url = APIStub.getURLBuilder(context, APIName.XCLOUD_DELETE_FILE_BYID)
                .substitute(APIStub.URLTag.UTAG_FILE_GUID, "f-42").createNew();
        assertTrue(url.getUrl(), url.getUrl().endsWith("/files/f-42"));
        // The HTTP method comes from the same config entry as the URL.
        assertEquals(BaseRequest.Type.HTTP_DELETE, url.getHttpType());
        // An API the config does not name gets an empty URL rather than another API's.
        assertEquals("", APIStub.getURLBuilder(context, APIName.XCOMM_OPTOUT).createNew().getUrl());
    }

    @Test
    public void errorTextsComeFromTheMostSpecificEntry() throws IOException {
        store(CONFIG);

        // Per-API entries: a code with a matching body condition beats the code-only entry.
        assertEquals("File blocked", APIStub.getErrorMessage(context, APIName.XCLOUD_GET_FILE_BYID, 404, "UBL2_1002"));
        // Code 404 with a body that lacks UBL2_1002 matches only the code-only entry.
        assertEquals("File gone", APIStub.getErrorMessage(context, APIName.XCLOUD_GET_FILE_BYID, 404, "OTHER"));
        // Then the service's default, then the general table.
        assertEquals("Cloud trouble", APIStub.getErrorMessage(context, APIName.XCLOUD_GET_FILE_BYID, 409, null));
        // XCOMM_BLOCK has no entry in this config, so 500 is found in the general table by its
        // httpCode condition.
        assertEquals("Server broke", APIStub.getErrorMessage(context, APIName.XCOMM_BLOCK, 500, null));
        // Nothing in the config: the server-unavailable text of the app.
        assertEquals(SCodes.SERVER_UNAVAILABLE.getMessage(context),
                APIStub.getErrorMessage(context, APIName.XCOMM_BLOCK, 502, null));

        // Named general errors: no-network is in the config; no-connection is not, and it falls
        // back to the app's text.
        assertEquals("Offline here", APIStub.getErrorMessage(context, GeneralError.ERROR_NO_NETWORK));
        assertEquals(SCodes.NO_CONNECTION_ERROR.getMessage(context),
                APIStub.getErrorMessage(context, GeneralError.ERROR_NO_CONNECTION));

        // User errors are looked up by key; a key the config lacks gets the caller's fallback
        // text.
        assertEquals("No TV box", APIStub.getUserErrorMessage(context, UserErrorKey.UE_STB_NOT_FOUND, "fallback"));
        assertEquals("fallback", APIStub.getUserErrorMessage(context, UserErrorKey.UE_MISSING_USERNAME, "fallback"));
    }

    @Test
    public void constantsOverrideDefaultsUnlessUnreadable() throws IOException {
        store(CONFIG);

        // Constants are stored as text and parsed, so "1048576" becomes the int chunk size.
        assertEquals(1048576, ConfigStub.getUploadChunkSize(context));
        // The retry list arrives as the text "[408, 503, 504]" and is read into an int array in
        // the same order.
        assertArrayEquals(new int[]{408, 503, 504}, ConfigStub.getUploadAutoRetryCodes(context));
        assertEquals("Shared_Stuff", ConfigStub.getAlbumName(context));
        // "lots" is no number: the built-in limit stays.
        assertEquals(524288000L, ConfigStub.getVideoMaxSize(context));
        // Absent from the config: the built-in value.
        assertEquals(2, ConfigStub.getUploadMaxRetryLimit(context));
    }

    @Test
    public void policiesAreReadFromTheConfig() throws IOException {
        store(CONFIG);

        StoreInfoPolicy store = PolicyStub.getStoreInfoPolicy(context);
        assertEquals("3.1", store.getVersion());
        assertTrue(store.shouldPromptFlag());
        // minLaunchesToPrompt [2,5] keeps both entries in order, so index 1 is 5.
        assertEquals(2, store.getMinLaunchesToPrompt().size());
        assertEquals(5, (int) store.getMinLaunchesToPrompt().get(1));
        assertEquals("market://x", store.getMarketUrl());
        // Keys the config leaves out keep the app's texts.
        assertEquals(context.getString(R.string.upgrade_prompt_title), store.getPromptTitle());

        // The two counts come from the nested policy object, and maxPrompts comes from its parent.
        AppiratorPolicy rater = PolicyStub.getAppiratorPolicy(context);
        assertEquals(4, rater.getSaveAndShareCount());
        assertEquals(2, rater.getCastToTVCount());
        assertEquals(3, rater.getMaxPrompts());

        // The config sets the title but not the message, so the message falls back to the app's
        // agreement text.
        TOCPolicy terms = PolicyStub.getTermsAndConditionPolicy(context);
        assertEquals("2", terms.getVersion());
        assertTrue(terms.isForceAcceptance());
        assertEquals("New terms", terms.getTitle());
        assertEquals(context.getString(R.string.eula_agreement_text), terms.getMessage());

        // Keys are read by their hyphenated names, so join-request-retries feeds
        // getJoinRoomRetries.
        WebRtcSDKOptions options = PolicyStub.getWebRTCSDKOptions(context);
        assertFalse(options.shouldUseDTLS());
        assertEquals(15, options.getPingInterval());
        assertEquals(4, options.getJoinRoomRetries());
    }

    @Test
    public void unreadablePolicyReachesTheCallerAndMissingOnesFallBack() throws IOException {
        // A string where a list belongs makes the store policy unreadable. The terms and WebRTC
        // blocks are absent altogether.
        store("{\"version\":\"8\",\"storeInfo\":{\"minLaunchesToPrompt\":\"often\"}}");

        // Either exception type passes; the test only requires that the failure reaches the
        // caller.
        try {
            PolicyStub.getStoreInfoPolicy(context);
            fail("a store policy that does not parse must reach the caller");
        } catch (IOException | IllegalStateException expected) {
            // the parser's error
        }
        // No terms and no WebRTC options in this config: the app's own.
        assertEquals(context.getString(R.string.eula_screen_tite), PolicyStub.getTermsAndConditionPolicy(context).getTitle());
        // Compared on one field against a freshly built default.
        assertEquals(WebRtcSDKOptions.getDefaultSDKOptions(context).getPingInterval(),
                PolicyStub.getWebRTCSDKOptions(context).getPingInterval());
    }
}
