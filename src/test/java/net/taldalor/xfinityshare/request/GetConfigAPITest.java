/*
 * Checks the API config against the APIName enum, for every name outside UNUSED. A live
 * GetConfigAPI call must succeed and give each such name an entry, and the URL APIStub then builds
 * for it must point at the backend's port on 127.0.0.1. The default config parsed from the raw
 * resource must name each of them too. Both tests walk the complement of UNUSED, so a new enum
 * constant fails both until a config entry exists or it joins the set.
 */
package net.taldalor.xfinityshare.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.login.utilities.APIStub.APIName;
import net.taldalor.xfinityshare.parser.GetConfigParser;
import net.taldalor.xfinityshare.pojo.APIListPojo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetConfigAPITest {

    /** Names no code looks up, and the two whose URLs come from resources. */
    private static final Set<APIName> UNUSED = EnumSet.of(APIName.CIMA_SERVICE_ACCESS_TOKEN,
            APIName.XCOMM_SERVICES, APIName.XCOMM_CONFIG, APIName.XCOMM_SHARELINK,
            APIName.XCOMM_NOTIFICATION_CREATE_DEVICE, APIName.XCOMM_OPTOUT, APIName.RTCG_RESOURCES,
            APIName.RTCG_NOTIFYUGC, APIName.XCLOUD_GET_USER_ACTIVITIES, APIName.XCLOUD_SHARE);

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void serverConfigPointsEveryApiAtTheServer() {
        Context context = backend.context();
        ApiResponse<APIListPojo> response = new GetConfigAPI(context).makeCall(context);

        assertEquals(ApiResponse.APIStatus.SUCCESS, response.getStatus());
        // UNUSED is already an EnumSet, so copyOf works on it even if it were empty, and the
        // complement holds every other APIName constant.
        for (APIName name : EnumSet.complementOf(EnumSet.copyOf(UNUSED))) {
            assertNotNull(name.name(), response.getResponseData().getAPIObject(name.getApiService(), name.getApiName()));
            // The URL is resolved through APIStub rather than read from the response, so this
            // passes only when the URLs the app resolves point at this backend.
            String url = APIStub.getURLBuilder(context, name).createNew().getUrl();
            assertTrue(name + " " + url, url.startsWith("http://127.0.0.1:" + backend.port() + "/"));
        }
    }

    @Test
    public void bundledDefaultConfigNamesEveryApi() throws IOException {
        // Parses the bundled file straight from resources with no network call, so this test
        // depends only on that file's contents.
        APIListPojo bundled = new GetConfigParser().parse(
                backend.context().getResources().openRawResource(R.raw.android_def_config));

        for (APIName name : EnumSet.complementOf(EnumSet.copyOf(UNUSED))) {
            assertNotNull(name.name(), bundled.getAPIObject(name.getApiService(), name.getApiName()));
        }
    }
}
