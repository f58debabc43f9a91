package net.taldalor.xfinityshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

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

    /** The latest dialog a screen shows under the given fragment tag, once it has a message. */
    public static AlertDialog dialog(Activity activity, String tag) {
        FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();
        final AlertDialog[] latest = new AlertDialog[1];
        Host.waitFor("dialog " + tag, () -> {
            for (Fragment fragment : fragments.getFragments()) {
                if (fragment instanceof DialogFragment && tag.equals(fragment.getTag())) {
                    latest[0] = (AlertDialog) ((DialogFragment) fragment).getDialog();
                }
            }
            return latest[0] != null && !message(latest[0]).isEmpty();
        });
        return latest[0];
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

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(net.taldalor.xfinityshare.R.id.message)).getText().toString();
    }
}
