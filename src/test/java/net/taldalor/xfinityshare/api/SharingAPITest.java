/*
 * Checks sharing between two users through the API classes: Alice uploads and shares a photo with
 * Bob, then the tests switch to Bob to see or reject it, look up who may receive shares, and block
 * and unblock Bob. The last signIn call decides whose requests the API classes make, so tests call
 * backend.signIn(BOB) to act as the recipient.
 */
package net.taldalor.xfinityshare.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import net.taldalor.xfinityshare.common.http.ApiResponse;
import net.taldalor.xfinityshare.common.http.ApiResponse.APIStatus;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.GetBlockListPojo;
import net.taldalor.xfinityshare.pojo.ShareAndNotifyPojo;
import net.taldalor.xfinityshare.pojo.ShareNotifyPojo;
import net.taldalor.xfinityshare.pojo.UserEligibilityPojo;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.upload.UploadEventPojo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alice shares with Bob; both have signed in to the backend once. */
@RunWith(RobolectricTestRunner.class)
public class SharingAPITest {

    private static final String ALICE = "alice@example.com";
    private static final String BOB = "bob@example.com";

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private Context context;

    @Before
    public void signInBothUsers() {
        context = backend.context();
        // Bob signs in first so the backend knows him as a recipient; Alice signs in last and is
        // the user the tests start as.
        backend.signIn(BOB);
        backend.signIn(ALICE);
    }

    /** Alice uploads a photo and shares it with Bob, as UploadShareNotifyService does. */
    private String shareAPhotoWithBob() throws Exception {
        String guid = backend.upload(new FetchAlbumGUID().getAlbumGUID(context, "trace"),
                backend.file("IMG_1.jpg", StandInBackend.PHOTO));
        // The share request is filled by hand from no upload event: a photo-share type, a title,
        // Bob as the only email target, an empty list rather than null for the TN targets, and the
        // uploaded file's GUID.
        ShareNotifyPojo share = new ShareNotifyPojo((UploadEventPojo) null);
        share.setUploadType(UploadActionType.ACTION_SHARE_PHOTOS);
        share.setEventTitle("Beach");
        share.setEmailShareTargets(list(BOB));
        share.setTNShareTargets(new ArrayList<String>());
        share.setFileGuids(list(guid));

        ApiResponse<ShareAndNotifyPojo> response = new ShareAndNotifyAPI(context, share, "trace").makeCall(context);

        assertEquals(APIStatus.SUCCESS, response.getStatus());
        // The reply holds one entry per recipient; Bob's entry carries its status as the string
        // "true".
        ShareAndNotifyPojo.SListEntry entry = response.getResponseData().getList().get(0);
        assertEquals(BOB, entry.mEntry);
        assertEquals("true", entry.mStatus);
        return guid;
    }

    @Test
    public void sharedPhotoShowsInTheRecipientsShares() throws Exception {
        String guid = shareAPhotoWithBob();
        backend.signIn(BOB);

        ArrayList<EventFilePojo> shares = new GetSharesAPI(context, "trace").makeCall(context).getResponseData();

        assertEquals(1, shares.size());
        assertEquals(guid, shares.get(0).getFileGuid());
        // Bob sees the one shared file with Alice as its source.
        assertEquals(ALICE, shares.get(0).getShareSourceUID());
    }

    @Test
    public void rejectedShareLeavesTheRecipientsShares() throws Exception {
        String guid = shareAPhotoWithBob();
        backend.signIn(BOB);

        // Bob rejects by file GUID with the two other lists empty, and his shares are empty
        // afterwards.
        ApiResponse<String> response = new RejectShareAPI(context, list(guid), new ArrayList<String>(),
                new ArrayList<String>()).makeCall(context);

        assertEquals(APIStatus.SUCCESS, response.getStatus());
        assertTrue(new GetSharesAPI(context, "trace").makeCall(context).getResponseData().isEmpty());
    }

    @Test
    public void eligibilityLookUpTellsKnownUsersFromOthers() {
        ApiResponse<ArrayList<UserEligibilityPojo>> response = new UserEligibiltyAPI(context,
                list(BOB, "carol@example.com"), new ArrayList<String>(), "trace").makeCall(context);

        assertEquals(APIStatus.SUCCESS, response.getStatus());
        // Results are read by position, in the order the addresses were sent: Bob, who has signed
        // in, may receive shares under his own address; Carol, who never signed in, may not and
        // carries the code INELIGIBLE-SHARE.
        UserEligibilityPojo bob = response.getResponseData().get(0);
        UserEligibilityPojo carol = response.getResponseData().get(1);
        assertTrue(bob.isSharable());
        assertEquals(BOB, bob.getmMappedID());
        assertFalse(carol.isSharable());
        assertEquals("INELIGIBLE-SHARE", carol.getmShareCode());
    }

    @Test
    public void blockShowsInTheBlockListUntilUnblocked() {
        assertEquals(APIStatus.SUCCESS,
                new BlockAPI(context, BlockAPI.BlockType.BLOCK_SHARE, list(BOB)).makeCall(context).getStatus());

        // Blocking with BLOCK_SHARE lists Bob once with the share flag set and the stream flag
        // clear; UNBLOCK_SHARE removes him entirely.
        GetBlockListPojo blocked = new GetBlockListAPI(context).makeCall(context).getResponseData();
        assertEquals(1, blocked.getBlockedList().size());
        assertEquals(BOB, blocked.getBlockedList().get(0).getUid());
        assertTrue(blocked.getBlockedList().get(0).isShareBlocked());
        assertFalse(blocked.getBlockedList().get(0).isStreamBlocked());

        assertEquals(APIStatus.SUCCESS,
                new UnblockAPI(context, UnblockAPI.UnblockType.UNBLOCK_SHARE, list(BOB)).makeCall(context).getStatus());
        assertTrue(new GetBlockListAPI(context).makeCall(context).getResponseData().getBlockedList().isEmpty());
    }

    /**
     * Copies the items into a mutable ArrayList, the type these API classes and setters take.
     */
    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
