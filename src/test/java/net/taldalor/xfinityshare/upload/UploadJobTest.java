/*
 * Robolectric tests that drive uploads end to end. queue() hands an event, built as the
 * description screen builds it, to UploadManager, and the upload service is then run by hand on
 * the intent the app started it with. Results are read back through the app's own API classes
 * against the backend rule. Helpers toggle the network through the ConnectivityManager shadow,
 * bind a service instance to HomeActivity's upload panel, and pause an upload from inside its
 * progress callback. The cases cover a completed share, chunked resume after a pause, retry when
 * connectivity returns, the retry limit, restart from the home row, and abort with server cleanup.
 */
package net.taldalor.xfinityshare.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import net.taldalor.xfinityshare.AppDialogs;
import net.taldalor.xfinityshare.DeviceMedia;
import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.TestConfig;
import net.taldalor.xfinityshare.api.DownloadStream;
import net.taldalor.xfinityshare.api.GetFilesForAlbumAPI;
import net.taldalor.xfinityshare.api.GetSharesAPI;
import net.taldalor.xfinityshare.api.GetTagsAPI;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.TagPojo;
import net.taldalor.xfinityshare.service.DeleteEventService;
import net.taldalor.xfinityshare.service.UploadEventService;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The upload pipeline: an event handed to UploadManager is uploaded by UploadEventService to the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class UploadJobTest {

    private static final String ALICE = "alice@example.com";
    private static final String BOB = "bob@example.com";

    /**
     * Being a rule, the backend is new for each test, so album contents, tags and shares start
     * empty every time.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    private Application app;

    /**
     * Alice signs in last, so uploads run under her account. The sharing test signs Bob in again
     * later to read what he received.
     */
    @Before
    public void signInAliceWhoSharesWithBob() {
        app = RuntimeEnvironment.getApplication();
        // Granted before every test, so code that checks this permission while reading or writing
        // media does not stop early.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        backend.signIn(BOB);
        backend.signIn(ALICE);
    }

    /** An event as the description screen builds it: the files, their covers and Bob found eligible as the recipient. */
    private UploadEventPojo event(UploadActionType type, String title, String... files) {
        UploadEventPojo event = new UploadEventPojo();
        event.setUploadDate(System.currentTimeMillis());
        event.setUploadType(type);
        // The source is Alice's mapped uid from EStub with the email share mode, which is what the
        // share test reads back later as the share's source UID.
        event.setSource(EStub.getMappedUid(app), ContactModeType.SHARE_EMAIL);
        event.setDisplayName(EStub.getDisplayName(app));
        event.setTraceId("trace");
        // The first file is the cover, so at least one file must be passed or files[0] throws
        // ArrayIndexOutOfBoundsException.
        event.setCoverPath(files[0]);
        for (String file : files) {
            // The last flag is true only for photo shares, so video events add their file with it
            // false.
            event.addFile(app, file, file, type == UploadActionType.ACTION_SHARE_PHOTOS);
        }
        SharedContact bob = new SharedContact();
        bob.setModeType(ContactModeType.SHARE_EMAIL);
        bob.setModeValue(BOB);
        bob.setMappedId(BOB);
        // Bob is marked eligible under his own address, which lets him act as a recipient of the
        // share.
        bob.addEligibleEmailId(BOB, "Bob");
        ArrayList<SharedContact> targets = new ArrayList<SharedContact>();
        targets.add(bob);
        event.setShareTargets(targets);
        event.setTitle(title);
        return event;
    }

    private UploadTask queue(UploadEventPojo event) throws UploadException {
        UploadManager.getInstance(app).upload(app, event);
        // get(0) assumes the manager's queue was empty, so the task returned is the one just
        // added. A second queue() in the same test would return the first task again.
        return UploadManager.getInstance(app).getUploadEvents().get(0);
    }

    private ArrayList<EventFilePojo> albumFiles() {
        // The album guid comes from preferences with an empty default, and the call lists that
        // album's files as Alice on the backend.
        return new GetFilesForAlbumAPI(app, XSPrefManager.getShare2TvAlbumGuid(app, ""), "trace").makeCall(app).getResponseData();
    }

    private void setOnline(NetworkInfo network) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /**
     * The current NetworkInfo is returned so a test can later restore it with setOnline(online).
     * Passing null is what makes the device offline.
     */
    private NetworkInfo goOffline() {
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(null);
        return online;
    }

    /** The home screen, whose upload panel is bound to the given service. */
    private Activity home(UploadEventService service) {
        // The given service's binder is registered for bindService, so the panel binds to this
        // same instance and sees its tasks rather than a new service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadEventService.class),
                service.onBind(new Intent(app, UploadEventService.class)));
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup panel = (ViewGroup) home.findViewById(R.id.upload_progress_fragment);
        // The panel must show exactly one row, the queued task, before the test reads it.
        Host.waitFor("upload row", () -> panel.getChildCount() == 1);
        // Robolectric lists the panel's bind intent among the started services.
        shadowOf(app).clearStartedServices();
        // Clearing the started services here means later deliver() and getNextStartedService()
        // calls see only intents started after the screen opened.
        return home;
    }

    private static String status(Activity home) {
        ViewGroup panel = (ViewGroup) home.findViewById(R.id.upload_progress_fragment);
        // Reads the status line of the first row only, which is enough because each test queues
        // one task.
        return ((TextView) panel.getChildAt(0).findViewById(R.id.uploadStatus)).getText().toString();
    }

    /**
     * The upload service handed the next intent the app started it with, once its worker thread has worked through
     * it; it stays created, as it does while the upload panel is bound to it.
     */
    private UploadEventService uploadService() {
        // Only create() is called here; the start command is sent by deliver() with the intent the
        // app queued.
        UploadEventService service = Robolectric.buildService(UploadEventService.class).create().get();
        deliver(service);
        return service;
    }

    /**
     * Incremented before each onStartCommand so every delivery carries a new start id, as the
     * system gives them.
     */
    private int mStartId;

    /** Hands the running upload service the next intent the app started it with, and waits while it works. */
    private void deliver(UploadEventService service) {
        service.onStartCommand(Host.startedService(UploadEventService.class), 0, ++mStartId);
        // The service's private worker looper, read by reflection, is idled first so it works
        // through the intent. The main looper is idled afterwards to run what the worker posted
        // back.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the upload service on the queued task and pauses it, as its row's pause button does, once data is being sent. */
    private UploadEventService pausedOnceDataIsSent(final UploadTask task) {
        final UploadEventService service = Robolectric.buildService(UploadEventService.class).create().get();
        // The listener runs on each progress update. Once any progress is recorded it unsubscribes
        // itself, so the pause is requested only once, and then pauses the task.
        service.subscribeForProgressUpdate(taskId -> {
            if (task.getProgress() > 0) {
                service.subscribeForProgressUpdate(null);
                service.pauseUpload(taskId);
            }
        });
        deliver(service);
        // Asserting UPS_PAUSED here proves the pause landed before the upload could complete.
        assertEquals(UploadProgressState.UPS_PAUSED, task.getActionState());
        return service;
    }

    @Test
    public void sharedPhotoIsUploadedTaggedSharedAndSavedToTheFeed() throws Exception {
        String photo = DeviceMedia.photo(app, "IMG_1.jpg", Color.RED, 1);
        UploadTask task = queue(event(UploadActionType.ACTION_SHARE_PHOTOS, "Beach", photo));
        // A single notification is expected while the task waits in the queue; after completion
        // the count must drop to 0.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        Host.runStarted(UploadEventService.class);

        assertEquals(UploadProgressState.UPS_COMPLETED, task.getActionState());
        assertEquals(app.getString(R.string.upload_msg_complete), task.getFriendlyStatus());
        assertTrue(task.getProgress() >= 100);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        ArrayList<EventFilePojo> files = albumFiles();
        // Two album files are expected in this order: the photo, then an EVENT-JSON file
        // describing the event.
        assertEquals(2, files.size());
        assertTrue(files.get(0).getFileName().startsWith("IMG_1"));
        assertTrue(files.get(1).getFileName().startsWith("EVENT-JSON"));
        TagPojo tag = new GetTagsAPI(app, "trace").makeCall(app).getResponseData().get(0);
        assertEquals("Beach", tag.getTagName());
        // The tag named after the title must point at the uploaded photo's guid.
        assertEquals(files.get(0).getFileGuid(), tag.getFiles().get(0).getFileGuid());
        assertEquals(1, DBFactory.getActivityDB(app).getAllActiveEventCount(app));
        // After success the event counts as active in the feed, and no upload event is left in the
        // database.
        assertTrue(DBFactory.getActivityDB(app).fetchAllUploadEvents(app).isEmpty());
        // Switching to Bob shows the share reached him, with Alice as its source.
        backend.signIn(BOB);
        ArrayList<EventFilePojo> shares = new GetSharesAPI(app, "trace").makeCall(app).getResponseData();
        assertEquals(files.get(0).getFileGuid(), shares.get(0).getFileGuid());
        assertEquals(ALICE, shares.get(0).getShareSourceUID());
    }

    @Test
    public void videoPausedMidwayGoesUpInChunkSizedPartsAndResumesFromThePartsOnTheServer() throws Exception {
        // With 4096-byte chunks, the 10000-byte clip goes up as 4096, 4096 and 1808 bytes. Pausing
        // after the first progress leaves at least one part on the server to resume from.
        TestConfig.set(app, "upload-chunk-size", "4096");
        byte[] clip = new byte[10000];
        // The fixed seed gives repeatable random bytes, so a part that is repeated, skipped or out
        // of order shows up in the byte comparison.
        new Random(7).nextBytes(clip);
        String video = DeviceMedia.video(app, "VID_1.mp4", clip, 1);
        final UploadTask task = queue(event(UploadActionType.ACTION_SHARE_VIDEO, "Clip", video));

        UploadEventService service = pausedOnceDataIsSent(task);

        service.restartUpload(task.getTaskID());
        // restartUpload starts the service again, and deliver() hands that intent to the same
        // paused instance.
        deliver(service);

        assertEquals(UploadProgressState.UPS_COMPLETED, task.getActionState());
        EventFilePojo uploaded = albumFiles().get(0);
        assertEquals(clip.length, uploaded.getFileSize());
        // The size and the downloaded bytes must both match the 10000-byte clip, so the parts have
        // to be joined in order.
        assertArrayEquals(clip, IOUtils.toByteArray(new DownloadStream(app, uploaded.getMediaUrl()).makeCall(app).getResponseData()));
    }

    @Test
    public void uploadThatFailedOfflineIsRetriedWhenTheNetworkReturns() throws Exception {
        String photo = DeviceMedia.photo(app, "IMG_1.jpg", Color.RED, 1);
        NetworkInfo online = goOffline();
        // Queued while offline, so the first service run fails and counts one retry.
        UploadTask task = queue(event(UploadActionType.ACTION_SHARE_PHOTOS, "Beach", photo));

        UploadEventService service = uploadService();
        assertEquals(UploadProgressState.UPS_ERROR, task.getActionState());
        assertEquals(1, task.getNumRetries());

        setOnline(online);
        // The connectivity broadcast is expected to start the service again, and deliver() picks
        // up that new intent.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        deliver(service);

        assertEquals(UploadProgressState.UPS_COMPLETED, task.getActionState());
        // Two files means the photo and its EVENT-JSON file, as in a first-time success.
        assertEquals(2, albumFiles().size());
    }

    @Test
    public void failedUploadIsNotRetriedPastTheConfiguredLimit() throws Exception {
        // With a maximum of 0 retries, the failure from the offline run must be final.
        TestConfig.set(app, "upload-max-retries", "0");
        String photo = DeviceMedia.photo(app, "IMG_1.jpg", Color.RED, 1);
        NetworkInfo online = goOffline();
        UploadTask task = queue(event(UploadActionType.ACTION_SHARE_PHOTOS, "Beach", photo));
        Host.runStarted(UploadEventService.class);
        assertEquals(UploadProgressState.UPS_ERROR, task.getActionState());

        setOnline(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The always-true wait gives the broadcast's handling one pass before the test checks that
        // nothing was started.
        Host.waitFor("broadcast", () -> true);

        // A null result means the broadcast started no upload service, so the task stays in
        // UPS_ERROR.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(UploadProgressState.UPS_ERROR, task.getActionState());
    }

    @Test
    public void failedUploadShowsOnTheHomeScreenAndRestartsFromItsRow() throws Exception {
        String photo = DeviceMedia.photo(app, "IMG_1.jpg", Color.RED, 1);
        NetworkInfo online = goOffline();
        UploadTask task = queue(event(UploadActionType.ACTION_SHARE_PHOTOS, "Beach", photo));
        UploadEventService service = uploadService();
        // The network comes back without a broadcast, so only the row's restart button can start
        // the upload again.
        setOnline(online);

        Activity home = home(service);
        assertEquals(task.getFriendlyStatus(), status(home));
        ViewGroup panel = (ViewGroup) home.findViewById(R.id.upload_progress_fragment);
        // The restart button is shown only for a failed row; the test requires it to be visible
        // before clicking it.
        assertEquals(View.VISIBLE, panel.getChildAt(0).findViewById(R.id.restartupload).getVisibility());
        panel.getChildAt(0).findViewById(R.id.restartupload).performClick();
        // The click marks the task started and starts the service, and deliver() then runs that
        // intent on the bound instance.
        Host.waitFor("restart", () -> task.getActionState() == UploadProgressState.UPS_STARTED);
        deliver(service);

        assertEquals(2, albumFiles().size());
        // After a successful upload the row is removed from the manager, which the panel reflects.
        Host.waitFor("row removed", () -> UploadManager.getInstance(app).getUploadEventCount() == 0);
    }

    @Test
    public void pausedUploadAbortedFromItsRowIsRemovedFromTheServer() throws Exception {
        TestConfig.set(app, "upload-chunk-size", "4096");
        String video = DeviceMedia.video(app, "VID_1.mp4", new byte[10000], 1);
        final UploadTask task = queue(event(UploadActionType.ACTION_SHARE_VIDEO, "Clip", video));
        UploadEventService service = pausedOnceDataIsSent(task);
        // The partial video already appears in the album while paused, which is what the abort
        // later removes.
        assertEquals(1, albumFiles().size());

        Activity home = home(service);
        assertEquals(app.getString(R.string.upload_msg_paused), status(home));
        ViewGroup panel = (ViewGroup) home.findViewById(R.id.upload_progress_fragment);
        panel.getChildAt(0).findViewById(R.id.cancelupload).performClick();
        // The cancel click asks for confirmation, and AppDialogs.confirm accepts it for this
        // task's id, cast to int.
        AppDialogs.confirm((FragmentActivity) home, (int) task.getTaskID());

        Host.waitFor("abort", () -> UploadManager.getInstance(app).getUploadEventCount() == 0);
        // An aborted upload leaves its record flagged in the database until DeleteEventService
        // runs. After that, the record is gone and the album is empty.
        assertTrue(DBFactory.getActivityDB(app).fetchUploadEvent(app, task.getTaskID()).isAborted());
        Host.runStarted(DeleteEventService.class);
        assertNull(DBFactory.getActivityDB(app).fetchUploadEvent(app, task.getTaskID()));
        assertTrue(albumFiles().isEmpty());
    }
}
