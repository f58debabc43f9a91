/*
 * Opens the my-profile screen through the holder's intent and checks the name and address shown
 * for alice. It then drives the picture's edit menu, first a gallery pick and then remove. Results
 * are read from the contacts database's profile image and polled with Host.waitFor, because
 * storing and removing finish after the click returns. editMenu is called again after each change,
 * since the menu only opens once the stored picture is read and its remove item follows that read.
 */
package net.taldalor.xfinityshare.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.db.DBFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/** My profile, as the holder's "my profile" request opens it: name and id, the picture chosen and removed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class MyProfileTest {

    /**
     * A JUnit rule, so the test starts against its own backend.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void showsNameAndIdAndThePictureIsChosenThenRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Context context = backend.context();
        backend.signIn("alice@example.com");

        SettingsScreenHolderActivity screen = SettingsScreens.open(SettingsScreenHolderActivity.getMyProfileSettingsIntent(app));
        MyProfileFragment profile = SettingsScreens.shown(screen);
        // The name and address rows show the signed-in user, alice.
        assertEquals("alice", ((TextView) screen.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("alice@example.com", ((TextView) screen.findViewById(R.id.profile_email)).getText().toString());

        Menu menu = editMenu(screen);
        // With no stored picture, the remove item is hidden.
        assertFalse(menu.findItem(R.id.remove).isVisible());
        profile.onMenuItemClick(menu.findItem(R.id.gallery));
        // The gallery item starts a pick for a result. The answer is a file Uri to a picture that
        // Host.writePicture puts in the cache directory.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File chosen = new File(app.getCacheDir(), "chosen.jpg");
        Host.writePicture(chosen, 8);
        // receiveResult hands the result to the activity for that exact pick intent.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        Host.waitFor("the picture to be stored", () -> DBFactory.getContactsDB(context).fetchProfileImage(context) != null);

        menu = editMenu(screen);
        // Once a picture is stored, remove is visible, and choosing it clears the stored image.
        assertTrue(menu.findItem(R.id.remove).isVisible());
        profile.onMenuItemClick(menu.findItem(R.id.remove));
        Host.waitFor("the picture to be removed", () -> DBFactory.getContactsDB(context).fetchProfileImage(context) == null);
    }

    /** Taps "edit" and waits for the menu, which opens once the stored picture is read. */
    private static Menu editMenu(Activity screen) {
        // The popup shown before the tap is remembered, so the wait ends only when a new menu
        // opens and not on one left from earlier.
        PopupMenu shown = ShadowPopupMenu.getLatestPopupMenu();
        screen.findViewById(R.id.edit_profile).performClick();
        Host.waitFor("the edit menu", () -> ShadowPopupMenu.getLatestPopupMenu() != shown);
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }
}
