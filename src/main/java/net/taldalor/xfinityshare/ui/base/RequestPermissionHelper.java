/*
 * Fragment that requests the runtime permissions a calling screen needs, chosen by the tag passed
 * to newInstance. Once its activity is created, it compares that tag, ignoring case, with the TAG
 * of known screens. Video and incoming stream screens get camera and microphone checks. The
 * activity, share-to-contacts, shared-with-me and event-details screens get a contacts check. The
 * description screen gets fine location, then contacts. Each check goes to checkPermissions in
 * XSharePermissionHelper with a permission group and its request code. XSharePermission holds
 * those groups and maps a request code back to its group for the result callback.
 */
package net.taldalor.xfinityshare.ui.base;

import android.content.Context;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.taldalor.xfinityshare.cameraroll.DescriptionFragment;
import net.taldalor.xfinityshare.common.ui.ActivityScreenFragment;
import net.taldalor.xfinityshare.common.ui.SharedWithMeFragment;
import net.taldalor.xfinityshare.contacts.ShareToContactsFragment;
import net.taldalor.xfinityshare.streaming.EventDetailsFragment;
import net.taldalor.xfinityshare.streaming.IncomingStreamFragment;
import net.taldalor.xfinityshare.streaming.VideoStreamFragment;
import net.taldalor.xfinityshare.utilities.Log;

public class RequestPermissionHelper extends XSharePermissionHelper {

	private static String TAG = RequestPermissionHelper.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the caller's tag.
     */
    public static final String PERMISSION_TAG = "permission_tag";

    protected XSharePermissionListener mListener;

    public static RequestPermissionHelper newInstance(String tag) {
        // The tag travels in the arguments Bundle, which the framework restores when it recreates
        // the fragment.
        RequestPermissionHelper fragment = new RequestPermissionHelper();
        Bundle args = new Bundle();
        args.putString(PERMISSION_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "In OnActivityCreated");

        // A tag matching none of these screens, or no tag at all, requests nothing, because
        // equalsIgnoreCase(null) is false.
        if( VideoStreamFragment.TAG.equalsIgnoreCase(getArguments().getString(PERMISSION_TAG)) ||
                IncomingStreamFragment.TAG.equalsIgnoreCase(getArguments().getString(PERMISSION_TAG))) {
            // Camera is checked before microphone, and each uses its own request code, 5 and 2.
            checkCameraPermission(getContext());
            checkMicrophonePermission(getContext());
        } else if ( ActivityScreenFragment.TAG.equalsIgnoreCase(getArguments().getString(PERMISSION_TAG)) ||
                ShareToContactsFragment.TAG.equalsIgnoreCase(getArguments().getString(PERMISSION_TAG)) ||
                SharedWithMeFragment.TAG.equalsIgnoreCase(getArguments().getString(PERMISSION_TAG)) ||
                EventDetailsFragment.TAG.equalsIgnoreCase(getArguments().getString(PERMISSION_TAG))) {
            checkContactPermission(getContext());
        } else if(DescriptionFragment.TAG.equalsIgnoreCase(getArguments().getString(PERMISSION_TAG))) {
            checkAccessFineLocationPermission(getContext());
            checkContactPermission(getContext());
        }
	}

    public void checkContactPermission(Context context) {
        super.checkPermissions(context, XSharePermission.CONTACTS.getPermissions(), XSharePermission.CONTACTS.getRequestCode());
    }

    public void checkMicrophonePermission(Context context) {
        super.checkPermissions(context, XSharePermission.MICROPHONE.getPermissions(), XSharePermission.MICROPHONE.getRequestCode());
    }

    public void checkCameraPermission(Context context) {
        super.checkPermissions(context, XSharePermission.CAMERA.getPermissions(), XSharePermission.CAMERA.getRequestCode());
    }

