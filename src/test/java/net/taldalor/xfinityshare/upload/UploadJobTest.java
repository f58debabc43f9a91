package net.taldalor.xfinityshare.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

import net.taldalor.xfinityshare.DeviceMedia;
import net.taldalor.xfinityshare.StartedServices;
import net.taldalor.xfinityshare.api.GetFilesForAlbumAPI;
import net.taldalor.xfinityshare.api.GetSharesAPI;
import net.taldalor.xfinityshare.api.GetTagsAPI;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.contacts.ContactModeType;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.EventPojo;
import net.taldalor.xfinityshare.pojo.TagPojo;
import net.taldalor.xfinityshare.service.UploadEventService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The upload pipeline: an event handed to UploadManager is uploaded by UploadEventService to the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class UploadJobTest {

    static final String ALICE = "alice@example.com";
    static final String BOB = "bob@example.com";

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private Context app;

    @Before
    public void signInAliceWhoSharesWithBob() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(UploadManager.class, "uploadManager", null);
        backend.signIn(BOB);
        backend.signIn(ALICE);
    }

    /** An event as the description screen builds it: the photos, their covers and Bob as the recipient. */
    static UploadEventPojo photoEvent(Context context, String title, String... photos) {
        UploadEventPojo event = new UploadEventPojo();
        event.setUploadDate(System.currentTimeMillis());
        event.setUploadType(UploadActionType.ACTION_SHARE_PHOTOS);
        event.setSource(EStub.getMappedUid(context), ContactModeType.SHARE_EMAIL);
        event.setDisplayName(EStub.getDisplayName(context));
        event.setTraceId("trace");
        event.setCoverPath(photos[0]);
        for (String photo : photos) {
            event.addFile(context, photo, photo, true);
        }
        SharedContact bob = new SharedContact();
        bob.setModeType(ContactModeType.SHARE_EMAIL);
        bob.setModeValue(BOB);
        bob.setMappedId(BOB);
        bob.addEligibleEmailId(BOB, "Bob");
        ArrayList<SharedContact> targets = new ArrayList<SharedContact>();
        targets.add(bob);
        event.setShareTargets(targets);
        event.setTitle(title);
        return event;
    }

    @Test
    public void sharedPhotoIsUploadedTaggedSharedAndSavedToTheFeed() throws Exception {
        String photo = DeviceMedia.photo(app, "IMG_1.jpg", Color.RED, 1);
        UploadManager.getInstance(app).upload(app, photoEvent(app, "Beach", photo));

        StartedServices.run(UploadEventService.class);

        UploadTask task = UploadManager.getInstance(app).getUploadEvents().get(0);
        assertEquals(UploadProgressState.UPS_COMPLETED, task.getActionState());
        String album = DBFactory.getActivityDB(app).fetchAllUploadEvents(app).isEmpty() ? null : null;
        ArrayList<EventFilePojo> files = new GetFilesForAlbumAPI(app,
                net.taldalor.xfinityshare.utilities.XSPrefManager.getShare2TvAlbumGuid(app, ""), "trace").makeCall(app).getResponseData();
        System.out.println("FILES " + files);
        net.taldalor.xfinityshare.common.http.ApiResponse<String> ct = new net.taldalor.xfinityshare.api.CreateTagAPI(app, "X", photo, "trace").makeCall(app); System.out.println("CT " + ct.getStatus() + " " + ct.getResponseMessage() + " " + ct.getResponseData());
        System.out.println("EVENTS " + DBFactory.getActivityDB(app).fetchAllUploadEvents(app) + " tags " + new GetTagsAPI(app, "trace").makeCall(app).getStatus()+ " " + new GetTagsAPI(app, "trace").makeCall(app).getResponseMessage());
        TagPojo tag = new GetTagsAPI(app, "trace").makeCall(app).getResponseData().get(0);
        assertEquals("Beach", tag.getTagName());
        backend.signIn(BOB);
        net.taldalor.xfinityshare.common.http.ApiResponse<ArrayList<EventFilePojo>> sr = new GetSharesAPI(app, "trace").makeCall(app); System.out.println("SH " + sr.getStatus() + " " + sr.getResponseMessage()+ " " + sr.getResponseData());
        ArrayList<EventFilePojo> shares = sr.getResponseData();
        assertEquals(ALICE, shares.get(0).getShareSourceUID());
    }

    static void configure(Context context, String key, String value) {
        net.taldalor.xfinityshare.db.EntitlementDataInterface db = DBFactory.getEntitlementDB(context);
        net.taldalor.xfinityshare.pojo.APIListPojo config = db.getCurrentApiInfo(context);
        config.addToConstantsList(new net.taldalor.xfinityshare.pojo.ConfigConstantPojo(key, value));
        db.deleteApiInfo(context);
        db.saveAPIInfo(config);
    }

    @Test
    public void videoPausedMidwayGoesUpInPartsAndResumesFromThePartsOnTheServer() throws Exception {
        configure(app, "upload-chunk-size", "4096");
        byte[] clip = new byte[10000];
        new java.util.Random(7).nextBytes(clip);
        String video = DeviceMedia.video(app, "VID_1.mp4", clip, 1);
        UploadEventPojo event = photoEvent(app, "Clip", video);
        event.setUploadType(UploadActionType.ACTION_SHARE_VIDEO);
        UploadManager.getInstance(app).upload(app, event);
        final long id = UploadManager.getInstance(app).getUploadEvents().get(0).getTaskID();

        final UploadEventService service = StartedServices.create(UploadEventService.class).get();
        service.subscribeForProgressUpdate(new UploadEventService.ProgressUpdateSubscriber() {
            @Override
            public void updateAvailable(long taskId) {
                if (UploadManager.getInstance(app).getUploadProgress(app, taskId) > 0) {
                    service.subscribeForProgressUpdate(null);
                    service.pauseUpload(taskId);
                }
            }
        });
        StartedServices.idle(service);
        UploadTask task = UploadManager.getInstance(app).getUploadEvents().get(0);
        System.out.println("STATE " + task.getActionState() + " " + task.getFriendlyStatus());

        service.restartUpload(id);
        StartedServices.start(service);
        System.out.println("STATE " + task.getActionState() + " " + task.getFriendlyStatus());
        ArrayList<EventFilePojo> files = new GetFilesForAlbumAPI(app,
                net.taldalor.xfinityshare.utilities.XSPrefManager.getShare2TvAlbumGuid(app, ""), "trace").makeCall(app).getResponseData();
        System.out.println("FILES " + files + " " + files.get(0).getFileSize());
    }

    @Test
    public void uploadThatFailedOfflineIsRetriedWhenTheNetworkReturns() throws Exception {
        String photo = DeviceMedia.photo(app, "IMG_1.jpg", Color.RED, 1);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        UploadManager.getInstance(app).upload(app, photoEvent(app, "Beach", photo));

        org.robolectric.android.controller.ServiceController<UploadEventService> service = StartedServices.run(UploadEventService.class);
        UploadTask task = UploadManager.getInstance(app).getUploadEvents().get(0);
        System.out.println("STATE " + task.getActionState() + " " + task.getFriendlyStatus() + " " + task.getNumRetries());
        System.out.println("RECV " + org.robolectric.Shadows.shadowOf((android.app.Application) app).getRegisteredReceivers().size());

        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        StartedServices.start(service.get());
        System.out.println("STATE " + task.getActionState() + " " + task.getFriendlyStatus() + " " + task.getNumRetries());
    }
}
