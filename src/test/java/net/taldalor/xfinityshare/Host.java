package net.taldalor.xfinityshare;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

    /**
     * Gives the device the part of its media store that a camera intent uses: on Android 11 and later a
     * file uri handed to the camera (by an app that targets an older SDK) is scanned into a content uri.
     */
    public static void installMediaStore() {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The media store's file scan: each file gets a content uri of its own. */
    public static class MediaScanner extends ContentProvider {
        private int mScanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), ++mScanned));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Writes a small picture of the given size to the file, as the camera or gallery app hands one over. */
    public static File writePicture(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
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
