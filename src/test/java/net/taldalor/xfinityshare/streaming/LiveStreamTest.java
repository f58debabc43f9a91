package net.taldalor.xfinityshare.streaming;

import static net.taldalor.xfinityshare.Host.waitFor;
import static net.taldalor.xfinityshare.Screens.ok;
import static net.taldalor.xfinityshare.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.api.STBDevicesAPI;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.cameraroll.DescriptionHolderActivity;
import net.taldalor.xfinityshare.common.constants.Constants;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.contacts.ShareToContactsHolderActivity;
import net.taldalor.xfinityshare.contacts.SharedContact;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.service.ThresholdCheckerService;
import net.taldalor.xfinityshare.utilities.XSFileUtils;
import net.taldalor.xfinitywebrtcsdk.AVMuxerIntentService;
import net.taldalor.xfinitywebrtcsdk.StreamOptions;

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
        // Ample free space, so recording runs normally unless a test lowers it.
        freeSpace(2000000000L);
    }

    /** The free space on the storage where the app records its streams. */
    private static void freeSpace(long bytes) {
        // With the shadow's 4096-byte blocks, available space is the bytes rounded down to a
        // multiple of 4096 and the total twice that; 2000000000 gives 488281 blocks, or 1999998976
        // bytes. bytes / 2048 has to fit an int.
        ShadowStatFs.registerStats(XSFileUtils.getExternalRecordingFolderPath(), (int) (bytes / 2048), (int) (bytes / 4096), (int) (bytes / 4096));
    }

    /** Home -> Live stream -> the chooser's Home entry: the stream screen as the app opens it, before Start. */
    private VideoStreamingHolderActivity streamToHome() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.live_stream).performClick();
        return chooseHome();
    }

    /** The chooser's Home entry, and the stream screen it opens. */
    private VideoStreamingHolderActivity chooseHome() throws Exception {
        ShareToContactsHolderActivity chooser = Robolectric.buildActivity(ShareToContactsHolderActivity.class,
                started(ShareToContactsHolderActivity.class)).setup().get();
        ListView contacts = chooser.findViewById(R.id.contacts_list);
        waitFor("the Home entry", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0);
        // Item 0 of the chooser list is Home; clicking it starts the stream screen.
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, contacts.getAdapter().getItemId(0));
        return Robolectric.buildActivity(VideoStreamingHolderActivity.class, started(VideoStreamingHolderActivity.class)).setup().get();
    }

    private SetTopBox tv() {
        // Home's box is the first device the backend lists for the user, and its id names the
        // SetTopBox on the XMPP server.
        return backend.server().xmpp().box(new STBDevicesAPI(app, "").makeCall(app).getResponseData().get(0).getDeviceId());
    }

    private static String status(Activity screen) {
        return ((TextView) screen.findViewById(R.id.statustxt)).getText().toString();
    }

    private String disposition(Constants.TwoRowCopy copy) {
        // The config copy holds a {contact} placeholder; filling it with the Home string gives the
        // status line the screen shows.
        return copy.getFirstLine().replace("{contact}", app.getString(R.string.home));
    }

    /**
     * Waits with the main looper's clock running in steps. Once the screen says it records no more, that warning
     * fades in and out for as long as it is shown; Robolectric would run those frames without end at once, so frames
     * are held from then on and wait for the clock.
     */
    private static void stepsUntil(String what, BooleanSupplier condition) {
        // Frames stay paused after this returns.
        ShadowChoreographer.setPaused(true);
        waitFor(what, () -> {
            // Each poll moves the clock 100 ms, so a condition ten seconds away takes about 100
            // polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Starts the stream and waits until the TV shows it. */
    private SetTopBox start(VideoStreamingHolderActivity screen) throws Exception {
        screen.findViewById(R.id.start_stop_end_stream).performClick();
        SetTopBox tv = tv();
        waitFor("the stream on the TV", () -> !tv.streams.isEmpty());
        // The status reaches the viewing copy after the box has the stream; both are waited on so
        // later clicks act on a live stream.
        waitFor("the viewing state", () -> status(screen).equals(disposition(ConfigStub.getRecipientViewingCopy(app))));
        return tv;
    }

    /** The local recording, once AVMuxerIntentService (started by the SDK when recording stops) has joined its parts. */
    private static String recording() {
        Intent muxer = Host.startedService(AVMuxerIntentService.class);
        // Runs the muxer on the intent the SDK started it with, so the joined file exists before
        // its path is checked.
        Host.run(AVMuxerIntentService.class, muxer);
        File recording = new File(muxer.getStringExtra("FILE_NAME_VIDEO"));
        // The file must sit directly in the recording folder and not be empty.
        assertEquals(XSFileUtils.getExternalRecordingFolderPath(), recording.getParentFile());
        assertTrue(recording.length() > 0);
        return recording.getPath();
    }

    @Test
    public void streamToHomeIsWatchedOnTheBoxRecordedAndEndsAtTheDescriptionScreen() throws Exception {
        VideoStreamingHolderActivity screen = streamToHome();
        SetTopBox tv = start(screen);
        VideoStreamFragment stream = (VideoStreamFragment) screen.getSupportFragmentManager().findFragmentById(R.id.video_stream_container);

        // The session's stats, polled every ten seconds, give the quality shown; a weak one is also told in words.
        ImageView quality = screen.findViewById(R.id.signal_strength);
        View weak = screen.findViewById(R.id.stream_strength);
        // Ten seconds of clock is one stats poll, which sets the quality shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor("the quality", () -> quality.getDrawable().getLevel() > 0 || weak.getVisibility() == View.VISIBLE);
        // A level of 3 or more hides the weak-signal text; below 3 it is shown.
        assertEquals(quality.getDrawable().getLevel() >= 3, weak.getVisibility() == View.INVISIBLE);

        ImageView mute = screen.findViewById(R.id.mute_unmute);
        mute.performClick();
        // The mute icon switches to the muted drawable on click.
        assertEquals(R.drawable.icn_video_mute, shadowOf(mute.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.flip_camera).performClick();
        // Flipping switches the stream's options to the front camera.
        assertEquals(StreamOptions.CameraType.front, stream.options.getCameraType());

        // The same button that started the stream stops it.
        screen.findViewById(R.id.start_stop_end_stream).performClick();
        waitFor("the TV ends the call", () -> tv.ended);
        Intent description = started(DescriptionHolderActivity.class);
        assertEquals(app.getString(R.string.home), ((SharedContact) description
                .getParcelableArrayListExtra("net.taldalor.xfinityshare.contacts.SharedContact").get(0)).getDisplayName());
        // The description screen receives Home as the shared contact and the path of the muxed
        // recording.
        assertEquals(recording(), description.getStringExtra("extra_video_path"));
    }

    @Test
    public void storageRunningLowDuringTheStreamStopsTheRecording() throws Exception {
        VideoStreamingHolderActivity screen = streamToHome();
        start(screen);
        // The stream screen starts ThresholdCheckerService; Host.start runs it so its checking
        // thread exists.
        ThresholdCheckerService check = Host.start(ThresholdCheckerService.class, Host.startedService(ThresholdCheckerService.class));
        // Set after the stream has started, so only the running check sees it: one block above the
        // device-full limit.
        freeSpace(ConfigStub.getThresholdDeviceFullMemoryLimit(app) + 4096);
        ShadowChoreographer.setPaused(true); // as in stepsUntil, from before the warning
        // The service checks on its own thread, again each threshold time.
        Thread worker = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("ThresholdCheckerService")).findFirst().get();
        // Advancing that thread's looper by one threshold period runs one check against the
        // lowered free space.
        shadowOf(((HandlerThread) worker).getLooper()).idleFor(Duration.ofMillis(ConfigStub.getThresholdTime(app)));
        // The recording has stopped once the blinking alert is hidden and the storage text is
        // shown.
        stepsUntil("the recording stopped", () -> screen.findViewById(R.id.low_blink_alert).getVisibility() == View.INVISIBLE
                && screen.findViewById(R.id.storagetxt).getVisibility() == View.VISIBLE);
        Host.finish(check);
        // The warning alternates between the two texts.
        assertTrue(Arrays.asList(app.getString(R.string.recording_stopped_text), app.getString(R.string.device_full_text))
                .contains(((TextView) screen.findViewById(R.id.storagetxt)).getText().toString()));
        // The part recorded before the stop is still muxed into a non-empty file.
        recording();
    }

    @Test
    public void withTheDeviceFullTheStreamIsNotRecordedAndEndsAtHome() throws Exception {
        // Half the device-full limit, set before Home opens, so the live stream button meets the
        // device-full warning.
        freeSpace(ConfigStub.getThresholdDeviceFullMemoryLimit(app) / 2);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.live_stream).performClick();
        ok(home, 555); // the device-full warning: stream anyway
        VideoStreamingHolderActivity screen = chooseHome();
        screen.findViewById(R.id.start_stop_end_stream).performClick();
        SetTopBox tv = tv();
        // The not-recording warning blinks from the start here, so even the first wait uses
        // stepsUntil.
        stepsUntil("the stream on the TV", () -> !tv.streams.isEmpty()
                && status(screen).equals(disposition(ConfigStub.getRecipientViewingCopy(app))));
        assertEquals(app.getString(R.string.not_recording_text), ((TextView) screen.findViewById(R.id.storagetxt)).getText().toString());

        screen.findViewById(R.id.start_stop_end_stream).performClick();
        stepsUntil("the TV ends the call", () -> tv.ended);
        // Ending an unrecorded stream skips the description screen and goes back to Home.
        assertEquals(HomeActivity.class.getName(), started(HomeActivity.class).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lostConnectionEndsTheStreamWithAnErrorAndKeepsTheRecording() throws Exception {
        VideoStreamingHolderActivity screen = streamToHome();
        start(screen);
        backend.server().xmpp().stop();
        // Dropping the XMPP server ends the stream with an alert; once it is confirmed, the
        // recording made so far still reaches the description screen.
        ok(screen, 810); // the alert
        assertEquals(recording(), started(DescriptionHolderActivity.class).getStringExtra("extra_video_path"));
    }

    @Test
    public void aBoxThatDoesNotAnswerIsShownAsUnavailable() throws Exception {
        VideoStreamingHolderActivity screen = streamToHome();
        SetTopBox tv = tv();
        tv.silent = true;
        screen.findViewById(R.id.start_stop_end_stream).performClick();
        // The status shows the invite disposition while the one offer waits unanswered.
        waitFor("the offer at the TV", () -> tv.offers == 1);
        assertEquals(disposition(ConfigStub.getLiveStreamInviteDisposition(app)), status(screen));
        // The call timer ticks each second while it is seen; Robolectric keeps the screen's window hidden, so the
        // seconds are ticked here.
        Chronometer timer = screen.findViewById(R.id.mCallDuration);
        // Ticks half the invite timeout in whole seconds: a 30000 ms timeout gives 15 ticks, each
        // advancing the clock one second.
        for (long second = 0; second < ConfigStub.getStreamInviteTimeout(app) / 2000; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            timer.getOnChronometerTickListener().onChronometerTick(timer);
        }
        // After these ticks the status becomes the recipient-unavailable disposition.
        assertEquals(disposition(ConfigStub.getLiveStreamRecipientUnavailableDisposition(app)), status(screen));
    }
}
