/*
 * Robolectric tests of home, the screen that lists the synced cloud media and downloads it. After
 * CloudLibrary is built and synced, homeWithMedia waits until the grid holds three items. The
 * tests then press download all, change the network, refresh, or open drawer entries. network sets
 * the active connection on the ConnectivityManager shadow. changeNetwork also sends the
 * connectivity broadcast and advances the main looper one second, because a download starts a
 * second after it is requested. Downloads are checked under FOLDER, named by file guid with .png
 * or .mp4.
 */
package net.taldalor.xfinityshare.common.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import net.taldalor.xfinityshare.CloudLibrary;
import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.login.utilities.APIStub;
import net.taldalor.xfinityshare.service.ActivityFeedService;
import net.taldalor.xfinityshare.service.LogoutService;
import net.taldalor.xfinityshare.settings.SettingsScreenHolderActivity;
import net.taldalor.xfinityshare.ui.base.SwipeToSyncFragment;
import net.taldalor.xfinityshare.utilities.XSPrefManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Home: the user's cloud media, downloaded to the device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class HomeActivityTest {

    /**
     * Public so JUnit applies it; a new instance is made for every test.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();


    /** Where the download screen saves the user's media. */
    private static final File FOLDER = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/XFINITY Share");

    /**
     * Marks the given type as the active, connected network on the shadow only. Nothing is
     * broadcast, so receivers learn of the change only through changeNetwork.
     */
    private static void network(int type) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void homeListsTheCloudMediaAndDownloadAllSavesEachFile() throws Exception {
        final CloudLibrary library = new CloudLibrary(backend);
        // Syncing before home is built means the grid's three items, the photo, the video and the
        // shared photo, come from the synced library.
        CloudLibrary.sync();
        network(ConnectivityManager.TYPE_WIFI);

        final HomeActivity home = homeWithMedia(3);

        home.findViewById(R.id.downloadall).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the download starts a second after the tap
        final ProgressBar progress = (ProgressBar) home.findViewById(R.id.progressnew);
        // Completion is shown by the check mark; the progress bar must then read 100.
        Host.waitFor("the download to complete", () -> home.findViewById(R.id.download_complete_check).isShown());
        assertEquals(100, progress.getProgress());
        // The photo and video bytes must equal the uploaded constants exactly; for the shared
        // photo, only the file's existence is checked.
        assertArrayEquals(StandInBackend.PHOTO, Files.readAllBytes(new File(FOLDER, library.photo + ".png").toPath()));
        assertArrayEquals(CloudLibrary.VIDEO, Files.readAllBytes(new File(FOLDER, library.video + ".mp4").toPath()));
        assertTrue(new File(FOLDER, library.shared + ".png").isFile());
    }

    @Test
    public void afterHomeIsRecreatedDownloadAllStillSavesTheFiles() throws Exception {
        final CloudLibrary library = new CloudLibrary(backend);
        CloudLibrary.sync();
        network(ConnectivityManager.TYPE_WIFI);
        // The controller is kept so recreate can destroy the activity and build a new one. Waiting
        // on the grid again makes the download run on the new instance's views.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final GridView first = (GridView) controller.get().findViewById(R.id.CollectionsImageGrid);
        Host.waitFor("the media grid", () -> first.getAdapter() != null && first.getAdapter().getCount() == 3);
        final HomeActivity home = controller.recreate().get();
        final GridView grid = (GridView) home.findViewById(R.id.CollectionsImageGrid);
        Host.waitFor("the media grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

        home.findViewById(R.id.downloadall).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.waitFor("the download to complete", () -> home.findViewById(R.id.download_complete_check).isShown());
        assertTrue(new File(FOLDER, library.photo + ".png").isFile());
    }

    /** Home started on the synced library, once its grid holds the user's media. */
    private HomeActivity homeWithMedia(int count) {
        // The count parameter lets callers wait for a different number of media than the three a
        // synced library gives.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final GridView grid = (GridView) home.findViewById(R.id.CollectionsImageGrid);
        Host.waitFor("the media grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return home;
    }

    @Test
    public void onMobileDataTheDownloadWaitsUntilTheUserAllowsIt() throws Exception {
        CloudLibrary library = new CloudLibrary(backend);
        CloudLibrary.sync();
        network(ConnectivityManager.TYPE_MOBILE);
        final HomeActivity home = homeWithMedia(3);

        home.findViewById(R.id.downloadall).performClick();
        // On mobile data, download all shows the mobile-data button and a paused status, and
        // writes no video file yet.
        Host.waitFor("the mobile-data button", () -> home.findViewById(R.id.cellular_dlg_btn).isShown());
        assertEquals(home.getString(R.string.no_wifi_msg), text(home, R.id.no_network_layout));
        assertTrue(text(home, R.id.downloadstatus).startsWith(home.getString(R.string.download_paused)));
        File video = new File(FOLDER, library.video + ".mp4");
        assertFalse(video.exists());

        // Allowing mobile data resumes the download, which starts after the one-second delay and
        // then completes.
        home.findViewById(R.id.cellular_dlg_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.waitFor("the download to complete", () -> home.findViewById(R.id.download_complete_check).isShown());
        assertTrue(video.isFile());
    }

    @Test
    public void aNetworkChangeDownloadsNothingUntilTheUserStartsItThenPausesAndResumesIt() throws Exception {
        CloudLibrary library = new CloudLibrary(backend);
        CloudLibrary.sync();
        network(ConnectivityManager.TYPE_MOBILE);
        final HomeActivity home = homeWithMedia(3);

        // Switching to mobile and then to wifi with no download requested must leave home open,
        // the progress layout gone, the dialog hidden and download all enabled.
        changeNetwork(ConnectivityManager.TYPE_MOBILE);
        changeNetwork(ConnectivityManager.TYPE_WIFI);
        assertFalse(home.isFinishing());
        assertEquals(View.GONE, home.findViewById(R.id.layoutProgress).getVisibility());
        assertFalse(home.findViewById(R.id.progress_dialog).isShown());
        assertTrue(home.findViewById(R.id.downloadall).isEnabled());

        // A download started on mobile data is held until the network changes to wifi, which
        // completes it without any tap on the mobile-data button.
        changeNetwork(ConnectivityManager.TYPE_MOBILE);
        home.findViewById(R.id.downloadall).performClick();
        Host.waitFor("the mobile-data button", () -> home.findViewById(R.id.cellular_dlg_btn).isShown());
        File video = new File(FOLDER, library.video + ".mp4");
        assertFalse(video.exists());
        changeNetwork(ConnectivityManager.TYPE_WIFI);
        Host.waitFor("the download to complete", () -> home.findViewById(R.id.download_complete_check).isShown());
        assertTrue(video.isFile());
    }

    /** The device moves to that network: the system's connectivity broadcast, then the second a download waits to start. */
    private static void changeNetwork(int type) {
        // The order matters: set the network, broadcast the change, drain the receivers' posted
        // work, then advance the one second a download waits before starting.
        network(type);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void anEmptyLibraryFlagsNoMediaAndSignsOut() throws Exception {
        // Signs in without building a CloudLibrary, so the sync finds no media for this test.
        backend.signIn(CloudLibrary.ME);
        CloudLibrary.sync();
        Application app = RuntimeEnvironment.getApplication();

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // Home first records the no-media preference and closes a second later, so the test polls
        // for the flag before advancing the clock.
        Host.waitFor("the no-media flag", () -> XSPrefManager.noMedia(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // home closes a second later
        assertTrue(home.isFinishing());
        // Searches all started services instead of only the next one, so other services started
        // earlier do not hide LogoutService.
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(started -> started.getComponent().getClassName().equals(LogoutService.class.getName())));
    }

    @Test
    public void theDrawerOpensHelpAndSettingsAndItsFooterShowsTheVersion() throws Exception {
        new CloudLibrary(backend);
        CloudLibrary.sync();
        HomeActivity home = homeWithMedia(3);
        Menu drawer = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();

        // performIdentifierAction runs the drawer's selection handling as a tap would; help opens
        // the settings holder with settings_request 2.
        drawer.performIdentifierAction(R.id.help, 0);
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsScreenHolderActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(2, help.getIntExtra("settings_request", 0)); // help
        drawer.performIdentifierAction(R.id.settings, 0);
        // The settings entry opens the same holder but without the extra.
        assertFalse(shadowOf(home).getNextStartedActivity().hasExtra("settings_request"));
        String version = home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName;
        // The footer is built from the package's versionName, so the test reads it from
        // PackageManager instead of fixing a string.
        assertEquals("Version " + version, text(home, R.id.sig_title));
    }

    @Test
    public void aRefreshBringsInWhatWasUploadedSince() throws Exception {
        CloudLibrary library = new CloudLibrary(backend);
        CloudLibrary.sync();
        final HomeActivity home = homeWithMedia(3);
        // The header counts photos and videos, including the shared one, and then their size in
        // MB, which rounds to 0 here.
        assertEquals("2 photos, 1 video (0 MB)", text(home, R.id.tag_name));
        Thread.sleep(1000); // the sync asks what changed since its last date, which HTTP gives in whole seconds
        backend.upload(library.album, backend.file("IMG_2.jpg", StandInBackend.PHOTO));

        ((SwipeToSyncFragment) home.getSupportFragmentManager().findFragmentById(R.id.activity_screen_container)).onRefresh();
        // onRefresh starts ActivityFeedService, which runStarted executes; the grid then grows
        // from 3 to 4 items.
        Host.runStarted(ActivityFeedService.class);

        final GridView grid = (GridView) home.findViewById(R.id.CollectionsImageGrid);
        Host.waitFor("the new photo", () -> grid.getAdapter().getCount() == 4);
    }

    @Test
    public void aRefreshThatFailsShowsTheFailureDialog() throws Exception {
        new CloudLibrary(backend);
        CloudLibrary.sync();
        final HomeActivity home = homeWithMedia(3);
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the refresh fails. The test waits for a dialog fragment whose
        // arguments carry request code 610, then checks for the no-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);

        ((SwipeToSyncFragment) home.getSupportFragmentManager().findFragmentById(R.id.activity_screen_container)).onRefresh();
        Host.runStarted(ActivityFeedService.class);

        Host.waitFor("the failure dialog", () -> home.getSupportFragmentManager().getFragments().stream().anyMatch(
                dialog -> dialog.getArguments() != null && dialog.getArguments().getInt("request_code") == 610));
        assertTrue(ShadowToast.showedToast(APIStub.getErrorMessage(home, APIStub.GeneralError.ERROR_NO_NETWORK)));
    }

    /**
     * Casts without checking, so the id must name a TextView in the activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
