/*
 * Shows an alert dialog with one to three buttons through the support-library fragment manager,
 * configured entirely from an argument bundle keyed by OTTDM constants. The listener for button
 * and back-key callbacks is resolved in setTargetFragment and again in onAttach, preferring a
 * target fragment over the hosting activity, and is cleared in onDetach. onCreateDialog reads the
 * arguments, picks the button count with OTTDM.getDialogType, inflates the dlg layout and fills
 * its content and title panels. Each callback carries the stored request code so one listener can
 * tell dialogs apart.
 */
package net.taldalor.xfinityshare.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.taldalor.xfinityshare.R;
import net.taldalor.xfinityshare.request.GetConfigAPI;
import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.view.TextView_PBA;

/**
 * Buttoned dialog built on the support library {@link DialogFragment}.
 */
public class ButtonedDialogCompat extends DialogFragment {
  private static final String TAG = ButtonedDialogCompat.class.getSimpleName();

  private int REQ_CODE;
  /**
   * Null when the target or host does not implement the interface, and after onDetach; every
   * callback checks for null, so clicks then do nothing.
   */
  private DialogBtnClickListener mListener;
  public ButtonedDialogCompat(){
    REQ_CODE = 0;
  }

  public static ButtonedDialogCompat newInstance(Bundle args){
    ButtonedDialogCompat ia = new ButtonedDialogCompat();
    ia.setArguments(args);
    return ia;
  }


  @Override
  public void onCreate(Bundle savedInstance){
    super.onCreate(savedInstance);
  }

  @Override
  public void setTargetFragment(Fragment fragment, int requestCode) {
    // The cast comes before the super call so the listener is known at once; on ClassCastException
    // the target is still registered with the framework, only without callbacks.
    try{
      mListener = (DialogBtnClickListener) fragment;
      REQ_CODE = requestCode;
    }catch (ClassCastException classEx){
      Log.w(TAG, "Fragment setting itself as target must implement DialogBtnClickListener", classEx);
    }
    super.setTargetFragment(fragment, requestCode);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Runs again after recreation, when mListener and REQ_CODE are back at their defaults; a
    // target fragment wins, and its request code then comes from the framework rather than the
    // arguments.
    if(getTargetFragment() != null){
      try{
        mListener = (DialogBtnClickListener) getTargetFragment();
        REQ_CODE = getTargetRequestCode();
      }catch (ClassCastException classEx){
        Log.w(TAG, "Fragment setting itself as target must implement DialogBtnClickListener", classEx);
      }
    }else{
      // With no target, the activity is the listener and the request code is the
      // EXTRA_REQUEST_CODE value DialogBuilder.show puts in the arguments, or 0 if it is absent.
      try{
        mListener = (DialogBtnClickListener) activity;
        REQ_CODE = getArguments().getInt(OTTDM.EXTRA_REQUEST_CODE);
      }catch (ClassCastException castEx){
        Log.w(TAG, "Activity hosting DialogFragment must implement DialogBtnClickListener", castEx);
      }
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    CharSequence message    = getArguments().getCharSequence(OTTDM.EXTRA_MESSAGE);
    int title               = getArguments().getInt(OTTDM.EXTRA_TITLE);
    final int contentViewId = getArguments().getInt(OTTDM.EXTRA_CONTENT_VIEW);
    final int[] labels      = getArguments().getIntArray(OTTDM.EXTRA_BUTTON_LABELS);
    int icon                = getArguments().getInt(OTTDM.EXTRA_ICON);
    boolean cancellable     = getArguments().getBoolean(OTTDM.EXTRA_CANCELLABLE, false);
    boolean isCancellableOTO = getArguments().getBoolean(OTTDM.EXTRA_CANCELLABLE_OTO, false);
    final AlertDialog aDialog;
    // Two labels, for example, give TWO_BUTTON, so labels[0] goes on the positive and labels[1] on
    // the negative button; OTTDM.getDialogType maps any count outside 1 to 3 to THREE_BUTTON.
    final OTTDM.DIALOG_TYPE type    = OTTDM.getDialogType(labels.length);

    /* Setup click listeners */
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
            .setPositiveButton(labels[0], new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                if(mListener != null){
                  mListener.onDialogPositiveBtnClick(ButtonedDialogCompat.this, REQ_CODE);
                }
              }
            });

