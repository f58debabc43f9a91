/*
 * Walks the profile-picture screen through one session: the edit menu opened from the camera
 * button, a picture picked from the gallery, shown and stored, then removed, and finally the next
 * button. editMenu is called both before and after the pick because the remove entry's visibility
 * depends on whether a picture is stored. Each call must see a newly created popup, not the one
 * from the previous call.
 */
package net.taldalor.xfinityshare.ftue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.PopupMenu;

import java.io.File;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.login.FirstSyncActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/** Choosing the profile picture as the host starts the screen: chosen, shown and stored, removed; "next" goes to the first sync. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class AvatarSelectionTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void pictureChosenThenRemovedThenNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Context context = backend.context();
        backend.signIn("alice@example.com");
        AvatarSelection screen = Robolectric.buildActivity(AvatarSelection.class).setup().get();
        ImageView picture = (ImageView) screen.findViewById(R.id.profile_image);

        Menu menu = editMenu(screen);
        // With no picture stored yet, the remove entry is hidden.
        assertFalse(menu.findItem(R.id.remove).isVisible());
        screen.onMenuItemClick(menu.findItem(R.id.gallery));
        // Choosing gallery starts a pick-for-result activity; the test keeps that intent so it can
        // answer it below.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A picture file is written to the cache dir and returned as the pick result's data Uri,
        // the way a gallery app answers.
        File chosen = Host.writePicture(new File(app.getCacheDir(), "chosen.jpg"), 8);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        // The drawable from before the result is kept, so the wait can tell when the chosen
        // picture has replaced it.
        Drawable placeholder = picture.getDrawable();
        Host.waitFor("the chosen picture", () -> picture.getDrawable() != placeholder);
        // The picked picture is also stored: the contacts DB returns non-empty profile image
        // bytes.
        assertTrue(DBFactory.getContactsDB(context).fetchProfileImage(context).length > 0);

        menu = editMenu(screen);
        // Now that a picture is stored, remove is offered.
        assertTrue(menu.findItem(R.id.remove).isVisible());
        screen.onMenuItemClick(menu.findItem(R.id.remove));
        Host.waitFor("the picture to go", () -> picture.getDrawable() == null);
        // Removal clears both the view's drawable and the stored bytes; fetchProfileImage returns
        // null, not an empty array.
        assertNull(DBFactory.getContactsDB(context).fetchProfileImage(context));

        screen.findViewById(R.id.next_button).performClick();
        // Next starts FirstSyncActivity and finishes this screen.
        assertEquals(FirstSyncActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** Taps the camera button, which opens the edit menu once the stored picture is read. */
    private static Menu editMenu(Activity screen) {
        // The latest popup before the click is remembered; the wait treats a different popup
        // object as the new menu, because it appears only after the stored picture is read.
        PopupMenu shown = ShadowPopupMenu.getLatestPopupMenu();
        screen.findViewById(R.id.camera).performClick();
        Host.waitFor("the edit menu", () -> ShadowPopupMenu.getLatestPopupMenu() != shown);
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }
}
