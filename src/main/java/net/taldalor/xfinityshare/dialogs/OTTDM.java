package net.taldalor.xfinityshare.dialogs;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Helper used to access the different dialogs that will be used
 * by the App. This class, internally, determines which DialogFragment
 * implementation to use.
 *
 */
class OTTDM {

  /**
   * Argument keys written by getArgumentBundle and read back by both dialog classes. Writer and
   * reader must go through these same constants.
   */
  static final String EXTRA_TITLE           = "title";
  static final String EXTRA_ICON            = "icon";
  static final String EXTRA_MESSAGE         = "message";
  static final String EXTRA_BUTTON_LABELS   = "labels";
  static final String EXTRA_REQUEST_CODE    = "request_code";
  static final String EXTRA_CONTENT_VIEW    = "content_view";
  static final String EXTRA_CANCELLABLE     = "cancellable";
  static final String EXTRA_CANCELLABLE_OTO = "cancellable_oto";

  /**
   * Method to show a progress dialog. In the case of fragment manager be passed
   * the DialogFragment will be natively used. In the case of a support fragment manager
   * instance being passed the Dialog supplied by the Support Library will be used.
   *
   * @param fragmentManager - The fragment manager to use to get the dialog fragment.
   * @param tag             - The tag to associate with the dialog fragment.
   * @param message         - The message to be displayed in the progress dialog.
   * @param isCancellable   - Boolean to indicate if the progress dialog should be cancellable.
   * @param <T>             - Generic Type value passed
   */
  static <T> void showProgressDialog(T fragmentManager, String tag, String message,
                                     boolean isCancellable) {
    // A framework manager gets PDFNew, a support manager gets PDFOld.
    if (fragmentManager instanceof FragmentManager) {
      PDFNew pdf = PDFNew.newInstance(message, isCancellable);
      pdf.show((FragmentManager) fragmentManager, tag);
    } else if (fragmentManager instanceof android.support.v4.app.FragmentManager) {
      PDFOld pdf = PDFOld.newInstance(message, isCancellable);
      pdf.show((android.support.v4.app.FragmentManager) fragmentManager, tag);
    } else {
      // Thrown for null or any other manager type.
      throw new RuntimeException();
    }
  }

  /**
   * Same dispatch as showProgressDialog, with an extra touch-outside flag.
   */
  static <T> void showCustomProgressDialog(T fm, String tag, String message, boolean isCancellable, boolean isCancellableOnTouch) {

    if (fm instanceof FragmentManager) {
      PDFNew pdf = PDFNew.newInstance(message, isCancellable, isCancellableOnTouch);
      pdf.show((FragmentManager) fm, tag);
    } else if (fm instanceof android.support.v4.app.FragmentManager) {
      PDFOld pdf = PDFOld.newInstance(message, isCancellable, isCancellableOnTouch);
      pdf.show((android.support.v4.app.FragmentManager) fm, tag);
    } else {
      throw new RuntimeException();
    }
  }

  /**
   * Method to dismiss an already shown progress dialog. The diff between this method and the
   * normal {@link android.app.DialogFragment#dismiss()} is that this method does not throw
   * an IllegalStateException if trying to perform a commit after a state has been saved.
   *
   * @param fragmentManager - The FragmentManager to be used to retrieve the progress
   *                        dialog.
   * @param tag             - The tag to retrieve the dialog fragment.
   */
  static <T> void dismissProgressDialog(T fragmentManager, String tag) {
    if (fragmentManager instanceof FragmentManager) {
      Fragment fragment;
      // Does nothing when no fragment has this tag. A fragment found under the tag must be a
      // DialogFragment or the cast fails.
      if ((fragment = ((FragmentManager) fragmentManager).findFragmentByTag(tag)) != null) {
        DialogFragment df = (DialogFragment) fragment;
        df.dismissAllowingStateLoss();
      }
    } else if (fragmentManager instanceof android.support.v4.app.FragmentManager) {
      android.support.v4.app.Fragment fragment;
      if ((fragment = ((android.support.v4.app.FragmentManager) fragmentManager).findFragmentByTag(tag)) != null) {
        android.support.v4.app.DialogFragment df = (android.support.v4.app.DialogFragment) fragment;
        df.dismissAllowingStateLoss();
      }
    } else {
      throw new RuntimeException();
    }
  }

