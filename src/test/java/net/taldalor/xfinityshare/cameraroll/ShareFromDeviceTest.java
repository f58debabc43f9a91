package net.taldalor.xfinityshare.cameraroll;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import net.taldalor.xfinityshare.DeviceMedia;
import net.taldalor.xfinityshare.MainLooper;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.StartedServices;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.service.UserEligibilityLookupService;
import net.taldalor.xfinityshare.upload.UploadActionType;
import net.taldalor.xfinityshare.upload.UploadManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Share from the device: media counts, gallery, recipients, description, then the upload is handed on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class ShareFromDeviceTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private Application app;

    @Before
    public void signInAliceWhoSharesWithBob() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS",
                "android.permission.ACCESS_FINE_LOCATION");
        ReflectionHelpers.setStaticField(UploadManager.class, "uploadManager", null);
        backend.signIn("bob@example.com");
        backend.signIn("alice@example.com");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private <T extends Activity> T next(Class<T> type) {
        final Intent[] started = new Intent[1];
        MainLooper.until(type.getSimpleName(), () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent intent = started[0];
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void photoPickedOnTheDeviceIsSharedWithAnEligibleRecipient() throws Exception {
        String older = DeviceMedia.photo(app, "IMG_1.jpg", Color.RED, 1000);
        String newer = DeviceMedia.photo(app, "IMG_2.jpg", Color.BLUE, 2000);
        DeviceMedia.video(app, "VID_1.mp4", new byte[] {1, 2, 3}, 1500);

        Activity menu = Robolectric.buildActivity(ShareDeviceMediaActivity.class,
                ShareDeviceMediaActivity.getIntent(app, UploadActionType.ACTION_SHARE_PHOTOS, new ArrayList<SharedContact>()))
                .setup().get();
        idle();
        assertEquals("2", ((TextView) menu.findViewById(R.id.photo_count)).getText().toString());
        assertEquals("1", ((TextView) menu.findViewById(R.id.video_count)).getText().toString());

        menu.findViewById(R.id.open_photo_gallery).performClick();
        Activity gallery = next(net.taldalor.xfinityshare.gallery.GalleryActivity.class);
        GridView grid = (GridView) gallery.findViewById(R.id.PhoneImageGrid);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.thumbImage).performClick();
        gallery.findViewById(R.id.selectBtn).performClick();

        Activity contacts = next(net.taldalor.xfinityshare.contacts.ShareToContactsHolderActivity.class);
        TextView to = (TextView) contacts.findViewById(R.id.to_field);
        to.append("bob@example.com,");
        idle();
        StartedServices.run(UserEligibilityLookupService.class);
        idle();
        System.out.println("TO " + to.getText());
        contacts.findViewById(R.id.next_button).performClick();
        idle();
        Activity description = next(DescriptionHolderActivity.class);
        ((TextView) description.findViewById(R.id.autocomplete_title)).setText("Beach");
        description.findViewById(R.id.btnFinish).performClick();
        next(net.taldalor.xfinityshare.common.ui.HomeActivity.class);
        System.out.println("TASKS " + UploadManager.getInstance(app).getUploadEvents());
    }
}
