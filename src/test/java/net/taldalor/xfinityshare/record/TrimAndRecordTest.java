/*
 * Exercises video trimming and recording end to end under Robolectric. The gallery picks a device
 * video, the trimmer shortens it, and the result is handed to the next screen, whose intent extras
 * and files the tests read. Robolectric's media shadows replace decoding and are fed a track or
 * metadata keyed by the exact path the app will open. Each entry therefore has to be registered
 * after that path is known and before the code reads it. Screens.next fetches the next started
 * activity, so the tests follow the chain one screen at a time.
 */
package net.taldalor.xfinityshare.record;

import static org.junit.Assert.assertArrayEquals;
import static net.taldalor.xfinityshare.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import net.taldalor.xfinityshare.DeviceMedia;
import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.TestConfig;
import net.taldalor.xfinityshare.utilities.XSFileUtils;
import org.robolectric.shadows.ShadowToast;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.contacts.ShareToContactsHolderActivity;
import net.taldalor.xfinityshare.contacts.StreamToHolderActivity;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.utilities.EStub;
import net.taldalor.xfinityshare.trimmer.TrimmerFragment;
import net.taldalor.xfinityshare.upload.UploadEventPojo;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.gallery.GalleryActivity;
import net.taldalor.xfinityshare.gallery.GalleryFragment;
import net.taldalor.xfinityshare.cameraroll.DescriptionHolderActivity;
import net.taldalor.xfinityshare.upload.UploadActionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.junit.Rule;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/** Trim a device video on its way to the recipients, and record one for a chosen contact. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class TrimAndRecordTest {

    private Application app;

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // Storage, camera, contacts and location are granted up front so no permission check stops
        // a screen.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION");
        backend.signIn("alice@example.com");
    }

    /** The trimmer as the gallery opens it for a device video whose one track holds the given samples. */
    private Activity trimmer(byte[] samples) throws Exception {
        // The file's own bytes play no part in the trim: the first test expects the output to hold
        // the extractor's samples, not these four bytes.
        String video = DeviceMedia.video(app, "VID_1.mp4", new byte[] {1, 2, 3, 4}, 1);
        // The track is keyed by the path DeviceMedia returned, so it is added before the trimmer
        // opens that path.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createVideoFormat("video/avc", 16, 16), samples);
        // The gallery opens in video mode for a share with no contacts chosen yet.
        Intent intent = new Intent(app, GalleryActivity.class)
                .putExtra(GalleryActivity.EXTRA_MODE, GalleryFragment.MODE.VIDEO)
                .putParcelableArrayListExtra(GalleryFragment.EXTRA_SHARED_CONTACT, new ArrayList<SharedContact>())
                .putExtra(GalleryFragment.EXTRA_UPLOAD_TYPE, UploadActionType.ACTION_SHARE_VIDEO.getTypeId());
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.PhoneImageGrid);
        // The adapter is set only after the gallery loads, so the test waits for it before reading
        // the first cell.
        Host.waitFor("gallery", () -> grid.getAdapter() != null);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.thumbImage).performClick();
        gallery.findViewById(R.id.selectBtn).performClick();
        Activity trimmer = next(Trimmer.class);
        ((SeekBar) trimmer.findViewById(R.id.trim_end)).setProgress(50);
        return trimmer;
    }

    @Test
    public void videoPickedInTheGalleryIsTrimmedAndHandedToTheRecipientScreen() throws Exception {
        byte[] samples = {9, 8, 7, 6, 5, 4, 3, 2, 1};
        Activity trimmer = trimmer(samples);
        // Done must close the trimmer and start the recipient screen with the trimmed file's path.
        trimmer.findViewById(R.id.trim_done).performClick();

        Activity contacts = next(ShareToContactsHolderActivity.class);
        assertTrue(trimmer.isFinishing());
        String trimmed = contacts.getIntent().getStringExtra("extra_video_path");
        // The trimmed file holds the track's samples exactly, in order.
        assertArrayEquals(samples, Files.readAllBytes(new File(trimmed).toPath()));
        // The upload type chosen in the gallery reaches the recipient screen unchanged.
        assertEquals(UploadActionType.ACTION_SHARE_VIDEO.getTypeId(), contacts.getIntent().getIntExtra("extra_video_upload_type", 0));
    }

    @Test
    public void videoRecordedForHomeIsTrimmedAndUploadedForHome() throws Exception {
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // A camera app is registered for the capture intent so the recorder finds one; the last
        // test shows what happens without it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, camera);
        Intent intent = new Intent(app, StreamToHolderActivity.class)
                .putExtra("extra_video_upload_type", UploadActionType.ACTION_RECORD.getTypeId());
        // share_to_home, opened with the record type, starts the recorder.
        Robolectric.buildActivity(StreamToHolderActivity.class, intent).setup().get().findViewById(R.id.share_to_home).performClick();

        Activity recorder = next(VideoRecordingHolderActivity.class);
        // The recorder starts the capture intent for a result rather than with a plain start.
        Intent started = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.getAction());
        File clip = new File(app.getCacheDir(), "capture.mp4");
        Files.write(clip.toPath(), new byte[] {4, 5, 6});
        // The camera's result is the clip's file URI, and the trimmer must receive a path whose
        // file holds the clip's three bytes.
        shadowOf(recorder).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));

        Activity trimmer = next(Trimmer.class);
        assertTrue(recorder.isFinishing());
        String recording = trimmer.getIntent().getStringExtra(TrimmerFragment.EXTRA_UPLOAD_FILE_PATH);
        assertArrayEquals(new byte[] {4, 5, 6}, Files.readAllBytes(new File(recording).toPath()));
        // The recording's path is known only once the trimmer has started, so its track can be
        // registered only now.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(recording), MediaFormat.createVideoFormat("video/avc", 16, 16), new byte[] {1, 2});

        ((SeekBar) trimmer.findViewById(R.id.trim_end)).setProgress(50);
        trimmer.findViewById(R.id.trim_done).performClick();

        Activity description = next(DescriptionHolderActivity.class);
        DataSource trimmed = DataSource.toDataSource(description.getIntent().getStringExtra("extra_video_path"));
        // The description screen reads the trimmed path, so a duration of 3000 ms and a first
        // frame are registered for it before Finish is pressed.
        ShadowMediaMetadataRetriever.addMetadata(trimmed, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addFrame(trimmed, 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        description.findViewById(R.id.btnFinish).performClick();
        next(HomeActivity.class);
        // The saved event's file holds the two track samples rather than the clip's three bytes.
        // Its target is the user's own mapped id.
        UploadEventPojo event = DBFactory.getActivityDB(app).fetchAllUploadEvents(app).get(0);
        assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(new File(event.getFiles().get(0).getAssetPath()).toPath()));
        assertEquals(EStub.getMappedUid(app), event.getShareTargets().get(0).getMappedId());
    }

    @Test
    public void trimStillOverTheVideoLimitIsRefusedAndDropped() throws Exception {
        // A 4-byte limit with a five-sample track leaves a 5-byte trim, one byte over the limit.
        TestConfig.set(app, "video-max-size", "4");
        Activity trimmer = trimmer(new byte[] {9, 8, 7, 6, 5});
        trimmer.findViewById(R.id.trim_done).performClick();

        Host.waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        // The refusal text fills {size} with the trim's size, 5 B here.
        assertEquals(app.getString(R.string.max_video_limit_trim_required).replace("{size}", "5 B"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // No next screen is started and the recording folder ends up empty, so the oversized trim
        // was dropped.
        assertEquals(0, XSFileUtils.getExternalRecordingFolderPath().list().length);
    }

    @Test
    public void recordingWithNoCameraOnTheDeviceEndsWithAnError() {
        // No app is registered for the capture intent here, so the recorder finds no camera.
        Activity recorder = Robolectric.buildActivity(VideoRecordingHolderActivity.class,
                new Intent(app, VideoRecordingHolderActivity.class)).setup().get();

        assertTrue(recorder.isFinishing());
        assertEquals(app.getString(R.string.file_activity_error_msg), ShadowToast.getTextOfLatestToast());
    }
}
