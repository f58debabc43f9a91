/*
 * Walks the rating prompt through HomeActivity. Setup saves a config whose policy sets the
 * share-from-camera-roll limit to 2, a back-off multiplier of 2 and at most 3 prompts, then builds
 * Home. shareThenReturn clicks share and cycles Home through stop and restart, returning the
 * prompt's dialog if one is shown, and answer clicks one of its buttons. The DB is closed after
 * each test.
 */
package net.taldalor.xfinityshare.appirator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.ui.HomeActivity;
import net.taldalor.xfinityshare.db.DBFactory;
import net.taldalor.xfinityshare.parser.GetConfigParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The rating prompt: Home's stream, share and cast buttons count visits; once a count reaches the
 * configured policy's limit, Home shows the prompt when it starts, and handles its three answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class AppiratorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> home;

    @Before
    public void configure() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String config = "{\"version\":\"1\",\"services\":[],\"appiraterInfo\":{\"policy\":{\"saveAndShareCount\":9,"
                + "\"shareFromCameraRollCount\":2,\"castToTVCount\":9},\"backOffMultiplier\":2,\"shouldPrompt\":true,\"maxPrompts\":3}}";
        // The config is parsed and saved before Home is built, so these limits are in place from
        // Home's first start.
        DBFactory.getEntitlementDB(app).saveAPIInfo(
                new GetConfigParser().parse(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8))));
        home = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    @After
    public void closeDB() {
        DBFactory.flagDBToCleanUp();
        DBFactory.closeDB();
    }

    /** Shares as many times as given, then brings Home back to the front; the prompt it shows, or null. */
    private AlertDialog shareThenReturn(int times) {
        for (int i = 0; i < times; i++) {
            home.get().findViewById(R.id.share).performClick();
        }
        // The prompt is shown when Home starts, so Home is taken to the background and back;
        // idling the looper lets the dialog fragment attach before it is looked up by
        // AppiratorManager's simple class name.
        home.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment prompt = (DialogFragment) home.get().getSupportFragmentManager()
                .findFragmentByTag(AppiratorManager.class.getSimpleName());
        return prompt == null || !prompt.isAdded() ? null : (AlertDialog) prompt.getDialog();
    }

    private void answer(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void promptAtTheLimitThenRemindLaterDoublesItAndRateNowOpensTheStore() {
        // One share is below the limit of 2; the second reaches it and the prompt shows.
        assertNull(shareThenReturn(1));
        AlertDialog prompt = shareThenReturn(1);
        assertNotNull(prompt);

        // Remind later doubles the limit to 4: three more shares show nothing and a fourth brings
        // the prompt back.
        answer(prompt, DialogInterface.BUTTON_NEUTRAL);
        assertNull(shareThenReturn(3));
        prompt = shareThenReturn(1);
        assertNotNull(prompt);

        // Rate now opens the store listing for this package through a market VIEW intent, and
        // twenty more shares show no prompt.
        answer(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertNull(shareThenReturn(20));
    }

    @Test
    public void noThanksStopsThePrompt() {
        shareThenReturn(1);
        // No thanks on the prompt the second share brings stops it for good, even after twenty
        // more shares.
        answer(shareThenReturn(1), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shareThenReturn(20));
    }
}
