/*
 * Builds the same indeterminate, dark-themed progress dialog as PDFNew, but on the support-library
 * DialogFragment, so it can be shown through a support FragmentManager. A newInstance factory
 * packs the message and cancel flags into the arguments Bundle. onCreateDialog unpacks them to
 * configure the ProgressDialog, so the settings travel with the fragment's arguments rather than
 * its fields.
 */
package net.taldalor.xfinityshare.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

/**
 * Progress Dialog Fragment
 */
public class PDFOld extends DialogFragment {

    /**
     * Identical key strings to PDFNew, so the argument format is the same for both fragments.
     */
    private static final String EXTRA_MESSAGE = "net.taldalor.ottview.dialog.msg";
    private static final String EXTRA_CANCELLABLE = "net.taldalor.ottview.dialog.iscancellable";
    private static final String EXTRA_CANCELLABLE_ONTOUCH_OUTSIDE = "net.taldalor.ottview.dialog.iscancellableOnTouchOutside";

    /**
     * Omits the touch-outside flag; onCreateDialog then reuses isCancelable for it.
     */
    static PDFOld newInstance(String msg, boolean isCancelable) {
        PDFOld pdf = new PDFOld();
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, msg);
        args.putBoolean(EXTRA_CANCELLABLE, isCancelable);
        pdf.setArguments(args);
        return pdf;
    }

    static PDFOld newInstance(String msg, boolean isCancelable, boolean cancelableOnTouchOutside) {
        PDFOld pdf = new PDFOld();
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, msg);
        args.putBoolean(EXTRA_CANCELLABLE, isCancelable);
        args.putBoolean(EXTRA_CANCELLABLE_ONTOUCH_OUTSIDE, cancelableOnTouchOutside);
        pdf.setArguments(args);
        return pdf;
    }


    /**
     * Relies on a factory having set the arguments; constructing the fragment directly leaves
     * getArguments() null here.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String msg = getArguments().getString(EXTRA_MESSAGE);
        final boolean isCancelable = getArguments().getBoolean(EXTRA_CANCELLABLE);
        // Absent key means newInstance(msg, true) yields a dialog that also closes on outside
        // touches.
        final boolean isCancelableOnTouchOutside = getArguments().getBoolean(EXTRA_CANCELLABLE_ONTOUCH_OUTSIDE, isCancelable);

        ProgressDialog pd = new ProgressDialog(getActivity(), AlertDialog.THEME_HOLO_DARK);
        pd.setMessage(msg);
        pd.setIndeterminate(true);
        // Non-cancelable dialogs consume Back presses by returning true only for KEYCODE_BACK,
        // leaving all other keys unhandled.
        if (!isCancelable) {
            pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        pd.setCancelable(isCancelable);
        pd.setCanceledOnTouchOutside(isCancelableOnTouchOutside);
        return pd;
    }

}
