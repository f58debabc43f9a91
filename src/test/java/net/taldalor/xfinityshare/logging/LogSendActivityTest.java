/*
 * Starts LogSendActivity from a bare Activity and lets it write the device log. It then checks
 * that the chooser the activity launches wraps a plain-text send whose attached file sits directly
 * in external storage and contains a line the test logged.
 */
package net.taldalor.xfinityshare.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Log sending: the device's log is written to external storage and offered to a send chooser. */
@RunWith(RobolectricTestRunner.class)
public class LogSendActivityTest {

    @Test
    public void theLogIsOfferedToASendChooser() throws Exception {
        // External storage is reported as mounted, so the screen has somewhere to write the log
        // file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A known warning line goes into the log, so its presence in the written file can be
        // checked.
        android.util.Log.w("LogSendActivityTest", "a line in the device's log");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LogSendActivity.startActivity(from);
        LogSendActivity screen = Robolectric.buildActivity(LogSendActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // For up to 10 s, the test sleeps 20 ms at a time and drains the main looper, stopping
        // once the screen is finishing; sleeping lets other threads progress, and idling runs
        // whatever they post back.
        for (long end = System.currentTimeMillis() + 10000; !screen.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        File log = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(Environment.getExternalStorageDirectory(), log.getParentFile());
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("a line in the device's log"));
        assertTrue(screen.isFinishing());
    }
}
