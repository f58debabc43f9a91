package net.taldalor.xfinityshare;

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

    /**
     * The intent the app started the given service with (by class, or by an action the manifest gives it), waiting
     * for it, passing over the other services it started.
     */
    public static Intent startedService(final Class<? extends Service> service) {
        final Intent[] found = new Intent[1];
        waitFor(service.getSimpleName() + " to be started", () -> {
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (service.getName().equals(intent.getComponent() != null ? intent.getComponent().getClassName()
                        : RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name)) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the service with the intent the app started it with. */
    public static <T extends Service> T runStarted(Class<T> service) {
        return run(service, startedService(service));
    }

    /** Creates the service, hands it the intent and lets it finish. */
    public static <T extends Service> T run(Class<T> service, Intent intent) {
        return finish(start(service, intent));
    }

    /** Waits until the service stops itself, then destroys it as the host does. */
    public static <T extends Service> T finish(final T service) {
        waitFor(service.getClass().getSimpleName() + " to finish", () -> shadowOf(service).isStoppedBySelf());
        service.onDestroy();
        return service;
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
