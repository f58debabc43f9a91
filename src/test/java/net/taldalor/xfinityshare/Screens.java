package net.taldalor.xfinityshare;

import static net.taldalor.xfinityshare.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;

/** Test helper for screens the app opens and answers while its calls run on other threads. */
public final class Screens {

    private Screens() {
    }

    /** The intent the app starts the screen with, waiting for it, passing over the other screens it started. */
    public static Intent started(Class<? extends Activity> screen) {
        final Intent[] next = new Intent[1];
        waitFor(screen.getSimpleName(), () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /** Waits for the app's dialog with this request code on the screen and presses OK. */
    public static void ok(FragmentActivity screen, int requestCode) {
        waitFor("dialog " + requestCode, () -> AppDialogs.shown(screen, requestCode) != null);
        AppDialogs.confirm(screen, requestCode);
    }
}
