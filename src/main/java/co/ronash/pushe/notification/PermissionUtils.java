/*
 * Reports whether the calling process or this app holds the named permission by comparing
 * checkCallingOrSelfPermission with PERMISSION_GRANTED.
 */
package co.ronash.pushe.notification;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        int permissionCheck = context.checkCallingOrSelfPermission(permission);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

}
