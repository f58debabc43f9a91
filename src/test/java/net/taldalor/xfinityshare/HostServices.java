package net.taldalor.xfinityshare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Test helper: runs the services the app started with startService, as the host would. Each intent
 * started for a service class gets a new instance (onCreate, onStartCommand); the main looper runs
 * until the service stops itself (its events posted to the main thread arrive meanwhile), then it is
 * destroyed.
 */
public final class HostServices {

    private final Set<Intent> mRun = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());

    /** Runs each intent started for the class and not run yet; returns how many ran. */
    public int run(Class<? extends Service> type) {
        int count = 0;
        for (Intent intent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())) {
            if (type.getName().equals(intent.getComponent().getClassName()) && mRun.add(intent)) {
                final ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
                service.startCommand(0, 1);
                assertTrue(type.getSimpleName() + " did not finish", await(new BooleanSupplier() {
                    @Override
                    public boolean getAsBoolean() {
                        return shadowOf(service.get()).isStoppedBySelf();
                    }
                }));
                service.destroy();
                count++;
            }
        }
        return count;
    }

    /**
     * True once the condition holds (within 20 s), running the main looper while it waits; its clock
     * moves on with the time waited, so delayed posts run too.
     */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
