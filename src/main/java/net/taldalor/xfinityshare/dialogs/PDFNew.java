/*
 * Builds an indeterminate, dark-themed progress dialog for the framework DialogFragment. A
 * newInstance factory stores the message and cancel flags in the arguments Bundle, and
 * onCreateDialog reads them back when the fragment creates its dialog. The settings therefore live
 * in the Bundle the framework keeps with the fragment, not in instance fields.
 */
package net.taldalor.xfinityshare.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Progress Dialog Fragment
 */
public class PDFNew extends DialogFragment {

    /**
     * Bundle keys shared by the factories and onCreateDialog; PDFOld uses the same strings.
     */
    private static final String EXTRA_MESSAGE = "net.taldalor.ottview.dialog.msg";
    private static final String EXTRA_CANCELLABLE = "net.taldalor.ottview.dialog.iscancellable";
    private static final String EXTRA_CANCELLABLE_ONTOUCH_OUTSIDE = "net.taldalor.ottview.dialog.iscancellableOnTouchOutside";

    /**
     * Leaves the touch-outside key unset, so onCreateDialog falls back to isCancelable for it.
     */
    static PDFNew newInstance(String msg, boolean isCancelable) {
        PDFNew pdf = new PDFNew();
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, msg);
        args.putBoolean(EXTRA_CANCELLABLE, isCancelable);
        pdf.setArguments(args);
        return pdf;
    }
    
    static PDFNew newInstance(String msg, boolean isCancelable, boolean cancelableOnTouchOutside) {
        PDFNew pdf = new PDFNew();
        Bundle args = new Bundle();
        args.putString(EXTRA_MESSAGE, msg);
        args.putBoolean(EXTRA_CANCELLABLE, isCancelable);
        args.putBoolean(EXTRA_CANCELLABLE_ONTOUCH_OUTSIDE, cancelableOnTouchOutside);
        pdf.setArguments(args);
        return pdf;
    }

    /**
     * The arguments Bundle must have been set by a newInstance factory, because getArguments() is
     * dereferenced without a null check.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String msg = getArguments().getString(EXTRA_MESSAGE);
        final boolean isCancelable = getArguments().getBoolean(EXTRA_CANCELLABLE);
        // Defaults to isCancelable when the key is absent: newInstance("Loading", false) gives a
        // dialog that ignores both Back and outside touches.
        final boolean isCancelableOnTouchOutside = getArguments().getBoolean(EXTRA_CANCELLABLE_ONTOUCH_OUTSIDE, isCancelable);

        ProgressDialog pd = new ProgressDialog(getActivity(), AlertDialog.THEME_HOLO_DARK);
        pd.setMessage(msg);
        pd.setIndeterminate(true);
        // When the dialog is not cancelable, this listener returns true for the Back key, marking
        // the press as handled, and false for every other key, so those keys still pass through.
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
