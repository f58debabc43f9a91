/*
 * Runs DeleteEventService after the event is marked deleted in the activity database, then checks
 * both the server album and the local database. CloudLibrary builds a Beach event with a photo, a
 * video and the event's own file, and CloudLibrary.sync loads it locally before the delete. The
 * second test adds a Trip tag and event holding one photo of its own plus the Beach photo. Only
 * the Trip-only photo and Trip's tag on the Beach photo must go.
 */
package net.taldalor.xfinityshare.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.taldalor.xfinityshare.CloudLibrary;
import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.api.CreateTagAPI;
import net.taldalor.xfinityshare.api.TagFilesAPI;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.pojo.EventFilePojo;
import net.taldalor.xfinityshare.pojo.TagPojo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An event the user deleted from the feed is removed on the server, then from the activity database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class DeleteEventServiceTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void deletedEventLeavesTheServerAndTheFeed() throws Exception {
        CloudLibrary library = new CloudLibrary(backend);
        // Syncs first so the event is in the activity database and can be marked deleted there.
        CloudLibrary.sync();
        Context app = RuntimeEnvironment.getApplication();

        // Marked before the service starts; the service then removes the row entirely, as the null
        // check below shows.
        DBFactory.getActivityDB(app).markEventAsDeleted(app, library.event);
        DeleteEventService.startService(app, library.event);
        Host.runStarted(DeleteEventService.class);

        assertNull(DBFactory.getActivityDB(app).getEventDetails(app, library.event));
        // The event's JSON and its photo are gone from the album; the video stays.
        ArrayList<EventFilePojo> left = library.filesOnTheServer(app);
        assertEquals(1, left.size());
        assertEquals(library.video, left.get(0).getFileGuid());
    }

    @Test
    public void aPhotoAnotherAlbumKeepsLeavesTheDeletedEventsTagOnTheServerAsInTheApp() throws Exception {
        CloudLibrary library = new CloudLibrary(backend);
        Context context = backend.context();
        File cover = backend.file("IMG_2.jpg", StandInBackend.PHOTO);
        // A second photo in the same album that only the Trip event will hold.
        String onlyHere = backend.upload(library.album, cover);
        String trip = new CreateTagAPI(context, "Trip", null, "trace").makeCall(context).getResponseData();
        // Tags the new photo and the Beach photo with Trip on the server, so the Beach photo is in
        // both Beach and Trip before the delete.
        new TagFilesAPI(context, trip, new ArrayList<>(Arrays.asList(onlyHere, library.photo)), "trace").makeCall(context);
        // Creates a Trip event on the server from the Trip tag, the cover file and the two photo
        // GUIDs.
        String event = library.event(backend, "Trip", trip, cover, onlyHere, library.photo);
        CloudLibrary.sync();
        Context app = RuntimeEnvironment.getApplication();

        DBFactory.getActivityDB(app).markEventAsDeleted(app, event);
        DeleteEventService.startService(app, event);
        Host.runStarted(DeleteEventService.class);

        // The photo only this event held is deleted; the one Beach also holds stays, in Beach alone on both sides.
        List<String> onTheServer = new ArrayList<>();
        // Collects every server tag that still lists the Beach photo; Trip must no longer be one
        // of them.
        for (TagPojo tag : library.tagsOnTheServer(app)) {
            for (EventFilePojo file : tag.getFiles()) {
                if (file.getFileGuid().equals(library.photo)) {
                    onTheServer.add(tag.getTagGuid());
                }
            }
        }
        assertEquals(Arrays.asList(library.tag), onTheServer);
        // The local database must map the photo to the same tags as the server, here Beach alone.
        assertEquals(onTheServer, DBFactory.getActivityDB(app).getMappedTagGuidList(library.photo));
        assertEquals(3, library.filesOnTheServer(app).size()); // the Beach photo and video, and the Beach event
    }
}
