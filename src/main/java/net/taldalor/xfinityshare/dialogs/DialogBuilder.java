/*
 * Collects a buttoned dialog's settings through chained setters and then shows it with the
 * fragment manager given to a createBuilder overload. The type parameters pair a fragment type
 * with its fragment manager type, so the platform overload yields platform fragments and the
 * support overload support ones. show packs the settings into an OTTDM argument bundle plus the
 * request code, then picks ButtonedDialogNew or ButtonedDialogCompat by the manager's runtime type
 * and attaches the target fragment before showing.
 */
package net.taldalor.xfinityshare.dialogs;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

public class DialogBuilder <T,M> {


  /* Mandatory fields*/
  private M mFragmentManager;

  /*Optional Fields*/
  private T mTargetFragment;
  /**
   * Shared by setRequestCode and setTargetFragment, so whichever is called last decides the code
   * the dialog reports.
   */
  private int REQ_CODE;
  private int mTitle;
  private CharSequence mMessage;
  private int mIcon;
  private int[] mButtonLabels;
  private int mContentView;
  private boolean mIsCancellable;
  private boolean mIsCancellableOTO;

  /**
   * Private, so instances come only from the createBuilder overloads, which fix T and M to a
   * matching fragment and manager pair.
   */
  private DialogBuilder(M fragmentManager){
    REQ_CODE          = 0;
    mTitle            = 0;
    mMessage          = null;
    mIcon             = 0;
    mButtonLabels     = null;
    mContentView      = 0;
    mIsCancellable    = false;
    mIsCancellableOTO = false;
    mTargetFragment   = null;

    mFragmentManager = fragmentManager;
  }

  public DialogBuilder<T,M> setRequestCode(int reqCode){
    REQ_CODE = reqCode;
    return this;
  }

  public DialogBuilder<T,M> setTitle(int title){
    mTitle = title;
    return this;
  }

  public DialogBuilder<T,M> setMessage(CharSequence message){
    mMessage = message;
    return this;
  }

  public DialogBuilder<T,M> setIcon(int icon){
    mIcon = icon;
    return this;
  }

  public DialogBuilder<T,M> setButtonLabels(int... buttonLabels){
    mButtonLabels = buttonLabels;
    return this;
  }

  public DialogBuilder<T,M> setContentView(int contentView){
    mContentView = contentView;
    return this;
  }

  public DialogBuilder<T,M> setCancellable(boolean isCancellable){
    mIsCancellable = isCancellable;
    return this;
  }

  public DialogBuilder<T,M> setCancellableOnTouchOutside(boolean isCancellableOTO){
    mIsCancellableOTO = isCancellableOTO;
    return this;
  }

  public DialogBuilder<T,M> setTargetFragment(T targetFragment, int reqCode){
    mTargetFragment = targetFragment;
    REQ_CODE = reqCode;
    return this;
  }

  public static DialogBuilder<Fragment, FragmentManager> createBuilder(FragmentManager fragmentManager){
    return new DialogBuilder<Fragment, FragmentManager>(fragmentManager);
  }

  public static DialogBuilder<android.support.v4.app.Fragment, android.support.v4.app.FragmentManager> createBuilder(
      android.support.v4.app.FragmentManager fragmentManager){

    return new DialogBuilder<android.support.v4.app.Fragment, android.support.v4.app.FragmentManager>(fragmentManager);
  }


  public void show(Context ctx, String tag){

    // Labels are required; one to three pass, so setButtonLabels(a, b) shows two buttons while
    // four labels throw.
    int length = mButtonLabels.length;
    if(length <= 0 || length > 3){
      throw  new IllegalArgumentException("Number of Button Labels must be between [1-3]");
    }

    Bundle args =
        OTTDM.getArgumentBundle(mTitle, mMessage, mIcon, mButtonLabels, mContentView, mIsCancellable, mIsCancellableOTO);
    args.putInt(OTTDM.EXTRA_REQUEST_CODE, REQ_CODE);

    // The target is set before show so the dialog's setTargetFragment override resolves its
    // listener and request code right away.
    if(mFragmentManager instanceof FragmentManager){
      FragmentManager _fragmentManager = (FragmentManager) mFragmentManager;

      DialogFragment dialogFragment = ButtonedDialogNew.newInstance(args);
      if(mTargetFragment != null) {
        dialogFragment.setTargetFragment((Fragment) mTargetFragment, REQ_CODE);
      }
      dialogFragment.show(_fragmentManager, tag);
    }else if(mFragmentManager instanceof android.support.v4.app.FragmentManager){
      android.support.v4.app.FragmentManager _fragmentManager = (android.support.v4.app.FragmentManager) mFragmentManager;

      android.support.v4.app.DialogFragment dialogFragment = ButtonedDialogCompat.newInstance(args);
      if(mTargetFragment != null){
        dialogFragment.setTargetFragment((android.support.v4.app.Fragment) mTargetFragment, REQ_CODE);
      }
      dialogFragment.show(_fragmentManager, tag);
    }else{
      // Reached only when the manager is of neither type, for example null.
      throw new RuntimeException();
    }


  }
}
