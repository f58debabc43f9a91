package net.taldalor.xfinityshare.ui.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.taldalor.xfinityshare.dialogs.ButtonedDialogCompat;
import net.taldalor.xfinityshare.utilities.Log;

/**
 * Base for support-library fragments. It keeps the host activity and app context, and forwards
 * permission results to child permission helpers.
 */
public abstract class BaseFragment extends Fragment implements ButtonedDialogCompat.DialogBtnClickListener{

    public static final String TAG = BaseFragment.class.getSimpleName();

    public Activity mActivity;
    public Context mAppContext;

    public abstract boolean onBackPressed();

    /**
     * Expose the ability to fetch the app context from Fragment based on the ancestor Activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields stay null until the fragment is attached. The app context can still be used
        // after the activity is gone.
        mAppContext = activity.getApplicationContext();
        mActivity = activity;
    }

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

    //Used realizing onEvent is a greenrobot reserved method.
    public void onEvent(String string) {

    }

    /**
     * Check if this fragment is on activity or being destroyed
     * @return true if fragment on activity else false
     */
    public boolean isFragmentActive() {
        //isVisible return true even though fragment not added
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Does nothing once the fragment is detached or being removed, when getActivity() may no
     * longer return the host.
     */
    public void finishActivity(){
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "In onRequestPermission Result. RequestCode:" + requestCode);
        // Only children that are XSharePermissionHelper get the result; other children are not
        // called. A null list is treated as having no children.
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if(childFragments != null) {
            for(Fragment item : childFragments) {
                if(item instanceof XSharePermissionHelper) {
                    item.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

}
