/*
 * Shows an alert dialog with one to three buttons through the platform fragment manager, built
 * from an argument bundle whose keys are OTTDM constants. A target fragment, or failing that the
 * hosting activity, becomes the listener for button clicks and the back key, found both when the
 * target is set and on each attach. onCreateDialog turns the label count into positive, negative
 * and neutral buttons, inflates the dlg layout, and fills its content panel with either a custom
 * layout or a preset message view. The stored request code travels with every button callback.
 */
package net.taldalor.xfinityshare.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.view.TextView_PBA;

public class ButtonedDialogNew extends android.app.DialogFragment {

    private static final String TAG = ButtonedDialogNew.class.getSimpleName();
    /**
     * 0 until setTargetFragment, the target's request code or the EXTRA_REQUEST_CODE argument
     * replaces it.
     */
    private int REQ_CODE;
    private DialogBtnClickListener mListener;

    public ButtonedDialogNew() {
        REQ_CODE = 0;
    }

    /**
     * Package-private, so it is created only from this package, by DialogBuilder or OTTDM, whose
     * bundle supplies every key onCreateDialog reads.
     */
    static ButtonedDialogNew newInstance(Bundle args) {
        ButtonedDialogNew ia = new ButtonedDialogNew();
        ia.setArguments(args);
        return ia;
    }


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        // If the fragment does not implement the interface, the warning is logged and the target
        // is still passed to the framework, just without a listener.
        try {
            mListener = (DialogBtnClickListener) fragment;
            REQ_CODE = requestCode;
        } catch (ClassCastException classEx) {
            Log.w(TAG, "Fragment setting itself as target must implement DialogBtnClickListener", classEx);
        }
        super.setTargetFragment(fragment, requestCode);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Resolving again here restores the listener after recreation or reattachment, since
        // onDetach clears it; a target fragment takes precedence over the activity.
        if (getTargetFragment() != null) {
            try {
                mListener = (DialogBtnClickListener) getTargetFragment();
                REQ_CODE = getTargetRequestCode();
            } catch (ClassCastException classEx) {
                Log.w(TAG, "Fragment setting itself as target must implement DialogBtnClickListener", classEx);
            }
        } else {
            try {
                mListener = (DialogBtnClickListener) activity;
                // Without a target the request code can only come from the arguments, where
                // DialogBuilder.show stores it.
                REQ_CODE = getArguments().getInt(OTTDM.EXTRA_REQUEST_CODE);
            } catch (ClassCastException castEx) {
                Log.w(TAG, "Activity hosting DialogFragment must implement DialogBtnClickListener", castEx);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence message = getArguments().getCharSequence(OTTDM.EXTRA_MESSAGE);
        int title = getArguments().getInt(OTTDM.EXTRA_TITLE);
        final int contentViewId = getArguments().getInt(OTTDM.EXTRA_CONTENT_VIEW);
        final int[] labels = getArguments().getIntArray(OTTDM.EXTRA_BUTTON_LABELS);
        int icon = getArguments().getInt(OTTDM.EXTRA_ICON);
        boolean cancellable = getArguments().getBoolean(OTTDM.EXTRA_CANCELLABLE, false);
        boolean isCancellableOTO = getArguments().getBoolean(OTTDM.EXTRA_CANCELLABLE_OTO, false);
        // One label gives only a positive button, two add a negative, three add a neutral; labels
        // are taken in that order from the start of the array.
        final OTTDM.DIALOG_TYPE type = OTTDM.getDialogType(labels.length);

        /* Setup click listeners */
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
            .setPositiveButton(labels[0], new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                if (mListener != null) {
                  mListener.onDialogPositiveBtnClick(ButtonedDialogNew.this, REQ_CODE);
                }
              }
            });

        /* Add negative button if it's a two or three button dialog */
        if (type == OTTDM.DIALOG_TYPE.TWO_BUTTON || type == OTTDM.DIALOG_TYPE.THREE_BUTTON) {
          builder.setNegativeButton(labels[1], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              if (mListener != null) {
                mListener.onDialogNegativeBtnClick(ButtonedDialogNew.this, REQ_CODE);
              }
            }
          });
        }

        /* Add neutral button if it's a three button dialog. */
        if (type == OTTDM.DIALOG_TYPE.THREE_BUTTON) {
          builder.setNeutralButton(labels[2], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              if (mListener != null) {
                mListener.onDialogNeutralBtnClick(ButtonedDialogNew.this, REQ_CODE);
              }
            }
          });
        }



        LayoutInflater inflater = getActivity().getLayoutInflater();
        View mainView = inflater.inflate(R.layout.dlg, null);

        View contentView;
        builder.setView(mainView);

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {

              boolean intercepted = false;

              // Consuming the back key's down event means the listener decides what a back press
              // does; other keys return false and are handled normally.
              if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK) {
                if (mListener != null) {
                  mListener.onBackPressed(ButtonedDialogNew.this);
                }
                intercepted = true;
              }

              return intercepted;
            }
        });

        ViewGroup contentPanel = (ViewGroup) mainView.findViewById(R.id.content_panel);

        // A custom layout needs a TextView_PBA with id message only when a non-empty message is
        // passed, and that view shows the message parsed as HTML.
        if (contentViewId != 0) {
          Log.d("test", "+++ Inflating layout from custom view");

          contentView = inflater.inflate(contentViewId, null);
          if (message != null && message.length() > 0) {

            TextView_PBA msgTV = (TextView_PBA) contentView.findViewById(R.id.message);
            msgTV.setText(Html.fromHtml(message.toString()));
          } else {
            // leave it free to the user to set the text manually
          }

          contentPanel.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        } else {

          Log.d("test", "+++ Inflating preset view and setting message");

          // The preset view shows the message as HTML with clickable links.
          TextView msgTV = (TextView) inflater.inflate(R.layout.ottdlg_msg_txt, null);
          msgTV.setText(Html.fromHtml(message.toString()));
          msgTV.setMovementMethod(LinkMovementMethod.getInstance());
          contentPanel.addView(msgTV, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A title resource of 0 hides the title panel; otherwise the icon, if non-zero, is drawn
        // to the left of the title text.
        if (title != 0) {
          mainView.findViewById(R.id.title_panel).setVisibility(View.VISIBLE);
          TextView tv = (TextView) mainView.findViewById(R.id.ottdlg_title);
          tv.setText(getResources().getString(title));
          tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        } else {
          mainView.findViewById(R.id.title_panel).setVisibility(View.GONE);
        }

        builder.setCancelable(cancellable);
        AlertDialog aDialog = builder.create();
        // Cancelling on outside touch is a property of the created dialog, so it is applied after
        // create; both flags are false unless the arguments set them.
        aDialog.setCanceledOnTouchOutside(isCancellableOTO);

        return aDialog;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached host; later clicks do nothing
        // until the next attach.
        mListener = null;
    }


    /**
     * Parameters use the platform DialogFragment, so this interface is implemented by platform
     * fragments or activities hosting ButtonedDialogNew.
     */
    public interface DialogBtnClickListener {
        void onDialogPositiveBtnClick(DialogFragment dialogFragment, int REQ_CODE);

        void onDialogNegativeBtnClick(DialogFragment dialogFragment, int REQ_CODE);

        void onDialogNeutralBtnClick(DialogFragment dialogFragment, int REQ_CODE);

        void onBackPressed(DialogFragment dialogFragment);
    }
}
