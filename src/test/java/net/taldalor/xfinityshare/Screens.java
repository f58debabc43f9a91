package net.taldalor.xfinityshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The screens the app opens, as the host opens them. */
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
}
