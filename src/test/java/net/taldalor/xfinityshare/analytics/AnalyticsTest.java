/*
 * Drives HomeActivity under BehindExpiryApp and reads back what the analytics layer recorded: the
 * hits kept by the GAManager tracker, and the screens, events and attributes kept by
 * LocalyticsSession. Each test starts from emptied tracker and Localytics lists, so hit and event
 * positions count only that test's work. The first test checks a screen view and a menu event on
 * both engines, joined by one traceId. The second crashes a worker thread and checks the exception
 * hit, the stopped SessionService and the killed process.
 */
package net.taldalor.xfinityshare.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.analytics.Tracker;
import com.localytics.android.LocalyticsSession;

import java.lang.reflect.Field;
import java.util.Map;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.service.SessionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * Analytics: the screens and events the app logs reach Google Analytics and Localytics with their
 * attributes, and an uncaught exception is reported to Google Analytics before the app's own
 * handler stops the app's services and ends the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class AnalyticsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh process: no tracker made yet (the first one installs the exception reporter), nothing tagged. */
    @Before
    public void freshProcess() throws ReflectiveOperationException {
        // GAManager keeps its trackers in a static map; emptying it by reflection makes the next
        // getTracker build a new tracker, so hits.get(0) is this test's first hit.
        Field trackers = GAManager.class.getDeclaredField("mTrackers");
        trackers.setAccessible(true);
        ((Map<?, ?>) trackers.get(null)).clear();
        LocalyticsSession.screens.clear();
        LocalyticsSession.events.clear();
        LocalyticsSession.eventAttributes.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void homeScreenAndMenuChoiceReachBothEngines() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drains the main looper after setup so queued start-up work has run before the share
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.share).performClick();

        Tracker tracker = GAManager.getTracker(app);
        // &t, &cd and &ec are the Google Analytics hit type, screen name and event category
        // parameters; the screen view is the first hit and the menu event the last.
        Map<String, String> screen = tracker.hits.get(0);
        assertEquals("screenview", screen.get("&t"));
        assertEquals("ActivityFeedScreen", screen.get("&cd"));
        Map<String, String> menu = tracker.hits.get(tracker.hits.size() - 1);
        assertEquals("Menu", menu.get("&ec"));
        assertEquals("camera_roll", menu.get("menu"));

        assertTrue(LocalyticsSession.open);
        assertEquals("ActivityFeedScreen", LocalyticsSession.screens.get(0));
        int last = LocalyticsSession.events.size() - 1;
        assertEquals("Menu", LocalyticsSession.events.get(last));
        assertEquals("camera_roll", LocalyticsSession.eventAttributes.get(last).get("menu"));
        assertEquals(menu.get("traceId"), LocalyticsSession.eventAttributes.get(last).get("traceId"));
    }

    @Test
    public void uncaughtExceptionIsReportedThenTheProcessEnds() throws InterruptedException {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The thread has no handler of its own, so the exception goes to the default
        // uncaught-exception handler, which runs on that thread before it ends; join therefore
        // returns only after the report and shutdown.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "worker");
        crashing.start();
        crashing.join();

        Map<String, String> crash = GAManager.getTracker(app).hits.get(GAManager.getTracker(app).hits.size() - 1);
        assertEquals("exception", crash.get("&t"));
        assertEquals("1", crash.get("&exf"));
        // &exf of 1 marks the exception fatal; the description must give type and message, then
        // the throwing class after @ in parentheses, then the thread name in braces, and it is
        // shown if the match fails.
        assertTrue(crash.get("&exd"), crash.get("&exd").matches("IllegalStateException: boom \\(@AnalyticsTest:.*\\) \\{worker\\}"));
        assertEquals(SessionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
