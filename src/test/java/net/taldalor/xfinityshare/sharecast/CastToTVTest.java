package net.taldalor.xfinityshare.sharecast;

import static net.taldalor.xfinityshare.Host.waitFor;
import static net.taldalor.xfinityshare.Screens.ok;
import static net.taldalor.xfinityshare.Screens.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import net.taldalor.xfinityshare.DeviceMedia;
import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.contacts.ShareCastContactsHolderActivity;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.gallery.GalleryFragment;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.service.ShareCastService;
import net.taldalor.xfinityshare.utilities.XSFileUtils;
import net.taldalor.xfinityshare.utilities.XSPrefManager;
import net.taldalor.xfinityshare.view.CenterAlignedTextImageButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import xmpp.SetTopBox;

/** Casting the device's photos to the user's TV box: box list, gallery, photo pager, end of the cast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class CastToTVTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private Application app;
    private Cast2TVService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend.signIn("alice@example.com");
        // The host binds the app's screens to the one Cast2TVService it runs.
        service = Robolectric.buildService(Cast2TVService.class).create().get();
        // onBind(null) gives the binder Robolectric hands back to bindService calls for this
        // component, so the screens and the test's service field share one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Cast2TVService.class), service.onBind(null));
    }

    /** The media store's id of the file at the path. */
    private long id(String path) {
        // Looks the path up in the external files table by its DATA column; the file must already
        // be in the media store for the first row to hold its id.
        try (Cursor row = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[] {MediaStore.Files.FileColumns._ID}, MediaStore.Files.FileColumns.DATA + "=?", new String[] {path}, null)) {
            row.moveToFirst();
            return row.getLong(0);
        }
    }

    /** The photo as the cast sends it: scaled into the app's cache under the id and name it is cast with. */
    private byte[] sent(long id, String name) throws IOException {
        // The name is the id followed directly by the file name, e.g. id 42 and IMG_1.jpg give
        // 42IMG_1.jpg, matching the cache file the cast writes.
        return Files.readAllBytes(new File(XSFileUtils.generateTempName(app.getCacheDir(), id + name)).toPath());
    }

    /** The box list as the user sees it once ShareCastService has fetched it. */
    private ShareCastContactsHolderActivity boxList() throws Exception {
        ShareCastContactsHolderActivity boxes = Robolectric.buildActivity(ShareCastContactsHolderActivity.class).setup().get();
        // Creating the screen records a start of ShareCastService; running that intent here
        // performs the fetch the screen waits on.
        Host.run(ShareCastService.class, Host.startedService(ShareCastService.class));
        // The radio group is filled only once the fetch has landed, so a first child means the
        // boxes are shown.
        waitFor("the box list", () -> ((RadioGroup) boxes.findViewById(R.id.myRadioGroup)).getChildCount() > 0);
        return boxes;
    }

    /** Picks the user's one box and casts to it: Next. */
    private static void castTo(ShareCastContactsHolderActivity boxes) {
        RadioButton box = (RadioButton) ((RadioGroup) boxes.findViewById(R.id.myRadioGroup)).getChildAt(0);
        assertEquals("alice's TV", box.getText().toString());
        box.performClick();
        // A box has to be selected before Next, which then starts the cast to it.
        boxes.findViewById(R.id.NextBtn).performClick();
    }

    @Test
    public void photosPagedInTheCastArriveAtTheBoxWholeAndTheCastEnds() throws Exception {
        // The tap at grid index 1 below is expected to open the photo made with 1000, so the grid
        // lists the 2000 photo first.
        long older = id(DeviceMedia.photo(app, "IMG_1.jpg", Color.RED, 1000));
        long newer = id(DeviceMedia.photo(app, "IMG_2.jpg", Color.BLUE, 2000));
        castTo(boxList());

        CastGalleryActivity gallery = Robolectric.buildActivity(CastGalleryActivity.class, started(CastGalleryActivity.class)).setup().get();
        GridView grid = gallery.findViewById(R.id.PhoneImageGrid);
        // The adapter appears only after the media query finishes, and both seeded photos must be
        // counted before tapping.
        waitFor("the gallery", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.thumbImage).performClick();

        Intent pager = started(CastPhotosActivity.class);
        // The pager's position extra carries the tapped photo's media id, not its grid index.
        assertEquals(older, pager.getIntExtra("position", -1));
        CastPhotosActivity photos = Robolectric.buildActivity(CastPhotosActivity.class, pager).setup().get();
        SetTopBox tv = backend.server().xmpp().box(service.getmDeviceID());
        // Opening the pager sends the tapped photo to the box; its bytes must equal the scaled
        // cache copy that sent reads.
        waitFor("the tapped photo at the box", () -> tv.photos.size() == 1);
        assertArrayEquals(sent(older, "IMG_1.jpg"), tv.photos.get(0));

        ((ViewPager) photos.findViewById(R.id.gallery_pager)).setCurrentItem(0);
        waitFor("the next page's photo at the box", () -> tv.photos.size() == 2);
        assertArrayEquals(sent(newer, "IMG_2.jpg"), tv.photos.get(1));

        // Cancel in the pager's menu ends the cast; the box sees the end and the app returns to
        // HomeActivity.
        shadowOf(photos).clickMenuItem(R.id.cancel);
        waitFor("the box left alone", () -> tv.ended);
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mediaMenuCountsTheDevicesMediaAndOpensItsVideosToPage() throws Exception {
        DeviceMedia.photo(app, "IMG_1.jpg", Color.RED, 1000);
        // Two videos, VID_0 and VID_1 with 3000 and 3001 as last argument, join the one photo, so
        // the menu should count one photo and two videos.
        long[] videos = new long[2];
        for (int i = 0; i < 2; i++) {
            videos[i] = id(DeviceMedia.video(app, "VID_" + i + ".mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'}, 3000 + i));
        }
        ShareCastContactsHolderActivity boxes = boxList();
        castTo(boxes);
        // Checks that castTo opened the gallery before the menu is started by hand.
        started(CastGalleryActivity.class);

        CastMediaMenuActivity.startActivity(boxes, service.getmDeviceID(), 1);
        CastMediaMenuActivity menu = Robolectric.buildActivity(CastMediaMenuActivity.class, started(CastMediaMenuActivity.class)).setup().get();
        // The counts fill in asynchronously; the video count is waited on and the photo count read
        // once it is there.
        waitFor("the counts", () -> "2".equals(((TextView) menu.findViewById(R.id.video_count)).getText().toString()));
        assertEquals("1", ((TextView) menu.findViewById(R.id.photo_count)).getText().toString());
        menu.findViewById(R.id.open_video_gallery).performClick();

        CastGalleryActivity gallery = Robolectric.buildActivity(CastGalleryActivity.class, started(CastGalleryActivity.class)).setup().get();
        GridView grid = gallery.findViewById(R.id.PhoneImageGrid);
        waitFor("the videos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Tapping index 1 opens the player on videos[0], so this grid too lists the
        // higher-numbered file first, and the pager starts on the tapped item.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.thumbImage).performClick();
        CastVideosActivity player = Robolectric.buildActivity(CastVideosActivity.class, started(CastVideosActivity.class)).setup().get();
        ViewPager pager = player.findViewById(R.id.gallery_pager);
        waitFor("the video pager", () -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(videos[0], player.mediaItems.get(pager.getCurrentItem()).getID());

        // With one box, leaving the menu ends the cast once confirmed.
        SetTopBox tv = backend.server().xmpp().box(service.getmDeviceID());
        // Back from the menu asks for confirmation, and only after confirming is the box told the
        // cast is over.
        menu.onBackPressed();
        ok(menu, 110); // the end confirmation
        waitFor("the box left alone", () -> tv.ended);
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onTheNextVisitTheOnlyBoxIsCastToAtOnce() throws Exception {
        // The first visit fetches the user's box; finishing the screen leaves it known for the
        // next visit.
        boxList().finish();
        // A fresh list screen, with no castTo, goes straight to the gallery and connects the
        // session, as there is only one box.
        Robolectric.buildActivity(ShareCastContactsHolderActivity.class).setup();
        started(CastGalleryActivity.class);
        assertTrue(service.isSessionConnected());
    }

    @Test
    public void aBoxThatDoesNotAnswerTimesOutToTryAgain() throws Exception {
        ShareCastContactsHolderActivity boxes = boxList();
        SetTopBox tv = backend.server().xmpp().box(DBFactory.getEntitlementDB(app)
                .getDeviceInfo(app, XSPrefManager.getUserID(app)).get(0).getDeviceId());
        // A silent box takes the offer but never answers it.
        tv.silent = true;
        castTo(boxes);
        // Waiting for the one offer makes the timeout clock start only after the invite is out.
        waitFor("the offer at the box", () -> tv.offers == 1);

        // Advances the main looper clock by exactly the configured connection timeout, so the
        // screen's timeout callback runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConfigStub.getCastToTVConnectionTimeout(app)));
        assertEquals(app.getString(R.string.connection_time_out_message_header),
                ((TextView) boxes.findViewById(R.id.message_header)).getText().toString());
        // Next turns into a try-again button, and the phone leaves the box's room so the session
        // closes.
        assertEquals(app.getString(R.string.try_again_text), ((CenterAlignedTextImageButton) boxes.findViewById(R.id.NextBtn)).getText());
        waitFor("the phone leaves the room", () -> tv.ended);
        assertFalse(service.isSessionConnected());
    }

    @Test
    public void lostConnectionEndsTheCastWithAnErrorThatLeadsHome() throws Exception {
        castTo(boxList());
        CastGalleryActivity gallery = Robolectric.buildActivity(CastGalleryActivity.class, started(CastGalleryActivity.class)).setup().get();

        backend.server().xmpp().stop();
        // The gallery reports the loss in a dialog fragment tagged with the activity's name.
        waitFor("the error dialog", () -> gallery.getSupportFragmentManager().findFragmentByTag("CastGalleryActivity") != null);
        assertFalse(service.isSessionConnected());
        ok(gallery, 222); // the error dialog
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lostConnectionWhileAVideoIsShownEndsTheCastWithAnErrorOnThatScreen() throws Exception {
        DeviceMedia.video(app, "VID_0.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'}, 3000);
        castTo(boxList());
        started(CastGalleryActivity.class);
        ActivityController<CastGalleryActivity> gallery = Robolectric.buildActivity(CastGalleryActivity.class,
                CastGalleryActivity.requestIntent(app, service.getmDeviceID(), GalleryFragment.MODE.VIDEO)).setup();
        GridView grid = gallery.get().findViewById(R.id.PhoneImageGrid);
        waitFor("the video", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.thumbImage).performClick();
        // Pausing the gallery before building the player and stopping it afterwards follows
        // Android's order when one activity starts another, leaving the player in front.
        gallery.pause();
        CastVideosActivity player = Robolectric.buildActivity(CastVideosActivity.class, started(CastVideosActivity.class)).setup().get();
        gallery.stop();

        // The session drops while the player is in front, so the error dialog belongs to the
        // player rather than the gallery.
        backend.server().xmpp().stop();
        ok(player, 222); // the error dialog
        assertFalse(service.isSessionConnected());
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
