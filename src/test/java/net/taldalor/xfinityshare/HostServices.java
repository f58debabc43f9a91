package net.taldalor.xfinityshare;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Test support: runs a service the app started with startService the way the host does (Robolectric
 * records the start but runs nothing): the service is created, handed the started intent, left to do
 * its work on its own threads until it stops itself, then destroyed.
 */
public final class HostServices {

    private HostServices() {
    }

    /**
     * Runs the next service of the given class that the app started (by class, or by an action the manifest gives
     * it); earlier starts of other services are passed over.
     */
    public static <T extends Service> T runNext(Class<T> service) {
        Intent intent;
        String name;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull(service.getSimpleName() + " was not started", intent);
            name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
        } while (!service.getName().equals(name));
        return run(service, intent);
    }

    /** Runs the service with the given intent and returns it once it has stopped itself and been destroyed. */
    public static <T extends Service> T run(Class<T> service, Intent intent) {
        ServiceController<T> controller = Robolectric.buildService(service, intent).create();
        T instance = controller.get();
        instance.onStartCommand(intent, 0, 1);
        long end = System.currentTimeMillis() + 20000;
        while (!shadowOf(instance).isStoppedBySelf() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(service.getSimpleName() + " did not finish", shadowOf(instance).isStoppedBySelf());
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return instance;
    }
}
