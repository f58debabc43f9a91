package net.taldalor.xfinityshare.gcm;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only device condition: Play services installed and up to date (Robolectric's device has none, which the
 * library reports as SERVICE_MISSING). Use with {@code @Config(shadows = PlayServicesInstalled.class,
 * instrumentedPackages = "com.google.android.gms.common")}.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class PlayServicesInstalled {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minVersion) {
        return ConnectionResult.SUCCESS;
    }
}
