package com.google.android.gms.iid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The push token the app registers with its server stays the same for the install. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstanceIDTest {

    @Test
    public void tokenStaysForTheInstallAndDiffersPerSender() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        String token = InstanceID.getInstance(context).getToken("1234", "GCM", null);

        assertEquals(token, InstanceID.getInstance(context).getToken("1234", "GCM", null));
        String other = InstanceID.getInstance(context).getToken("5678", "GCM", null);
        assertNotEquals(token, other);
        assertEquals(token.split(":")[0], other.split(":")[0]);
    }

    @Test(expected = IOException.class)
    public void noSenderGetsNoToken() throws IOException {
        InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("", "GCM", null);
    }
}
