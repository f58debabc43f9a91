package net.taldalor.xfinityshare.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.taldalor.xfinityshare.AppDialogs;
import net.taldalor.xfinityshare.CloudLibrary;
import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.service.ActivityFeedService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The details of a feed event, as the feed opens them, and its photos from there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class EventDetailsHolderActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();


    private static EventDetailsHolderActivity details(String guid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailsHolderActivity.class)
                .putExtra("extra_event_fileguid", guid).putExtra("extra_event_type", "PHOTO_SHARE");
        // setup runs the screen through create, start and resume, so the details load as when the
        // feed opens them.
        return Robolectric.buildActivity(EventDetailsHolderActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheSyncedEventAndOpenItsPhotos() throws Exception {
        CloudLibrary library = new CloudLibrary(backend);
        // The sync stores the seeded event locally where the screen reads it, so it has to run
        // before the screen is built.
        CloudLibrary.sync();

        final EventDetailsHolderActivity screen = details(library.event);
        Host.waitFor("the event details", () -> text(screen, R.id.videotitle).equals("Beach"));
        assertEquals("1 photo", text(screen, R.id.duration));
        // The owner line begins with a space before You; the message argument shows the actual
        // text when the prefix is missing.
        assertTrue(text(screen, R.id.byme), text(screen, R.id.byme).startsWith(" You, "));
        LinearLayout targets = (LinearLayout) screen.findViewById(R.id.contact_list);
        assertEquals(1, targets.getChildCount());
        assertEquals("Bob", ((TextView) targets.getChildAt(0).findViewById(R.id.from)).getText().toString());

        screen.findViewById(R.id.watch_button).performClick();
        Intent photos = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoSlideActivity.class.getName(), photos.getComponent().getClassName());
        // The slides open for the same event guid that the details screen was started with.
        assertEquals(library.event, photos.getStringExtra("extra_event_fileguid"));
    }

    @Test
    public void anEventTheSyncDoesNotBringBackIsReportedDeleted() throws Exception {
        // The backend is seeded but nothing is synced, so the guid is not found locally.
        new CloudLibrary(backend);

        EventDetailsHolderActivity screen = details("no-such-event");
        // The screen starts ActivityFeedService to fetch the event; running it here lets the sync
        // come back without that event.
        Host.runStarted(ActivityFeedService.class);

        Host.waitFor("the error dialog", () -> AppDialogs.shown(screen, 100) != null);
        assertEquals(screen.getString(R.string.error_photo_deleted_on_server),
                AppDialogs.shown(screen, 100).getArguments().getCharSequence("message").toString());
        AppDialogs.confirm(screen, 100);
        // Confirming the error finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
