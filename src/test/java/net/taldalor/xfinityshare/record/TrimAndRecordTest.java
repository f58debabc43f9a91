package net.taldalor.xfinityshare.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import net.taldalor.xfinityshare.MainLooper;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.contacts.ShareToContactsHolderActivity;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import android.os.Environment;

/** Trim a device video on its way to the recipients, and record one for a chosen contact. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class TrimAndRecordTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
    }

    private <T extends Activity> T next(Class<T> type) {
        final Intent[] started = new Intent[1];
        MainLooper.until(type.getSimpleName(), () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    @Test
    public void videoPickedInTheGalleryIsTrimmedAndHandedToTheRecipientScreen() throws Exception {
        byte[] samples = {9, 8, 7, 6, 5, 4, 3, 2, 1};
        String video = DeviceMedia.video(app, "VID_1.mp4", new byte[] {1, 2, 3, 4}, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createVideoFormat("video/avc", 16, 16), samples);
        Intent intent = new Intent(app, GalleryActivity.class)
                .putExtra(GalleryActivity.EXTRA_MODE, GalleryFragment.MODE.VIDEO)
                .putParcelableArrayListExtra(GalleryFragment.EXTRA_SHARED_CONTACT, new ArrayList<SharedContact>())
                .putExtra(GalleryFragment.EXTRA_UPLOAD_TYPE, UploadActionType.ACTION_SHARE_VIDEO.getTypeId());
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.PhoneImageGrid);
        MainLooper.until("gallery", () -> grid.getAdapter() != null);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.thumbImage).performClick();
        gallery.findViewById(R.id.selectBtn).performClick();

        Activity trimmer = next(Trimmer.class);
        ((SeekBar) trimmer.findViewById(R.id.trim_end)).setProgress(50);
        trimmer.findViewById(R.id.trim_done).performClick();

        Intent share = null;
        final Intent[] started = new Intent[1];
        MainLooper.until("contacts screen", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        share = started[0];
        assertEquals(ShareToContactsHolderActivity.class.getName(), share.getComponent().getClassName());
        String trimmed = share.getStringExtra("extra_video_path");
        System.out.println("TRIM " + trimmed + " " + new File(trimmed).length());
        assertTrue(trimmer.isFinishing());
    }

    @Test
    public void videoRecordedForAContactIsHandedToTheTrimmerWithThatContact() throws Exception {
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, camera);
        SharedContact bob = new SharedContact();
        bob.setModeValue("bob@example.com");
        Intent intent = new Intent(app, VideoRecordingHolderActivity.class)
                .putExtra(VideoRecordingHolderActivity.EXTRA_SHARED_CONTACT, bob);
        Activity recorder = Robolectric.buildActivity(VideoRecordingHolderActivity.class, intent).setup().get();

        Intent started = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.getAction());
        File clip = new File(app.getCacheDir(), "capture.mp4");
        Files.write(clip.toPath(), new byte[] {4, 5, 6});
        shadowOf(recorder).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));

        final Intent[] next = new Intent[1];
        MainLooper.until("trimmer", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(Trimmer.class.getName(), next[0].getComponent().getClassName());
        assertArrayEquals(new byte[] {4, 5, 6}, Files.readAllBytes(new File(next[0].getStringExtra("TrimmerFragment.extra_upload_file_path")).toPath()));
        ArrayList<SharedContact> contacts = next[0].getParcelableArrayListExtra(SharedContact.class.getName());
        assertEquals("bob@example.com", contacts.get(0).getModeValue());
        assertTrue(recorder.isFinishing());
    }
}
