/*
 * Calls the account-level API classes against the StandInBackend rule, signed in as Alice, and
 * checks the status and parsed data of each reply. It covers the push-device record's lifecycle,
 * profile registration, the set-top-box list and the WebRTC resources.
 */
package net.taldalor.xfinityshare.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.ApiResponse.APIStatus;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.pojo.DeviceRegistrationPojo;
import net.taldalor.xfinityshare.pojo.GetDevicePojo;
import net.taldalor.xfinityshare.pojo.STBDevice;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Devices, the set-top-box list and WebRTC resources of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class AccountAPITest {

    private static final String ALICE = "alice@example.com";

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private Context context;

    @Before
    public void signIn() {
        context = backend.context();
        backend.signIn(ALICE);
    }

    @Test
    public void pushDeviceIsMissingThenRegisteredThenDeleted() {
        // Before any push token is stored there is no device record, so lookup reports
        // RESOURCE_NOT_FOUND; after UpdateDeviceAPI the record holds the token saved in
        // preferences and the topics EStub lists.
        assertEquals(APIStatus.RESOURCE_NOT_FOUND, new GetDeviceAPI(context).makeCall(context).getStatus());

        XSPrefManager.setGCMToken(context, "push-token");
        assertEquals(APIStatus.SUCCESS, new UpdateDeviceAPI(context).makeCall(context).getStatus());
        GetDevicePojo device = new GetDeviceAPI(context).makeCall(context).getResponseData();
        assertEquals("push-token", device.getToken());
        assertEquals(EStub.getPushSubscribedTopics(context), device.getSubscriptions());

        assertEquals(APIStatus.SUCCESS, new DeleteDeviceAPI(context).makeCall(context).getStatus());
        // A second delete finds nothing left and reports RESOURCE_NOT_FOUND rather than SUCCESS.
        assertEquals(APIStatus.RESOURCE_NOT_FOUND, new DeleteDeviceAPI(context).makeCall(context).getStatus());
    }

    @Test
    public void profileIsRegisteredUnderTheUsersAlias() {
        ApiResponse<DeviceRegistrationPojo> response = new DeviceRegistrationAPI(context).makeCall(context);

        assertEquals(APIStatus.SUCCESS, response.getStatus());
        // The registered alias is the signed-in user's address.
        assertEquals(ALICE, response.getResponseData().getAlias());
    }

    @Test
    public void setTopBoxListHoldsACastReadyBox() {
        ApiResponse<ArrayList<STBDevice>> response = new STBDevicesAPI(context, "trace").makeCall(context);

        assertEquals(APIStatus.SUCCESS, response.getStatus());
        // Only the first box is checked; the list must hold at least one, or get(0) throws.
        assertTrue(response.getResponseData().get(0).isCastReady());
    }

    @Test
    public void webRtcResourcesNameIceServers() throws Exception {
        ApiResponse<String> response = new GetResourcesAPI(context).makeCall(context);

        assertEquals(APIStatus.SUCCESS, response.getStatus());
        // GetResourcesAPI hands back raw JSON text, parsed here; its iceServers username is
        // Alice's address and its uris array is non-empty.
        JSONObject resources = new JSONObject(response.getResponseData());
        assertEquals(ALICE, resources.getJSONObject("iceServers").getString("username"));
        assertTrue(resources.getJSONObject("iceServers").getJSONArray("uris").length() > 0);
    }
}
