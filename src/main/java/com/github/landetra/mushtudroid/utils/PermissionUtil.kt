/*
 * Checks and requests the external-storage write permission, treating devices below Android M as
 * already granted because runtime permissions only exist from M on.
 */
package com.github.landetra.mushtudroid.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.content.ContextCompat

fun hasStorageAccessPermission(context: Context): Boolean {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
}

fun requestStorageAccessPermission(activity: Activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        // 4 is the request code the activity's permission-result callback receives; below M no
        // request is made at all.
        activity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 4)
}
