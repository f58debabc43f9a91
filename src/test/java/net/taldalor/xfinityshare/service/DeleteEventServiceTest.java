package net.taldalor.xfinityshare.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;

import net.taldalor.xfinityshare.CloudLibrary;
import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.pojo.EventFilePojo;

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
        CloudLibrary.sync();
        Context app = RuntimeEnvironment.getApplication();

        DBFactory.getActivityDB(app).markEventAsDeleted(app, library.event);
        DeleteEventService.startService(app, library.event);
        Host.runStarted(DeleteEventService.class);

        assertNull(DBFactory.getActivityDB(app).getEventDetails(app, library.event));
        // The event's JSON and its photo are gone from the album; the video stays.
        ArrayList<EventFilePojo> left = library.filesOnTheServer(app);
        assertEquals(1, left.size());
        assertEquals(library.video, left.get(0).getFileGuid());
    }
}
