/*
 * Same shape as BaseSettingsFragment, but built on the support-library Fragment with
 * ButtonedDialogCompat callbacks. It is subscribed to the default EventBus between onStart and
 * onStop, and subclasses must implement onBackPressed().
 */
package net.taldalor.xfinityshare.ui.base;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import de.greenrobot.event.EventBus;

import net.taldalor.xfinityshare.dialogs.ButtonedDialogCompat;

/**
 * Base fragment built on the support library Fragment
 */
public abstract class BaseSupportFragment extends Fragment implements ButtonedDialogCompat.DialogBtnClickListener {

    protected static final String TAG = BaseSupportFragment.class.getSimpleName();

    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this,"onEvent");
    }

    @Override 
    public void onStop() {
    	super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Empty handler, so registration with the onEvent prefix finds at least one subscriber method;
     * any String posted on the bus lands here and is ignored.
     */
    public void onEvent(String string) {

    }

    public boolean isFragmentActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    public void finishActivity(){
        // finish() is reached only while isFragmentActive() holds; otherwise the call does
        // nothing.
        if(isFragmentActive()) {
            Activity activity = getActivity();
            activity.finish();
        }
    }

    @Override
    public void onDialogPositiveBtnClick(DialogFragment dialog, int id) {

    }

    @Override
    public void onDialogNegativeBtnClick(DialogFragment dialog, int id) {

    }

    @Override
    public void onDialogNeutralBtnClick(DialogFragment dialog, int id) {

    }

    @Override
    public void onBackPressed(DialogFragment dialog) {

    }
}
