package net.taldalor.xfinityshare.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import net.taldalor.xfinityshare.utilities.Log;
import net.taldalor.xfinityshare.utilities.PermissionUtil;

/**
 * This Helper class is a Fragment that handles app level and OS level permissions.
 * A xshare permission is the top permission an app seeks for the functionality.
 * Once xshare permission is granted, we iterate over OS level permissions that the app has not yet
 * been granted and request the user permission for the same.
 *
 */
public abstract class XSharePermissionHelper extends Fragment {

    private static String TAG = XSharePermissionHelper.class.getSimpleName();

    protected XSharePermissionListener mListener;

    public enum XSharePermissionType {
        CRITICAL, SECONDARY
    }

    /**
     * Callback interface for the permission handler.
     *<br> Classes that want to handle Permission callbacks should implement this interface
     */
    public interface XSharePermissionListener  {
        /**
         * Called to notify user that the permissions have been granted
         * @param requestCode Request code used to request the permission from user.
         */
       void onPermissionGranted(int requestCode);

        /**
         * Called in cases where permission was denied
         * @param requestCode Request code used to request the permission from user.
         */

        void onPermissionDenied(int requestCode);
    }

    /**
     * The listener is the parent fragment if there is one, otherwise the hosting activity. Either
     * must implement XSharePermissionListener or attaching fails with ClassCastException.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG,"In OnActivityCreated");
        try{
            if(getParentFragment()!=null) {
                mListener = (XSharePermissionListener) getParentFragment();
            }
            else {
                mListener = (XSharePermissionListener) getActivity();
            }
        }catch (ClassCastException e) {
            throw new ClassCastException(getContext().toString()
                    + " must implement XSharePermissionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG,"In onDetach");
        // After detach the listener is null. checkPermissions and onRequestPermissionsResult call
        // it unchecked, so they must only run while attached.
        mListener = null;
    }

    /**
     * TargetApi only silences the API-level check. Activity.requestPermissions exists from API 23,
     * so callers must guard for older devices.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void checkPermissions(Context context,String[] permissions, int requestCode) {
        Log.d(TAG,"check permission");
        ArrayList<String> requiredPermissions = new ArrayList<String>();
        // When every permission is already held, the granted callback fires at once and no dialog
        // is shown.
        if(PermissionUtil.hasSelfPermission(context,permissions)) {
            mListener.onPermissionGranted(requestCode);
        }
        else{
            // Only the permissions still missing are requested.
            for(String permission: permissions) {
                if(!PermissionUtil.hasSelfPermission(context,permission)) {
                    requiredPermissions.add(permission);
                }
            }
            if(!requiredPermissions.isEmpty()) {
                // The request is made on the parent fragment or activity, so the result goes to
                // that object. This fragment's onRequestPermissionsResult runs only if the result
                // reaches it.
                if (getParentFragment() != null)
                    getParentFragment().requestPermissions(requiredPermissions.toArray(new String[requiredPermissions.size()]), requestCode);
                else if (getActivity() != null)
                    getActivity().requestPermissions(requiredPermissions.toArray(new String[requiredPermissions.size()]), requestCode);
                else
                    Log.d(TAG,"getParentFragment and getActivty is null.. Skipping ");
            }
            else {
                // Reached when the combined check fails but each single check passes. That case is
                // reported as denied.
                mListener.onPermissionDenied(requestCode);
            }
         }
    }
    /**
     * This method is called by the framework after permission grants or denials for
     * requests initiated by {@link android.app.Activity#requestPermissions(String[], int)}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        Log.d(TAG,"In onRequestPermission Result. RequestCode:"+requestCode);
        // One denied entry makes the whole request denied.
        if (PermissionUtil.verifyPermissions(grantResults)) {
            Log.d(TAG," Permission granted");
            mListener.onPermissionGranted(requestCode);
        } else {
            Log.d(TAG,"Permission denied");
            mListener.onPermissionDenied(requestCode);
        }
    }
}
