package net.taldalor.xfinityshare;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

/** Test helper: the app's dialogs (DialogBuilder) on a screen, found by their request code. */
public final class AppDialogs {

    private AppDialogs() {
    }

    /** The dialog with this request code shown by the activity or one of its fragments, or null. */
    public static DialogFragment shown(FragmentActivity activity, int requestCode) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getSupportFragmentManager(), requestCode);
    }

    private static DialogFragment find(FragmentManager manager, int requestCode) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment && fragment.getArguments() != null
                    && fragment.getArguments().getInt("request_code", -1) == requestCode) {
                return (DialogFragment) fragment;
            }
            DialogFragment child = find(fragment.getChildFragmentManager(), requestCode);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Taps the positive button of the dialog with this request code. */
    public static void confirm(FragmentActivity activity, int requestCode) {
        DialogFragment dialog = shown(activity, requestCode);
        assertNotNull("no dialog " + requestCode, dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
