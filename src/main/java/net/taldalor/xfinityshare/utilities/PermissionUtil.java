/*
 * Checks runtime permissions for one or several names and reads grant results. Array forms stop at
 * the first permission not granted, and an empty array counts as fully granted. Activity overloads
 * go through ActivityCompat, and Context overloads go through ContextCompat.
 */
package net.taldalor.xfinityshare.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtil {

    public static boolean verifyPermissions(int[] grantResults) {
        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasSelfPermission(Activity context, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasSelfPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasSelfPermission(Activity context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }


    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        ArrayList<String> deniedPerms = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPerms.add(permission);
            }
        }
        // Keeps input order and duplicates, and returns an empty array when everything is granted.
        return deniedPerms.toArray(new String[deniedPerms.size()]);
    }

    /**
     * True unless some permission is both not granted and without a rationale to show; granted
     * ones are skipped. Example: a denied camera permission that the platform wants explained
     * gives true. One denied with no rationale, as on a first request or after "don't ask again",
     * gives false.
     */
    public static boolean shouldShowRequestPermissionRationaleAll(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (!PermissionUtil.hasSelfPermission(activity, permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return false;
            }
        }
        return true;
    }
}
