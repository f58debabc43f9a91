/*
 * Robolectric tests of XShareVideoPlayerActivity. The first opens album 2 of a CloudLibrary on the
 * backend rule and taps VID_1.mp4 to get the intent the album starts. It then checks that the
 * VideoView was given that intent's URI and is in the START state, and that the URI alone streams
 * the expected bytes. The second removes the network and starts the player on a cloud-style link,
 * expecting it to finish with the no-network toast.
 */
package net.taldalor.xfinityshare.streaming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.VideoView;

import java.io.InputStream;
import java.net.URL;

import net.taldalor.xfinityshare.CloudLibrary;
import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.common.ui.AlbumScreen;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The video player an album opens, on the video's cloud link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class XShareVideoPlayerActivityTest {

    /**
     * A JUnit rule field, so each test gets its own backend lifecycle, and the library in the
     * first test is built on it.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void theTappedVideoPlaysFromItsLink() throws Exception {
        CloudLibrary library = new CloudLibrary(backend);
        // The intent is taken from the album screen's tap rather than built by hand, so its data
        // string is whatever link the album hands the player.
        Intent intent = AlbumScreen.tap(AlbumScreen.open(library, 2), "VID_1.mp4");

        XShareVideoPlayerActivity player = Robolectric.buildActivity(XShareVideoPlayerActivity.class, intent).setup().get();

        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoview));
        // The player must pass the intent's URI through unchanged, and the state check confirms
        // start() was called after setVideoURI.
        assertEquals(intent.getDataString(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // A player has no way to add the app's token: the link itself opens the video.
        try (InputStream media = new URL(intent.getDataString()).openStream()) {
            // The whole stream is read with IOUtils and compared with CloudLibrary.VIDEO, so a
            // truncated or different body fails the test.
            assertArrayEquals(CloudLibrary.VIDEO, IOUtils.toByteArray(media));
        }
    }

    @Test
    public void offlineACloudVideoIsRefused() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting a null active NetworkInfo makes the shadowed ConnectivityManager report no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XShareVideoPlayerActivity.class)
                .setData(android.net.Uri.parse("http://127.0.0.1/xcloud/files/f/media"));

        XShareVideoPlayerActivity player = Robolectric.buildActivity(XShareVideoPlayerActivity.class, intent).setup().get();

        assertTrue(player.isFinishing());
        // The refusal is a toast, not a dialog, and it is shown before or while the activity
        // finishes during setup().
        assertEquals(player.getString(R.string.error_no_network), ShadowToast.getTextOfLatestToast());
    }
}
