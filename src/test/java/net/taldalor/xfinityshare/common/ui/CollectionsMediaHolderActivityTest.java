/*
 * Robolectric tests of the album screen. Most tests open the library's tagged album through
 * AlbumScreen.open, which also fills the grid field, and then drive its tabs, item taps and
 * toolbar menu. Actions that hand work to a service are completed with Host.runStarted for that
 * service class. After that, the test checks the server through the library or the API classes.
 * secondPhoto uploads and tags one more photo before the album opens, which is why those tests
 * pass 3 to openAlbum instead of 2.
 */
package net.taldalor.xfinityshare.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import net.taldalor.xfinityshare.AppDialogs;
import net.taldalor.xfinityshare.CloudLibrary;
import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.api.TagFilesAPI;
import net.taldalor.xfinityshare.api.UploadFileAPI;
import net.taldalor.xfinityshare.api.UploadFirstAPI;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.UploadFileMetaPojo;
import net.taldalor.xfinityshare.service.CheckMediaStatus;
import net.taldalor.xfinityshare.service.DeleteTagService;
import net.taldalor.xfinityshare.service.UpdateTagService;
import net.taldalor.xfinityshare.streaming.XShareVideoPlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** An album of the user, as the album list opens it: its media by tab, each opening its viewer or player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class CollectionsMediaHolderActivityTest {

    /**
     * Public so JUnit applies it; a new instance is made for every test.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    /**
     * Set by each test before any helper runs, because openAlbum passes it on to AlbumScreen.open.
     */
    private CloudLibrary library;
    /**
     * Shared by the helpers tap and text, so it must be set by openAlbum or directly before they
     * are called.
     */
    private CollectionsMediaHolderActivity album;
    private GridView grid;

    /**
     * Sets both album and grid together, so later grid assertions refer to the album just opened.
     */
    private void openAlbum(int items) {
        album = AlbumScreen.open(library, items);
        grid = (GridView) album.findViewById(R.id.CollectionsImageGrid);
    }

    /**
     * Delegates to AlbumScreen.tap on the current album; the unready-video test expects null back,
     * because that tap starts a check service rather than an activity.
     */
    private Intent tap(String name) {
        return AlbumScreen.tap(album, name);
    }

    private String text(int id) {
        return ((TextView) album.findViewById(id)).getText().toString();
    }

    /**
     * Each call consumes one recorded start, so a second call returns the following start, or null
     * when none is left.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theAlbumShowsItsMediaByTabAndOpensThem() throws Exception {
        library = new CloudLibrary(backend);
        openAlbum(2);
        // The header sums every medium on tab 0. It changes with the tab: tab 1 shows only the
        // photo, tab 2 only the video.
        assertEquals("1 photo, 1 video", text(R.id.tag_name));
        TabHost tabs = (TabHost) album.findViewById(R.id.tabhost);
        tabs.setCurrentTab(1);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("1 photo", text(R.id.tag_name));
        tabs.setCurrentTab(2);
        assertEquals("1 video", text(R.id.tag_name));
        // Returns to tab 0 so that both IMG_1.jpg and VID_1.mp4 are in the grid to be tapped by
        // name.
        tabs.setCurrentTab(0);

        Intent viewer = tap("IMG_1.jpg");
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        Intent player = tap("VID_1.mp4");
        assertEquals(XShareVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player receives a data URI that holds the video's file guid in the path
        // /xcloud/files/<guid>/media.
        assertTrue(player.getDataString(), player.getDataString().contains("/xcloud/files/" + library.video + "/media"));
    }

    @Test
    public void aFriendsSharesOpenAsAnAlbum() throws Exception {
        library = new CloudLibrary(backend);
        CloudLibrary.sync();
        // Builds the same extras a tap in the shared-with-me list sends, with tab view off,
        // instead of going through that list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionsMediaHolderActivity.class)
                .putExtra("extra_tag_guid", CloudLibrary.FRIEND).putExtra("extra_tag_name", "Bob")
                .putExtra("extra_tab_view", false);
        album = Robolectric.buildActivity(CollectionsMediaHolderActivity.class, intent).setup().get();
        grid = (GridView) album.findViewById(R.id.CollectionsImageGrid);
        // The grid fills after setup, so the test polls until the adapter holds the friend's
        // single photo.
        Host.waitFor("the album grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

        assertEquals("1 photo", text(R.id.tag_name));
        Intent viewer = tap("FRIEND_1.jpg");
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
    }

    @Test
    public void aVideoNotReadyOnTheServerIsCheckedBeforeItPlays() throws Exception {
        library = new CloudLibrary(backend);
        Context context = backend.context();
        // Only reserves an upload slot and tags its guid into the album, without uploading any
        // bytes. The album therefore lists a third item the server cannot yet play.
        UploadFileMetaPojo slot = new UploadFirstAPI(context, "VID_2.mp4", library.album, null, "trace")
                .makeCall(context).getResponseData();
        new TagFilesAPI(context, library.tag, new ArrayList<>(Collections.singletonList(slot.getFileGuid())), "trace")
                .makeCall(context);
        openAlbum(3);

        // The tap starts no activity directly: it starts CheckMediaStatus, which runStarted then
        // executes. The not-ready toast, and no player afterwards, show that playback was held
        // back.
        assertEquals(null, tap("VID_2.mp4"));
        Host.runStarted(CheckMediaStatus.class);
        assertEquals(album.getString(R.string.error_media_status_not_ready), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());

        // Uploading the bytes to the slot's URL completes the file, so the same tap and check now
        // start the player for that guid.
        new UploadFileAPI(context, slot.getUploadURL(), backend.file("VID_2.mp4", CloudLibrary.VIDEO).getPath(),
                StandInBackend.NO_PROGRESS, "VID_2.mp4", "trace").makeCall(context);
        assertEquals(null, tap("VID_2.mp4"));
        Host.runStarted(CheckMediaStatus.class);
        Intent player = nextStarted();
        assertEquals(XShareVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getDataString().contains("/xcloud/files/" + slot.getFileGuid() + "/media"));
    }

    /** Picks an item of the album's menu (in the toolbar), which must be enabled. */
    private static void menu(AppCompatActivity screen, int id) {
        // Idles the main looper first so that posted work has run before findItem. The assertion
        // fails loudly on a disabled item instead of letting the selection do nothing.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
        assertTrue(item.isEnabled());
        // Passes the item to onMenuItemSelected with the options-panel feature id, so the
        // activity's own menu handling runs.
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** A second photo in the album, so that it offers select and change cover. */
    private String secondPhoto() throws Exception {
        Context context = backend.context();
        // Uploads into library.album and then tags the photo into library.tag; without the tag,
        // the album would not list it.
        String photo = backend.upload(library.album, backend.file("IMG_2.jpg", StandInBackend.PHOTO));
        new TagFilesAPI(context, library.tag, new ArrayList<>(Collections.singletonList(photo)), "trace").makeCall(context);
        return photo;
    }

    @Test
    public void renameFromTheMenuRenamesTheAlbumOnTheServer() throws Exception {
        library = new CloudLibrary(backend);
        openAlbum(2);

        menu(album, R.id.rename);
        Intent intent = nextStarted();
        assertEquals(RenameHolderActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the rename screen from the exact intent the album started, so it receives the
        // album's current name.
        RenameHolderActivity rename = Robolectric.buildActivity(RenameHolderActivity.class, intent).setup().get();
        TextView title = (TextView) rename.findViewById(R.id.autocomplete_title);
        assertEquals("Beach", title.getText().toString());
        title.setText("Shore");
        // Saving finishes the rename screen and leaves the server update to UpdateTagService,
        // which runStarted executes next.
        menu(rename, R.id.save_title);

        assertTrue(rename.isFinishing());
        Host.runStarted(UpdateTagService.class);
        assertEquals("Shore", library.tagsOnTheServer(backend.context()).get(0).getTagName());
    }

    @Test
    public void selectedMediaAreDeletedOnceConfirmed() throws Exception {
        library = new CloudLibrary(backend);
        String second = secondPhoto();
        openAlbum(3);

        menu(album, R.id.select);
        // In select mode, a tap marks the item instead of opening a viewer.
        tap("IMG_2.jpg");
        album.findViewById(R.id.btnDelete).performClick();
        // Confirms the dialog with code 110, the same code the next test confirms after pressing
        // btnDelete.
        AppDialogs.confirm(album, 110);

        Host.runStarted(DeleteTagService.class);
        Context context = backend.context();
        // Once DeleteTagService has run, the second photo's guid must be gone from the server's
        // files, and the tag's active count drops from 3 to 2.
        for (EventFilePojo file : library.filesOnTheServer(context)) {
            assertNotEquals(second, file.getFileGuid());
        }
        assertEquals(2, library.tagsOnTheServer(backend.context()).get(0).getActiveFileCount());
    }

    @Test
    public void deletingEveryPhotoOfThePhotoTabKeepsTheAlbumWithItsVideo() throws Exception {
        library = new CloudLibrary(backend);
        secondPhoto();
        openAlbum(3);

        ((TabHost) album.findViewById(R.id.tabhost)).setCurrentTab(1);
        // Tab 1 holds only the two photos, so selecting IMG_1.jpg and IMG_2.jpg selects every item
        // shown on that tab.
        menu(album, R.id.select);
        tap("IMG_1.jpg");
        tap("IMG_2.jpg");
        album.findViewById(R.id.btnDelete).performClick();
        AppDialogs.confirm(album, 110);

        // The album stays open because its video remains. runStarted is called twice before the
        // active count is checked, and the count drops from 3 to 1.
        assertFalse(album.isFinishing());
        Host.runStarted(DeleteTagService.class);
        Host.runStarted(DeleteTagService.class);
        assertEquals(1, library.tagsOnTheServer(backend.context()).get(0).getActiveFileCount());
    }

    @Test
    public void deleteAlbumRemovesTheTagOnceConfirmed() throws Exception {
        library = new CloudLibrary(backend);
        openAlbum(2);

        menu(album, R.id.delete_album);
        // Confirms with code 210, which differs from the item-delete confirmation above.
        AppDialogs.confirm(album, 210);

        // Deleting the whole album finishes the screen, unlike deleting selected items.
        assertTrue(album.isFinishing());
        Host.runStarted(DeleteTagService.class);
        assertTrue(library.tagsOnTheServer(backend.context()).isEmpty());
    }

    @Test
    public void changeCoverOffersTheAlbumsPhotos() throws Exception {
        library = new CloudLibrary(backend);
        secondPhoto();
        openAlbum(3);

        menu(album, R.id.change_cover);
        Intent intent = nextStarted();
        assertEquals(ChangeAlbumCoverActivity.class.getName(), intent.getComponent().getClassName());
        ChangeAlbumCoverActivity cover = Robolectric.buildActivity(ChangeAlbumCoverActivity.class, intent).setup().get();

        // Both tagged photos are offered, two children in holder_layout, while the video is not;
        // the large preview then loads asynchronously.
        assertEquals(2, ((ViewGroup) cover.findViewById(R.id.holder_layout)).getChildCount());
        ImageView preview = (ImageView) cover.findViewById(R.id.largeFrame);
        Host.waitFor("the preview", () -> preview.getDrawable() != null);
    }
}