    /* Add negative button if it's a two or three button dialog */
    if(type == OTTDM.DIALOG_TYPE.TWO_BUTTON || type == OTTDM.DIALOG_TYPE.THREE_BUTTON){
      builder.setNegativeButton(labels[1], new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          if(mListener != null){
            mListener.onDialogNegativeBtnClick(ButtonedDialogCompat.this, REQ_CODE);
          }
        }
      });
    }

    /* Add neutral button if it's a three button dialog. */
    if(type == OTTDM.DIALOG_TYPE.THREE_BUTTON){
      builder.setNeutralButton(labels[2], new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          if(mListener != null){
            mListener.onDialogNeutralBtnClick(ButtonedDialogCompat.this, REQ_CODE);
          }
        }
      });
    }

    LayoutInflater inflater = getActivity().getLayoutInflater();
    final View mainView = inflater.inflate(R.layout.dlg, null);
    View contentView;

    builder.setView(mainView);
    ViewGroup contentPanel = (ViewGroup) mainView.findViewById(R.id.content_panel);

    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {

        boolean intercepted = false;

        // Only the down event of the back key is handled, and returning true consumes it here
        // before the dialog's own key handling sees it.
        if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK){
          if(mListener != null){
            mListener.onBackPressed(ButtonedDialogCompat.this);
          }
          intercepted = true;
        }

        return intercepted;

      }
    });

    // A custom layout given a non-empty message must contain a TextView_PBA with id message, which
    // gets the message parsed as HTML; with no message the layout's own text is kept.
    if(contentViewId != 0){
      contentView = inflater.inflate(contentViewId, null);
      if(message != null && message.length() > 0){
        TextView_PBA msgTV = (TextView_PBA) contentView.findViewById(R.id.message);
        msgTV.setText(Html.fromHtml(message.toString()));

      }else{
        // leave it free to the user to set the text manually
      }

      contentPanel.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }else{

      TextView msgTV = (TextView) inflater.inflate(R.layout.ottdlg_msg_txt, null);
      msgTV.setText(Html.fromHtml(message.toString()));
      // LinkMovementMethod makes links in the HTML message respond to taps.
      msgTV.setMovementMethod(LinkMovementMethod.getInstance());
      contentPanel.addView(msgTV, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // Title 0 hides the whole title panel; otherwise the icon is drawn left of the title text, and
    // icon 0 draws none.
    if(title != 0){
      mainView.findViewById(R.id.title_panel).setVisibility(View.VISIBLE);
      TextView tv = (TextView) mainView.findViewById(R.id.ottdlg_title);
      tv.setText(getResources().getString(title));
      tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }else{
      mainView.findViewById(R.id.title_panel).setVisibility(View.GONE);
    }

    builder.setCancelable(cancellable);
    aDialog = builder.create();
    // Touch-outside cancelling is set on the created dialog, not the builder; both flags default
    // to false when the arguments lack them.
    aDialog.setCanceledOnTouchOutside(isCancellableOTO);

    aDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        try {
          // The button panel's views exist only once shown; the child at index 1 is removed when
          // GetConfigAPI reports language en, the one at index 2 otherwise, and the rest are
          // centered. Any exception is swallowed, leaving the panel unchanged.
          if (type == OTTDM.DIALOG_TYPE.THREE_BUTTON) {
            LinearLayout buttonPanel = (LinearLayout) aDialog.findViewById(R.id.buttonPanel);
            String dilaogLanguge = GetConfigAPI.getLanguage(getContext());
            if (dilaogLanguge.equalsIgnoreCase("en")){
              buttonPanel.removeView(buttonPanel.getChildAt(1));
            }else{
              buttonPanel.removeView(buttonPanel.getChildAt(2));
            }
            buttonPanel.setGravity(Gravity.CENTER);
          }
        }catch (Exception ex){
        }
      }
    });

    return aDialog;
  }


  @Override
  public void onDetach() {
    super.onDetach();
    // Drops the reference to the detached host; callbacks stay silent until onAttach resolves the
    // listener again.
    mListener = null;
  }


  public interface DialogBtnClickListener {
    void onDialogPositiveBtnClick(DialogFragment dialogFragment, int REQ_CODE);

    void onDialogNegativeBtnClick(DialogFragment dialogFragment, int REQ_CODE);

    void onDialogNeutralBtnClick(DialogFragment dialogFragment, int REQ_CODE);

    void onBackPressed(DialogFragment dialogFragment);

  }
}
