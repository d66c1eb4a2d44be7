/*
 * Reports whether a context has been granted every permission in an array.
 */
package cn.elnedor.bottle.chatkit.permisson;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionsUtils {

    /**
     * Stops at the first permission that is not granted. An empty array returns true.
     */
    public static boolean klDialog(Context context, String[] permissions) {
        boolean hasPermission = true;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context,permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                break;
            }
        }
        return hasPermission;
    }
}
