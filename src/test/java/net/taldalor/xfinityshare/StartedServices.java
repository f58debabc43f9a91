package net.taldalor.xfinityshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs a service that the app started with startService the way the host does: the service is
 * created, handed each started intent, and its own worker thread (BaseXCommService and IntentService
 * keep it as mServiceLooper) runs until idle; then the main looper runs what it posted.
 */
public final class StartedServices {

    private StartedServices() {
    }

    /**
     * The next intent started for the given service, once it has been started (waiting for it while
     * the main looper runs); intents started before it for other services are dropped.
     */
    public static Intent next(Class<? extends Service> type) {
        final Intent[] found = new Intent[1];
        MainLooper.until(type.getSimpleName() + " started", () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Creates the service and hands it the next intent started for it, without waiting for its work. */
    public static <T extends Service> ServiceController<T> create(Class<T> type) {
        ServiceController<T> controller = Robolectric.buildService(type).create();
        start(controller.get(), false);
        return controller;
    }

    /** Runs the next started intent of the given service to its end; the service stays created. */
    public static <T extends Service> ServiceController<T> run(Class<T> type) {
        ServiceController<T> controller = create(type);
        idle(controller.get());
        return controller;
    }

    /** Hands the created service the next intent started for it and runs it to its end. */
    public static void start(Service service) {
        start(service, true);
    }

    private static int startId = 1;

    private static void start(Service service, boolean wait) {
        service.onStartCommand(next(service.getClass()), 0, startId++);
        if (wait) {
            idle(service);
        }
    }

    /** Lets the service's worker thread, then the main looper, run until idle. */
    public static void idle(Service service) {
        Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
        shadowOf(worker).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
