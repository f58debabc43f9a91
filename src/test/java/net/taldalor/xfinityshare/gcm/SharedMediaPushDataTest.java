/*
 * Round-trips SharedMediaPushData through a Bundle written to a Parcel and read back, as when it
 * travels in a notification's intent. It then checks which fields survive the trip and how the
 * push type is interpreted on the other side.
 */
package net.taldalor.xfinityshare.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A share push as it travels in the notification's intents to NotificationDelegateActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedMediaPushDataTest {

    private static SharedMediaPushData throughIntent(SharedMediaPushData data) {
        Parcel parcel = Parcel.obtain();
        data.toBundle().writeToParcel(parcel, 0);
        // The read position is reset to 0, so the Bundle is read from where writing began.
        parcel.setDataPosition(0);
        Bundle bundle = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return SharedMediaPushData.fromBundle(bundle);
    }

    @Test
    public void pushTypeBecomesTheDetailsScreenTypeAfterTheTrip() {
        SharedMediaPushData push = new SharedMediaPushData();
        push.setType("VSS");
        push.setEventGUID("event-1");
        push.setMediaSrc("mms");
        push.setTimeStamp(1500L);
        push.setCategory("ugc-share");
        SharedMediaPushData read = throughIntent(push);
        // After the trip, type VSS reads as VIDEO_SHARE, and PS further down reads as PHOTO_SHARE;
        // a trace ID that was never set comes back as an empty string.
        assertEquals("VIDEO_SHARE", read.getInterpretedType());
        assertEquals("event-1", read.getEventGUID());
        assertEquals("ugc-share", read.getCategory());
        assertTrue(read.isSourceMMS());
        assertEquals("", read.getTraceID());

        push.setType("PS");
        push.setMediaSrc("CAMERA_ROLL");
        assertEquals("PHOTO_SHARE", throughIntent(push).getInterpretedType());
        // The MMS flag follows the media source: mms gives true and CAMERA_ROLL gives false.
        assertFalse(push.isSourceMMS());
    }
}
