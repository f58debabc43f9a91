/*
 * Runs under BehindExpiryApp, so the domain the StandInBackend rule sets on the application also
 * applies to the screens' own calls. Each test first builds a CloudLibrary on the rule's server,
 * then syncs and shows ActivityScreenFragment inside HomeActivity. One test checks that tapping
 * the row starts the details screen with the event's GUID and type. The other long-presses the
 * row, confirms the dialog, waits for the row to leave the feed and runs DeleteEventService. It
 * then checks the local database and the server.
 */
package net.taldalor.xfinityshare.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import net.taldalor.xfinityshare.AppDialogs;
import net.taldalor.xfinityshare.CloudLibrary;
import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.service.DeleteEventService;
import net.taldalor.xfinityshare.streaming.EventDetailsHolderActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The activity feed, hosted by home as its other screens are: the synced events, each opening its details. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class ActivityScreenFragmentTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private HomeActivity home;
    private ListView feed;

    /** Home showing the feed of the synced library, once the feed holds its one event. */
    private void showFeed() {
        // Syncing before the fragment is shown means its first load already sees the library's
        // event.
        CloudLibrary.sync();
        feed = HomeScreens.show(new ActivityScreenFragment(), 1);
        // The host activity comes from the list's context, because it is the one that starts
        // activities and shows dialogs.
        home = (HomeActivity) feed.getContext();
    }

    @Test
    public void feedListsTheSyncedEventAndATapOpensItsDetails() throws Exception {
        // The library is built before showFeed so its event exists on the server when the sync
        // runs.
        CloudLibrary library = new CloudLibrary(backend);
        showFeed();

        assertEquals("Beach", ((TextView) feed.getChildAt(0).findViewById(R.id.title_text)).getText().toString());

        feed.performItemClick(feed.getChildAt(0), 0, 0);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(EventDetailsHolderActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(library.event, details.getStringExtra("extra_event_fileguid"));
        assertEquals("PHOTO_SHARE", details.getStringExtra("extra_event_type"));
    }

    @Test
    public void aLongPressDeletesTheEventOnceConfirmed() throws Exception {
        CloudLibrary library = new CloudLibrary(backend);
        showFeed();

        feed.getOnItemLongClickListener().onItemLongClick(feed, feed.getChildAt(0), 0, 0);
        AppDialogs.confirm(home, 0);
        // The feed empties asynchronously after confirmation, so the test polls rather than
        // asserting at once.
        Host.waitFor("the event to leave the feed", () -> feed.getAdapter().getCount() == 0);
        // The service only runs when driven here, so the database and server checks below must
        // come after this line.
        Host.runStarted(DeleteEventService.class);

        Context app = RuntimeEnvironment.getApplication();
        assertNull(DBFactory.getActivityDB(app).getEventDetails(app, library.event));
        // The event's local row is gone but the server still lists one file, so deleting the event
        // leaves its file in place.
        assertEquals(1, library.filesOnTheServer(app).size());
    }
}
