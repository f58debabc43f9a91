package net.taldalor.xfinityshare.settings;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.ui.base.RequestPermissionHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: opens the settings holder as the host starts it (the app's critical permissions granted),
 * and does what the user does on it: a tap on a preference row, a dialog's first button.
 */
final class SettingsScreens {

    private SettingsScreens() {
    }

    static SettingsScreenHolderActivity open(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(RequestPermissionHelper.XSharePermission.ALL_CRITICAL_PERMISSIONS.getPermissions());
        SettingsScreenHolderActivity screen =
                Robolectric.buildActivity(SettingsScreenHolderActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(Activity screen) {
        return (T) screen.getFragmentManager().findFragmentById(R.id.settingsfragmentHolder);
    }

    /** Taps the row of the preference with this key, as the preference list hands the tap on. */
    static Preference tap(PreferenceFragment fragment, int key) {
        Preference preference = fragment.findPreference(fragment.getString(key));
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return preference;
            }
        }
        fail("no row for " + fragment.getString(key));
        return null;
    }

    /** The app's message dialog now showing, or null; its message is in its arguments. */
    static DialogFragment dialog(Activity screen) {
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() instanceof AlertDialog) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    static CharSequence message(DialogFragment dialog) {
        return dialog.getArguments().getCharSequence("message");
    }

    static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pressOk(DialogFragment dialog) {
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
