/*
 * Robolectric tests of PhotoSlideActivity, each building the screen through photos() with an event
 * guid. One syncs a CloudLibrary made on the backend rule, opens its event and waits until the
 * pager has a single page whose image has a drawable. The other clears the active network, then
 * checks the dialog's message and that its positive button finishes the activity.
 */
package net.taldalor.xfinityshare.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import net.taldalor.xfinityshare.CloudLibrary;
import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The photos of a feed event, paged from the server's media links. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class PhotoSlideActivityTest {

    /**
     * As a JUnit rule, a fresh backend is set up and torn down around each test, and the
     * CloudLibrary in the first test is built on it.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    /**
     * The event guid travels as the extra named here, and setup() runs create, start and resume,
     * so work begun in those callbacks has started by the time the activity is returned.
     */
    private static PhotoSlideActivity photos(String event) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSlideActivity.class)
                .putExtra("extra_event_fileguid", event);
        return Robolectric.buildActivity(PhotoSlideActivity.class, intent).setup().get();
    }

    @Test
    public void theEventsPhotoIsFetchedAndShown() throws Exception {
        CloudLibrary library = new CloudLibrary(backend);
        // The library is synced before the activity is built, so whatever the sync puts on the
        // backend is already there when the screen fetches the event.
        CloudLibrary.sync();

        PhotoSlideActivity screen = photos(library.event);
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // The adapter and the page view appear asynchronously, so both are polled for before the
        // ImageView is looked up inside the pager's children.
        Host.waitFor("the photo pager", () -> pager.getAdapter() != null && pager.findViewById(R.id.uploaded_photo) != null);
        final ImageView photo = (ImageView) pager.findViewById(R.id.uploaded_photo);
        assertEquals(1, pager.getAdapter().getCount());
        // The image arrives after its page exists, so the drawable gets its own wait rather than
        // being asserted at once.
        Host.waitFor("the photo", () -> photo.getDrawable() != null);
    }

    @Test
    public void offlineItSaysSoAndOkCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active NetworkInfo is how the shadow reports no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);

        PhotoSlideActivity screen = photos("any");
        // setup() has already returned, so the latest dialog must be one the activity showed
        // during its startup.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.error_no_network), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
    }
}