    public void checkAccessFineLocationPermission(Context context) {
        super.checkPermissions(context, XSharePermission.ACCESS_FINE_LOCATION.getPermissions(), XSharePermission.ACCESS_FINE_LOCATION.getRequestCode());
	}

    /**
     * Lets callers request any permission set with a request code of their choosing, outside the
     * enum groups.
     */
    public void checkPermission(Context context, String[] permissions, int requestCode) {
        super.checkPermissions(context, permissions, requestCode);
    }

    /**
     * Groups of manifest permission strings, each with a CRITICAL or SECONDARY type and a distinct
     * request code from 1 to 7.
     */
    public enum XSharePermission {
        // Each entry has its own request code
        CONTACTS(XSharePermissionType.CRITICAL,
                new String[]{"android.permission.READ_CONTACTS"}, 1),
        MICROPHONE(XSharePermissionType.CRITICAL,
                new String[]{"android.permission.RECORD_AUDIO"}, 2),
        ACCESS_FINE_LOCATION(XSharePermissionType.SECONDARY,
                new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 3),
        WRITE_EXTERNAL_STORAGE(XSharePermissionType.CRITICAL,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4),
        CAMERA (XSharePermissionType.CRITICAL,
                new String[]{"android.permission.CAMERA"}, 5),
        /**
         * ALL_PERMISSIONS and ALL_CRITICAL_PERMISSIONS both list only WRITE_EXTERNAL_STORAGE, but
         * their codes 6 and 7 keep their results apart from entry 4.
         */
        ALL_PERMISSIONS (XSharePermissionType.CRITICAL,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 6),
        ALL_CRITICAL_PERMISSIONS (XSharePermissionType.CRITICAL,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 7);



        /**
         * Static map used to keep permission type mapped with request code.
         * This is being used to look up the permission type object based on the request code received in the callback
         */
        private static Map<Integer, XSharePermission> lookup = new HashMap<>();
        static
        {
            for(XSharePermission xSharePermission : XSharePermission.values())
            {
                // Filled once when the enum class loads; a repeated request code would replace the
                // earlier entry, so codes must stay distinct for getPermission to find each group.
                lookup.put(xSharePermission.getRequestCode(), xSharePermission);
            }
        }

        private
        int requestCode;
        private XSharePermissionType permissionType;
        private String[] permissions;
        
        private XSharePermission(XSharePermissionType type, String[] perms, int requestCode) {
            permissions = perms;
        	this.permissionType = type;
        	this.requestCode = requestCode;
        }

        public final String[] getPermissions() {
            return permissions;
        }

        public final XSharePermissionType getPermissionType() {
            return permissionType;
        }

        public final int getRequestCode() {
        	return requestCode;
        }
        
        public final boolean isCritical() {
        	// Only ACCESS_FINE_LOCATION is SECONDARY; every other entry reports critical.
        	return (XSharePermissionType.CRITICAL == permissionType);
        }
        public final boolean isSecondary() {
        	return (XSharePermissionType.SECONDARY == permissionType);
        }

        /**
         * Fetches the xshare permission object associated with the request code
         * @param requestCode
         * @return corresponding xshare permission object else null, if nothing associated
         */
        public static XSharePermission getPermission(Integer requestCode) {
            // getPermission(3) returns ACCESS_FINE_LOCATION, while null or any code outside 1 to 7
            // returns null.
            return lookup.get(requestCode);
        }

        @Override
        public final String toString() {
        	StringBuilder strbuff = new StringBuilder();
        	// For CAMERA this builds text of the form {Request Code: 5, Permission Type: ...,
        	// Permissions: [android.permission.CAMERA]}, with the array listed by Arrays.toString.
        	strbuff.append("{Request Code: ").append(this.requestCode);
        	strbuff.append(", Permission Type: ").append(this.permissionType);
        	strbuff.append(", Permissions: ").append(Arrays.toString(this.permissions));
        	return strbuff.append("}").toString();
        }
    }

}
