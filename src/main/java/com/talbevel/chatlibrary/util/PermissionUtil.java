/*
 * Groups the storage and camera permissions the module uses and helps check them, request them and
 * read the results of runtime permission prompts.
 */
package com.talbevel.chatlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public abstract class PermissionUtil {

    public static final String[] storagePermissions = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    public static final String[] cameraAndStoragePermissions = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Returns true only when at least one result exists and every entry is PERMISSION_GRANTED; an
     * empty array counts as not granted.
     */
    public static boolean allGranted(int[] grantResults) {
        boolean result = false;
        if (grantResults.length >= 1) {
            result = true;
            for (int gr : grantResults) {
                if (gr != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * True only if both read and write storage permissions are granted.
     */
    public static boolean hasStoragePermissions(Context context) {
        boolean result = true;

        for (String permission : storagePermissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }


    /**
     * Uses request code 22, so the activity's onRequestPermissionsResult must match that code
     * before passing grantResults to allGranted.
     */
    public static void requestStoragePermissions(Activity activity) {

        ActivityCompat.requestPermissions(activity, storagePermissions, 22);
    }
}
