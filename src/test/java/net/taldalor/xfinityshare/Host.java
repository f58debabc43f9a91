package net.taldalor.xfinityshare;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper playing the host: Robolectric records the services the app starts but runs none, so a test hands
 * each started intent to its service as the system would, and waits while the service works on its own thread.
 */
public final class Host {

    private Host() {
    }

    /** The intent the app started the given service with, passing over the other services it started before. */
    public static Intent startedService(Class<? extends Service> service) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull(service.getSimpleName() + " not started", intent);
        } while (!service.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Creates the service, hands it the intent and waits until it stops itself. */
    public static <T extends Service> T run(Class<T> service, Intent intent) {
        final T instance = start(service, intent);
        waitFor(service.getSimpleName() + " to finish", () -> shadowOf(instance).isStoppedBySelf());
        return instance;
    }

    /** Creates the service and hands it the intent. */
    public static <T extends Service> T start(Class<T> service, Intent intent) {
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
