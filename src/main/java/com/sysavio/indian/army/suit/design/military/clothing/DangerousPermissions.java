/*
 * Checks and requests the external storage read and write permissions that the photo screens need
 * before the gallery or camera. Before Android 6.0 (M) the check always passes, since permissions
 * are granted at install there.
 */
package com.sysavio.indian.army.suit.design.military.clothing;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

public class DangerousPermissions {

    public static final int CALLBACK_RW_PERMISSION = 1;

    public static boolean isRWPermissionsGranted(Context context) {
        // From M on, both permissions must be granted for this to return true.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
    }

    private static boolean checkPermissions(Context context, String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            // ANDs every result; once one is denied, && skips further checks, and an empty list
            // yields true.
            granted = granted && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    public static void requestRWPermission(AppCompatActivity activity) {
        // The request code CALLBACK_RW_PERMISSION (1) is what the activities'
        // onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CALLBACK_RW_PERMISSION);
    }
}
