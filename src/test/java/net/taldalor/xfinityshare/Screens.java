package net.taldalor.xfinityshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The screens the app opens, as the host opens them, and the dialogs they show. */
public final class Screens {

    private Screens() {
    }

    /** The next activity the app started (requests to other apps are passed over). */
    public static Intent nextIntent() {
        final Intent[] started = new Intent[1];
        Host.waitFor("an activity started", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null && started[0].getComponent() != null);
        return started[0];
    }

    /** Opens the next activity the app started, which must be of the given type. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent the app starts the given screen with, waiting for it, passing over the other screens it started. */
    public static Intent started(Class<? extends Activity> screen) {
        final Intent[] next = new Intent[1];
        Host.waitFor(screen.getSimpleName(), () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /** Waits for the app's dialog with this request code on the screen and presses OK. */
    public static void ok(FragmentActivity screen, int requestCode) {
        Host.waitFor("dialog " + requestCode, () -> AppDialogs.shown(screen, requestCode) != null);
        AppDialogs.confirm(screen, requestCode);
    }
}
