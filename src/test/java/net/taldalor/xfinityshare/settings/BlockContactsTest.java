/*
 * Drives the blocked-contacts flow through the app's services and the settings holder, and checks
 * results by asking the backend's block list and share list directly. Each test first runs signIn
 * as alice. Robolectric records started services without running them, so each start is followed
 * by Host.runStarted for that service class. The first test blocks bob from a share notification's
 * action, then opens the blocked list, selects his row and confirms unblock. The second shares a
 * photo as bob and checks that blockAndReject both blocks him and clears alice's shares. The last
 * two cover no network and a stopped backend: the screen shows a dialog and finishes on OK.
 */
package net.taldalor.xfinityshare.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.api.FetchAlbumGUID;
import net.taldalor.xfinityshare.api.GetBlockListAPI;
import net.taldalor.xfinityshare.api.GetSharesAPI;
import net.taldalor.xfinityshare.api.ShareAndNotifyAPI;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.gcm.SharedMediaPushData;
import net.taldalor.xfinityshare.pojo.GetBlockListPojo;
import net.taldalor.xfinityshare.pojo.ShareNotifyPojo;
import net.taldalor.xfinityshare.service.ManageBlockService;
import net.taldalor.xfinityshare.service.ShareNotificationService;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.upload.UploadEventPojo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Blocked contacts: blocked from a share notification (with its share rejected), listed from the server, unblocked; offline and failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class BlockContactsTest {

    /**
     * The sender who gets blocked. The same string is compared with the row's display_id text, so
     * it must match the address the block was made with.
     */
    private static final String BOB = "bob@example.com";

    /**
     * A JUnit rule, so the backend is set up before each test and taken down after it; context()
     * and signIn come from it.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    /**
     * The Robolectric application, used here to start services, read strings and reach shadows.
     */
    private Application app;
    /**
     * The backend's context, which every API call in these tests is given.
     */
    private Context context;

    /**
     * Runs before every test: it signs in as alice and grants READ_CONTACTS on the application
     * before any screen or service is started.
     */
    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        context = backend.context();
        backend.signIn("alice@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void blockedFromANotificationThenListedAndUnblocked() {
        // The "block" action of a share notification from a sender who shared by MMS.
        SharedMediaPushData push = new SharedMediaPushData();
        // Only the MMS source and the sender are set on the push before the block intent is built
        // from it.
        push.setMediaSrc("mms");
        push.setFromSource(BOB);
        // ShareNotificationService runs first because the block reaches ManageBlockService only
        // after it; run in the other order, the block would not yet be requested.
        app.startService(ShareNotificationService.getBlockIntent(app, push));
        Host.runStarted(ShareNotificationService.class);
        Host.runStarted(ManageBlockService.class);
        // The server now holds exactly one entry, and it is blocked for both shares and streams.
        assertEquals(1, blockList().size());
        assertTrue(blockList().get(0).isShareBlocked() && blockList().get(0).isStreamBlocked());

        // Opening the blocked-contacts screen queues a fetch on ManageBlockService, which must be
        // run before the list can fill.
        SettingsScreenHolderActivity screen = SettingsScreens.open(SettingsScreenHolderActivity.getBlockedContactsSettingsIntent(app));
        Host.runStarted(ManageBlockService.class);
        ListView list = (ListView) screen.findViewById(R.id.contacts_list);
        // The adapter is set only once the fetched list arrives, so this wait keeps the count
        // below from reading a null adapter.
        Host.waitFor("the blocked list", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(BOB, ((TextView) row.findViewById(R.id.display_id)).getText().toString());
        View unblock = screen.findViewById(R.id.unblockbtn);
        // Unblock stays disabled until a row is selected.
        assertFalse(unblock.isEnabled());

        // Selecting row 0 (bob) enables unblock. The click then asks for confirmation in a dialog,
        // which only shows after the main looper is idled.
        list.performItemClick(null, 0, 0);
        assertTrue(unblock.isEnabled());
        unblock.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // OK queues the unblock on ManageBlockService, run next. The list is empty only once the
        // empty-message view shows, the adapter has no rows and the server's list is empty.
        SettingsScreens.pressOk(SettingsScreens.dialog(screen));
        Host.runStarted(ManageBlockService.class);
        Host.waitFor("the list to empty", () -> screen.findViewById(R.id.blocked_contacts_empty_message).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(blockList().isEmpty());
    }

    /**
     * Bob signs in, uploads a photo to his album and shares it by email with alice; signed back in
     * as alice, she has exactly one share.
     */
    @Test
    public void blockingASharersNotificationRejectsTheShareFirst() throws Exception {
        backend.signIn(BOB);
        String photo = backend.upload(new FetchAlbumGUID().getAlbumGUID(context, "trace"), backend.file("IMG_1.jpg", StandInBackend.PHOTO));
        // The share is built with no upload event, so its type, email targets, an empty TN target
        // list and the file ids are all set by hand.
        ShareNotifyPojo share = new ShareNotifyPojo((UploadEventPojo) null);
        share.setUploadType(UploadActionType.ACTION_SHARE_PHOTOS);
        share.setEmailShareTargets(new ArrayList<>(Arrays.asList("alice@example.com")));
        share.setTNShareTargets(new ArrayList<String>());
        share.setFileGuids(new ArrayList<>(Arrays.asList(photo)));
        new ShareAndNotifyAPI(context, share, "trace").makeCall(context);
        backend.signIn("alice@example.com");
        // One share here confirms the setup, so the empty list at the end can only come from the
        // reject.
        assertEquals(1, new GetSharesAPI(context, "trace").makeCall(context).getResponseData().size());

        // As the notification of a share from an app user starts it: the shared files rejected, the sender blocked.
        ManageBlockService.blockAndReject(app, new ArrayList<>(Arrays.asList(BOB)), new ArrayList<>(Arrays.asList(photo)),
                "event-1", true, true);
        // The event id and both true flags are passed as the notification would pass them. After
        // the service runs, bob is blocked and alice has no shares left, which shows the photo was
        // rejected.
        Host.runStarted(ManageBlockService.class);
        assertEquals(1, blockList().size());
        assertTrue(new GetSharesAPI(context, "trace").makeCall(context).getResponseData().isEmpty());
    }

    @Test
    public void offlineTheScreenSaysSoAndCloses() {
        // With no active network, the screen reports it in a dialog as soon as it opens, before
        // any service runs, and OK finishes the activity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SettingsScreenHolderActivity screen = SettingsScreens.open(SettingsScreenHolderActivity.getBlockedContactsSettingsIntent(app));

        assertEquals(app.getString(R.string.general_error_no_network), SettingsScreens.message(SettingsScreens.dialog(screen)).toString());
        SettingsScreens.pressOk(SettingsScreens.dialog(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedFetchIsReportedAndClosesTheScreen() {
        SettingsScreenHolderActivity screen = SettingsScreens.open(SettingsScreenHolderActivity.getBlockedContactsSettingsIntent(app));
        // The backend is stopped after the screen has queued its fetch and before the service
        // runs, so the fetch fails. Only a non-empty message is checked, because its text depends
        // on the failure.
        backend.stop();
        Host.runStarted(ManageBlockService.class);

        Host.waitFor("the error dialog", () -> SettingsScreens.dialog(screen) != null);
        assertTrue(SettingsScreens.message(SettingsScreens.dialog(screen)).length() > 0);
        SettingsScreens.pressOk(SettingsScreens.dialog(screen));
        assertTrue(screen.isFinishing());
    }

    /**
     * Reads the block list straight from the server through GetBlockListAPI, as whoever is signed
     * in. Each call is a fresh request, so repeated calls see the server's current state.
     */
    private java.util.List<GetBlockListPojo.BlockedEntry> blockList() {
        return new GetBlockListAPI(context).makeCall(context).getResponseData().getBlockedList();
    }
}
