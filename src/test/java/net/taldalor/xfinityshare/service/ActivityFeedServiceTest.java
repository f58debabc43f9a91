/*
 * Runs ActivityFeedService against a library that CloudLibrary builds on the backend, then checks
 * what lands in the activity database. A Feed subscriber is registered on the default EventBus
 * before each test and removed after it. It collects the EBO_Activity_Feed results, so each test
 * can check the single success the sync posts. The first test also runs DownloadCoverService to
 * get the cover file. The second test stores an album GUID the server lacks and expects the sync
 * to replace it with the library's album.
 */
package net.taldalor.xfinityshare.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.taldalor.xfinityshare.CloudLibrary;
import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.db.ActivityDataInterface;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.eventbus.pojo.EBO_Activity_Feed;
import net.taldalor.xfinityshare.pojo.EventPojo;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The feed sync: the user's cloud library lands in the activity database, with the event covers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class ActivityFeedServiceTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private final Feed feed = new Feed();
    private Context app;

    /**
     * Public and static, with a public onEventMainThread, so greenrobot EventBus can find the
     * handler by reflection and call it.
     */
    public static class Feed {
        public final List<EBO_Activity_Feed> events = new ArrayList<>();

        public void onEventMainThread(EBO_Activity_Feed event) {
            events.add(event);
        }
    }

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        // Registered before the service runs, because posts sent before registration are not
        // replayed to this subscriber.
        EventBus.getDefault().register(feed);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(feed);
    }

    @Test
    public void syncStoresFilesSharesTagsAndEventsWithTheirCovers() throws Exception {
        CloudLibrary library = new CloudLibrary(backend);

        ActivityFeedService.startService(app, "trace");
        Host.runStarted(ActivityFeedService.class);
        // Exactly one result must have been posted; its message becomes the assertion text if the
        // sync failed.
        assertEquals(1, feed.events.size());
        assertTrue(feed.events.get(0).getMessage(), feed.events.get(0).isSuccess());
        // The local cover file checked below exists only once this service has run after the feed
        // sync.
        Host.runStarted(DownloadCoverService.class);

        ActivityDataInterface db = DBFactory.getActivityDB(app);
        Cursor files = db.getXCloudFilesList();
        // Three files: the Beach photo, the video and the event's own file.
        assertEquals(3, files.getCount());
        EventPojo event = db.getEventDetails(app, library.event);
        assertEquals("Beach", event.getTitle());
        assertEquals(library.photo, event.getFilesList().get(0).getFileGuid());
        assertTrue(new File(event.getLocalCoverPath()).isFile());
        Cursor tags = db.getTagFeedCursor(10);
        assertTrue(tags.moveToFirst());
        assertEquals("Beach", tags.getString(tags.getColumnIndex("tag_name")));
        Cursor shares = db.getShareFeedCursor(10);
        assertTrue(shares.moveToFirst());
        // The share row records the friend's user id, CloudLibrary.FRIEND.
        assertEquals(CloudLibrary.FRIEND, shares.getString(shares.getColumnIndex("share_uid")));
    }

    @Test
    public void albumTheServerDoesNotKnowIsLookedUpAgain() throws Exception {
        CloudLibrary library = new CloudLibrary(backend);
        // An album GUID the backend has no album for; the sync must look the album up again
        // instead of failing.
        XSPrefManager.setShare2TvAlbumGuid(app, "album-of-another-server");

        ActivityFeedService.startService(app, "trace");
        Host.runStarted(ActivityFeedService.class);

        assertTrue(feed.events.get(0).isSuccess());
        // The stored GUID now holds the library's album, and all three files still arrive.
        assertEquals(library.album, XSPrefManager.getShare2TvAlbumGuid(app, ""));
        assertEquals(3, DBFactory.getActivityDB(app).getXCloudFilesList().getCount());
    }
}