  /**
   * Method to show a customizable dialog fragment. Depending on the fragment manager passed,
   * either {@link net.taldalor.xfinityshare.dialogs.ButtonedDialogCompat}
   * or {@link net.taldalor.xfinityshare.dialogs.ButtonedDialogNew} is used.
   *
   *        Note, although the labels parameter is defined as an array, if only one or two buttons
   *        are needed care must be taken, because only the first 1-2 elements (parsed from the start)
   *        will be counted.
   *
   * @param labels - array of labels to use. If only one or two are needed, set the first 1-2 labels.
   *
   * @param fragmentManager - The fragment manager to used to create the supporting dialog
   *                        fragment.
   * @param tag             - The tag to be associated with the dialog fragment.
   * @param title           - The title resource id for the dialog. Passing 0 will not show
   *                        a title.
   * @param icon            - The resource id of the icon to show beside the title.
   * @param message         - The message to show in the DialogFragment instance.
   * @param contentViewId   - Resource id of the alternate view to be shown.
   *                        Normally, the message is shown on the dialog as passed by the message parameter however,
   *                        if there is a need to have a more complicated view, this is the view
   *                        to use.
   * @param isCancellable   - Boolean value to indicate if the dialog should answer to a back
   *                        press signal.
   * @param cancelOto       - Boolean value to indicate if the dialog should answer to touch
   *                        outside signal.
   * @param <T>             - Generic value of objects being passed in as arguments.
   */
  static <T> void showButtonedDialog(T fragmentManager, String tag, int title,
                                     int contentViewId, int[] labels, String message, int icon,
                                     boolean isCancellable, boolean cancelOto) {
    // No request code or target fragment is set here. The listener is therefore the hosting
    // activity, and the code it receives is 0. The label count is not checked.
    Bundle args = getArgumentBundle(title, message, icon, labels, contentViewId, isCancellable, cancelOto);
    if (fragmentManager instanceof FragmentManager) {
      ButtonedDialogNew dialogFragment = ButtonedDialogNew.newInstance(args);
      dialogFragment.show((FragmentManager) fragmentManager, tag);
    } else if (fragmentManager instanceof android.support.v4.app.FragmentManager) {
      ButtonedDialogCompat dialogFragment = ButtonedDialogCompat.newInstance(args);
      dialogFragment.show((android.support.v4.app.FragmentManager) fragmentManager, tag);
    } else {
      throw new RuntimeException();
    }
  }

  /**
   * Values are stored as given. The message may be null, and labels are not validated.
   */
  static Bundle getArgumentBundle(int title, CharSequence message, int icon, int[] labels,
                                  int contentViewId, boolean isCancellable, boolean cancelOto) {
    Bundle args = new Bundle();
    args.putInt(EXTRA_TITLE, title);
    args.putCharSequence(EXTRA_MESSAGE, message);
    args.putInt(EXTRA_ICON, icon);
    args.putIntArray(EXTRA_BUTTON_LABELS, labels);
    args.putInt(EXTRA_CONTENT_VIEW, contentViewId);
    args.putBoolean(EXTRA_CANCELLABLE, isCancellable);
    args.putBoolean(EXTRA_CANCELLABLE_OTO, cancelOto);

    return args;

  }

  /**
   * Any length outside 1–3 falls through to THREE_BUTTON. For example, 0 or 5 both give
   * THREE_BUTTON.
   */
  public static DIALOG_TYPE getDialogType(int labelLength) {
    DIALOG_TYPE type = DIALOG_TYPE.THREE_BUTTON;
    switch (labelLength) {
      case 1:
        type = DIALOG_TYPE.SINGLE_BUTTON;
        break;
      case 2:
        type = DIALOG_TYPE.TWO_BUTTON;
        break;
      case 3:
        type = DIALOG_TYPE.THREE_BUTTON;
        break;
    }

    return type;
  }

  public enum DIALOG_TYPE { SINGLE_BUTTON, TWO_BUTTON, THREE_BUTTON }

}
