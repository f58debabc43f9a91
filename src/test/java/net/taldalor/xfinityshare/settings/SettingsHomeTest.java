/*
 * Exercises the settings home fragment inside the holder, opened with a bare intent. It covers the
 * profile row's title, summary and icon, the picture's edit menu (gallery, camera, remove), the
 * camera permission request and the sign-out confirmation. The icon is a TextDrawable while no
 * picture is stored and a RoundDrawable once one is. Tests poll for that type with Host.waitFor
 * because it changes only after the database is read. Stored pictures are checked directly in the
 * contacts database. editMenu goes through the holder's onProfileClick and waits for a newer
 * popup, so each menu it returns reflects the current picture.
 */
package net.taldalor.xfinityshare.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.Preference;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.service.LogoutService;
import net.taldalor.xfinityshare.utilities.XSFileUtils;
import net.taldalor.xfinityshare.view.RoundDrawable;
import net.taldalor.xfinityshare.view.TextDrawable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The settings home as home's drawer opens it: the user's name, id and picture, the picture's edit menu, sign-out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class SettingsHomeTest {

    /**
     * A JUnit rule, so each test starts against its own backend.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    /**
     * The Robolectric application, used for files, strings, permissions and the started-service
     * record.
     */
    private Application app;
    /**
     * The backend's context, which the contacts database calls take.
     */
    private Context context;

    /**
     * Runs before every test and signs in as alice.
     */
    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        context = backend.context();
        backend.signIn("alice@example.com");
    }

    @Test
    public void homeShowsTheUsersNameIdAndStoredPicture() throws Exception {
        // A picture is saved in the database before the screen opens, so the first read of it
        // finds one.
        File picture = Host.writePicture(new File(app.getCacheDir(), "stored.jpg"), 8);
        DBFactory.getContactsDB(context).saveProfileImage(context, Files.readAllBytes(picture.toPath()));

        SettingsScreenFragment home = SettingsScreens.shown(SettingsScreens.open(new Intent(app, SettingsScreenHolderActivity.class)));

        Preference profile = home.findPreference(app.getString(R.string.setting_my_profile_screen));
        // The profile row's title and summary carry alice's name and address. The icon turns into
        // a RoundDrawable only once the stored picture has been read.
        assertEquals("alice", profile.getTitle());
        assertEquals("alice@example.com", profile.getSummary());
        Host.waitFor("the picture", () -> profile.getIcon() instanceof RoundDrawable);
    }

    @Test
    public void pictureChosenTakenAndRemovedFromTheEditMenu() throws Exception {
        SettingsScreenHolderActivity screen = SettingsScreens.open(new Intent(app, SettingsScreenHolderActivity.class));
        SettingsScreenFragment home = SettingsScreens.shown(screen);
        Preference profile = home.findPreference(app.getString(R.string.setting_my_profile_screen));
        // With nothing stored, the icon is a TextDrawable of initials.
        Host.waitFor("the initials", () -> profile.getIcon() instanceof TextDrawable);

        // No picture yet: the menu offers camera and gallery only. A picture chosen from the gallery is stored.
        Menu menu = editMenu(screen);
        assertFalse(menu.findItem(R.id.remove).isVisible());
        // The gallery item starts a pick for a result, which is answered with a file Uri to a
        // picture written in the cache directory.
        home.onMenuItemClick(menu.findItem(R.id.gallery));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File chosen = Host.writePicture(new File(app.getCacheDir(), "chosen.jpg"), 8);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        Host.waitFor("the picture", () -> profile.getIcon() instanceof RoundDrawable);
        // The icon change alone could come from the display; the database check confirms bytes
        // were actually stored.
        assertTrue(DBFactory.getContactsDB(context).fetchProfileImage(context).length > 0);

        // The camera writes where the app asks; that picture replaces the stored one.
        Host.installMediaStore();
        // With CAMERA already granted, the item goes straight to capture rather than to a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.onMenuItemClick(editMenu(screen).findItem(R.id.camera));
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertTrue(capture.hasExtra(MediaStore.EXTRA_OUTPUT));
        // The bytes stored before are kept so the wait ends only once the picture written at the
        // profile picture path has replaced them. That path stands for the camera's output, and
        // the result comes back with no data.
        byte[] before = DBFactory.getContactsDB(context).fetchProfileImage(context);
        Host.writePicture(XSFileUtils.getProfilePicFilePath(context), 16);
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        Host.waitFor("the new picture to be stored", () -> !Arrays.equals(before, DBFactory.getContactsDB(context).fetchProfileImage(context)));

        // Remove is offered now, and brings the initials back.
        menu = editMenu(screen);
        // With a picture stored, remove is offered. Choosing it brings the initials back, and the
        // database then returns null.
        assertTrue(menu.findItem(R.id.remove).isVisible());
        home.onMenuItemClick(menu.findItem(R.id.remove));
        Host.waitFor("the initials", () -> profile.getIcon() instanceof TextDrawable);
        assertNull(DBFactory.getContactsDB(context).fetchProfileImage(context));
    }

    @Test
    public void cameraAsksForItsPermissionFirst() {
        SettingsScreenHolderActivity screen = SettingsScreens.open(new Intent(app, SettingsScreenHolderActivity.class));
        SettingsScreenFragment home = SettingsScreens.shown(screen);
        // Without a CAMERA grant, the camera item starts a permission request naming CAMERA alone
        // instead of a capture.
        String[] camera = {Manifest.permission.CAMERA};

        home.onMenuItemClick(editMenu(screen).findItem(R.id.camera));
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());
        assertArrayEquals(camera, ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));

        // A denial shows the camera-denied toast and starts no activity.
        home.onRequestPermissionsResult(ask.requestCode, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.camera_permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // Granting, with the media store installed, starts the capture from the permission result
        // itself; the same request code routes the answer back.
        Host.installMediaStore();
        home.onRequestPermissionsResult(ask.requestCode, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void signOutAsksFirstThenStartsLogout() {
        SettingsScreenHolderActivity screen = SettingsScreens.open(new Intent(app, SettingsScreenHolderActivity.class));
        // Services started while the holder opened are cleared, so the checks below see only what
        // sign-out starts.
        shadowOf(app).clearStartedServices();

        // The tap shows a confirmation dialog with the sign-out message and starts no service yet.
        SettingsScreens.tap(SettingsScreens.<SettingsScreenFragment>shown(screen), R.string.setting_signout);
        DialogFragment dialog = SettingsScreens.dialog(screen);
        assertEquals(app.getString(R.string.signout_message), SettingsScreens.message(dialog).toString());
        assertNull(shadowOf(app).peekNextStartedService());

        // Only OK on the dialog starts LogoutService.
        SettingsScreens.pressOk(dialog);
        assertEquals(LogoutService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Taps "edit" on the profile row, as its layout hands the tap to the holder, and waits for the menu. */
    private static Menu editMenu(SettingsScreenHolderActivity screen) {
        // The popup shown before the tap is remembered, so the wait ends only on a menu opened by
        // this tap.
        PopupMenu shown = ShadowPopupMenu.getLatestPopupMenu();
        // onProfileClick is called directly with a fresh View, standing in for the tap that the
        // profile row's layout passes to the holder.
        screen.onProfileClick(new View(screen));
        Host.waitFor("the edit menu", () -> ShadowPopupMenu.getLatestPopupMenu() != shown);
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }
}
