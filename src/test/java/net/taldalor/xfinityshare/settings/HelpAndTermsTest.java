/*
 * Opens the settings holder on its home, terms and help screens and taps entries. Robolectric's
 * record of the next started activity shows which address each entry asked to view; opened also
 * asserts that the intent is ACTION_VIEW. The expected addresses come from string resources and
 * ConfigStub. With no active network, the FAQ entry starts nothing and shows a no-network toast.
 * InfoPage is built directly, with and without a url extra, to check that it loads the address it
 * is given or else finishes.
 */
package net.taldalor.xfinityshare.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceFragment;
import android.webkit.WebView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.application.BehindExpiryApp;
import net.taldalor.xfinityshare.common.http.StandInBackend;
import net.taldalor.xfinityshare.login.utilities.ConfigStub;
import net.taldalor.xfinityshare.ui.base.RequestPermissionHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Help and terms: each entry opens its page's address for viewing; offline it says so instead. InfoPage shows a page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindExpiryApp.class)
public class HelpAndTermsTest {

    /**
     * A JUnit rule, so each test starts against its own backend.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    private Application app;

    @Before
    public void signIn() {
        // Each test runs signed in as alice.
        app = RuntimeEnvironment.getApplication();
        backend.signIn("alice@example.com");
    }

    @Test
    public void termsFromTheHomeAndHelpOpenTheirPages() {
        // Tapping terms on the home starts another holder activity. Its recorded intent is then
        // opened to reach the terms screen.
        SettingsScreenHolderActivity home = SettingsScreens.open(new Intent(app, SettingsScreenHolderActivity.class));
        SettingsScreens.tap(SettingsScreens.<PreferenceFragment>shown(home), R.string.setting_termsPolicies);
        Intent termsScreen = shadowOf(home).getNextStartedActivity();

        PreferenceFragment terms = SettingsScreens.shown(SettingsScreens.open(termsScreen));
        // Each entry's address is compared with its source: two string resources and the
        // media-sharing address from ConfigStub.
        assertEquals(app.getString(R.string.about_terms_url), opened(terms, R.string.setting_terms_license_agreement));
        assertEquals(app.getString(R.string.about_privacy_url), opened(terms, R.string.setting_terms_privacy_policy));
        assertEquals(ConfigStub.getMediaSharingURL(app), opened(terms, R.string.setting_terms_media_sharing));

        PreferenceFragment help = SettingsScreens.shown(SettingsScreens.open(SettingsScreenHolderActivity.getHelpSettingsIntent(app)));
        assertEquals(ConfigStub.getFAQURL(app), opened(help, R.string.setting_help_share_faq));
        // The FAQ address is checked to be non-empty, so the equality above cannot pass on two
        // empty values.
        assertFalse(ConfigStub.getFAQURL(app).isEmpty());
    }

    @Test
    public void offlineNoPageOpensAndTheScreenSaysSo() {
        PreferenceFragment help = SettingsScreens.shown(SettingsScreens.open(SettingsScreenHolderActivity.getHelpSettingsIntent(app)));
        // The network is cleared only after the help screen has opened, so only the tap sees the
        // device offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        SettingsScreens.tap(help, R.string.setting_help_share_faq);
        // getNextStartedActivity returns null when nothing was started; that is how this test
        // shows that no page opened.
        assertNull(shadowOf(help.getActivity()).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoPageShowsTheAddressItIsGivenAndClosesWithout() {
        // InfoPage is built directly rather than through SettingsScreens, so the critical
        // permissions are granted here by hand.
        shadowOf(app).grantPermissions(RequestPermissionHelper.XSharePermission.ALL_CRITICAL_PERMISSIONS.getPermissions());
        InfoPage page = Robolectric.buildActivity(InfoPage.class,
                new Intent(app, InfoPage.class).putExtra("url", "https://www.example.com/faq")).setup().get();
        // The WebView shadow records the last address loaded, which must be the url extra
        // unchanged.
        assertEquals("https://www.example.com/faq", shadowOf((WebView) page.findViewById(R.id.infoweb)).getLastLoadedUrl());
        assertFalse(page.isFinishing());

        // Without the url extra, the page finishes itself during setup.
        assertTrue(Robolectric.buildActivity(InfoPage.class, new Intent(app, InfoPage.class)).setup().get().isFinishing());
    }

    /** Taps the entry and returns the address of the page it asked to view. */
    private static String opened(PreferenceFragment screen, int key) {
        // getNextStartedActivity consumes the intent it returns, so each call of opened sees only
        // the start caused by its own tap; the address returned is that intent's data.
        SettingsScreens.tap(screen, key);
        Intent view = shadowOf(screen.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }
}
