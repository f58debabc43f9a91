/*
 * Robolectric tests of home's album list and shared-with-me list. Each test builds a CloudLibrary
 * on the backend rule, syncs it, and places one screen in home through HomeScreens.show, waiting
 * for a single row. It then reads that row's text views, or taps the row and checks the intent
 * that was started. The last test signs in as FRIEND, shares one more photo to ME, signs back in
 * as ME and syncs again. It then re-checks the first row until its count reads two photos.
 */
package net.taldalor.xfinityshare.common.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.taldalor.xfinityshare.CloudLibrary;
import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.api.FetchAlbumGUID;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The album lists hosted by home: the user's albums (tags) and what others shared with the user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class CollectionsFragmentTest {

    /**
     * JUnit applies only public rule fields; because JUnit builds a new test object for each test
     * method, every test gets its own backend instance.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    /**
     * Casts without checking, so the id must name a TextView inside the given row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the first visible child as position 0 with id 0, then takes the next activity
     * recorded on the application's shadow. The result is null if nothing was started. The list
     * must already be laid out, or getChildAt(0) is null.
     */
    private static Intent tap(ListView list) {
        list.performItemClick(list.getChildAt(0), 0, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void albumsListTheUsersTagsAndATapOpensTheAlbum() throws Exception {
        CloudLibrary library = new CloudLibrary(backend);
        // sync is static; only this test keeps the library object, because it needs library.tag to
        // compare with the intent's tag guid extra.
        CloudLibrary.sync();

        ListView albums = HomeScreens.show(new CollectionsFragment(), 1);
        View row = albums.getChildAt(0);
        assertEquals("Beach", text(row, R.id.tag_name));
        assertEquals("1 photo", text(row, R.id.photos_count));
        assertEquals("1 video", text(row, R.id.video_count));

        Intent album = tap(albums);
        assertEquals(CollectionsMediaHolderActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(library.tag, album.getStringExtra("extra_tag_guid"));
        assertEquals("Beach", album.getStringExtra("extra_tag_name"));
        assertEquals(true, album.getBooleanExtra("extra_tab_view", false));
    }

    @Test
    public void sharedWithMeListsWhoSharedAndATapOpensTheirMedia() throws Exception {
        new CloudLibrary(backend);
        CloudLibrary.sync();

        ListView shares = HomeScreens.show(new SharedWithMeFragment(), 1);
        assertEquals("1 photo", text(shares.getChildAt(0), R.id.photos_count));

        Intent shared = tap(shares);
        assertEquals(CollectionsMediaHolderActivity.class.getName(), shared.getComponent().getClassName());
        assertEquals(CloudLibrary.FRIEND, shared.getStringExtra("extra_tag_guid"));
        assertEquals(false, shared.getBooleanExtra("extra_tab_view", true));
    }

    @Test
    public void sharedWithMeShowsANewShareOnceSynced() throws Exception {
        new CloudLibrary(backend);
        CloudLibrary.sync();
        ListView shares = HomeScreens.show(new SharedWithMeFragment(), 1);
        Thread.sleep(1000); // the sync asks what changed since its last date, which HTTP gives in whole seconds
        backend.signIn(CloudLibrary.FRIEND);
        // While signed in as FRIEND, the photo is uploaded into the album FetchAlbumGUID returns
        // for that session, then shared to ME. Signing back in as ME before the sync makes the
        // sync run for ME.
        CloudLibrary.share(backend, backend.upload(new FetchAlbumGUID().getAlbumGUID(backend.context(), "trace"),
                backend.file("FRIEND_2.jpg", StandInBackend.PHOTO)), CloudLibrary.ME);
        backend.signIn(CloudLibrary.ME);

        CloudLibrary.sync();

        // The list was laid out before the second sync, so the lambda lays it out again on each
        // evaluation; otherwise getChildAt(0) would keep showing the old row and its "1 photo".
        Host.waitFor("the new share", () -> {
            shares.layout(0, 0, 480, 800);
            return "2 photos".equals(text(shares.getChildAt(0), R.id.photos_count));
        });
    }
}
