package net.taldalor.xfinityshare.streaming;

import static net.taldalor.xfinityshare.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import java.io.File;
import java.time.Duration;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinitywebrtcsdk.AVMuxerIntentService;
import net.taldalor.xfinitywebrtcsdk.StreamOptions;
import android.widget.TextView;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.api.STBDevicesAPI;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.cameraroll.DescriptionHolderActivity;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.contacts.ShareToContactsHolderActivity;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.service.ThresholdCheckerService;
import net.taldalor.xfinityshare.sharecast.CastToTVTest;
import net.taldalor.xfinityshare.common.constants.Constants;
import net.taldalor.xfinityshare.utilities.XSFileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;

import xmpp.SetTopBox;

/** A live stream from the phone's camera to a contact picked in the share chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class LiveStreamTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend.signIn("alice@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION);
        freeSpace(2000000000L);
    }

    /** The free space on the storage where the app records its streams. */
    private static void freeSpace(long bytes) {
        ShadowStatFs.registerStats(XSFileUtils.getExternalRecordingFolderPath(), (int) (bytes / 2048), (int) (bytes / 4096), (int) (bytes / 4096));
    }

    private Intent started(Class<? extends Activity> screen) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(screen.getSimpleName(), () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && screen.getName().equals(String.valueOf(next[0].getComponent() == null ? null : next[0].getComponent().getClassName())));
        return next[0];
    }

    /** Home -> Live stream -> the chooser's Home entry: the stream screen as the app opens it, before Start. */
    private VideoStreamingHolderActivity streamToHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.live_stream).performClick();
        ShareToContactsHolderActivity chooser = Robolectric.buildActivity(ShareToContactsHolderActivity.class,
                started(ShareToContactsHolderActivity.class)).setup().get();
        ListView contacts = chooser.findViewById(R.id.contacts_list);
        waitFor("the Home entry", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0);
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, contacts.getAdapter().getItemId(0));
        VideoStreamingHolderActivity screen = Robolectric.buildActivity(VideoStreamingHolderActivity.class,
                started(VideoStreamingHolderActivity.class)).setup().get();
        // The window manager shows the screen's window (Robolectric leaves it hidden), so its call timer ticks.
        screen.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private SetTopBox tv() {
        return backend.server().xmpp().box(new STBDevicesAPI(app, "").makeCall(app).getResponseData().get(0).getDeviceId());
    }

    private static String status(Activity screen) {
        return ((TextView) screen.findViewById(R.id.statustxt)).getText().toString();
    }

    private String disposition(Constants.TwoRowCopy copy) {
        return copy.getFirstLine().replace("{contact}", app.getString(R.string.home));
    }

    /** Starts the stream and waits until the TV shows it. */
    private SetTopBox start(VideoStreamingHolderActivity screen) throws Exception {
        screen.findViewById(R.id.start_stop_end_stream).performClick();
        SetTopBox tv = tv();
        waitFor("the stream on the TV", () -> !tv.streams.isEmpty());
        waitFor("the viewing state", () -> status(screen).equals(disposition(ConfigStub.getRecipientViewingCopy(app))));
        return tv;
    }

    /** The local recording, once AVMuxerIntentService (started by the SDK when recording stops) has joined its parts. */
    private static String recording() {
        Intent muxer = Host.startedService(AVMuxerIntentService.class);
        Host.run(AVMuxerIntentService.class, muxer);
        File recording = new File(muxer.getStringExtra("FILE_NAME_VIDEO"));
        assertEquals(XSFileUtils.getExternalRecordingFolderPath(), recording.getParentFile());
        assertTrue(recording.length() > 0);
        return recording.getPath();
    }

    @Test
    public void streamToHomeIsWatchedOnTheBoxRecordedAndEndsAtTheDescriptionScreen() throws Exception {
        VideoStreamingHolderActivity screen = streamToHome();
        SetTopBox tv = start(screen);
        Host.start(ThresholdCheckerService.class, Host.startedService(ThresholdCheckerService.class));
        VideoStreamFragment stream = (VideoStreamFragment) screen.getSupportFragmentManager().findFragmentById(R.id.video_stream_container);

        // The session's stats, polled every ten seconds, give the quality shown; a weak one is also told in words.
        ImageView quality = screen.findViewById(R.id.signal_strength);
        View weak = screen.findViewById(R.id.stream_strength);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor("the quality", () -> quality.getDrawable().getLevel() > 0 || weak.getVisibility() == View.VISIBLE);
        assertEquals(quality.getDrawable().getLevel() >= 3, weak.getVisibility() == View.INVISIBLE);

        ImageView mute = screen.findViewById(R.id.mute_unmute);
        mute.performClick();
        assertEquals(R.drawable.icn_video_mute, shadowOf(mute.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.flip_camera).performClick();
        assertEquals(StreamOptions.CameraType.front, stream.options.getCameraType());

        screen.findViewById(R.id.start_stop_end_stream).performClick();
        waitFor("the TV ends the call", () -> tv.ended);
        Intent description = started(DescriptionHolderActivity.class);
        assertEquals(app.getString(R.string.home), ((SharedContact) description
                .getParcelableArrayListExtra("net.taldalor.xfinityshare.contacts.SharedContact").get(0)).getDisplayName());
        assertEquals(recording(), description.getStringExtra("extra_video_path"));
    }

    @Test
    public void storageRunningLowDuringTheStreamStopsTheRecording() throws Exception {
        VideoStreamingHolderActivity screen = streamToHome();
        start(screen);
        ThresholdCheckerService check = Host.start(ThresholdCheckerService.class, Host.startedService(ThresholdCheckerService.class));
        // The screen's warning then fades in and out for as long as it is shown, which Robolectric's frame clock would
        // run without end: frames are held from here on.
        ShadowChoreographer.setPaused(true);
        freeSpace(ConfigStub.getThresholdDeviceFullMemoryLimit(app) + 4096);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConfigStub.getThresholdTime(app)));
        waitFor("the check", () -> shadowOf(check).isStoppedBySelf());
        waitFor("the recording stopped", () -> screen.findViewById(R.id.low_blink_alert).getVisibility() == View.INVISIBLE);
        assertNotNull(screen.findViewById(R.id.storagetxt).getAnimation());
        recording();
    }

    @Test
    public void lostConnectionEndsTheStreamWithAnErrorAndKeepsTheRecording() throws Exception {
        VideoStreamingHolderActivity screen = streamToHome();
        start(screen);
        backend.server().xmpp().stop();
        CastToTVTest.ok(screen, "ALERT");
        assertEquals(recording(), started(DescriptionHolderActivity.class).getStringExtra("extra_video_path"));
    }

    @Test
    public void aBoxThatDoesNotAnswerIsShownAsUnavailable() throws Exception {
        VideoStreamingHolderActivity screen = streamToHome();
        SetTopBox tv = tv();
        tv.silent = true;
        screen.findViewById(R.id.start_stop_end_stream).performClick();
        waitFor("the offer at the TV", () -> tv.offers == 1);
        assertEquals(disposition(ConfigStub.getLiveStreamInviteDisposition(app)), status(screen));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConfigStub.getStreamInviteTimeout(app) / 2));
        assertEquals(disposition(ConfigStub.getLiveStreamRecipientUnavailableDisposition(app)), status(screen));
    }
}
