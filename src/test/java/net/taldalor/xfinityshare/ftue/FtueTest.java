/*
 * Checks the first-run tutorial pager and the cast-to-TV page. Each is built from the intent its
 * own static start method produces, captured by startedBy from a bare Activity. Each test checks a
 * show flag that is set before the screen runs and cleared once the screen completes.
 */
package net.taldalor.xfinityshare.ftue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;
import java.util.function.Consumer;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.login.FirstSyncActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

/** First-run screens: the tutorial pager and the cast-to-TV page, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class FtueTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storageGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The intent that the given call starts from a screen of the app. */
    private Intent startedBy(Consumer<Activity> caller) {
        // A bare Activity stands in as the caller, so the captured intent is exactly what the
        // start method builds, extras included.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        caller.accept(from);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The page plays the given bundled video. */
    private static void assertPlays(View page, int raw) {
        VideoView video = (VideoView) page.findViewById(R.id.main);
        // The video must have been started, and its Uri must end in "/" plus the raw resource id,
        // the form of an android.resource Uri for a bundled raw file.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + raw));
    }

    @Test
    public void tutorialPagesThenSkipGoesToFirstSync() {
        assertTrue(FTUE.isShowFTUEScreen(app));
        // false is passed for the normal first-run start; the settings test passes true.
        FTUE screen = Robolectric.buildActivity(FTUE.class, startedBy(a -> FTUE.startActivity(a, false))).setup().get();
        TextView skip = (TextView) screen.findViewById(R.id.skip_to_app);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        assertEquals(app.getString(R.string.skip_ftue_label), skip.getText().toString());
        // The first page plays the single-sign-on video.
        assertPlays(pager, R.raw.single_sign_on_on);

        // After three taps on next, the pager must be on index 2, and the skip label must have
        // changed to the start-using-app text.
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.next).performClick();
        }
        assertEquals(2, pager.getCurrentItem());
        assertEquals(app.getString(R.string.ftue_start_using_app), skip.getText().toString());

        // Skip on the last page starts FirstSyncActivity and finishes the screen; it also clears
        // both the tutorial and the cast flags, so neither screen shows on a later start.
        skip.performClick();
        assertEquals(FirstSyncActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertFalse(FTUE.isShowFTUEScreen(app));
        assertFalse(Cast2TVFTUEHolderActivity.isShowCast2TVScreen(app));
    }

    @Test
    public void tutorialFromSettingsOnlyCloses() {
        // Started with true, as from settings, the skip label uses the settings text, and skip
        // only finishes the screen without starting anything.
        FTUE screen = Robolectric.buildActivity(FTUE.class, startedBy(a -> FTUE.startActivity(a, true))).setup().get();
        TextView skip = (TextView) screen.findViewById(R.id.skip_to_app);
        assertEquals(app.getString(R.string.skip_ftue_label_settings), skip.getText().toString());
        skip.performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void castPagePlaysItsVideoAndBringsInItsTexts() {
        assertTrue(Cast2TVFTUEHolderActivity.isShowCast2TVScreen(app));
        Cast2TVFTUEHolderActivity screen = Robolectric.buildActivity(Cast2TVFTUEHolderActivity.class,
                startedBy(Cast2TVFTUEHolderActivity::startActivity)).setup().get();
        View page = screen.findViewById(R.id.cast_screen_container);
        assertPlays(page, R.raw.share_cast);
        View primary = page.findViewById(R.id.primary_text);
        View secondary = page.findViewById(R.id.secondary_text);
        assertEquals(View.INVISIBLE, primary.getVisibility());

        // The main looper's clock is advanced: at 1600 ms the primary text is visible but the
        // secondary is still hidden; 2000 ms more, 3600 ms in all, brings in the secondary, and by
        // then the cast flag is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.VISIBLE, primary.getVisibility());
        assertEquals(View.INVISIBLE, secondary.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, secondary.getVisibility());
        assertFalse(Cast2TVFTUEHolderActivity.isShowCast2TVScreen(app));
    }
}
